package com.dalvafen.listener;

/**
 * Gesture callbacks for single tap, double tap and page change. Every callback receives the same
 * arguments: the page count, the current page, the split mode, whether the selected window records,
 * its stream number, and the selected window's index.
 */
public interface GestureListener {
	/**
	 * 单击
	 * 
	 * @param pageCount
	 *            页数
	 * @param currentPage
	 *            当前页
	 * @param screenMode
	 *            分屏模式
	 * @param isRecord
	 *            是否正在录像
	 * @param currentScreenBitrate
	 *            当前窗口码流
	 * @param currentSubScreenIndex
	 *            当前窗口序号
	 * 
	 */
	void onSingleClick(int pageCount, int currentPage, int screenMode, boolean isRecord,
			int currentScreenBitrate, int currentSubScreenIndex);

	/**
	 * 双击
	 * 
	 * 
	 * @param pageCount
	 *            页数
	 * @param currentPage
	 *            当前页
	 * @param screenMode
	 *            分屏模式
	 * @param isRecord
	 *            是否正在录像
	 * @param currentScreenBitrate
	 *            当前窗口码流
	 * @param currentSubScreenIndex
	 *            当前窗口序号
	 */
	void onDoubleClick(int pageCount, int currentPage, int screenMode, boolean isRecord,
			int currentScreenBitrate, int currentSubScreenIndex);

	/**
	 * 翻页
	 * 
	 * @param pageCount
	 *            页数
	 * @param currentPage
	 *            当前页
	 * @param screenMode
	 *            分屏模式
	 * @param isRecord
	 *            是否正在录像
	 * @param currentScreenBitrate
	 *            当前窗口码流
	 * @param currentSubScreenIndex
	 *            当前窗口序号
	 */
	void onPageChange(int pageCount, int currentPage, int screenMode, boolean isRecord,
			int currentScreenBitrate, int currentSubScreenIndex);
}
