/*
 * Hosts a video renderer in an OpenGL ES 2.0 surface and turns touch, pinch, fling and gyroscope
 * input into calls on GLVideoRender, always passing the renderer's mParametricManager. Taps select
 * a tile from the split layouts, double taps and flings start an Animation, and the renderer's
 * animation-end callback (msgid 1 or 2) finishes the switch to or from a single slot, or the page
 * turn. While either animation flag is set, touch input is swallowed. Audio bytes pushed by the
 * renderer play through a VideoAudioTrack, and the remaining public methods forward to the
 * renderer, using the selected slot where no index is given.
 */
package com.dalvafen.video;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.dalvafen.animation.Animation;
import com.dalvafen.audio.VideoAudioTrack;
import com.dalvafen.listener.AudioDataListener;
import com.dalvafen.listener.CaptureImageListener;
import com.dalvafen.listener.ConnectStatusListener;
import com.dalvafen.listener.GLVideoSurfaceCreateListener;
import com.dalvafen.listener.GestureListener;
import com.dalvafen.listener.OSDTimeListener;
import com.dalvafen.listener.OnVideoTextureComeListener;
import com.dalvafen.listener.PlaybackUpdateTimeListener;
import com.dalvafen.listener.RecordVideoListener;
import com.dalvafen.listener.SearchDeviceListener;
import com.dalvafen.listener.SearchRecDataListener;
import com.dalvafen.listener.VconDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GLVideoDisplay extends GLSurfaceView implements AnimationEvent, AudioDataListener, SensorEventListener {

    /**
     * Owns all drawing and stream state. Every call from this view passes
     * mRender.mParametricManager as the first argument.
     */
    public final GLVideoRender mRender;
    private Animation mAnimation;
    private VideoAudioTrack mVideoAudioTrack;

    /**
     * Receives single-tap, double-tap and page-change callbacks with page, split mode, record
     * state, stream number and selected slot. It may be null, and each use checks for that.
     */
    private GestureListener mGestureListener;

    /**
     * 选择 1分屏
     */
    int[][] SPLIT_1 = {{0, 0, 12, 12}};
    /**
     * 选择 4分屏
     */
    int[][] SPLIT_2 = {{0, 0, 6, 6}, {6, 0, 6, 6}, {0, 6, 6, 6}, {6, 6, 6, 6}};
    /**
     * 选择 6分屏
     */
    int[][] SPLIT_3 = {{0, 0, 8, 8}, {8, 0, 4, 4}, {8, 4, 4, 4}, {0, 8, 4, 4}, {4, 8, 4, 4},
            {8, 8, 4, 4}};
    /**
     * 选择 8分屏
     */
    int[][] SPLIT_4 = {{0, 0, 9, 9}, {9, 0, 3, 3}, {9, 3, 3, 3}, {9, 6, 3, 3}, {0, 9, 3, 3},
            {3, 9, 3, 3}, {6, 9, 3, 3}, {9, 9, 3, 3}};

    /**
     * 选择 9分屏
     */
    int[][] SPLIT_5 = {{0, 0, 4, 4},
            {4, 0, 4, 4},
            {8, 0, 4, 4},
            {0, 4, 4, 4},
            {4, 4, 4, 4},
            {8, 4, 4, 4},
            {0, 8, 4, 4},
            {4, 8, 4, 4},
            {8, 8, 4, 4}};
    /**
     * 选择 13分屏
     */
    int[][] SPLIT_6 = {{0, 0, 3, 3}, {3, 0, 3, 3}, {6, 0, 3, 3}, {9, 0, 3, 3},
            {0, 3, 3, 3}, {3, 3, 6, 6}, {9, 3, 3, 3},
            {0, 6, 3, 3}, {9, 6, 3, 3}, {0, 9, 3, 3}, {3, 9, 3, 3}, {6, 9, 3, 3}, {9, 9, 3, 3}};

    /**
     * 选择 16分屏
     */
    int[][] SPLIT_7 = {{0, 0, 3, 3}, {3, 0, 3, 3}, {6, 0, 3, 3}, {9, 0, 3, 3},
            {0, 3, 3, 3}, {3, 3, 3, 3}, {6, 3, 3, 3}, {9, 3, 3, 3},
            {0, 6, 3, 3}, {3, 6, 3, 3}, {6, 6, 3, 3}, {9, 6, 3, 3},
            {0, 9, 3, 3}, {3, 9, 3, 3}, {6, 9, 3, 3}, {9, 9, 3, 3}};

    /**
     * Each value equals the length of the matching SPLIT_ array (1, 4, 6, 8, 9, 13, 16). The
     * fling, paging and selection code uses it to turn a page number into slot numbers.
     */
    int[] tileCounts = {1, 4, 6, 8, 9, 13, 16};

    /**
     * Each layout entry is {x, y, width, height} in twelfths of the view. tileCounts gives the tile
     * count for the same index.
     */
    private List<int[][]> splitModeList = new ArrayList<int[][]>();

    private HashMap<Integer, Long> animationAction = new HashMap<Integer, Long>();

    /**
     * setEGLContextClientVersion must run before setRenderer, as GLSurfaceView requires. The
     * renderer, the Animation built on it, and the audio track at 8000 Hz mono 16-bit PCM are all
     * created here, so the view is ready before it is attached.
     */
    public GLVideoDisplay(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        Log.d("hello", "...............................");
        mRender = new GLVideoRender(context, this);
        setRenderer(mRender);
        mAnimation = new Animation(mRender);
        // Hands this view to the renderer as its AnimationEvent. Animation ends then reach
        // AnimationEndEvent, where msgid 1 and 2 finish double-tap and page-turn work.
        mRender.mEvent = this;
        mVideoAudioTrack = new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mVideoAudioTrack.init();
        // Registers OnAudioDataListener so decoded audio bytes from the renderer reach
        // mVideoAudioTrack.
        mRender.mAudioDataListener = this;
        // The order must match tileCounts. A split mode index picks both a layout here and its tile
        // count there.
        splitModeList.add(SPLIT_1);
        splitModeList.add(SPLIT_2);
        splitModeList.add(SPLIT_3);
        splitModeList.add(SPLIT_4);
        splitModeList.add(SPLIT_5);
        splitModeList.add(SPLIT_6);
        splitModeList.add(SPLIT_7);
    }

    /**
     * The AttributeSet form is the one used when the view is inflated from a layout. It repeats
     * the same setup in the same order as the one-argument constructor, including the split list
     * order that must match tileCounts.
     */
    public GLVideoDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        Log.d("hello", "...............................");
        mRender = new GLVideoRender(context, this);
        setRenderer(mRender);
        mAnimation = new Animation(mRender);
        mRender.mEvent = this;
        mVideoAudioTrack = new VideoAudioTrack(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mVideoAudioTrack.init();
        mRender.mAudioDataListener = this;
        splitModeList.add(SPLIT_1);
        splitModeList.add(SPLIT_2);
        splitModeList.add(SPLIT_3);
        splitModeList.add(SPLIT_4);
        splitModeList.add(SPLIT_5);
        splitModeList.add(SPLIT_6);
        splitModeList.add(SPLIT_7);
    }

    /**
     * Field initializers run right after super(context), before the constructor body. getContext()
     * is therefore already set when these detectors are built.
     */
    private final GestureDetector mGesDetect = new GestureDetector(getContext(), new MyGestureListener());
    private final ScaleGestureDetector mScaleGesture = new ScaleGestureDetector(getContext(), new MyScaleGestureListener());

    /**
     * @return 如果为true自己消耗事件
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Logs the current split mode before selection.
            Log.d("GetSplitMode", "GetSplitMode" + mRender.GetSplitMode(mRender.mParametricManager));
            // Selection runs first so the slot index reported to mGestureListener below is the
            // tapped tile.
            SetSelect(e);
            if (mGestureListener != null) {
                mGestureListener.onSingleClick(mRender.GetAllPage(mRender.mParametricManager),
                        mRender.GetPage(mRender.mParametricManager), mRender.GetSplitMode(mRender.mParametricManager),
                        mRender.GetRecordState(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager)),
                        (mRender.GetMode(mRender.mParametricManager) != 0 ? 0 : mRender.GetNowStreamNo(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager))),
                        getVideoIndex());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d("double", "double tap");
            // When a pinch has zoomed in, a double tap only calls ActionScale with -1.0f on the
            // selected slot and clears isBlowUp. It does not select or animate.
            if (isBlowUp) {
                Log.d("double", "double tap");
                mRender.ActionScale(mRender.mParametricManager, -1.0f, mRender.GetVideoIndex(mRender.mParametricManager));
                isBlowUp = false;
                return true;
            }
            // Selects the tapped tile first, so the animation and the later single-slot switch act
            // on that slot.
            SetSelect(e);
            Log.d("mRender.GetSplitMode", mRender.GetSplitMode(mRender.mParametricManager) + "haha1");
            // The flag blocks onTouchEvent until AnimationEndEvent receives msgid 1 and onDouble
            // clears it. The rotation sign is reversed when leaving single-slot view.
            if (mRender.GetMode(mRender.mParametricManager) == 0) {
                isOnDoubleAnimation = true;
                if (!isOnePlay) {
                    mAnimation.rotate(360, 0, 0, 100, 3000, false, false, mRender.GetVideoIndex(mRender.mParametricManager), true, 1);
                } else {
                    mAnimation.rotate(-360, 0, 0, 100, 3000, false, false, mRender.GetVideoIndex(mRender.mParametricManager), true, 1);
                }
            }
            // In mode 1 a double tap goes straight to the renderer, with no animation or
            // single-slot switch.
            if (mRender.GetMode(mRender.mParametricManager) == 1) {
                mRender.DoDoubleTap(mRender.mParametricManager);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Panning only happens when zoomed in mode 0. In other modes the drag is forwarded as
            // a pointer move at e2's position, while ACTION_DOWN and ACTION_UP in onTouchEvent
            // send the matching press and release.
            if (isBlowUp && mRender.GetMode(mRender.mParametricManager) == 0) {
                Log.d("mRender.GetVideoIndex", "index:" + mRender.GetVideoIndex(mRender.mParametricManager));
                mRender.ActionMove(mRender.mParametricManager, distanceX, distanceY, mRender.GetMode(mRender.mParametricManager), mRender.GetVideoIndex(mRender.mParametricManager));
            } else if (mRender.GetMode(mRender.mParametricManager) != 0) {
                mRender.DoTapOrMouseMove(mRender.mParametricManager, (int) e2.getX(), (int) e2.getY());
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("fling", "come here");
            // Page flips happen only in mode 0 when not zoomed. isOnPagerAnimation then blocks
            // touch until msgid 2 arrives.
            if (!isBlowUp && mRender.GetMode(mRender.mParametricManager) == 0) {
                isOnPagerAnimation = true;
                int nowSplitMode = mRender.GetSplitMode(mRender.mParametricManager);
                // nowPageIndex is one-based, so the loop covers the current page's slots. Split
                // mode 2 (6 tiles) on page 1 gives nowPageIndex 2 and slots 6 to 11.
                int nowPageIndex = mRender.GetPage(mRender.mParametricManager) + 1;
                if (e1.getX() > e2.getX()) {
                    for (int i = tileCounts[nowSplitMode] * nowPageIndex - tileCounts[nowSplitMode]; i < tileCounts[nowSplitMode] * nowPageIndex; i++) {
                        // Every slot on the page rotates, but only the last one, slot 11 in the
                        // six-tile example, reports msgid 2. The others pass -1, which
                        // AnimationEndEvent ignores, so onPaging runs once per fling.
                        mAnimation.rotate(0, 360, 0, 100, 3000, false, false, i, true, i == (tileCounts[nowSplitMode] * nowPageIndex - 1) ? 2 : -1);
                    }
                    // A swipe whose end lies left of its start turns to the next page. onPaging
                    // reads this flag after the animation.
                    isTurnRight = true;
                } else {
                    for (int i = tileCounts[nowSplitMode] * nowPageIndex - tileCounts[nowSplitMode]; i < tileCounts[nowSplitMode] * nowPageIndex; i++) {
                        mAnimation.rotate(0, -360, 0, 100, 3000, false, false, i, true, i == (tileCounts[nowSplitMode] * nowPageIndex - 1) ? 2 : -1);
                    }
                    isTurnRight = false;
                }
            }
            return true;
        }
    }

    class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (mRender.GetMode(mRender.mParametricManager) == 0) {
                // Scale factors compound per pinch step. GetScale's first value above 1.0f marks
                // the slot as zoomed, which enables panning in onScroll and the reset path in
                // onDoubleTap, and disables page flips.
                mRender.ActionScale(mRender.mParametricManager, detector.getScaleFactor(), mRender.GetVideoIndex(mRender.mParametricManager));
                if (mRender.GetScale(mRender.mParametricManager, true, mRender.GetVideoIndex(mRender.mParametricManager))[0] > 1.0f) {
                    Log.d("Scale", "放大啦");
                    isBlowUp = true;
                } else {
                    isBlowUp = false;
                }
            } else if (mRender.GetMode(mRender.mParametricManager) != 0) {
                // Outside mode 0 the pinch becomes a wheel step at the focus point. A factor above
                // 1 gives +1, and anything else, including exactly 1, gives -1.
                int direction = 0;
                if (detector.getScaleFactor() > 1) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                if (direction != 0) {
                    mRender.DoTapOrMouseWheel(mRender.mParametricManager, direction, (int) detector.getFocusX(), (int) detector.getFocusY());
                    return true;
                }
            }
            return true;
        }
    }

    /**
     * True while a double tap has reduced the view to a single slot. It chooses both the rotation
     * sign and which branch onDouble takes.
     */
    private boolean isOnePlay = false;
    private boolean isBlowUp = false;
    private boolean isTurnRight = false;
    /**
     * Together with isOnPagerAnimation, this is set when an animation starts and cleared in
     * onDouble or onPaging. While either is set, onTouchEvent drops all input.
     */
    private boolean isOnDoubleAnimation = false;
    private boolean isOnPagerAnimation = false;
    private boolean isPlayAudio = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sends the view size on every touch, before any of the renderer calls below that take
        // touch coordinates.
        mRender.SetWindowWidthHeight(mRender.mParametricManager, this.getWidth(), this.getHeight());
        if (!isOnPagerAnimation && !isOnDoubleAnimation) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press and release go to the renderer only in modes other than 0, and only
                    // for one-finger touches that are not part of a pinch.
                    if (event.getPointerCount() == 1 && mRender.GetMode(mRender.mParametricManager) != 0 && !isDoubleFingerClick) {
                        mRender.DoTapOrMouseDown(mRender.mParametricManager, (int) event.getX(), (int) event.getY());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // The last finger of a pinch lifts as a one-pointer ACTION_UP while
                    // isDoubleFingerClick is still true from the earlier multi-pointer events. The
                    // release is skipped, and only afterwards is the flag cleared below.
                    if (event.getPointerCount() == 1 && mRender.GetMode(mRender.mParametricManager) != 0 && !isDoubleFingerClick) {
                        mRender.DoTapOrMouseUp(mRender.mParametricManager, (int) event.getX(), (int) event.getY());
                    }
                    break;
            }
            // One pointer feeds the tap and fling detector. Two or more feed only the scale
            // detector, so pinches never count as scrolls or taps.
            if (event.getPointerCount() == 1) {
                isDoubleFingerClick = false;
                mGesDetect.onTouchEvent(event);
            } else {
                isDoubleFingerClick = true;
                mScaleGesture.onTouchEvent(event);
            }
            return true;
        } else {
            return true;
        }
    }


    @Override
    public void AnimationEndEvent(int msgid) {
        Log.d("stop", "stop............" + msgid);
        // msgid 1 comes from the double-tap rotation and 2 from the last tile of a page flip. Both
        // reset the renderer position before the state change. The -1 from other tiles falls
        // through.
        switch (msgid) {
            case 1:
                mRender.ResetPosition(mRender.mParametricManager, false, 0);
                onDouble();
                break;
            case 2:
                mRender.ResetPosition(mRender.mParametricManager, false, 0);
                onPaging();
                break;
            default:
                break;
        }
    }

    private SensorManager mSensorManager;
    private Sensor mSensor = null;

    /**
     * Registers this view for gyroscope readings at game rate. SwitchPanoramaMode calls it on
     * entering mode 6 or 1.
     */
    private void initSensor() {
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Unregisters and drops the sensor. SwitchPanoramaMode calls it only when mSensor is non-null.
     */
    private void destroySensor() {
        mSensorManager.unregisterListener(this, mSensor);
        mSensor = null;
    }

    /**
     * The page and split mode saved on entering single-slot view, restored on leaving.
     * setScreenMode also writes oldSplitMode, so a mode chosen meanwhile wins.
     */
    private int oldPage;

    private int oldSplitMode;

    private void onDouble() {
        isOnDoubleAnimation = false;
        if (mRender.GetMode(mRender.mParametricManager) == 0) {
            if (!isOnePlay) {
                oldPage = mRender.GetPage(mRender.mParametricManager);
                oldSplitMode = mRender.GetSplitMode(mRender.mParametricManager);
                // On entering single-slot view, the selected slot is shown alone, and then every
                // one of the 36 slots that is no longer visible is closed at its current stream.
                mRender.SetSingVideo(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager), false);
                for (int i = 0; i < 36; i++) {
                    if (!mRender.GetVisibility(mRender.mParametricManager, i)) {
                        mRender.CloseVideo(mRender.mParametricManager, mRender.GetNowStreamNo(mRender.mParametricManager, i), mRender.GetChannelByIndex(mRender.mParametricManager, i), i);
                    }
                }
                isOnePlay = true;
            } else {
                // On leaving, the saved layout and page are restored and the selected slot is
                // reselected before the visible slots reopen with their current stream numbers.
                mRender.SetScreenMode(mRender.mParametricManager, oldSplitMode);
                mRender.SetScreenPage(mRender.mParametricManager, oldPage);
                mRender.SetSelectedByIndex(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager));
                for (int i = 0; i < 36; i++) {
                    if (mRender.GetVisibility(mRender.mParametricManager, i)) {
                        mRender.OpenVideo(mRender.mParametricManager, mRender.GetNowStreamNo(mRender.mParametricManager, i), mRender.GetChannelByIndex(mRender.mParametricManager, i), i);
                    }
                }
                isOnePlay = false;

            }
        }
        // The listener is notified even outside mode 0, where nothing above changed.
        if (mGestureListener != null) {
            mGestureListener.onDoubleClick(mRender.GetAllPage(mRender.mParametricManager),
                    mRender.GetPage(mRender.mParametricManager), mRender.GetSplitMode(mRender.mParametricManager),
                    mRender.GetRecordState(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager)),
                    (mRender.GetMode(mRender.mParametricManager) != 0 ? 0 : mRender.GetNowStreamNo(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager))),
                    getVideoIndex());
        }
    }

    private void onPaging() {
        isOnPagerAnimation = false;
        if (mRender.GetMode(mRender.mParametricManager) == 0) {
            int page = mRender.GetPage(mRender.mParametricManager);
            int allPage = mRender.GetAllPage(mRender.mParametricManager);
            // Pages wrap around. With 3 pages, turning right from page 2 gives 3, which wraps to
            // 0, and turning left from page 0 gives 2.
            if (isTurnRight) {
                page++;
                if (page >= allPage) {
                    page = 0;
                }
                mRender.SetScreenPage(mRender.mParametricManager, page);
            } else {
                page--;
                if (page < 0) {
                    page = allPage - 1;
                }
                mRender.SetScreenPage(mRender.mParametricManager, page);
            }
            // Selects the first slot of the new page. With 4 tiles on page 2 that is slot 8. In
            // split mode 0, tileCounts is 1, so both branches give the page number.
            if (mRender.GetSplitMode(mRender.mParametricManager) == 0) {
                mRender.SetSelectedByIndex(mRender.mParametricManager, page);
            } else {
                mRender.SetSelectedByIndex(mRender.mParametricManager, tileCounts[mRender.GetSplitMode(mRender.mParametricManager)] * page);
            }
        }
        if (mGestureListener != null) {
            mGestureListener.onPageChange(mRender.GetAllPage(mRender.mParametricManager),
                    mRender.GetPage(mRender.mParametricManager), mRender.GetSplitMode(mRender.mParametricManager),
                    mRender.GetRecordState(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager)),
                    (mRender.GetMode(mRender.mParametricManager) != 0 ? 0 : mRender.GetNowStreamNo(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager))),
                    getVideoIndex());
        }
    }

    private void SetSelect(MotionEvent e) {
        // Tile selection applies only in mode 0 with more than one tile. In split mode 0 a tap
        // changes nothing here.
        if (mRender.GetMode(mRender.mParametricManager) == 0 && mRender.GetSplitMode(mRender.mParametricManager) > 0) {
            int nowSplitMode = mRender.GetSplitMode(mRender.mParametricManager);

            // The layout grid is twelve units each way, using integer division. A 1200-pixel-wide
            // view gives 100-pixel units. On a 1000-pixel view, units are 83 pixels, so taps in
            // the last 4 pixels fall past every tile.
            int unitWidth = (this.getWidth() / 12);
            int unitHeight = (this.getHeight() / 12);
            float eventX = e.getX();
            float eventY = e.getY();
            int[][] mode = splitModeList.get(nowSplitMode);
            int i = 0;
            // Takes the first tile in layout order whose right and bottom edges lie beyond the
            // touch and whose left edge lies before it. With 100-pixel units in split mode 1, a
            // tap at (700, 300) fails tile 0 (right edge 600) and matches tile 1.
            for (; i < mode.length; i++) {
                int[] m = mode[i];
                int tileRight = m[0] * unitWidth + m[2] * unitWidth;
                int tileBottom = m[1] * unitHeight + m[3] * unitHeight;
                if (eventX < tileRight && eventY < tileBottom && eventX > m[0] * unitWidth) {
                    Log.d("indexPage", "Ex:" + eventX + "tileRight:" + tileRight + "Ey:" + eventY + "tileBottom:" + tileBottom);
                    break;
                }
            }
            // Slot is page times tiles per page plus tile. Six tiles, page 1, tile 2 gives slot 8.
            // Audio follows the selected slot. A tap on no tile selects nothing.
            if (i < mode.length && mRender.GetPage(mRender.mParametricManager) * tileCounts[nowSplitMode] + i < 36) {
                int indexPage = i + mRender.GetPage(mRender.mParametricManager) * tileCounts[nowSplitMode];
                Log.d("indexPage", "indexPage:" + indexPage);
                mRender.SetSelectedByIndex(mRender.mParametricManager, indexPage);
                mRender.SwitchAudioIndex(mRender.mParametricManager, indexPage);
            }
        }
    }

    @Override
    public void OnAudioDataListener(byte[] data) {
        // The renderer pushes raw bytes, and the whole buffer is written to the track opened for
        // 8000 Hz mono 16-bit PCM. PlayAudio and StopAudio only start and stop the track.
        mVideoAudioTrack.playAudioTrack(data, 0, data.length);
    }

    /**
     * isFirstLook makes the first mode-6 reading go to VrSensorLook and later ones to VRSensor. It
     * is reset when the sensor is torn down. isTurning remembers whether the previous mode-1
     * reading was a turn.
     */
    private boolean isFirstLook = true;
    private boolean isTurning = false;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mRender.GetMode(mRender.mParametricManager) == 6) {
            if (isFirstLook) {
                isFirstLook = false;
                // Gyroscope values are angular speeds about the x, y and z axes, passed in that
                // order.
                mRender.VrSensorLook(mRender.mParametricManager, event.values[0], event.values[1], event.values[2]);
            } else {
                mRender.VRSensor(mRender.mParametricManager, event.values[0], event.values[1], event.values[2], 0);
            }
        } else if (GetMode() == 1) {
            // In mode 1 a turn mostly about the x axis faster than 5 rad/s acts as one double tap,
            // however many readings it lasts.
            boolean isTurn = Math.abs(event.values[0]) > Math.abs(event.values[1]) && Math.abs(event.values[0]) > Math.abs(event.values[2]) && Math.abs(event.values[0]) > 5;
            // Fires only on the reading where a turn begins. Later turning readings leave
            // isTurning true and do nothing until the speed drops.
            if (isTurn && !isTurning) {
                mRender.DoDoubleTap(mRender.mParametricManager);
            }
            isTurning = isTurn;
        }
    }


    /**
     * Set while more than one pointer is down. It suppresses the one-finger press and release
     * forwarding in onTouchEvent.
     */
    private boolean isDoubleFingerClick = false;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void SwitchPanoramaMode(int mode) {
        // The mode is set before the sensor changes. Modes 6 and 1 use gyroscope input, and
        // leaving them unregisters the sensor and rearms isFirstLook.
        mRender.SetMode(mRender.mParametricManager, mode);
        if (mode == 6 || mode == 1) {
            initSensor();
        } else if (mSensor != null) {
            isFirstLook = true;
            destroySensor();
        }
    }

    /**
     * The forms without an index act on the selected slot from GetVideoIndex, with its channel
     * looked up by that slot. The same pattern holds for capture, record, PTZ and record-state
     * calls below.
     */
    public void SwitchBitrate(int bitrate) {
        mRender.SwitchBitrate(mRender.mParametricManager, bitrate, mRender.GetChannelByIndex(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager)), mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public void SwitchBitrate(int bitrate, int index) {
        mRender.SwitchBitrate(mRender.mParametricManager, bitrate, mRender.GetChannelByIndex(mRender.mParametricManager, index), index);
    }

    /**
     * Returns the slot's current stream number, the same value SwitchBitrate changes.
     */
    public int GetBitrate() {
        return mRender.GetNowStreamNo(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public int GetBitrate(int index) {
        return mRender.GetNowStreamNo(mRender.mParametricManager, index);
    }

    public int GetSplitMode() {
        return mRender.GetSplitMode(mRender.mParametricManager);
    }

    public int GetAllPage() {
        return mRender.GetAllPage(mRender.mParametricManager);
    }

    public int GetPage() {
        return mRender.GetPage(mRender.mParametricManager);
    }

    public boolean GetRecord(int index) {
        return mRender.GetRecordState(mRender.mParametricManager, index);
    }

    public boolean GetRecord() {
        return mRender.GetRecordState(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager));
    }

    /**
     * Returns the renderer's result for the selected slot. The indexed form below targets any
     * slot.
     */
    public boolean CaptureImage(String fileName, int type) {
        return mRender.CaptureImage(mRender.mParametricManager, fileName, type, mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public boolean CaptureImage(String fileName, int type, int index) {
        return mRender.CaptureImage(mRender.mParametricManager, fileName, type, index);
    }

    public boolean StartRecord(String fileName) {
        return mRender.StartRecord(mRender.mParametricManager, fileName, mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public boolean StartRecord(String fileName, int index) {
        return mRender.StartRecord(mRender.mParametricManager, fileName, index);
    }

    public void StopRecord() {
        mRender.StopRecord(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public void StopRecord(int index) {
        mRender.StopRecord(mRender.mParametricManager, index);
    }

    public int getVideoIndex() {
        return mRender.GetVideoIndex(mRender.mParametricManager);
    }

    public int getVideoPagerCount() {
        return mRender.GetAllPage(mRender.mParametricManager);
    }

    public int getVideoCurrPager() {
        return mRender.GetPage(mRender.mParametricManager);
    }

    /**
     * isPlayAudio tracks only these two calls, so GetAudioPlayState reports what was last
     * requested here.
     */
    public void PlayAudio() {
        mVideoAudioTrack.play();
        isPlayAudio = true;
    }

    public void StopAudio() {
        mVideoAudioTrack.stop();
        isPlayAudio = false;
    }

    public boolean GetAudioPlayState() {
        return isPlayAudio;
    }

    /**
     * PTZ commands go to the channel bound to the selected slot. StopPtz looks up the same slot,
     * so a selection change between start and stop addresses a different channel.
     */
    public void StartPtz(int cmd) {
        mRender.StartPtz(mRender.mParametricManager, cmd, mRender.GetChannelByIndex(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager)), mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public void StopPtz() {
        mRender.StopPtz(mRender.mParametricManager, mRender.GetChannelByIndex(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager)), mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public void setScreenMode(int mode) {
        // Also stored as the layout to restore when single-slot view ends, so the choice survives
        // a double tap back out.
        oldSplitMode = mode;
        mRender.SetScreenMode(mRender.mParametricManager, mode);
    }

    public boolean GetRecordState() {
        return mRender.GetRecordState(mRender.mParametricManager, mRender.GetVideoIndex(mRender.mParametricManager));
    }

    public void LivePause() {
        mRender.LivePause(mRender.mParametricManager);
    }

    public void LiveResume() {
        mRender.LiveResume(mRender.mParametricManager);
    }

    public void OpenVideo(int bitrate, int index) {
        // The channel comes from the slot, so only the slot index and stream number are needed.
        mRender.OpenVideo(mRender.mParametricManager, bitrate, mRender.GetChannelByIndex(mRender.mParametricManager, index), index);
    }

    public void CloseVideo(int index) {
        // Closing passes a fixed stream number of 1, unlike onDouble, which closes at the slot's
        // current stream.
        mRender.CloseVideo(mRender.mParametricManager, 1, mRender.GetChannelByIndex(mRender.mParametricManager, index), index);
    }

    public void SearchRec(int starttime, int endtime, int channel, int index) {
        mRender.SearchRec(mRender.mParametricManager, starttime, endtime, channel, index);
    }

    public void StartPlayback(int starttime, int channel, int index) {
        mRender.StartPlayback(mRender.mParametricManager, starttime, channel, index);
    }

    public void StopPlayback(int channel, int index) {
        mRender.StopPlayback(mRender.mParametricManager, channel, index);
    }

    public void PausePlayback(int channel, int index) {
        mRender.PausePlayback(mRender.mParametricManager, channel, index);
    }

    public void ResumePlayback(int channel, int index) {
        mRender.ResumePlayback(mRender.mParametricManager, channel, index);
    }

    public int AudioCall(int channel, int index) {//对讲请求
        return mRender.AudioCall(mRender.mParametricManager, channel, index);
    }

    public int HangUp(int index) { //挂断对讲
        // Passes 0 as the channel argument for every hang-up.
        return mRender.HangUp(mRender.mParametricManager, 0, index);
    }

    public int SendAudioPacket(byte[] buffer, int size, long tsMs, String enc, int samplerate, int samplewidth, int channel, float compressRatio, int index) {
        return mRender.SendAudioPacket(mRender.mParametricManager, buffer, size, tsMs, enc, samplerate, samplewidth, channel, compressRatio, index);
    }

    public void ConnectVideo(String connstr, String verifystr, int channel, int streamid, int index, boolean isVideo) {
        mRender.ConnectVideo(mRender.mParametricManager, connstr, verifystr, channel, streamid, index, isVideo);
    }

    public void DisConnectVideo(int channel, int streamid, int index) {
        mRender.DisconnectVideo(mRender.mParametricManager, channel, streamid, index);
    }

    public void SendData(byte[] buf, int datasize, int index) {
        mRender.SendData(mRender.mParametricManager, buf, datasize, index);
    }

    public int GetNetWorkSpeed(int index) {
        return mRender.GetNetWorkSpeed(mRender.mParametricManager, index);
    }

    public int GetAllNetWorkSpeed() {
        return mRender.GetAllNetWorkSpeed(mRender.mParametricManager);
    }

    public void SearchDevice() {
        mRender.SearchDevice(mRender.mParametricManager);
    }

    public boolean GetVisibility(int index) {
        return mRender.GetVisibility(mRender.mParametricManager, index);
    }

    public int GetChannelByIndex(int index) {
        return mRender.GetChannelByIndex(mRender.mParametricManager, index);
    }

    public void CylinderUnwind() {
        // Forwarded only in mode 2. In any other mode the call does nothing.
        if (GetMode() == 2) {
            mRender.CylinderUnwind(mRender.mParametricManager);
        }
    }

    public int GetMode() {
        return mRender.GetMode(mRender.mParametricManager);
    }

    public void SetSearchRecDataListener(SearchRecDataListener mSearchRecDataListener) {
        this.mRender.mSearchRecDataListener = mSearchRecDataListener;
    }

    public void SetVconDataListener(VconDataListener mVconDataListener) {
        this.mRender.mVconDataListener = mVconDataListener;
    }

    public void SetPlaybackUpdateTimeListener(PlaybackUpdateTimeListener mPlaybackUpdateTimeListener) {
        this.mRender.mPlaybackUpdateTimeListener = mPlaybackUpdateTimeListener;
    }

    public void SetSearchDeviceListener(SearchDeviceListener mSearchDeviceListener) {
        this.mRender.mSearchDeviceListener = mSearchDeviceListener;
    }

    public void PlayFile(String fileName, boolean isImage, boolean isFishEye) {
        mRender.Playfile(mRender.mParametricManager, fileName, isImage, isFishEye);
    }

    public void InitManager(String bundleId) {
        // Uses fixed arguments 1.0f, 120 and 120, with only the bundle id supplied by the caller.
        mRender.InitManager(1.0f, 120, 120, bundleId);
    }

    public void StopPlayFile() {
        mRender.StopPlay(mRender.mParametricManager);
    }

    public void DestroyManager() {
        mRender.DestroyManager(mRender.mParametricManager);
    }

    public void LockScreen() {
        mRender.LockScreen(mRender.mParametricManager);
    }

    public void UnLockScreen() {
        mRender.UnLockScreen(mRender.mParametricManager);
    }

    public void PullAlarmmsg(int type, int channel, long ticket, int index) {
        mRender.PullAlarmmsg(mRender.mParametricManager, type, channel, ticket, index);
    }

    public void SetAllPage(int allPage) {
        mRender.SetAllPage(mRender.mParametricManager, allPage);
    }

    public void TransformVertex(int mode, float[] vect, boolean texture, int type) {
        mRender.TransformVertex(mRender.mParametricManager, mode, vect, texture, type);
    }

    public int GetWallModelType() {
        return mRender.GetWallModelType(mRender.mParametricManager);
    }

    public void UpdateAspect(int width, int height) {
        // Float division gives the aspect ratio, so 1920 by 1080 passes about 1.78. A height of 0
        // gives Infinity, or NaN when the width is also 0.
        mRender.UpdateAspect(mRender.mParametricManager, (float) width / (float) height);
    }

    public void SetBundleid(String bundleid) {
        mRender.SetBundleid(bundleid);
    }

    public void SetCaptureImageListener(CaptureImageListener captureImageListener) {
        // These setters store listeners on the renderer, which invokes them. Only
        // SetGestureListener keeps its listener in this view.
        this.mRender.mCaptureImageListener = captureImageListener;
    }

    public void SetRecordVideoListener(RecordVideoListener recordVideoListener) {
        this.mRender.mRecordVideoListener = recordVideoListener;
    }

    public void SetConnectStatusListener(ConnectStatusListener mConnectStatusListener) {
        this.mRender.mConnectStatusListener = mConnectStatusListener;
    }

    public void SetGestureListener(GestureListener mGestureListener) {
        // The listener is read at each tap, double-tap end and page change, so it can be swapped
        // or cleared at any time.
        this.mGestureListener = mGestureListener;
    }

    public void SetGLVideoSurfaceCreateListener(GLVideoSurfaceCreateListener mGLVideoSurfaceCreateListener) {
        this.mRender.mGLVideoSurfaceCreateListener = mGLVideoSurfaceCreateListener;
    }

    public void SetOSDTimeListener(OSDTimeListener mOSDTimeListener) {
        this.mRender.mOSDTimeListener = mOSDTimeListener;
    }

    public void SetOnVideoTextureComeListener(OnVideoTextureComeListener mOnVideoTextureComeListener) {
        this.mRender.mOnVideoTextureComeListener = mOnVideoTextureComeListener;
    }
}
