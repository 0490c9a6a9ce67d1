/*
 * Bridges a GLSurfaceView to a native video manager: the native libraries are loaded once, the
 * manager handle is created when the surface first gets a size, and each frame is drawn by passing
 * that handle to native draw code. Callers off the GL thread hand decoded and OSD textures over
 * through DoTextureAvaible and OnOSDTextureAvaible, which queue the upload onto the GL thread and
 * wait until it has run. Status, playback, search, record, capture and audio events are forwarded
 * to whichever listener field is set. onDrawFrame also blinks a record-status texture and steps a
 * double-tap zoom started by OnDouble.
 */
package com.dalvafen.video;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.dalvafen.listener.AudioDataListener;
import com.dalvafen.listener.CaptureImageListener;
import com.dalvafen.listener.ConnectStatusListener;
import com.dalvafen.listener.FrameDataComeListener;
import com.dalvafen.listener.GLVideoSurfaceCreateListener;
import com.dalvafen.listener.OSDTimeListener;
import com.dalvafen.listener.OnVideoTextureComeListener;
import com.dalvafen.listener.PlaybackUpdateTimeListener;
import com.dalvafen.listener.RecordVideoListener;
import com.dalvafen.listener.SearchDeviceListener;
import com.dalvafen.listener.SearchRecDataListener;
import com.dalvafen.listener.VconDataListener;
import com.dalvafen.util.ToolsUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * As a GLSurfaceView.Renderer, onSurfaceCreated, onSurfaceChanged and onDrawFrame run on the
 * view's GL thread; other methods reach GL state only through tasks posted with mView.queueEvent,
 * which run on that same thread.
 */
public class GLVideoRender implements GLSurfaceView.Renderer {
    /**
     * Listener fields are public and may be null; each forwarding method checks its listener and
     * drops the event when none is set.
     */
    public AudioDataListener mAudioDataListener;
    public CaptureImageListener mCaptureImageListener;
    public ConnectStatusListener mConnectStatusListener;
    public FrameDataComeListener mFrameDataComeListener;
    public GLVideoSurfaceCreateListener mGLVideoSurfaceCreateListener;
    public OSDTimeListener mOSDTimeListener;
    public OnVideoTextureComeListener mOnVideoTextureComeListener;
    public PlaybackUpdateTimeListener mPlaybackUpdateTimeListener;
    public RecordVideoListener mRecordVideoListener;
    public SearchDeviceListener mSearchDeviceListener;
    public SearchRecDataListener mSearchRecDataListener;
    public VconDataListener mVconDataListener;
    private String bundleid;
    private final Context mContext;
    /**
     * Handle of the native manager, 0 until created. onSurfaceChanged or the four-argument
     * InitManager creates it, and native calls take it as their first argument.
     */
    public long mParametricManager = 0;
    /**
     * Width divided by height, recomputed in onSurfaceChanged; 1 until the first size arrives.
     */
    private float mAspect = 1.f;
    /**
     * Per-index flags sized 36, so index must stay in 0..35 or the array access throws.
     * textureTaken marks an upload as finished, and textureCome marks that the first-texture
     * callback has fired.
     */
    private AtomicBoolean[] textureTaken = new AtomicBoolean[36];
    private boolean[] textureCome = new boolean[36];
    /**
     * One flag for the OSD upload handshake: false before the task is queued, true once the GL
     * thread has run the upload.
     */
    private AtomicBoolean osdTextureTaken = new AtomicBoolean();
    /**
     * Receives OnAnimationEnd notices; while null they are ignored.
     */
    public AnimationEvent mEvent = null;

    /**
     * Surface size stored by onSurfaceChanged; both stay 0 until then, and onDrawFrame reuses them
     * for the viewport.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private final GLVideoDisplay mView;
    /**
     * GL texture ids of the two record-status images, 0 until the first onDrawFrame loads them.
     * They are swapped on each blink, so recordStatusTexId1 always holds the one handed to the
     * manager last.
     */
    private int recordStatusTexId1 = 0;
    private int recordStatusTexId2 = 0;
    /**
     * Uptime of the last switch of the record status texture.
     */
    private long lastTime = 0;
    /**
     * Uptime of the current frame, set at the start of onDrawFrame and compared with lastTime.
     */
    private long nowTime;

