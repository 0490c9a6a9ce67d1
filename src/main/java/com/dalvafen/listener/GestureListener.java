package com.dalvafen.listener;

/**
 * Gesture callbacks for single tap, double tap and page change. Every callback receives the same
 * arguments: distance, touch point, VR flag, and the video width and height.
 */
public interface GestureListener {
	/**
	 * 单击
	 * 
	 * @param distance
	 * @param x
	 *            触屏X坐标
	 * @param y
	 *            触屏Y坐标
	 * @param isvr
	 *            是否是VR模式
	 * @param videoWidth
	 *            视频宽度
	 * @param videoHeight
	 *            视频高度
	 * 
	 */
	void onSingleClick(int distance, int x, int y, boolean isvr,
			int videoWidth, int videoHeight);

	/**
	 * 双击
	 * 
	 * 
	 * @param distance
	 * @param x
	 *            触屏X坐标
	 * @param y
	 *            触屏Y坐标
	 * @param isvr
	 *            是否是VR模式
	 * @param videoWidth
	 *            视频宽度
	 * @param videoHeight
	 *            视频高度
	 */
	void onDoubleClick(int distance, int x, int y, boolean isvr,
			int videoWidth, int videoHeight);

	/**
	 * 翻页
	 * 
	 * @param distance
	 * @param x
	 *            触屏X坐标
	 * @param y
	 *            触屏Y坐标
	 * @param isvr
	 *            是否是VR模式
	 * @param videoWidth
	 *            视频宽度
	 * @param videoHeight
	 *            视频高度
	 */
	void onPageChange(int distance, int x, int y, boolean isvr,
			int videoWidth, int videoHeight);
}
