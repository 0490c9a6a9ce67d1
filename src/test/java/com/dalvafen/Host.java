package com.dalvafen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.dalvafen.eseecloud.TiEseeCloudModule;
import com.dalvafen.eseecloud.VideoViewProxy;
import com.dalvafen.video.GLVideoDisplay;
import com.juan.video.NativeSdk;
import com.juan.video.ShadowGLVideoRender;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.TiApplication;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/** Plays the host's part for the tests, as the example does, and records the events fired. */
public class Host {
  /**
   * Robolectric's application must be a TiApplication for this cast to succeed.
   */
  public final TiApplication app = (TiApplication) RuntimeEnvironment.getApplication();
  public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  /**
   * Keyed by event name; each list holds the events' data objects in arrival order.
   */
  private final Map<String, List<Object>> events = new ConcurrentHashMap<>();
  /**
   * Every view made by view, kept so close can destroy them.
   */
  private final List<VideoViewProxy> views = new CopyOnWriteArrayList<>();
  public GLVideoDisplay display;
  public ShadowGLVideoRender library;

  public Host() {
    // Cleared first, so each test sees exactly these two devices whatever earlier tests added.
    NativeSdk.clearDevices();
    NativeSdk.addDevice(new NativeSdk.Device("1000001", "127.0.0.1", 34567, 4, "NVR", "admin", "123456", null));
    NativeSdk.addDevice(new NativeSdk.Device("1000002", "127.0.0.1", 34568, 1, "IPC", "admin", "", "v-key"));
    TiApplication.setCurrentActivity(activity);
    TiEseeCloudModule.onAppCreate(app);
  }

  public <T extends KrollProxy> T listen(T proxy, String... names) {
    for (String name : names) {
      // putIfAbsent keeps the existing list when a second proxy listens to the same name.
      events.putIfAbsent(name, new CopyOnWriteArrayList<>());
      // The lambda looks the list up by the event name it receives, so the same name on several
      // proxies feeds one list.
      proxy.addEventListener(name, (event, data) -> events.get(event).add(data));
    }
    return proxy;
  }

  /**
   * Listeners are attached before the proxy is used, so no event from its first calls is missed.
   */
  public TiEseeCloudModule module(String... names) {
    TiEseeCloudModule module = listen(new TiEseeCloudModule(), names);
    module.setActivity(activity);
    return module;
  }

  /** A video view made as the host makes it, once its GL surface exists. */
  public VideoViewProxy view(KrollDict options, String... names) {
    // Follows the host's order: set the activity, handle the creation dictionary, then create the
    // view.
    VideoViewProxy proxy = listen(new VideoViewProxy(), names);
    proxy.setActivity(activity);
    proxy.handleCreationDict(options);
    views.add(proxy);
    display = (GLVideoDisplay) proxy.createView(activity).getNativeView();
    library = Shadow.extract(display.mRender);
    // The view is laid out and the surface sized to the same 1200 by 1200 before the first frame,
    // so the renderer and the view agree on size.
    display.layout(0, 0, 1200, 1200);
    display.mRender.onSurfaceChanged(null, 1200, 1200);
    display.mRender.onDrawFrame(null);
    return proxy;
  }

  /** Destroys the views, which ends their stand-in library's threads. */
  public void close() {
    // Destroys every view made by view, so the host must call close once at the end of each test.
    for (VideoViewProxy proxy : views) {
      proxy.onDestroy(activity);
    }
  }

  public static KrollDict infoArray(Object... entries) {
    KrollDict options = new KrollDict();
    options.put("infoArray", entries);
    return options;
  }

  /** An infoArray entry: the first device by id, or with a port, the second by ip and verify. */
  public static HashMap<String, Object> entry(int window, int port) {
    // entry(0, 0) opens channel 2 of device 1000001 in window 0. entry(1, 34568) opens the second
    // device in window 1.
    return port == 0
        ? args("devid", "1000001", "user", "admin", "pwd", "123456", "channel", 2, "verify", "", "port", 0,
            "isVideo", true, "window", window, "bitrate", 1)
        : args("devid", "127.0.0.1", "user", "", "pwd", "", "channel", 0, "verify", "v-key", "port", port,
            "isVideo", true, "window", window, "bitrate", 1);
  }

  /**
   * Takes alternating String keys and values; an odd count throws on pairs[i + 1].
   */
  public static HashMap<String, Object> args(Object... pairs) {
    HashMap<String, Object> map = new HashMap<>();
    for (int i = 0; i < pairs.length; i += 2) {
      map.put((String) pairs[i], pairs[i + 1]);
    }
    return map;
  }

  /**
   * Returns null for a name that was never passed to listen.
   */
  public List<Object> events(String name) {
    return events.get(name);
  }

  /** Waits up to five seconds, running the main looper, for the count-th event of the name. */
  @SuppressWarnings("unchecked")
  public Map<String, Object> await(String name, int count) {
    // count is 1-based and counts every event of the name since listen, so successive waits pass
    // 1, 2, 3. The name must have been listened for, or events.get returns null.
    long end = System.currentTimeMillis() + 5000;
    while (events.get(name).size() < count && System.currentTimeMillis() < end) {
      idle(10);
    }
    // Fails the test when the five-second deadline passes first.
    assertTrue(name + " x" + count, events.get(name).size() >= count);
    Object data = events.get(name).get(count - 1);
    // Data that is not a Map comes back as null.
    return data instanceof Map ? (Map<String, Object>) data : null;
  }

  /**
   * Sleeps, then idles: background work gets time to run, and then the main-looper posts run.
   */
  public static void idle(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // An interruption becomes a test failure instead of being swallowed.
      throw new AssertionError(e);
    }
    shadowOf(getMainLooper()).idle();
  }
}