    /**
     * isDouble is true while a double-tap zoom is being stepped; isBlowUp picks its direction and
     * flips on each OnDouble.
     */
    private boolean isDouble = false;
    private boolean isBlowUp = false;

    static {
        // Runs once when the class is initialised, loading the libraries in this order; if any one
        // cannot be loaded, class initialisation fails with UnsatisfiedLinkError and no renderer
        // can be built.
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("jnnat");
        System.loadLibrary("JAVideo");
    }

    /**
     * Read by InitManager, which passes it to the native side. The manager is created only once,
     * so a value set after the surface has its first size does not reach it.
     */
    public void SetBundleid(String bundleid) {
        this.bundleid = bundleid;
    }

    /**
     * Forwards the message id to mEvent when one is set.
     */
    public void OnAnimationEnd(int msgid) {
        if (mEvent != null) {
            mEvent.AnimationEndEvent(msgid);
        }
    }

    /**
     * Fills all 36 textureTaken slots, using textureCome.length as the bound because both arrays
     * have that size; textureCome starts all false by Java defaults.
     */
    public GLVideoRender(final Context context, final GLVideoDisplay view) {
        mContext = context;
        mView = view;
        for (int i = 0; i < textureCome.length; i++) {
            textureTaken[i] = new AtomicBoolean();
        }

    }

