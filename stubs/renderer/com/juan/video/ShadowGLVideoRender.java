/*
 * Stand-in for the camera vendor's native video library (libJAVideo and the codec libraries
 * before it), which can't be had: a Robolectric shadow of GLVideoRender's native methods, so
 * that the module's code runs. It keeps what it is told (mode, split mode, pages, selected
 * window, each window's channel, stream and device, recording, lock), answers the getters from
 * that, and calls the renderer's On... methods back from a thread of its own, as the library
 * does. Windows connect to the stand-in devices of NativeSdk's table. Calls that only steer the
 * picture (taps, moves, sensors, vertices) are kept in calls, one line each.
 */
package com.juan.video;

import com.dalvafen.video.GLVideoRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@Implements(GLVideoRender.class)
public class ShadowGLVideoRender {
	public static final int WINDOWS = 36;
	/** Tiles of each split mode. */
	private static final int[] TILES = {1, 4, 6, 8, 9, 13, 16};
	private static final int FRAME_BYTES = 4096;
	private static final int AUDIO_BYTES = 640;
	private static final AtomicLong nextManager = new AtomicLong(1);

	@RealObject
	private GLVideoRender render;

	private final ScheduledExecutorService library = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "JAVideo");
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicLong nextAnimation = new AtomicLong(1);
	private final List<Integer> runningAnimations = new CopyOnWriteArrayList<>();
	private final AtomicInteger bytesReceived = new AtomicInteger();
	private ScheduledFuture<?> playback;

	public volatile int mode, splitMode, allPage, page, selected, audioIndex, wallModelType, recordTexture;
	public volatile float aspect, scale = 1;
	public volatile boolean locked, livePaused, playbackPaused, audioCallOpen, destroyed;
	public volatile String playingFile;
	public final int[] channel = new int[WINDOWS], stream = new int[WINDOWS];
	public final boolean[] recording = new boolean[WINDOWS];
	public final NativeSdk.Device[] device = new NativeSdk.Device[WINDOWS];
	public final List<byte[]> audioPackets = new CopyOnWriteArrayList<>();
	public final List<String> calls = new CopyOnWriteArrayList<>();

	private void call(String name, Object... args) {
		calls.add(name + Arrays.deepToString(args));
	}

	@Implementation
	public long InitManager(float Aspect, int width, int height, String data_path, String bundleID) {
		aspect = Aspect;
		return nextManager.getAndIncrement();
	}

	@Implementation
	public void UpdateAspect(long ManagerID, float Aspect) {
		aspect = Aspect;
	}

	@Implementation
	public void ReSizeSplite(long ManagerID, float Aspect, int width, int height) {
		aspect = Aspect;
	}

	/** Each frame drawn ends the animations started before it. */
	@Implementation
	public void DrawParametric(long ManagerID) {
		for (Integer endId : runningAnimations) {
			runningAnimations.remove(endId);
			render.OnAnimationEnd(endId);
		}
	}

	@Implementation
	public void TextureAvaible(long ManagerID, int w, int h, long texture, int frame_len, int frame_type,
							   int timestamp, int index) {
		bytesReceived.addAndGet(frame_len);
	}

	@Implementation
	public float[] GetScale(long ManagerID, boolean isScreen, int Type) {
		return new float[]{scale, scale};
	}

	@Implementation
	public void SetAllPage(long ManagerID, int page) {
		allPage = page;
	}

	@Implementation
	public int GetAllPage(long ManagerID) {
		return allPage;
	}

	@Implementation
	public int GetPage(long ManagerID) {
		return page;
	}

	@Implementation
	public void ActionMove(long ManagerID, float x, float y, int Channel, int type) {
		call("ActionMove", x, y, Channel, type);
	}

	/** A negative scale returns to the original size. */
	@Implementation
	public void ActionScale(long ManagerID, float Scale, int Channel) {
		scale = Scale < 0 ? 1 : scale * Scale;
	}

	@Implementation
	public void ActionDouble(long ManagerID, int Screen_Index, int Screen_Type, int mode) {
		scale += 0.06f * Screen_Type;
	}

	@Implementation
	public void DoTapOrMouseDown(long ManagerID, int x, int y) {
		call("DoTapOrMouseDown", x, y);
	}

	@Implementation
	public void DoTapOrMouseMove(long ManagerID, int x, int y) {
		call("DoTapOrMouseMove", x, y);
	}

	@Implementation
	public void DoTapOrMouseUp(long ManagerID, int x, int y) {
		call("DoTapOrMouseUp", x, y);
	}

	@Implementation
	public void DoTapOrMouseWheel(long ManagerID, int x, int y, int z) {
		call("DoTapOrMouseWheel", x, y, z);
	}

	@Implementation
	public void DoDoubleTap(long ManagerID) {
		call("DoDoubleTap");
	}

	@Implementation
	public void CylinderWind(long ManagerID) {
		call("CylinderWind");
	}

	@Implementation
	public void CylinderUnwind(long ManagerID) {
		call("CylinderUnwind");
	}

	@Implementation
	public void HemisphereUnwind(long ManagerID) {
		call("HemisphereUnwind");
	}

	@Implementation
	public void HemisphereWind(long ManagerID) {
		call("HemisphereWind");
	}

	/**
	 * Connects window index to the device that connstr names ("id" or "ip:port") with password
	 * ("user:password" or the verify string): statuses 0, 3, 6, then a first frame, the OSD time
	 * and, for the audio window, audio; status 2 where no device answers or the login is refused.
	 */
	@Implementation
	public void ConnectVideo(long manageid, String connstr, String password, int channel, int streamId,
							 int index, boolean isVideo) {
		this.channel[index] = channel;
		stream[index] = streamId;
		library.execute(() -> {
			status(0, index);
			int colon = connstr.lastIndexOf(':');
			NativeSdk.Device found = colon < 0 ? NativeSdk.findDevice(connstr, null, 0)
					: NativeSdk.findDevice(null, connstr.substring(0, colon), Integer.parseInt(connstr.substring(colon + 1)));
			if (found == null) {
				status(2, index);
				return;
			}
			status(3, index);
			int sep = password.indexOf(':');
			if (!found.accepts(null, null, password)
					&& !(sep >= 0 && found.accepts(password.substring(0, sep), password.substring(sep + 1), null))) {
				status(2, index);
				return;
			}
			device[index] = found;
			status(6, index);
			render.DoTextureAvaible(640, 360, 0, FRAME_BYTES, 0, 0, index);
			render.OnOSDTxtTime((int) (System.currentTimeMillis() / 1000), index);
			if (index == audioIndex) {
				render.OnAudioData(new byte[AUDIO_BYTES]);
			}
		});
	}

	private void status(int code, int index) {
		render.OnStatus(render.mParametricManager, code, 0, index);
	}

	@Implementation
	public void DisconnectVideo(long ManagerID, int channel, int streamId, int index) {
		device[index] = null;
		library.execute(() -> status(8, index));
	}

	@Implementation
	public void LivePause(long ManagerID) {
		livePaused = true;
	}

	@Implementation
	public void LiveResume(long ManagerID) {
		livePaused = false;
	}

	/** Plays window index's recordings from starttime: the time is reported now and each second. */
	@Implementation
	public void StartPlayback(long ManagerID, int starttime, int channel, int index) {
		this.channel[index] = channel;
		if (playback != null) {
			playback.cancel(false);
		}
		playbackPaused = false;
		AtomicInteger time = new AtomicInteger(starttime);
		playback = library.scheduleAtFixedRate(() -> {
			if (!playbackPaused) {
				render.OnPlaybackUpdateTime(time.getAndIncrement(), index);
			}
		}, 0, 1, TimeUnit.SECONDS);
	}

	@Implementation
	public void PausePlayback(long ManagerID, int channel, int index) {
		playbackPaused = true;
	}

	@Implementation
	public void ResumePlayback(long ManagerID, int channel, int index) {
		playbackPaused = false;
	}

	@Implementation
	public void StopPlayback(long ManagerID, int channel, int index) {
		if (playback != null) {
			playback.cancel(false);
			playback = null;
		}
	}

	/** Reports the recordings of window index's device that lie inside the span, then the end. */
	@Implementation
	public void SearchRec(long ManagerID, int starttime, int endtime, int channel, int index) {
		library.execute(() -> {
			NativeSdk.Device found = index >= 0 ? device[index] : null;
			if (found != null) {
				for (int[] record : found.records) {
					if (record[0] >= starttime && record[1] <= endtime) {
						render.OnSearchRecData(record[0], record[1], 0, index, 0);
					}
				}
			}
			render.OnSearchRecData(0, 0, 0, index, 1);
		});
	}

	@Implementation
	public void SetSelectedByIndex(long ManagerID, int Index) {
		selected = Index;
	}

	@Implementation
	public int HangUp(long ManagerID, int nAction, int pos) {
		audioCallOpen = false;
		return 0;
	}

	@Implementation
	public void LockScreen(long ManagerID) {
		locked = true;
	}

	@Implementation
	public void UnLockScreen(long ManagerID) {
		locked = false;
	}

	@Implementation
	public void SetScreenPage(long ManagerID, int page) {
		this.page = page;
	}

	@Implementation
	public void SetMode(long ManagerID, int Mode) {
		mode = Mode;
	}

	/** The page changes to the one that shows the selected window. */
	@Implementation
	public void SetScreenMode(long ManagerID, int screen_type) {
		splitMode = screen_type;
		page = selected / TILES[screen_type];
	}

	@Implementation
	public int GetMode(long ManagerID) {
		return mode;
	}

	@Implementation
	public int GetVideoIndex(long ManagerID) {
		return selected;
	}

	@Implementation
	public int GetChannelByIndex(long ManagerID, int Index) {
		return channel[Index];
	}

	@Implementation
	public int GetNowStreamNo(long ManagerID, int Index) {
		return stream[Index];
	}

	/** Whether window channel is on the page shown. */
	@Implementation
	public boolean GetVisibility(long ManagerID, int channel) {
		return channel / TILES[splitMode] == page;
	}

	@Implementation
	public void ResetPosition(long ManagerID, boolean Reset, int Index) {
		call("ResetPosition", Reset, Index);
	}

	@Implementation
	public int GetWallModelType(long ManagerID) {
		return wallModelType;
	}

	@Implementation
	public void StopPlay(long ManagerID) {
		playingFile = null;
	}

	@Implementation
	public void ClearAnimation(long ManagerID) {
		runningAnimations.clear();
	}

	@Implementation
	public int GetSplitMode(long ManagerID) {
		return splitMode;
	}

	/** Bytes received since the last call. */
	@Implementation
	public int GetAllNetWorkSpeed(long ManagerID) {
		return bytesReceived.getAndSet(0);
	}

	@Implementation
	public void StartPtz(long ManagerID, int nAction, int nType, int index) {
		call("StartPtz", nAction, nType, index);
	}

	@Implementation
	public void StopPtz(long ManagerID, int nAction, int nType) {
		call("StopPtz", nAction, nType);
	}

	@Implementation
	public void VrSensorLook(long ManagerID, float ax, float ay, float az) {
		call("VrSensorLook", ax, ay, az);
	}

	@Implementation
	public void VRSensor(long ManagerID, float trackPitch, float trackYaw, float trackRoll, int flag) {
		call("VRSensor", trackPitch, trackYaw, trackRoll, flag);
	}

	/** Shows window Index alone: split mode 0 on its page. */
	@Implementation
	public void SetSingVideo(long ManagerID, int Index, boolean selected) {
		splitMode = 0;
		page = Index;
		this.selected = Index;
	}

	/** The animation ends when the next frame is drawn, and its end id then goes back. */
	@Implementation
	public long StartAnimation(long ManagerID, float[] dataSet, int Model, int v_Index, boolean revert, int type,
							   boolean isLeft, int originai, boolean isRepeat, int AnimationSetid) {
		runningAnimations.add(AnimationSetid);
		return nextAnimation.getAndIncrement();
	}

	@Implementation
	public void SwitchAudioIndex(long ManagerID, int Index) {
		audioIndex = Index;
	}

	@Implementation
	public void Playfile(long ManagerID, String FileName, boolean Local, boolean mIsLooping) {
		playingFile = FileName;
	}

	@Implementation
	public void LoadRecordStatuTexture(long ManagerID, int texid) {
		recordTexture = texid;
	}

	@Implementation
	public void DestroyManager(long ManagerID) {
		destroyed = true;
		library.shutdownNow();
	}

	@Implementation
	public void CloseVideo(long ManagerID, int streamId, int channel, int index) {
		call("CloseVideo", streamId, channel, index);
	}

	@Implementation
	public void OpenVideo(long ManagerID, int streamId, int channel, int index) {
		stream[index] = streamId;
		call("OpenVideo", streamId, channel, index);
	}

	/** Records a connected window: true, and state 1 goes back. */
	@Implementation
	public boolean StartRecord(long ManagerID, String destPath, int index) {
		boolean started = device[index] != null;
		recording[index] = started;
		library.execute(() -> render.OnRecordVideo(started ? 1 : 0, index));
		return started;
	}

	@Implementation
	public void StopRecord(long ManagerID, int index) {
		recording[index] = false;
		library.execute(() -> render.OnRecordVideo(0, index));
	}

	@Implementation
	public boolean GetRecordState(long ManagerID, int index) {
		return recording[index];
	}

	@Implementation
	public void SwitchBitrate(long ManagerID, int bitrate, int channel, int index) {
		stream[index] = bitrate;
		call("SwitchBitrate", bitrate, channel, index);
	}

	/** Captures a connected window: true, and state 1 goes back. */
	@Implementation
	public boolean CaptureImage(long ManagerID, String path, int type, int index) {
		boolean captured = device[index] != null;
		library.execute(() -> render.OnCaptureImage(captured ? 1 : 0, index));
		return captured;
	}

	/** The window's device answers what it is sent. */
	@Implementation
	public void SendData(long ManagerID, byte[] data, int len, int index) {
		NativeSdk.Device found = device[index];
		if (found != null) {
			byte[] answer = Arrays.copyOf(data, len);
			library.execute(() -> render.OnVconData(len, answer, found.id));
		}
	}

	@Implementation
	public int SendAudioPacket(long ManagerID, byte[] data, int len, long ticket, String src, int samplerate,
							   int width, int audioChannle, float compress_ratio, int data_source) {
		if (!audioCallOpen) {
			return -1;
		}
		audioPackets.add(Arrays.copyOf(data, len));
		return 0;
	}

	/** Opens the talk to window index's device: 0, or -1 where none is connected. */
	@Implementation
	public int AudioCall(long ManagerID, int isCall, int index) {
		audioCallOpen = device[index] != null;
		return audioCallOpen ? 0 : -1;
	}

	@Implementation
	public void TransformVertex(long ManageID, int Index, float[] Vertexs, boolean Point_or_Vector, int Type) {
		call("TransformVertex", Index, Vertexs, Point_or_Vector, Type);
	}

	@Implementation
	public void PullAlarmmsg(long handle, int ch, int startUTC, long end, int num) {
		call("PullAlarmmsg", ch, startUTC, end, num);
	}
}
