/*
 * Exercises VideoViewProxy's live-view calls against the shadowed library. The shadow keeps what
 * it is told in public fields and in calls, and reports connection statuses, frames, captures and
 * device answers from its own thread. Each test builds a view through Host listening for EVENTS,
 * drives the proxy, then checks either JavaScript events awaited by name and count or the shadow's
 * state. connected() is the common starting point for the live tests.
 */
package com.dalvafen.eseecloud;

import static com.dalvafen.Host.args;
import static com.dalvafen.Host.entry;
import static com.dalvafen.Host.infoArray;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalvafen.Host;
import java.io.File;
import java.util.Map;
import org.appcelerator.kroll.KrollDict;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {
  private static final String[] EVENTS = {"openCamInWinCallBack", "videoCome", "liveGenTime", "netSpeed",
      "screenShotState", "recordState", "reqInfoCallback"};
  private final Host host = new Host();

  @After
  public void close() {
    host.close();
  }

  /** A view of both stand-in devices, once both windows show their first frame. */
  private VideoViewProxy connected() {
    VideoViewProxy proxy = host.view(infoArray(entry(0, 0), entry(1, 34568)), EVENTS);
    // Six statuses are two windows times the shadow's 0, 3, 6. Each window's first frame follows
    // its status 6, so the frame count has to be awaited separately.
    host.await("openCamInWinCallBack", 6);
    host.await("videoCome", 2);
    return proxy;
  }

  /**
   * The count names which status event to read, so status(6, key) reads the sixth one, as the loop
   * below relies on.
   */
  private Object status(int count, String key) {
    return host.await("openCamInWinCallBack", count).get(key);
  }

  @Test
  public void surfaceConnectsEveryEntryToItsWindow() {
    VideoViewProxy proxy = connected();
    // The shadow runs every ConnectVideo task on one single-threaded executor in submission order,
    // so all three of window 0's statuses are expected before any of window 1's.
    int[] expected = {0, 3, 6, 0, 3, 6};
    for (int i = 0; i < 6; i++) {
      Map<String, Object> event = host.await("openCamInWinCallBack", i + 1);
      assertEquals(expected[i], event.get("status"));
      assertEquals(i / 3, event.get("window"));
      // Entry 1 reaches its device by address and port 34568, so its event carries 127.0.0.1. The
      // shadow's device table then shows that device as 1000002.
      assertEquals(i < 3 ? "1000001" : "127.0.0.1", event.get("devid"));
      assertEquals(i < 3 ? 2 : 0, event.get("channel"));
    }
    assertEquals("1000001", host.library.device[0].id);
    assertEquals("1000002", host.library.device[1].id);
    assertEquals(1, host.await("videoCome", 2).get("window"));
    assertEquals(2, host.events("videoCome").size());
    assertEquals(1, host.await("liveGenTime", 2).get("window"));
    assertTrue(proxy.getAudioPlayState());
    assertEquals(6, proxy.getWinConState(args("window", 1)));
    // A positive value means the renderer passed a texture id to LoadRecordStatuTexture.
    assertTrue(host.library.recordTexture > 0);
  }

  @Test
  public void panoramaModeConnectsOnlyTheFirstEntry() {
    KrollDict options = infoArray(entry(0, 0), entry(1, 34568));
    // With panoramaMode 2, only window 0 is expected to connect. The idle shows that no fourth
    // status arrives later.
    options.put("panoramaMode", 2);
    VideoViewProxy proxy = host.view(options, EVENTS);
    assertEquals(6, status(3, "status"));
    Host.idle(100);
    assertEquals(3, host.events("openCamInWinCallBack").size());
    assertEquals(2, proxy.getMode());
  }

  @Test
  public void openCamInWinWithoutInfoArrayByIdAndIpWithAndWithoutVerify() {
    // Without an info array nothing connects at creation. Every status here comes from an explicit
    // openCamInWin, three per call, and closing window 1 gives the sixteenth.
    VideoViewProxy proxy = host.view(new KrollDict(), EVENTS);
    // An address with a verify key goes through. The status event for an address-only connection
    // carries no devid.
    proxy.openCamInWin(args("devid", "", "devip", "127.0.0.1", "port", 34568, "user", "", "pwd", "", "channel", 0,
        "verify", "v-key", "window", 1, "bitrate", 0));
    assertEquals(6, status(3, "status"));
    assertNull(status(3, "devid"));
    assertEquals(0, status(3, "channel"));
    // With user admin and a wrong password, the device is found but the login is refused, so the
    // statuses run 0, 3, 2. getWinConState then reports that 2.
    proxy.openCamInWin(args("devid", "1000001", "devip", "", "port", 0, "user", "admin", "pwd", "wrong",
        "channel", 0, "verify", "", "window", 2, "bitrate", 0));
    assertEquals(2, status(6, "status"));
    assertEquals(2, proxy.getWinConState(args("window", 2)));
    // An empty user with an unknown verify string is also refused, and ends at status 2.
    proxy.openCamInWin(args("devid", "1000001", "devip", "", "port", 0, "user", "", "pwd", "", "channel", 3,
        "verify", "nope", "window", 3, "bitrate", 0));
    assertEquals(2, status(9, "status"));
    proxy.openCamInWin(args("devid", "", "devip", "127.0.0.1", "port", 34567, "user", "admin", "pwd", "123456",
        "channel", 0, "verify", "", "window", 0, "bitrate", 0));
    assertEquals(6, status(12, "status"));
    // ConnectVideo stores the requested channel and stream for the window, so window 4 reads
    // channel 2 and stream 0 from the shadow.
    proxy.openCamInWin(args("devid", "1000001", "devip", "", "port", 0, "user", "admin", "pwd", "123456",
        "channel", 2, "verify", "", "window", 4, "bitrate", 0, "isVideo", true));
    assertEquals(6, status(15, "status"));
    assertEquals(2, host.library.channel[4]);
    assertEquals(0, host.library.stream[4]);

    proxy.playCamInWin(args("window", 0, "bitrate", 0));
    proxy.pauseCamInWin(args("window", 0));
    proxy.resumeCamInWin(args("window", 0));
    proxy.pauseCamInWin(args("window", 4));
    proxy.playCamInWin(args("window", 4, "bitrate", 1));
    // Each entry is stream, channel, window. Pauses are expected to close with stream 1, while
    // plays open the bitrate asked for, so window 4 reopens on stream 1.
    assertEquals("[OpenVideo[0, 0, 0], CloseVideo[1, 0, 0], OpenVideo[0, 0, 0], CloseVideo[1, 2, 4], "
        + "OpenVideo[1, 2, 4]]", host.library.calls.toString());
    proxy.closeCamInWin(args("window", 1));
    // DisconnectVideo clears the window's device at once and reports status 8 later from the
    // library thread.
    assertEquals(8, status(16, "status"));
    assertNull(host.library.device[1]);
  }

  @Test
  public void layoutAnswersWhatWasSet() {
    VideoViewProxy proxy = host.view(new KrollDict());
    proxy.setAllPage(3);
    proxy.setScreenMode(args("screenMode", 2));
    assertEquals(2, proxy.getScreenMode());
    assertEquals(2, proxy.getScreenMode(args()));
    assertEquals(3, proxy.getAllPage());
    assertEquals(3, proxy.getPageCount());
    // Page and selection are set on the shadow directly, so the getters below can only be passing
    // the shadow's values through.
    host.library.SetScreenPage(0, 1);
    host.library.SetSelectedByIndex(0, 7);
    assertEquals(1, proxy.getPage());
    assertEquals(1, proxy.getCurrPageIndex());
    assertEquals(7, proxy.getVideoIndex());
    assertEquals(7, proxy.getWindows());
  }

  @Test
  public void panoramaCallsReachTheRenderer() {
    VideoViewProxy proxy = host.view(new KrollDict());
    // wind and unwind are expected to log the hemisphere calls in the default mode and the
    // cylinder calls in mode 1. In mode 2 they add nothing to the log.
    proxy.wind();
    proxy.unwind();
    proxy.switchPanoramaMode(args("panoramaMode", 1));
    assertEquals(1, proxy.getMode());
    proxy.wind();
    proxy.unwind();
    proxy.switchPanoramaMode(args("panoramaMode", 2));
    proxy.wind();
    proxy.unwind();
    proxy.transformVertex(args("coordX", 1, "coordY", 2, "coordZ", 3, "screenMode", 4, "vertexType", 5,
        "texture", true));
    proxy.resetPosition();
    // TransformVertex gets screenMode as its index, the coordinates as floats and vertexType last.
    // resetPosition is expected to pass false and window 0.
    assertEquals("[HemisphereWind[], HemisphereUnwind[], CylinderWind[], CylinderUnwind[], "
        + "TransformVertex[4, [1.0, 2.0, 3.0], true, 5], ResetPosition[false, 0]]", host.library.calls.toString());
    host.library.wallModelType = 3;
    assertEquals(3, proxy.GetWallModelType());
    proxy.updateAspect(1920, 1080);
    assertEquals(1920f / 1080f, host.library.aspect, 1e-6);
  }

  @Test
  public void streamCallsActOnTheSelectedWindow() {
    VideoViewProxy proxy = connected();
    // switchBitrate acts on the selected window, window 0 on channel 2, so the shadow sets
    // stream[0] to 0. Window 1 keeps stream 1 until the display switches it directly.
    proxy.switchBitrate(args("bitrate", 0));
    assertEquals(0, proxy.getBitrate());
    assertEquals(1, proxy.getBitrate(args("window", 1)));
    host.display.SwitchBitrate(0, 1);
    assertEquals(0, proxy.getBitrate(args("window", 1)));
    proxy.pause();
    assertTrue(host.library.livePaused);
    proxy.resume();
    assertFalse(host.library.livePaused);
    proxy.lockScreen();
    assertTrue(host.library.locked);
    proxy.unLockScreen();
    assertFalse(host.library.locked);
    proxy.startPtz(args("ptzAction", 4));
    proxy.stopPtz();
    assertEquals("[SwitchBitrate[0, 2, 0], SwitchBitrate[0, 0, 1], StartPtz[4, 2, 0], StopPtz[2, 0]]",
        host.library.calls.toString());

    proxy.openNetWorkSpeed();
    // Two first frames of 4096 bytes each are expected. The shadow zeroes its byte count on every
    // read, so later polls report only new frames.
    assertEquals(2 * 4096, host.await("netSpeed", 1).get("netSpeed"));
    host.await("netSpeed", 2);
    proxy.closeNetWorkSpeed();
    // The first idle lets any poll already under way land. An unchanged count after the second
    // idle shows that no poll fires after closing.
    Host.idle(1200);
    int count = host.events("netSpeed").size();
    Host.idle(1200);
    assertEquals(count, host.events("netSpeed").size());

    proxy.openNetWorkSpeed();
    host.await("netSpeed", count + 1);
    // onDestroy must also stop the polling, which is checked the same way.
    proxy.onDestroy(host.activity);
    Host.idle(1200);
    count = host.events("netSpeed").size();
    Host.idle(1200);
    assertEquals(count, host.events("netSpeed").size());
  }

  @Test
  public void captureAndRecording() {
    VideoViewProxy proxy = connected();
    // CaptureImage and StartRecord in the shadow succeed only for a window with a connected
    // device, and they report state 1 or 0 back on the library thread.
    assertTrue(proxy.screenShot(args("fileUrl", "shot.jpg", "window", 1)));
    assertEquals(1, host.await("screenShotState", 1).get("screenShotSuccess"));
    assertEquals(1, host.await("screenShotState", 1).get("window"));
    assertTrue(proxy.startRecording(args("fileUrl", "rec.mp4", "window", 0)));
    assertEquals(1, host.await("recordState", 1).get("recordSuccess"));
    assertTrue(proxy.getIsRecording());
    assertTrue(proxy.getRecord());
    proxy.stopRecording(args("window", 0));
    // StopRecord reports state 0, which arrives as the second recordState event.
    assertEquals(0, host.await("recordState", 2).get("recordSuccess"));
    assertFalse(proxy.getIsRecording());
    assertTrue(new File(proxy.genfolder("EseeCloud")).isDirectory());
  }

  @Test
  public void sendMessageGoesToTheSelectedWindowsDevice() {
    VideoViewProxy proxy = connected();
    // SendData echoes the bytes from the selected window's device, so the answer carries the
    // message and device id 1000001.
    proxy.sendMessage(args("message", "{\"ptz\":1}", "markingCode", 7));
    assertEquals("{\"ptz\":1}", host.await("reqInfoCallback", 1).get("info"));
    assertEquals("1000001", host.await("reqInfoCallback", 1).get("dev"));
  }

  @Test
  public void playFileAndDestroy() {
    VideoViewProxy proxy = host.view(new KrollDict());
    proxy.playFile(args("fileName", "/sdcard/a.mp4", "isFish", false, "isImage", false));
    assertEquals("/sdcard/a.mp4", host.library.playingFile);
    proxy.stopPlayFile();
    assertNull(host.library.playingFile);
    proxy.onDestroy(host.activity);
    assertTrue(host.library.destroyed);
  }

  @Test
  public void pullAlarmmsgNeedsAType() {
    VideoViewProxy proxy = host.view(new KrollDict());
    // The shadow logs its parameters ch, startUTC, end and num, and here they receive type,
    // channel, ticket and window, in that order.
    proxy.pullAlarmmsg(args("type", 1, "window", 0, "ticket", 5L, "channel", 2));
    assertEquals("[PullAlarmmsg[1, 2, 5, 0]]", host.library.calls.toString());
    // A call without a type is expected to throw IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> proxy.pullAlarmmsg(args("channel", 2)));
  }
}
