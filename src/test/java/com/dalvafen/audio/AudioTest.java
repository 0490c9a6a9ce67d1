package com.dalvafen.audio;

import static com.dalvafen.Host.entry;
import static com.dalvafen.Host.infoArray;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioRecord;
import com.dalvafen.Host;
import com.dalvafen.eseecloud.VideoViewProxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
  /**
   * Polls the condition for up to five seconds, running the main looper between tries, then
   * asserts it.
   */
  private static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      Host.idle(10);
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void alawCodesFollowG711() {
    short[] pcm = {0, 100, -100, 32767, -32768};
    byte[] alaw = PCMA.linear2alaw(pcm, 0, new byte[5], 5);
    // These codes are traced through linear2alaw. 0 gives 0xD5, 100 gives 0xD3 and -100 gives
    // 0x53. 32767 gives value 4095 in segment 7, so 0x7F ^ 0xD5 = 0xAA. -32768 gives 0x7F ^ 0x55 =
    // 0x2A.
    assertArrayEquals(new byte[] {(byte) 0xD5, (byte) 0xD3, 0x53, (byte) 0xAA, 0x2A}, alaw);
  }

  @Test
  public void talkSendsMicrophoneAsALawUntilEndedAndAgain() {
    Host host = new Host();
    VideoViewProxy proxy = host.view(infoArray(entry(0, 0)), "openCamInWinCallBack");
    // Talking starts only after three connection events have arrived for the window.
    host.await("openCamInWinCallBack", 3);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        for (int i = 0; i < size; i += 2) { // the sample 1000, little-endian
          data[offset + i] = (byte) 0xE8;
          data[offset + i + 1] = 0x03;
        }
        try {
          // Each read takes 20 ms, which paces the recording thread.
          Thread.sleep(20);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
        return size;
      }
    });
    try {
      proxy.startTalking();
      waitFor(() -> !host.library.audioPackets.isEmpty());
      // One A-law byte is made per 16-bit sample, so a packet holds half as many bytes as the
      // recorded buffer.
      byte[] expected = new byte[AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT) / 2];
      // Sample 1000 encodes to 0xFA: value 125, segment 2 and mantissa 15 give 0x2F, and 0x2F ^
      // 0xD5 = 0xFA.
      Arrays.fill(expected, (byte) 0xFA);
      assertArrayEquals(expected, host.library.audioPackets.get(0));
      proxy.endTalking();
      assertFalse(host.library.audioCallOpen);
      int sent = host.library.audioPackets.size();
      // startAudioRecord is expected to send packets again after endTalking, and endTalking stops
      // it too.
      proxy.startAudioRecord();
      waitFor(() -> host.library.audioPackets.size() > sent);
      proxy.endTalking();

      int again = host.library.audioPackets.size();
      // A second startTalking after ending must send again, and onDestroy must close the call it
      // opened.
      proxy.startTalking();
      waitFor(() -> host.library.audioPackets.size() > again);
      proxy.onDestroy(host.activity);
      assertFalse(host.library.audioCallOpen);
    } finally {
      ShadowAudioRecord.clearSource();
      host.close();
    }
  }

  @Test
  public void deviceAudioReachesTheTrackWhilePlaying() {
    List<Integer> written = new CopyOnWriteArrayList<>();
    ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.length);
    ShadowAudioTrack.addAudioDataListener(listener);
    Host host = new Host();
    try {
      VideoViewProxy proxy = host.view(infoArray(entry(0, 0)), "openCamInWinCallBack");
      waitFor(() -> !written.isEmpty());
      // The first write is expected to be a 640-byte chunk, with playback on from the start and no
      // call to playAudio.
      assertEquals(640, (int) written.get(0));
      assertTrue(proxy.getAudioPlayState());
      proxy.stopAudio();
      assertFalse(proxy.getAudioPlayState());
      // While stopped, playAudioTrack drops these 100 bytes, so only the 200 written after
      // playAudio join the list.
      host.display.mRender.OnAudioData(new byte[100]);
      proxy.playAudio();
      host.display.mRender.OnAudioData(new byte[200]);
      assertEquals(Arrays.asList(640, 200), written);
    } finally {
      ShadowAudioTrack.removeAudioDataListener(listener);
      host.close();
    }
  }
}
