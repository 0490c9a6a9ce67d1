/*
 * Drives recorded-video playback through VideoViewProxy against the shadowed library. The
 * constructor gives NativeSdk device 1000001 three records, opens window 0 on it and waits for its
 * three connection statuses, so every test starts with that window connected. Searches reach the
 * shadow's SearchRec, which reports each record lying wholly inside the span and then an end
 * marker. The tests check the JavaScript events that follow and the playback times the shadow
 * reports once a second.
 */
package com.dalvafen.eseecloud;

import static com.dalvafen.Host.args;
import static com.dalvafen.Host.entry;
import static com.dalvafen.Host.infoArray;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvafen.Host;
import com.juan.video.NativeSdk;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
  private final Host host = new Host();

  @After
  public void close() {
    host.close();
  }
  private final VideoViewProxy proxy;

  public PlaybackTest() {
    // The records are added out of order, 5000 before 3000, so the first test can show that
    // playback starts from the earliest match rather than from the first one reported.
    NativeSdk.findDevice("1000001", null, 0).addRecord(5000, 5600).addRecord(3000, 3600).addRecord(9000, 9600);
    proxy = host.view(infoArray(entry(0, 0)), "openCamInWinCallBack", "searchResult", "getSearchResult",
        "getPlayTime");
    // The shadow's ConnectVideo sends statuses 0, 3 and 6; after the third, device[0] is set. A
    // search before that finds no device and reports only the end marker.
    host.await("openCamInWinCallBack", 3);
  }

  private void search(int from, int to) {
    proxy.searchRecord(args("fromTime", from, "toTime", to, "channel", 1, "window", 0));
  }

  @Test
  public void searchReportsRecordsAndPlaysFromTheEarliest() {
    search(2000, 6000);
    // Only 5000-5600 and 3000-3600 lie inside 2000-6000, because 9000-9600 ends past 6000. The
    // list keeps the order in which the records were added.
    assertEquals("[{\"fromTime\":5000,\"toTime\":5600},{\"fromTime\":3000,\"toTime\":3600}]",
        host.await("searchResult", 1).get("searchResult"));
    assertEquals(1, host.await("searchResult", 1).get("searchSuccess"));
    assertEquals(host.await("searchResult", 1).get("searchResult"), host.await("getSearchResult", 1).get("searchCome"));
    assertEquals(3000, host.await("getPlayTime", 1).get("genTime"));
    assertEquals(1, host.library.channel[0]);
  }

  @Test
  public void searchAnswersTheViewThatAsked() {
    host.view(infoArray(entry(0, 0)));
    search(2000, 6000);
    assertEquals(1, host.await("searchResult", 1).get("searchSuccess"));
    assertEquals(3000, host.await("getPlayTime", 1).get("genTime"));
  }

  @Test
  public void emptySearchStartsNoPlayback() {
    // No record starts at or after 6000 and ends by 8000, so only the end marker arrives: an empty
    // result and searchSuccess 0.
    search(6000, 8000);
    assertEquals("", host.await("searchResult", 1).get("searchResult"));
    assertEquals(0, host.await("searchResult", 1).get("searchSuccess"));
    Host.idle(100);
    assertTrue(host.events("getPlayTime").isEmpty());
    assertTrue(host.events("getSearchResult").isEmpty());
  }

  @Test
  public void secondSearchStartsAfresh() {
    search(2000, 6000);
    host.await("getPlayTime", 1);
    search(8000, 10000);
    assertEquals("[{\"fromTime\":9000,\"toTime\":9600}]", host.await("searchResult", 2).get("searchResult"));
    // Earlier getPlayTime events from the first playback stay in the list, so the test polls for
    // up to five seconds until a time from the new playback at 9000 appears, instead of awaiting a
    // fixed count.
    long end = System.currentTimeMillis() + 5000;
    while (!host.events("getPlayTime").toString().contains("9000") && System.currentTimeMillis() < end) {
      Host.idle(10);
    }
    assertTrue(host.events("getPlayTime").toString().contains("genTime=9000"));
  }

  @Test
  public void playbackControlsActOnTheGivenWindow() {
    proxy.playRecordInWin(args("fromTime", 9000, "channel", 3, "window", 0));
    assertEquals(9000, host.await("getPlayTime", 1).get("genTime"));
    assertEquals(3, host.library.channel[0]);
    proxy.pauseRecord();
    assertTrue(host.library.playbackPaused);
    proxy.resumeRecord();
    // The shadow's counter reports 9000 at once and advances only on ticks that are not paused, so
    // resuming continues at 9001.
    assertEquals(9001, host.await("getPlayTime", 2).get("genTime"));
    proxy.stopRecordInWin(args("channel", 3, "window", 0));
    // 1.2 s is longer than the once-a-second tick, so a third time would arrive here if the stop
    // had not cancelled the task.
    Host.idle(1200);
    assertEquals(2, host.events("getPlayTime").size());
  }
}