    /**
     * Hands one frame's texture to the native manager on the GL thread and blocks the caller until
     * that upload has run. It must not be called on the GL thread itself, because the queued task
     * cannot run while this method waits. index selects the flag slot and is the value passed to
     * OnVideoTextureCome.
     */
    public void DoTextureAvaible(final int w, final int h, final long texture,
                                 final int frame_len, final int frame_type, final int timestamp,
                                 final int index) {
        // Cleared before queuing so the wait below cannot see a true left over from this index's
        // previous frame.
        textureTaken[index].set(false);

        mView.queueEvent(new Runnable() {

            @Override
            public void run() {
                TextureAvaible(mParametricManager, w, h,
                        texture, frame_len, frame_type, timestamp, index);
                // Set only after TextureAvaible returns, so the waiting caller resumes only after
                // the native upload call has finished.
                textureTaken[index].set(true);
                // Fires OnVideoTextureCome once per index for the life of this renderer:
                // textureCome is set true here and never cleared afterwards.
                if (!textureCome[index] && textureTaken[index].get()
                        && mOnVideoTextureComeListener != null) {
                    textureCome[index] = true;
                    mOnVideoTextureComeListener.OnVideoTextureCome(index);
                }

            }
        });

        // block until the GL thread has taken the texture
        while (!textureTaken[index].get()) {
            // Polls every 10 ms. An interrupt is printed and the wait continues, so the method
            // returns only once the flag is true, and the thread's interrupt status stays cleared.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same queue-and-wait handshake as DoTextureAvaible for the OSD texture, but with one shared
     * flag instead of one per index. length fills OSDTextureAvaible's Time parameter, followed by
     * width and height.
     */
    public void OnOSDTextureAvaible(final int width, final int height,
                                    final long texture, final int length) {
        osdTextureTaken.set(false);
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                OSDTextureAvaible(mParametricManager, texture,
                        length, width, height);
                osdTextureTaken.set(true);
            }
        });
        while (!osdTextureTaken.get()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public Context getmContext() {
        return mContext;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Only sets the clear colour to opaque black; the manager is created later in
        // onSurfaceChanged because it needs the surface size.
        GLES20.glClearColor(0, 0, 0, 1.0f);
        Log.d("JAVideo", ",,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
    }

    @Override
    public void onDrawFrame(GL10 unused) {

        // Runs on the GL thread each frame: it loads the record textures on the first frame, then
        // blinks them, steps any zoom, clears the surface, sets blending and draws through the
        // manager.
        nowTime = SystemClock.uptimeMillis();
        // First frame only: rec_1 and rec_2 are looked up by name among the package's mipmap
        // resources, and rec_1 is handed to the manager. The test is on recordStatusTexId1, so if
        // loadTexture gives 0 for rec_1, the loading runs again on the next frame.
        if (recordStatusTexId1 == 0) {
            String packName = mContext.getPackageName();
            Resources rec = mContext.getResources();
            recordStatusTexId1 = ToolsUtil.loadTexture(mContext, rec
                    .getIdentifier("rec_1", "mipmap", packName));
            recordStatusTexId2 = ToolsUtil.loadTexture(mContext, rec
                    .getIdentifier("rec_2", "mipmap", packName));

            LoadRecordStatuTexture(mParametricManager, recordStatusTexId1);
        }
        // Every 200 ms the record status texture switches between rec_1 and rec_2.
        if (lastTime == 0) {
            lastTime = nowTime;
        } else if (nowTime - lastTime > 200) {
            // Hands over the image not shown, then swaps the ids so the next switch goes back.
            // With frames at 0, 120, 250 and 460 ms, the first frame only records lastTime, 120 is
            // within 200 ms, 250 loads rec_2 and swaps, and 460 loads rec_1 again.
            LoadRecordStatuTexture(mParametricManager, recordStatusTexId2);
            int shown = recordStatusTexId2;
            recordStatusTexId2 = recordStatusTexId1;
            recordStatusTexId1 = shown;
            lastTime = nowTime;
        }

        // Steps a zoom started by OnDouble with one ActionDouble call per frame, Screen_Type +1
        // while blowing up and -1 while shrinking. Each frame steps first and then checks: the
        // zoom ends once the first value from GetScale is at least 1.36 or at most 1, so zooming
        // in stops at 1.36 or above and zooming out at 1 or below.
        if (isDouble) {
            if (isBlowUp) {
                ActionDouble(mParametricManager, 1, 1, 0);
            } else {
                ActionDouble(mParametricManager, 1, -1, 0);
            }

            if (GetScale(mParametricManager, false, 0)[0] >= 1.36
                    || GetScale(mParametricManager, false, 0)[0] <= 1) {
                isDouble = false;
            }

        }

        // The clear and the blend state are set every frame before native drawing, so drawn pixels
        // are mixed with what is under them by their source alpha.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        Log.d("onDraw bundleId", "bundleId:" + bundleid);
        // Creates the manager only if onSurfaceChanged has not, so DrawParametric below gets an
        // assigned handle; once one exists this call does nothing.
        InitManager(mAspect, mWidth, mHeight, bundleid);
        // The viewport is reset every frame to the size last stored by onSurfaceChanged.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        DrawParametric(mParametricManager);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The size is stored and the aspect derived from it; for example 1920 by 1080 gives about
        // 1.7778. A height of 0 gives an infinite float aspect, not an exception.
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        mHeight = height;
        mAspect = (float) width / height;
        // Later size changes resize the existing manager. The first one creates it and then fires
        // mGLVideoSurfaceCreateListener, so that callback comes once the handle has been assigned;
        // creation through onDrawFrame does not fire it.
        if (mParametricManager != 0) {
            Log.d("onSurfaceChanged", "Resize Manager:" + mParametricManager);
            ReSizeSplite(mParametricManager, mAspect, mWidth, mHeight);
        } else {
            String path = getDataFileName();
            Log.d("onSurfaceChanged", "bundleId:" + bundleid);
            mParametricManager = InitManager(mAspect, mWidth, mHeight, path,
                    bundleid);
            if (mGLVideoSurfaceCreateListener != null) {
                mGLVideoSurfaceCreateListener.onGLVideoSurfaceCreate();
            }

        }
    }

    /**
     * Java overload used by onDrawFrame. It creates the manager only while the handle is 0, so
     * repeated calls never replace an existing manager.
     */
    public void InitManager(float aspect, int width, int height, String bundleId) {
        if (mParametricManager == 0) {
            String path = getDataFileName();
            mParametricManager = InitManager(aspect, width, height, path,
                    bundleId);
        }
    }

    /**
     * Directory passed to the native manager as data_path. getExternalFilesDir returns null when
     * shared storage is not available, and getPath then throws NullPointerException.
     */
    private String getDataFileName() {
        return mContext.getApplicationContext().getExternalFilesDir(null).getPath();
    }

    /**
     * Like the forwarding methods below, it passes its arguments unchanged to the matching
     * listener.
     */
    public void OnPlaybackUpdateTime(int time, int index) {
        if (mPlaybackUpdateTimeListener != null) {
            mPlaybackUpdateTimeListener.OnPlaybackUpdateTimeListener(time,
                    index);
        }
    }

    public void OnPullAlarmmsgData(int type, int channel, long ticket,
                                   String src, String enc, int width, int height, int fps,
                                   int samplerate, int samplewidth, int audioChannle,
                                   float compress_ratio, int totalLen, int curLen, byte[] buffer) {

    }

    public void OnSearchRecData(int starttime, int endtime, int rectype,
                                int index, int end) {
        if (mSearchRecDataListener != null) {
            mSearchRecDataListener.OnSearchRecDataListener(starttime, endtime,
                    rectype, index, end);
        }
    }

    public void OnVconData(int index, byte[] data, String dev) {
        if (mVconDataListener != null) {
            mVconDataListener.OnVconDataListener(index, data,
                    dev);
        }
    }

    public void OnFrameDataCome(int index) {
        if (mFrameDataComeListener != null) {
            mFrameDataComeListener.OnFrameDataComeListener(index);
        }
    }

    /**
     * The same array reference goes to the listener, so it sees the caller's buffer, not a copy.
     */
    public void OnAudioData(byte[] audioData) {
        if (mAudioDataListener != null) {
            mAudioDataListener.OnAudioDataListener(audioData);
        }
    }

    /**
     * Reports status_code and index to mConnectStatusListener first, then may queue status text
     * for drawing. handle and content_code are passed only to DoStatus.
     */
    public void OnStatus(final long handle, final int status_code, final int content_code, final int index) {
        if (mConnectStatusListener != null) {
            mConnectStatusListener.onStatus(status_code, index);
        }
        // status text is only drawn outside a multi-screen split in mode 0
        if (GetMode(mParametricManager) != 0 || GetSplitMode(mParametricManager) == 0 || GetSplitMode(mParametricManager) == 1) {
            // Mode 5 never queues text. Mode 0 with split mode 4 only logs; mode 0 with split mode
            // 1 queues the text.
            switch (GetMode(mParametricManager)) {
                case 5:
                    break;
                default:
                    Log.e("text", "应该有文字打印出来");
                    mView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 0, 2, 3, 6 and 8 map to a message in Chinese or English; any
                            // other code sends a single space. The text is built inside the queued
                            // task, so DoStatus runs on the GL thread.
                            String status = " ";
                            switch (status_code) {
                                case 0:
                                    status = isZh() ? "正在链接..." : "connecting...";
                                    break;
                                case 2:
                                    status = isZh() ? "链接失败..." : "connect fail...";
                                    break;
                                case 3:
                                    status = isZh() ? "链接成功,正在登陆..." : "logining...";
                                    break;
                                case 6:
                                    status = isZh() ? "登陆成功,正在加载..." : "loading...";
                                    break;
                                case 8:
                                    status = isZh() ? "设备已断开!!!!" : "device disconntcted!!!!";
                                    break;
                                default:
                                    break;
                            }
                            DoStatus(handle, status, content_code, index);
                        }
                    });
                    break;
            }
        } else {
            Log.e("text", "不是单一屏幕");
        }

    }

    /**
     * True when the language code ends in "zh", as for Chinese; "en" gives false, which selects
     * the English messages in OnStatus.
     */
    private boolean isZh() {
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language.endsWith("zh");
    }


    public void OnSearchDevice(String eseeId, String ip, int port, int ent,
                               String model) {
        if (mSearchDeviceListener != null) {
            mSearchDeviceListener
                    .OnSearchDevice(eseeId, ip, port, ent, model);
        }
    }

    public void OnRecordVideo(int state, int index) {
        if (mRecordVideoListener != null) {
            mRecordVideoListener.OnRecordVideo(state, index);
        }
    }

    public void OnCaptureImage(int state, int index) {

        if (mCaptureImageListener != null) {
            mCaptureImageListener.OnCaptureImage(state, index);
        }
    }

    public void OnOSDTxtTime(int OSDTime, int index) {
        if (mOSDTimeListener != null) {
            mOSDTimeListener.onOSDTimeListener(OSDTime, index);
        }
    }

    /**
     * Each call flips the direction, so repeated double taps alternate between zooming in and out,
     * and a call during a zoom reverses it; onDrawFrame does the stepping.
     */
    public void OnDouble() {
        isDouble = true;
        isBlowUp = !isBlowUp;
    }

    /**
     * Native overload that creates the manager and returns its handle; the Java overload and
     * onSurfaceChanged pass the external files directory as data_path.
     */
    public native long InitManager(float Aspect, int width, int height,
                                   String data_path, String bundleID);

    public native void SetWindowWidthHeight(long ManagerID, int width, int height);

    public native void UpdateAspect(long ManagerID, float Aspect);

    public native void ReSizeSplite(long ManagerID, float Aspect, int width,
                                    int height);

    /**
     * Called from onDrawFrame on every frame, after the viewport is set.
     */
    public native void DrawParametric(long ManagerID);

    /**
     * Called only from the task that DoTextureAvaible queues onto the GL thread.
     */
    public native void TextureAvaible(long ManagerID, int w, int h,
                                      long texture, int frame_len, int frame_type, int timestamp, int index);

    public native void OSDTextureAvaible(long ManagerID, long texture, int Time,
                                         int w, int h);

    /**
     * onDrawFrame calls it with isScreen false and Type 0 and reads element 0 as the current zoom
     * scale.
     */
    public native float[] GetScale(long ManagerID, boolean isScreen, int Type);

    public native float[] GetObjectPosition(long ManagerID, int VideoIndex,
                                            boolean isScreen, int Type);

    public native void SetAllPage(long ManagerID, int page);

    public native int GetAllPage(long ManagerID);

    public native int GetPage(long ManagerID);

    public native void ActionDown(long ManagerID, float x, float y);

    public native void ActionUp(long ManagerID, float x, float y, int Channel);

    public native void ActionMove(long ManagerID, float x, float y, int Channel,
                                  int type);

    public native void ActionScale(long ManagerID, float Scale, int Channel);

    /**
     * onDrawFrame passes Screen_Index 1, Screen_Type +1 or -1 and mode 0 for each zoom step.
     */
    public native void ActionDouble(long ManagerID, int Screen_Index,
                                    int Screen_Type, int mode);

    public native void DoTapOrMouseDown(long ManagerID, int x, int y);

    public native void DoTapOrMouseMove(long ManagerID, int x, int y);

    public native void DoTapOrMouseUp(long ManagerID, int x, int y);

    public native void DoTapOrMouseWheel(long ManagerID, int x, int y, int z);

    public native void DoDoubleTap(long ManagerID);

    public native void CylinderWind(long ManagerID);

    public native void CylinderUnwind(long ManagerID);

    public native void HemisphereUnwind(long ManagerID);

    public native void HemisphereWind(long ManagerID);

    public native void SearchDevice(long ManagerID);

    public native void ConnectVideo(long manageid, String esee_id,
                                    String password, int screen_index, int streamId, int split_mode,
                                    boolean isPlayback);

    public native void DisconnectVideo(long ManagerID, int channel, int streamId, int index);

    public native void LivePause(long ManagerID);

    public native void LiveResume(long ManagerID);

    public native void StartPlayback(long ManagerID, int Action, int Index,
                                     int nPlaybackUTC);

    public native void PausePlayback(long ManagerID, int Action, int Index);

    public native void ResumePlayback(long ManagerID, int Action, int Index);

    public native void StopPlayback(long ManagerID, int Action, int Index);

    public native void SearchRec(long ManagerID, int selectDay, int selectYear,
                                 int selectMonth, int week);


    public native void SetSelectedByIndex(long ManagerID, int Index);

    public native int HangUp(long ManagerID, int nAction, int pos);

    public native void LockScreen(long ManagerID);

    public native void UnLockScreen(long ManagerID);

    public native void SetScreenPage(long ManagerID, int page);

    public native void SetMode(long ManagerID, int Mode);

    public native void SetScreenMode(long ManagerID, int screen_type);

    /**
     * OnStatus uses this together with GetSplitMode to decide whether status text is queued.
     */
    public native int GetMode(long ManagerID);

    public native int GetVideoIndex(long ManagerID);

    public native int GetChannelByIndex(long ManagerID, int Index);

    public native int GetNowStreamNo(long ManagerID, int Index);

    public native boolean GetVisibility(long ManagerID, int channel);

    public native void SetSelected(long ManagerID, int x, int y, int flag,
                                   int Index);

    public native void Rotate(long ManagerID, float mRatioX, float mRatioY,
                              float Angle);

    public native void ResetPosition(long ManagerID, boolean Reset, int Index);

    /**
     * OnStatus calls it on the GL thread with the localized text and with its own handle argument,
     * not mParametricManager.
     */
    public native void DoStatus(long ManagerID, String txt, int content_code, int index);

    public native void DrawRequest();

    public native int GetWallModelType(long ManagerID);

    public native void StopPlay(long ManagerID);

    public native int GetScreenCount(long ManagerID);

    public native void ClearAnimation(long ManagerID);

    /**
     * Split modes 0 and 1 let OnStatus queue text even in mode 0.
     */
    public native int GetSplitMode(long ManagerID);

    public native int GetNetWorkSpeed(long ManagerID, int Channel);

    public native int GetAllNetWorkSpeed(long ManagerID);

    public native void StartPtz(long ManagerID, int nAction, int nType, int index);

    public native void StopPtz(long ManagerID, int nAction, int nType);

    public native void VrSensorLook(long ManagerID, float ax, float ay, float az);

    public native void VRSensor(long ManagerID, float trackPitch, float trackYaw,
                                float trackRoll, int flag);

    public native void SetSingVideo(long ManagerID, int Index, boolean selected);

    public native long StartAnimation(long ManagerID, float[] dataSet, int Model,
                                      int v_Index, boolean revert, int type, boolean isLeft, int originai, boolean isRepeat, int AnimationSetid);

    public native void StopAnimation(long ManagerID, long mRepeatid);

    public native void SwitchAudioIndex(long ManagerID, int Index);

    public native void Playfile(long ManagerID, String FileName, boolean Local, boolean mIsLooping);

    /**
     * Takes the GL texture id of the record-status image to show; onDrawFrame calls it on the
     * first frame and on each switch after 200 ms.
     */
    public native void LoadRecordStatuTexture(long ManagerID, int texid);

    public native void DestroyManager(long ManagerID);

    public native void CloseVideo(long ManagerID, int nAction, int pos, int streamFlag);

    public native void OpenVideo(long ManagerID, int action, int index, int streamFlag);

    public native boolean StartRecord(long ManagerID, String destPath, int nAction);

    public native void StopRecord(long ManagerID, int nAction);

    public native boolean GetRecordState(long ManagerID, int nAction);

    public native void SwitchBitrate(long ManagerID, int Pos, int lCamId,
                                     int fBitRate);

    public native boolean CaptureImage(long ManagerID, String pcPicScreenShotPath,
                                       int nAction, int pos);

    public native void SendData(long ManagerID, byte[] data, int len, int flag);

    public native int SendAudioPacket(long ManagerID, byte[] data, int len, long ticket, String src, int samplerate, int width,
                                      int audioChannle, float compress_ratio, int data_source);

    public native int AudioCall(long ManagerID, int isCall, int index);

    public native void TransformObject(long ManageID, float[] Params, int Index, boolean Camera,
                                       int Type);

    public native void TransformVertex(long ManageID, int Index, float[] Vertexs, boolean Point_or_Vector, int Type);

    public native void PullAlarmmsg(long handle, int ch, int startUTC, long end, int num);

}
