/*
 * Exposes a native multi-window camera video view to a Titanium app and turns the display's native
 * callbacks into app events. handleCreationDict turns the app's infoArray into a JSON list of
 * window entries, and onGLVideoSurfaceCreate connects each window from that list once the GL
 * surface exists. Public methods read optional keys from a HashMap, fill in defaults, and forward
 * to the GLVideoDisplay built in createView, so they need createView to have run first. Two-way
 * talk runs on two threads joined by a queue: one records microphone PCM and encodes it to G711A,
 * the other sends those frames. Record-search segments are gathered into a JSON array, then
 * reported both through a Handler and through a polling thread.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalvafen.audio.BytesTransUtil;
import com.dalvafen.audio.PCMA;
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
import com.dalvafen.video.GLVideoDisplay;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.view.TiUIView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This is a proxy
//implement some callback

public class VideoViewProxy extends TiViewProxy implements PlaybackUpdateTimeListener, VconDataListener, SearchDeviceListener, SearchRecDataListener, GestureListener, RecordVideoListener, CaptureImageListener, ConnectStatusListener, GLVideoSurfaceCreateListener, OSDTimeListener, OnVideoTextureComeListener {
	private static final String LCAT = "VideoViewProxy";
	//some params to get UIthread information
	private static final int SearchRecResult = 0;
	/**
	 * These are the msg.what codes that MainUiThreadHandle switches on; callback threads post them
	 * with sendEmptyMessage.
	 */
	private static final int UpdateRecTime = 1;
	private static final int MockButton = 2;
	/**
	 * This stays null until createView runs, and OnPlaybackUpdateTimeListener and
	 * OnSearchRecDataListener post to it, so those callbacks rely on the view existing.
	 */
	private MainUiThreadHandle mainUiThreadHandle;
	private static final boolean DBG = TiConfig.LOGD;
	//set panorama mode
	private int panoramaMode;
	//search recordfile service
	private int searchChannel;
	//the video view
	private GLVideoDisplay mGLVideoDisplay;
	//get allArray which contains every attribute we'll use
	private JSONArray allArray = null;
	//send audio
	private byte[] pcm;
	/**
	 * This comes from AudioRecord.getMinBufferSize for 8 kHz mono 16-bit input; it is both the
	 * recorder's buffer size and the length of pcm, so a single read returns at most this many
	 * bytes.
	 */
	private int mRecorder_BufferSize;
	private AudioRecord mRecorder;
	/**
	 * Encoded G711A frames: recordThread adds them and sendAudioThread polls them, so the two
	 * threads share the queue without a lock.
	 */
	private ConcurrentLinkedQueue<byte[]> audioQueue;
	/**
	 * Both flags start false. recordThread sets isStartRecord, sendAudioThread sets isSendAudio
	 * after a successful AudioCall, and endTalking clears both, which ends each worker loop.
	 */
	private AtomicBoolean isStartRecord;
	private AtomicBoolean isSendAudio;
	//search recordfile
	private AtomicBoolean isSearchCome;
	//playback time update
	private int recTime;
	//get network speed
	private volatile boolean isGetingNetWorkSpeed;
	//playback search record result
	private JSONArray searchArray;
	//record bundle id
	private String bundleId;
	//obtain the earliest startTime
	private int minStartTime;
	//record thread
	private AtomicBoolean isCheckEnd;
	//search result for the checker thread
	private String searchCome;
	//last connection status of each window
	private int[] winConState = new int[36];

	@Override
	public TiUIView createView(Activity activity) {
		// Each view has its own handler. A Handler binds to the looper of the thread that creates
		// it, so playback and search callbacks are delivered on that thread.
		TiUIView view = new VideoViewView(this);
		//in order to fillwidth and fillheight
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		// The handler is created on the thread that calls createView, so every search and
		// playback-time event it fires runs on that thread.
		mainUiThreadHandle = new MainUiThreadHandle();
		// Each createView call starts another checker thread; all of them stop once onDestroy sets
		// isCheckEnd.
		checkSearchCallBack();
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);
		//those parameters are needed when we begin to connect to esee,so we need get them from app
		if (options.containsKey("infoArray")) {
			//get app 's info array
			Object[] object = (Object[]) options.get("infoArray");
			// Each element must be a HashMap; each listed key is copied as is, and a missing key
			// becomes a JSONObject.put with null, which leaves that key out, so later getString or
			// getInt calls for that window throw JSONException.
			JSONArray array = new JSONArray();
			try {
				//change info array to json
				for (int i = 0; i < object.length; i++) {
					HashMap map = (HashMap) object[i];
					JSONObject entry = new JSONObject();
					entry.put("devid", map.get("devid"));
					entry.put("user", map.get("user"));
					entry.put("pwd", map.get("pwd"));
					entry.put("channel", map.get("channel"));
					entry.put("verify", map.get("verify"));
					entry.put("port", map.get("port"));
					entry.put("isVideo", map.get("isVideo"));
					entry.put("window", map.get("window"));
					entry.put("bitrate", map.get("bitrate"));
					array.put(entry);
				}
				// allArray is assigned only after every entry converts, so if any put throws, it
				// keeps its earlier value and no window from this dictionary gets connected.
				allArray = array;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// panoramaMode and bundleId are read only inside the infoArray branch, so without
			// infoArray they keep the defaults set by the constructor (0 and a single space).
			if (options.containsKey("panoramaMode")) {
				panoramaMode = (Integer) options.get("panoramaMode");
			}
			if (options.containsKey("bundleId")) {
				bundleId = options.getString("bundleId");
			}
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		//end thread
		isCheckEnd.set(true);
		isGetingNetWorkSpeed = false;
		// Talk is torn down only if a recorder or sender loop is still flagged as running, so
		// endTalking does not hang up a call that was never opened.
		if (isStartRecord.get() || isSendAudio.get()) {
			endTalking();
		}
		if (mGLVideoDisplay != null) {
			mGLVideoDisplay.DestroyManager();
		}
	}

	//this sdk is a view,so the callback is needed
	@Override
	public void OnVideoTextureCome(int nIndex) {
		if (hasListeners("videoCome")) {
			HashMap rec = new HashMap();
			rec.put("window", nIndex);
			fireEvent("videoCome", rec);
		}
	}

	@Override
	public void onOSDTimeListener(int time, int nIndex) {
		if (hasListeners("liveGenTime")) {
			HashMap rec = new HashMap();
			rec.put("liveGenTime", time);
			rec.put("window", nIndex);
			fireEvent("liveGenTime", rec);
		}
	}

	@Override
	public void onGLVideoSurfaceCreate() {
		if (allArray != null) {
			// The page count equals the number of configured windows, e.g. four infoArray entries
			// give SetAllPage(4).
			mGLVideoDisplay.SetAllPage(allArray.length());
			//judge the panorama mode
			if (panoramaMode == 0) {
				//default is wall  mode
				//judge is one window or multiple windows
				int screenMode = allArray.length();
				// More than one entry selects split mode 1 and a single entry selects mode 0, so 4
				// entries give setScreenMode(1) and 1 entry gives setScreenMode(0).
				if (screenMode > 1) {
					screenMode = 1;
				} else {
					screenMode = 0;
				}
				mGLVideoDisplay.SwitchPanoramaMode(0);
				mGLVideoDisplay.setScreenMode(screenMode);
				//connect every window
				for (int i = 0; i < allArray.length(); i++) {
					// The try sits inside the loop, so an entry with a missing key is logged and
					// skipped while the other windows still connect.
					try {
						JSONObject info = allArray.getJSONObject(i);
						//judge if devid is an ip address
						if (info.getString("devid").contains(".")) {
							//judge if it needs verify
							if (info.getString("verify").equals("")) {
								mGLVideoDisplay.ConnectVideo(info.getString("devid") + ":" + info.getString("port"), info.getString("user") + ":" + info.get("pwd"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), mGLVideoDisplay.GetVisibility(info.getInt("window")));
							} else {
								mGLVideoDisplay.ConnectVideo(info.getString("devid") + ":" + info.getString("port"), info.getString("verify"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), mGLVideoDisplay.GetVisibility(info.getInt("window")));
							}
						} else {
							if (info.getString("verify").equals("")) {
								mGLVideoDisplay.ConnectVideo(info.getString("devid"), info.getString("user") + ":" + info.get("pwd"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), mGLVideoDisplay.GetVisibility(info.getInt("window")));
							} else {
								mGLVideoDisplay.ConnectVideo(info.getString("devid"), info.getString("verify"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), mGLVideoDisplay.GetVisibility(info.getInt("window")));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				//switch to the panorama mode that is set
				mGLVideoDisplay.SwitchPanoramaMode(panoramaMode);
				// In panorama mode only entry 0 is connected, and it uses its own isVideo flag
				// instead of the window's visibility from GetVisibility.
				try {
					JSONObject info = allArray.getJSONObject(0);
					if (info.getString("devid").contains(".")) {
						if (info.getString("verify").equals("")) {
							mGLVideoDisplay.ConnectVideo(info.getString("devid") + ":" + info.getString("port"), info.getString("user") + ":" + info.get("pwd"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), info.getBoolean("isVideo"));
						} else {
							mGLVideoDisplay.ConnectVideo(info.getString("devid") + ":" + info.getString("port"), info.getString("verify"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), info.getBoolean("isVideo"));
						}
					} else {
						if (info.getString("verify").equals("")) {
							mGLVideoDisplay.ConnectVideo(info.getString("devid"), info.getString("user") + ":" + info.get("pwd"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), info.getBoolean("isVideo"));
						} else {
							mGLVideoDisplay.ConnectVideo(info.getString("devid"), info.getString("verify"), info.getInt("channel"), info.getInt("bitrate"), info.getInt("window"), info.getBoolean("isVideo"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onStatus(int error, int nIndex) {
		// Status code 6 starts audio playback before the status is stored and reported.
		if (error == 6) {
			mGLVideoDisplay.PlayAudio();
		}
		// winConState has 36 slots, so nIndex must be 0–35 or this store throws
		// ArrayIndexOutOfBoundsException.
		winConState[nIndex] = error;
		//find the devid and channel by index
		if (hasListeners("openCamInWinCallBack")) {
			String devId = null;
			int channel = 0;
			try {
				// If allArray is null or has no entry at nIndex (getJSONObject throws and the
				// catch swallows it), the event still fires, with devid null and channel 0.
				if (allArray != null) {
					JSONObject info = allArray.getJSONObject(nIndex);
					devId = info.getString("devid");
					channel = info.getInt("channel");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//send to app
			HashMap rec = new HashMap();
			rec.put("window", nIndex);
			rec.put("status", error);
			rec.put("devid", devId);
			rec.put("channel", channel);
			fireEvent("openCamInWinCallBack", rec);
		}
	}

	@Override
	public void OnRecordVideo(int recordState, int nIndex) {
		Log.e("Record...", "录像的回调");
		// Unlike the screenshot event, this payload does not carry the window index.
		if (hasListeners("recordState")) {
			HashMap rec = new HashMap();
			rec.put("recordSuccess", recordState);
			fireEvent("recordState", rec);
		}
	}

	@Override
	public void OnCaptureImage(int capState, int nIndex) {
		if (hasListeners("screenShotState")) {
			HashMap rec = new HashMap();
			rec.put("screenShotSuccess", capState);
			rec.put("window", nIndex);
			fireEvent("screenShotState", rec);
		}
	}

	@Override
	public void OnPlaybackUpdateTimeListener(int time, int nIndex) {
		//update playback time
		recTime = time;
		// Only the newest time is kept in recTime; when several updates arrive before the handler
		// runs, each resulting event reports the latest value.
		mainUiThreadHandle.sendEmptyMessage(UpdateRecTime);
	}

	@Override
	public void OnVconDataListener(int nLen, byte[] data, String devId) {

		String info = null;
		try {
			// The bytes are decoded as UTF-8; the catch cannot fire in practice, because every
			// Java runtime supports UTF-8.
			info = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		//virtual channel call back
		if (hasListeners("reqInfoCallback")) {
			HashMap rec = new HashMap();
			rec.put("info", info);
			rec.put("dev", devId);
			fireEvent("reqInfoCallback", rec);
		}
	}

	@Override
	public void OnSearchDevice(String eseeId, String ip, int port, int max_ch, String devModel) {
		//automatic search can't be supported
	}

	@Override
	public void onSingleClick(int pageCount, int currentPage, int screenMode, boolean isRecord, int currentScreenBitrate, int currentSubScreenIndex) {
		//click call back single click
		if (hasListeners("singleTaps")) {
			// The single-tap, double-tap and swipe events share one payload shape, with the
			// boolean record state sent as 1 or 0 for the app.
			HashMap rec = new HashMap();
			rec.put("pageCount", pageCount);
			rec.put("currentPage", currentPage);
			rec.put("screenMode", screenMode);
			rec.put("isRecording", isRecord ? 1 : 0);
			rec.put("bitrate", currentScreenBitrate);
			rec.put("currentWinIndex", currentSubScreenIndex);
			fireEvent("singleTaps", rec);
		}
	}

	@Override
	public void onDoubleClick(int pageCount, int currentPage, int screenMode, boolean isRecord, int currentScreenBitrate, int currentSubScreenIndex) {
		//click callback double click
		if (hasListeners("doubleTaps")) {
			HashMap rec = new HashMap();
			rec.put("pageCount", pageCount);
			rec.put("currentPage", currentPage);
			rec.put("screenMode", screenMode);
			rec.put("isRecording", isRecord ? 1 : 0);
			rec.put("bitrate", currentScreenBitrate);
			rec.put("currentWinIndex", currentSubScreenIndex);
			fireEvent("doubleTaps", rec);
		}
	}

	@Override
	public void onPageChange(int pageCount, int currentPage, int screenMode, boolean isRecord, int currentScreenBitrate, int currentSubScreenIndex) {
		//switch page of wall mode callback
		if (hasListeners("swipes")) {
			HashMap rec = new HashMap();
			rec.put("pageCount", pageCount);
			rec.put("currentPage", currentPage);
			rec.put("screenMode", screenMode);
			rec.put("isRecording", isRecord ? 1 : 0);
			rec.put("bitrate", currentScreenBitrate);
			rec.put("currentWinIndex", currentSubScreenIndex);
			fireEvent("swipes", rec);
		}
	}

	@Override
	public void OnSearchRecDataListener(int starttime, int endtime, int typedata, int nIndex, int endflag) {
		// When endflag is 1 the search has finished; any other value means this call carries one
		// recorded segment to collect.
		if (endflag == 1) {
			// Read before the handler can clear searchArray.
			boolean found = searchArray != null;
			mainUiThreadHandle.sendEmptyMessage(SearchRecResult);
			// Playback starts on the channel saved by searchRecord, at the earliest start seen,
			// e.g. segments (1000,2000) then (500,900) give StartPlayback(500, searchChannel,
			// nIndex).
			if (found) {
				//must find the earliest time to play video
				//so ,when send playback in here is best way
				mGLVideoDisplay.StartPlayback(minStartTime, searchChannel, nIndex);
				//reset min
				minStartTime = 0;
			}
		} else {
			// Zero marks "no start seen yet", so a segment starting at 0 is overwritten by the
			// next segment's start time.
			if (minStartTime == 0) {
				minStartTime = starttime;
			} else if (minStartTime > starttime) {
				minStartTime = starttime;

			}
			// The array is created on the first segment and cleared by the handler after
			// reporting, so null at the end flag means this search found no segments.
			if (searchArray == null) {
				searchArray = new JSONArray();
			}
			JSONObject time = new JSONObject();
			try {
				time.put("fromTime", starttime);
				time.put("toTime", endtime);
				searchArray.put(time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//-----------------------------------------------------------------------------

	//sendAudio thread
	private void initRecorder() {
		// Records 8000 Hz mono 16-bit PCM, the same rate the sender later passes with each G711A
		// packet.
		mRecorder_BufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		pcm = new byte[mRecorder_BufferSize];
		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecorder_BufferSize);
	}

	/**
	 * Producer half of talk: reads microphone PCM on a new thread, encodes each read to A-law, and
	 * queues the frames until endTalking clears isStartRecord.
	 */
	private void recordThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is set inside the new thread, so a call to endTalking made before the
				// thread starts can be undone by this set.
				isStartRecord.set(true);
				// endTalking nulls mRecorder, so each talk session builds and starts a new
				// recorder. If start fails, the recorder is released, the event fires with an empty
				// payload and nothing is queued.
				if (mRecorder == null) {
					initRecorder();
					try {
						mRecorder.startRecording();
					} catch (RuntimeException e) {
						mRecorder.release();
						mRecorder = null;
						//in order to deal Exception
						if (hasListeners("runTimeException")) {
							fireEvent("runTimeException", "");
						}
						return;
					}
				}
				// Frames left over from an earlier session are dropped, so the sender never sends
				// stale audio.
				audioQueue.clear();
				// endTalking may stop, release and null mRecorder while a read runs, so the loop
				// keeps its own reference; a read on a stopped recorder returns an error code.
				AudioRecord recorder = mRecorder;
				while (isStartRecord.get()) {
					// num is a byte count and a negative value is an error code; error reads are
					// skipped and the loop keeps polling while the flag is set.
					int num = recorder.read(pcm, 0, pcm.length);
					if (num >= 0) {
						// Each 16-bit sample becomes one A-law byte, so a 640-byte read gives 320
						// samples and a 320-byte frame.
						byte[] temp = new byte[num / 2];
						if (num > 0) {
							//encode the pcm samples to G711A
							short[] mp = BytesTransUtil.Bytes2Shorts(pcm);
							byte[] lawbyte = PCMA.linear2alaw(mp, 0, temp, num / 2);
							if (lawbyte.length > 0) {
								audioQueue.add(lawbyte);
							}
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Consumer half of talk: opens the audio call, then drains audioQueue into SendAudioPacket
	 * until endTalking clears isSendAudio.
	 */
	private void sendAudioThread() {
		//open the audio call, then send queued frames while it is open
		new Thread(new Runnable() {
			@Override
			public void run() {
				int error = mGLVideoDisplay.AudioCall(0, 0);
				// If AudioCall returns anything but 0, isSendAudio stays false, the loop below
				// never runs, and this thread exits without sending.
				if (error == 0) {
					isSendAudio.set(true);
				}
				while (isSendAudio.get()) {
					//bytes is a frame of audio;
					byte[] bytes = audioQueue.poll();
					if (bytes != null) {
						//send audio
						mGLVideoDisplay.SendAudioPacket(bytes, bytes.length, 20L, "G711A", 8000, 16, 1, 2f, 0);
					} else {
						try {
							// When the queue is empty the loop sleeps for 10 ms rather than
							// spinning.
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
//---------------------------------------------------------------------------------------------

	public void startTalking() {
		// The recorder and sender threads start side by side, with no ordering; frames queued
		// before the call opens wait in audioQueue.
		recordThread();
		sendAudioThread();
	}

	/**
	 * Clearing isStartRecord first lets the record loop exit, and then the recorder is stopped and
	 * released.
	 */
	public void endTalking() {
		isStartRecord.set(false);
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				mRecorder.release();
			} catch (RuntimeException e) {
				mRecorder.release();
				//in order to deal Exception
				if (hasListeners("runTimeException")) {
					fireEvent("runTimeException", "");
				}
				//hang up in here
				mGLVideoDisplay.HangUp(0);
				mRecorder = null;
				isSendAudio.set(false);
				return;
			}
		}
		mRecorder = null;
		isSendAudio.set(false);
		//close audio
		mGLVideoDisplay.HangUp(0);
	}
//---------------------------------------------------------------------------------------------

	//some methods to set params that developers want get from sdk
	public void openCamInWin(HashMap rec) {
		String devid = "";
		String devip = "";
		int port = 0;
		String user = "";
		String pwd = "";
		String verify = "";//验证字段
		int channel = 0;
		int window = 0;
		int bitrate = 0;
		boolean isVideo = false;
		// When devid is present, every other key but isVideo must be present too. Unboxing a
		// missing Integer throws NullPointerException.
		if (rec.containsKey("devid")) {
			devid = (String) rec.get("devid");
			devip = (String) rec.get("devip");
			port = (Integer) rec.get("port");
			user = (String) rec.get("user");
			pwd = (String) rec.get("pwd");
			channel = (Integer) rec.get("channel");
			verify = (String) rec.get("verify");
			window = (Integer) rec.get("window");
			bitrate = (Integer) rec.get("bitrate");
		}
		if (rec.containsKey("isVideo")) {
			isVideo = (Boolean) rec.get("isVideo");
		}
//judge if it needs verify
		if (verify.length() > 0) {
			//judge if it is an ese id or an ip
			if (devid.length() > 0) {
//need verify and ese
				mGLVideoDisplay.ConnectVideo(devid, verify, channel, bitrate, window, isVideo);
			} else {
//need verify and ip
				mGLVideoDisplay.ConnectVideo(devip + ":" + port, verify, channel, bitrate, window, isVideo);
			}
		} else {
			if (devid.length() > 0) {
//no verify and ese
				mGLVideoDisplay.ConnectVideo(devid, user + ":" + pwd, channel, bitrate, window, isVideo);
			} else {
//no verify and ip
				mGLVideoDisplay.ConnectVideo(devip + ":" + port, user + ":" + pwd, channel, bitrate, window, isVideo);
			}
		}
	}

	public void playCamInWin(HashMap rec) {

		int window = 0;
		// Bitrate defaults to 1 and is read only together with window, so a map that has window
		// must also have bitrate.
		int bitrate = 1;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
			bitrate = (Integer) rec.get("bitrate");
		}
		mGLVideoDisplay.OpenVideo(bitrate, window);
	}

	public void pauseCamInWin(HashMap rec) {
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		// Pausing closes the window's video stream; resumeCamInWin reopens it.
		mGLVideoDisplay.CloseVideo(window);
	}

	public void resumeCamInWin(HashMap rec) {
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		// The reopen uses the display's general bitrate from GetBitrate(), not the bitrate stored
		// for this window.
		mGLVideoDisplay.OpenVideo(mGLVideoDisplay.GetBitrate(), window);
	}

	public void closeCamInWin(HashMap rec) {
		int window = 0;
		if (rec.containsKey("window")) {
			window = (Integer) rec.get("window");
		}
		// Channel and bitrate are looked up by window from the display, so the caller only has to
		// give the window index.
		mGLVideoDisplay.DisConnectVideo(mGLVideoDisplay.GetChannelByIndex(window), mGLVideoDisplay.GetBitrate(window), window);
	}

	public void startAudioRecord() {
		recordThread();
		sendAudioThread();
	}

	/**
	 * Returns "<external storage>/<packname>"; mkdir creates only that last folder, and the path
	 * is returned whether or not creation succeeds.
	 */
	public String genfolder(String packname) {
		String sdpath = Environment.getExternalStorageDirectory().toString();
		String folderPath = sdpath + "/" + packname;
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdir();
		}
		return folderPath;
	}

	public void switchPanoramaMode(HashMap rec) {
		// This local shadows the field, so the mode given here is not kept for a later
		// onGLVideoSurfaceCreate or view creation.
		int panoramaMode = 0;
		if (rec.containsKey("panoramaMode")) {
			panoramaMode = (Integer) rec.get("panoramaMode");
		}

		mGLVideoDisplay.SwitchPanoramaMode(panoramaMode);
	}

	public void switchBitrate(HashMap rec) {
		// Bitrate defaults to 1 when the map has no bitrate key.
		int bitrate = 1;
		int index;
		if (rec.containsKey("bitrate")) {
			bitrate = (Integer) rec.get("bitrate");
		}
		if (rec.containsKey("window")) {
			index = (Integer) rec.get("window");
		}
		mGLVideoDisplay.SwitchBitrate(bitrate);
	}

	public int getBitrate() {
		return mGLVideoDisplay.GetBitrate();
	}

	public int getBitrate(HashMap rec) {
		// With no window key, the bitrate of window 0 is returned.
		int nIndex = 0;
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}
		return mGLVideoDisplay.GetBitrate(nIndex);
	}

	public boolean screenShot(HashMap rec) {
		String fileUrl = null;
		int type = 0;
		int nIndex = 0;
		// Each key is optional: type and window default to 0, and fileUrl stays null when absent.
		if (rec.containsKey("type")) {
			type = (Integer) rec.get("type");
		}
		if (rec.containsKey("fileUrl")) {
			fileUrl = (String) rec.get("fileUrl");
		}
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}
		return mGLVideoDisplay.CaptureImage(fileUrl, type, nIndex);
	}

	public boolean startRecording(HashMap rec) {
		String fileUrl = null;
		int Index = 0;
		// window is read only when fileUrl is present, and must then be present too, or unboxing
		// throws NullPointerException.
		if (rec.containsKey("fileUrl")) {
			fileUrl = (String) rec.get("fileUrl");
			Index = (Integer) rec.get("window");
		}
		return mGLVideoDisplay.StartRecord(fileUrl, Index);
	}

	public void stopRecording(HashMap rec) {
		int nIndex = 0;
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}
		mGLVideoDisplay.StopRecord(nIndex);
	}

	public boolean getIsRecording() {
		return mGLVideoDisplay.GetRecordState();
	}

	public int getVideoIndex() {
		return mGLVideoDisplay.getVideoIndex();
	}

	public int getPageCount() {
		return mGLVideoDisplay.getVideoPagerCount();
	}

	public int getCurrPageIndex() {
		return mGLVideoDisplay.getVideoCurrPager();
	}

	public void playAudio() {
		mGLVideoDisplay.PlayAudio();
	}

	public void stopAudio() {
		mGLVideoDisplay.StopAudio();
	}

	public boolean getAudioPlayState() {
		return mGLVideoDisplay.GetAudioPlayState();
	}

	public void startPtz(HashMap rec) {
		// Without ptzAction, -1 is passed to StartPtz.
		int opt = -1;
		if (rec.containsKey("ptzAction")) {
			opt = (Integer) rec.get("ptzAction");
		}
		mGLVideoDisplay.StartPtz(opt);
	}

	public void stopPtz() {
		mGLVideoDisplay.StopPtz();
	}

	public void setScreenMode(HashMap rec) {
		int ScreenMode = 0;
		if (rec.containsKey("screenMode")) {
			ScreenMode = (Integer) rec.get("screenMode");
		}
		mGLVideoDisplay.setScreenMode(ScreenMode);
	}

	public int getScreenMode(HashMap rec) {
		return mGLVideoDisplay.mRender.GetSplitMode(mGLVideoDisplay.mRender.mParametricManager);
	}

	public void pause() {
		mGLVideoDisplay.LivePause();
	}

	public void resume() {
		mGLVideoDisplay.LiveResume();
	}

	/**
	 * The channel is stored in searchChannel because OnSearchRecDataListener later starts playback
	 * on it; channel and window default to -1.
	 */
	public void searchRecord(HashMap rec) {
		int mStarttime = 0;
		int mEndtime = 0;
		int nChannel = -1;
		int nIndex = -1;
		if (rec.containsKey("fromTime")) {
			mStarttime = (Integer) rec.get("fromTime");
		}
		if (rec.containsKey("toTime")) {
			mEndtime = (Integer) rec.get("toTime");
		}
		if (rec.containsKey("channel")) {
			nChannel = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}
		searchChannel = nChannel;
		mGLVideoDisplay.SearchRec(mStarttime, mEndtime, nChannel, nIndex);
	}

	public void playRecordInWin(HashMap rec) {
		int nStartTime = 0;
		int nCameraId = -1;
		int nIndex = -1;
		if (rec.containsKey("fromTime")) {
			nStartTime = (Integer) rec.get("fromTime");
		}
		if (rec.containsKey("channel")) {
			nCameraId = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}

		mGLVideoDisplay.StartPlayback(nStartTime, nCameraId, nIndex);
	}

	public void stopRecordInWin(HashMap rec) {
		int nCameraId = -1;
		int nIndex = -1;
		if (rec.containsKey("channel")) {
			nCameraId = (Integer) rec.get("channel");
		}
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}
		mGLVideoDisplay.StopPlayback(nCameraId, nIndex);
	}

	public void pauseRecord() {
		// The current video index serves both as the window and as the key for the channel lookup.
		mGLVideoDisplay.PausePlayback(mGLVideoDisplay.GetChannelByIndex(mGLVideoDisplay.getVideoIndex()), mGLVideoDisplay.getVideoIndex());
	}

	public void resumeRecord() {
		mGLVideoDisplay.ResumePlayback(mGLVideoDisplay.GetChannelByIndex(mGLVideoDisplay.getVideoIndex()), mGLVideoDisplay.getVideoIndex());
	}

	/**
	 * Each call starts a new poller thread, and all of them stop when closeNetWorkSpeed or
	 * onDestroy clears the flag.
	 */
	public void openNetWorkSpeed() {
		isGetingNetWorkSpeed = true;
		PushNetWorkThread();
	}

	public void closeNetWorkSpeed() {
		isGetingNetWorkSpeed = false;
	}

	/**
	 * Polls GetAllNetWorkSpeed about once per second and fires netSpeed from this background
	 * thread, not the Handler's thread.
	 */
	private void PushNetWorkThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isGetingNetWorkSpeed) {
					int netSpeed = mGLVideoDisplay.GetAllNetWorkSpeed();
					if (hasListeners("netSpeed")) {
						HashMap rec = new HashMap();
						rec.put("netSpeed", netSpeed);
						fireEvent("netSpeed", rec);
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * A window that has never reported keeps 0; the index must be 0–35 to fit winConState.
	 */
	public int getWinConState(HashMap rec) {
		int nIndex = 0;
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}
		return winConState[nIndex];
	}

	public void sendMessage(HashMap rec) {
		String vcon = null;
		int iKey = 0;
		if (rec.containsKey("message")) {
			vcon = (String) rec.get("message");
		}
		if (rec.containsKey("markingCode")) {
			iKey = (Integer) rec.get("markingCode");
		}
		// The message goes to the current video index, and a message key is required because vcon
		// is dereferenced here; bytes use the platform default charset.
		mGLVideoDisplay.SendData(vcon.getBytes(), vcon.getBytes().length, mGLVideoDisplay.getVideoIndex());
	}

	public void playFile(HashMap rec) {
		// All three keys are required: a missing isFish or isImage fails when its null Boolean is
		// unboxed.
		String url = (String) rec.get("fileName");
		boolean isFish = (Boolean) rec.get("isFish");
		boolean isImage = (Boolean) rec.get("isImage");
		mGLVideoDisplay.PlayFile(url, isImage, isFish);
	}

	public void stopPlayFile() {
		mGLVideoDisplay.StopPlayFile();
	}

	public void unwind() {
		// Only modes 1 and 2 have an unwind; any other mode does nothing.
		switch (mGLVideoDisplay.GetMode()) {
			case 1: //hemisphere mode
				mGLVideoDisplay.mRender.HemisphereUnwind(mGLVideoDisplay.mRender.mParametricManager);
				break;
			case 2: //cylinder mode
				mGLVideoDisplay.mRender.CylinderUnwind(mGLVideoDisplay.mRender.mParametricManager);
				break;
		}
	}

	public void wind() {
		switch (mGLVideoDisplay.GetMode()) {
			case 1: //hemisphere mode
				mGLVideoDisplay.mRender.HemisphereWind(mGLVideoDisplay.mRender.mParametricManager);
				break;
			case 2: //cylinder mode
				mGLVideoDisplay.mRender.CylinderWind(mGLVideoDisplay.mRender.mParametricManager);
				break;
			default:
				break;
		}
	}

	public int GetWallModelType() {
		return mGLVideoDisplay.GetWallModelType();
	}

	//add some methods :
	//get allPage
	public int getAllPage() {
		return mGLVideoDisplay.GetAllPage();
	}

	//get nPage
	public int getPage() {
		return mGLVideoDisplay.GetPage();
	}

	//get screenMode
	public int getScreenMode() {
		return mGLVideoDisplay.GetSplitMode();
	}

	//get panoramamode
	public int getMode() {
		return mGLVideoDisplay.GetMode();
	}

	//get video index
	public int getWindows() {
		return mGLVideoDisplay.mRender.GetVideoIndex(mGLVideoDisplay.mRender.mParametricManager);
	}

	//get record, different from getIsRecording
	public boolean getRecord() {
		return mGLVideoDisplay.GetRecord();
	}

	//update the aspect of the video view
	public void updateAspect(int dw, int dh) {
		Log.e("videoView", "width:" + dw + ",height:" + dh);
		mGLVideoDisplay.UpdateAspect(dw, dh);
	}

	public void unLockScreen() {
		mGLVideoDisplay.UnLockScreen();
	}

	public void lockScreen() {
		mGLVideoDisplay.LockScreen();
	}

	/**
	 * type is mandatory, and ticket must arrive as a Long, since an Integer value fails the cast
	 * with ClassCastException.
	 */
	public void pullAlarmmsg(HashMap rec) {
		int type = -1;
		int nIndex = -1;
		long ticket = -1L;
		int channel = -1;
		if (rec.containsKey("type")) {
			type = (Integer) rec.get("type");
		}
		if (rec.containsKey("window")) {
			nIndex = (Integer) rec.get("window");
		}
		if (rec.containsKey("ticket")) {
			ticket = (Long) rec.get("ticket");
		}
		if (rec.containsKey("channel")) {
			channel = (Integer) rec.get("channel");
		}
		if (type == -1) {
			throw new IllegalArgumentException("input error");

		}
		mGLVideoDisplay.PullAlarmmsg(type, channel, ticket, nIndex);
	}

	public void setAllPage(int allPage) {
		mGLVideoDisplay.SetAllPage(allPage);
	}

	/**
	 * Delivers search results and playback time on the Handler's thread; OnSearchRecDataListener
	 * and OnPlaybackUpdateTimeListener post to it.
	 */
	class MainUiThreadHandle extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SearchRecResult:
					// No segments gives searchSuccess 0 with an empty string; otherwise the result
					// is a JSON array such as [{"fromTime":500,"toTime":900}] with searchSuccess
					// 1.
					if (searchArray == null) {
						if (hasListeners("searchResult")) {
							HashMap rec = new HashMap();
							rec.put("searchResult", "");
							rec.put("searchSuccess", 0);
							fireEvent("searchResult", rec);
						}
					} else {
						if (hasListeners("searchResult")) {
							HashMap rec = new HashMap();
							rec.put("searchResult", searchArray.toString());
							rec.put("searchSuccess", 1);
							fireEvent("searchResult", rec);
						}
						// The same text is handed to the checker thread through searchCome and
						// isSearchCome, and clearing searchArray lets the next search start empty.
						searchCome = searchArray.toString();
						isSearchCome.set(true);
						searchArray = null;
					}
					break;
				case UpdateRecTime:
					if (hasListeners("getPlayTime")) {
						HashMap rec = new HashMap();
						rec.put("genTime", recTime);
						fireEvent("getPlayTime", rec);
					}
					break;
			}
		}
	}

	/**
	 * Polls every 20 ms and, when the handler has flagged a result, fires getSearchResult and
	 * clears the flag, so each search result is reported by two events.
	 */
	private void checkSearchCallBack() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A do-while runs the body at least once, even if isCheckEnd is already set.
				do {
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isSearchCome.get()) {
						if (hasListeners("getSearchResult")) {
							HashMap rec = new HashMap();
							rec.put("searchCome", searchCome);
							fireEvent("getSearchResult", rec);
						}
						isSearchCome.set(false);
					}
				} while (!isCheckEnd.get());
			}
		}).start();
	}

	public void transformVertex(HashMap rec) {
		int x = 0;
		int y = 0;
		int z = 0;
		int ModeIndex = 1;
		int iVertexIndex = 0;
		boolean isTexture = false;
		if (rec.containsKey("coordX")) {
			// coordY and coordZ are read only together with coordX, so all three must be present
			// once coordX is.
			x = (Integer) rec.get("coordX");
			y = (Integer) rec.get("coordY");
			z = (Integer) rec.get("coordZ");
		}
		if (rec.containsKey("screenMode")) {
			ModeIndex = (Integer) rec.get("screenMode");
		}
		if (rec.containsKey("vertexType")) {
			iVertexIndex = (Integer) rec.get("vertexType");
		}
		if (rec.containsKey("texture")) {
			isTexture = (Boolean) rec.get("texture");
		}
		// The integer coordinates are widened to floats for TransformVertex; screenMode defaults
		// to 1 and vertexType to 0.
		float[] fVertex = {x, y, z};
		mGLVideoDisplay.TransformVertex(ModeIndex, fVertex, isTexture, iVertexIndex);
	}

	public void resetPosition() {
		mGLVideoDisplay.mRender.ResetPosition(mGLVideoDisplay.mRender.mParametricManager, false, 0);
	}

	/**
	 * Builds the GLVideoDisplay and registers the proxy for every callback, so events start
	 * flowing once this constructor returns.
	 */
	private class VideoViewView extends TiUIView {
		public VideoViewView(TiViewProxy proxy) {
			super(proxy);
			mGLVideoDisplay = new GLVideoDisplay(proxy.getActivity());
			//setbundleID
			mGLVideoDisplay.SetBundleid(bundleId);
			setNativeView(mGLVideoDisplay);
			mGLVideoDisplay.SwitchPanoramaMode(panoramaMode);
			//listener
			mGLVideoDisplay.SetPlaybackUpdateTimeListener(VideoViewProxy.this);
			mGLVideoDisplay.SetSearchDeviceListener(VideoViewProxy.this);
			mGLVideoDisplay.SetSearchRecDataListener(VideoViewProxy.this);
			mGLVideoDisplay.SetVconDataListener(VideoViewProxy.this);
			mGLVideoDisplay.SetGestureListener(VideoViewProxy.this);
			mGLVideoDisplay.SetCaptureImageListener(VideoViewProxy.this);
			mGLVideoDisplay.SetRecordVideoListener(VideoViewProxy.this);
			mGLVideoDisplay.SetConnectStatusListener(VideoViewProxy.this);
			mGLVideoDisplay.SetGLVideoSurfaceCreateListener(VideoViewProxy.this);
			mGLVideoDisplay.SetOSDTimeListener(VideoViewProxy.this);
			mGLVideoDisplay.SetOnVideoTextureComeListener(VideoViewProxy.this);
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);

		}
	}

	/**
	 * The AtomicBooleans start false, so the checker thread keeps looping and no talk loop counts
	 * as running until one is started.
	 */
	public VideoViewProxy() {
		super();

		mGLVideoDisplay = null;
		allArray = null;
		isGetingNetWorkSpeed = false;
		//playback search record result
		searchArray = null;
		//record bundle id
		bundleId = " ";
		//send audio
		audioQueue = new ConcurrentLinkedQueue<>();
		isStartRecord = new AtomicBoolean();
		isSendAudio = new AtomicBoolean();
		//search recordfile
		isSearchCome = new AtomicBoolean();
		//obtain the earliest startTime
		minStartTime = 0;
		//record thread
		isCheckEnd = new AtomicBoolean();
	}
}
