/*
 * The start: plays the host's (Titanium's) part and no more. It makes the application and an
 * activity, loads the module, creates a video view with an infoArray, plays the GL system's part
 * that Robolectric lacks, listens to the events, calls a few methods the way JavaScript would
 * and prints what comes back. Run it with: mvn test -Dtest=HostExample
 */
package com.dalvafen.example;

import android.app.Activity;

import com.dalvafen.eseecloud.TiEseeCloudModule;
import com.dalvafen.eseecloud.VideoViewProxy;
import com.dalvafen.video.GLVideoDisplay;
import com.juan.video.NativeSdk;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Robolectric supplies the Android framework so the module runs on the JVM, but nothing plays the
 * GL system's part, which is why run calls the renderer's surface and frame methods itself.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * One listener is shared by every event. It prints the event name followed by its data, so the
	 * output follows the order in which events are delivered.
	 */
	private static final KrollProxy.EventListener PRINT = (event, data) -> System.out.println("event " + event + " " + data);

	/**
	 * PRINT is registered for each name before any method is called, so events fired by the very
	 * first calls are printed too.
	 */
	private static void listen(KrollProxy proxy, String... events) {
		for (String event : events) {
			proxy.addEventListener(event, PRINT);
		}
	}

	/**
	 * Builds a JavaScript-style argument dictionary from alternating keys and values. Keys must be
	 * Strings and the count even, or the cast or pairs[i + 1] throws; args("window", 1) gives
	 * {window=1}.
	 */
	private static HashMap<String, Object> args(Object... pairs) {
		HashMap<String, Object> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Sleeping gives background threads time to work. Idling the main looper then runs whatever
	 * they posted to it in the meantime.
	 */
	private static void pause(int millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		// The cameras on the network, as the vendor's SDK stand-in knows them.
		NativeSdk.addDevice(new NativeSdk.Device("1000001", "127.0.0.1", 34567, 4, "NVR", "admin", "123456", null)
				.addRecord(1700000000, 1700000600));
		// The first device is looked up by id and carries one record span. The second is reached
		// by address, port 34568 and its verify key, matching the second infoArray entry below.
		NativeSdk.addDevice(new NativeSdk.Device("1000002", "127.0.0.1", 34568, 1, "IPC", "admin", "", "v-key"));

		// The current activity is set before onAppCreate and before any proxy exists, so code that
		// asks TiApplication for it finds this one.
		TiApplication app = (TiApplication) RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TiApplication.setCurrentActivity(activity);
		TiEseeCloudModule.onAppCreate(app);

		TiEseeCloudModule module = new TiEseeCloudModule();
		module.setActivity(activity);
		listen(module, "CreateBarcode", "lanSearchAllDev", "checkDevStatecallback", "reqInfoCallback", "netSpeed");

		// Module methods take a JavaScript call's arguments either as an Object array or as a
		// dictionary, the way the host passes them.
		module.CreateBarcode(new Object[]{"hello camera"});
		module.lanSearchAllDev();
		// This call looks the device up by id only, so ip is empty and port is 0.
		module.checkDevState(args("devId", "1000001", "devIp", "", "port", 0, "user", "admin", "pwd", "123456", "verify", ""));
		pause(300);
		System.out.println("GetSSID " + module.GetSSID(new Object[0]));
		System.out.println("getExternalFilesDir " + module.getExternalFilesDir());

		VideoViewProxy proxy = new VideoViewProxy();
		proxy.setActivity(activity);
		listen(proxy, "openCamInWinCallBack", "videoCome", "liveGenTime", "searchResult", "getSearchResult", "getPlayTime",
				"screenShotState", "reqInfoCallback");
		KrollDict options = new KrollDict();
		options.put("infoArray", new Object[]{
				args("devid", "1000001", "user", "admin", "pwd", "123456", "channel", 0, "verify", "", "port", 0,
						"isVideo", true, "window", 0, "bitrate", 1),
				args("devid", "127.0.0.1", "user", "", "pwd", "", "channel", 0, "verify", "v-key", "port", 34568,
						"isVideo", true, "window", 1, "bitrate", 1)});
		// The creation dictionary is handled before createView, as the host does it, so the view
		// is built knowing both windows' entries.
		proxy.handleCreationDict(options);
		TiUIView view = proxy.createView(activity);
		GLVideoDisplay display = (GLVideoDisplay) view.getNativeView();

		// The GL system's part: the surface exists, then a frame is drawn.
		display.mRender.onSurfaceCreated(null, null);
		// 1280 by 720 is the surface size given to the renderer. onDrawFrame then runs one frame,
		// as the GL thread would.
		display.mRender.onSurfaceChanged(null, 1280, 720);
		display.mRender.onDrawFrame(null);
		pause(500);

		System.out.println("getScreenMode " + proxy.getScreenMode() + ", getAllPage " + proxy.getAllPage()
				+ ", getWinConState(1) " + proxy.getWinConState(args("window", 1))
				+ ", getAudioPlayState " + proxy.getAudioPlayState());
		System.out.println("screenShot " + proxy.screenShot(args("fileUrl", app.getCacheDir() + "/shot.jpg", "window", 0)));
		proxy.sendMessage(args("message", "{\"cmd\":\"info\"}"));
		// The range 1699999999 to 1700001000 brackets the one record, 1700000000 to 1700000600, so
		// the search has something to find.
		proxy.searchRecord(args("fromTime", 1699999999, "toTime", 1700001000, "channel", 0, "window", 0));
		pause(500);
		// Destroying the view ends its work, and the last pause delivers any final events.
		proxy.onDestroy(activity);
		pause(100);
	}
}
