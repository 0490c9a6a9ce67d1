/*
 * Drives touch and gyroscope input into the view's GLVideoDisplay using synthetic MotionEvents and
 * Robolectric sensor events. It then checks the JavaScript events and what the shadowed renderer
 * was told. touch() keeps a fake clock, so taps, double taps and flings get exactly the gaps
 * chosen here. The shadow ends running animations in DrawParametric, so tests call onDrawFrame
 * before awaiting the doubleTaps and swipes events.
 */
package com.dalvafen.video;

import static com.dalvafen.Host.args;
import static com.dalvafen.Host.entry;
import static com.dalvafen.Host.infoArray;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import com.dalvafen.Host;
import com.dalvafen.eseecloud.VideoViewProxy;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
  private final Host host = new Host();
  /** Two windows in four tiles, on two pages. */
  private final VideoViewProxy proxy = host.view(infoArray(entry(0, 0), entry(1, 34568)),
      "singleTaps", "doubleTaps", "swipes");
  /**
   * Event time in milliseconds. It starts above zero and only moves forward.
   */
  private long time = 1000;
  private long down;

  @After
  public void close() {
    host.close();
  }

  private void touch(int action, float... xy) {
    if (action == MotionEvent.ACTION_DOWN) {
      // Every event of a gesture carries the time of its first ACTION_DOWN as its down time, as
      // MotionEvent requires.
      down = time;
    }
    // xy holds x,y pairs, one per pointer, and the pointer ids follow their order.
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // The remaining arguments are no meta or button state, a precision of 1 on both axes, device
    // 0, no edge flags, a touchscreen source and no flags.
    host.display.dispatchTouchEvent(MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0,
        0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    // Each event lands 20 ms after the previous one.
    time += 20;
  }

  private void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
    // Down to up takes 20 ms, and the next tap's down comes 60 ms after the up, well inside
    // Android's usual 300 ms double-tap timeout.
    time += 40;
  }

  private void fling(float fromX, float toX) {
    // The finger covers the distance in 40 ms. That is fast enough to count as a fling, and the
    // mode of travel decides the direction.
    touch(MotionEvent.ACTION_DOWN, fromX, 600);
    touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 600);
    touch(MotionEvent.ACTION_UP, toX, 600);
    // One second of gap keeps the next gesture from being taken as part of this one or as a double
    // tap.
    time += 1000;
  }

  private void pinch() {
    touch(MotionEvent.ACTION_DOWN, 500, 600);
    // The second finger goes down as pointer index 1, encoded in the action's pointer-index bits.
    // The two moves then spread the fingers from 200 to 600 px apart.
    touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 600, 700, 600);
    touch(MotionEvent.ACTION_MOVE, 400, 600, 800, 600);
    touch(MotionEvent.ACTION_MOVE, 300, 600, 900, 600);
    touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600, 900, 600);
    touch(MotionEvent.ACTION_UP, 300, 600);
    time += 1000;
  }

  @Test
  public void tapSelectsTheTileUnderTheFinger() {
    // In the 2x2 split, this point is expected to be the bottom-right tile, index 3 on page 0, and
    // the audio is expected to follow the selection.
    tap(900, 900);
    Map<String, Object> event = host.await("singleTaps", 1);
    assertEquals(3, event.get("currentWinIndex"));
    assertEquals(0, event.get("currentPage"));
    assertEquals(2, event.get("pageCount"));
    assertEquals(1, event.get("screenMode"));
    assertEquals(0, event.get("isRecording"));
    assertEquals(3, host.library.audioIndex);
  }

  @Test
  public void doubleTapSpinsIntoSingleViewAndBack() {
    // Of these three taps, only one is expected to report as a single tap, because the first two
    // form a double tap on tile 1.
    tap(900, 300);
    tap(900, 300);
    tap(300, 300);
    assertEquals(1, host.events("singleTaps").size());
    // The zoom into single view ends with its animation on this drawn frame. The shadow's
    // SetSingVideo puts window 1 on page 1, and window 0's stream is expected to close.
    host.display.mRender.onDrawFrame(null);
    Map<String, Object> single = host.await("doubleTaps", 1);
    assertEquals(0, single.get("screenMode"));
    assertEquals(1, single.get("currentWinIndex"));
    assertEquals(1, single.get("currentPage"));
    assertTrue(host.library.calls.contains("CloseVideo[1, 2, 0]"));

    // A one-second gap keeps the next double tap separate from the taps before it.
    time += 1000;
    tap(600, 600);
    tap(600, 600);
    host.display.mRender.onDrawFrame(null);
    Map<String, Object> back = host.await("doubleTaps", 2);
    assertEquals(1, back.get("screenMode"));
    assertEquals(0, back.get("currentPage"));
    assertTrue(host.library.calls.contains("OpenVideo[1, 2, 0]"));
  }

  @Test
  public void flingTurnsPagesAndWrapsBothWays() {
    // A right-to-left fling turns to page 1, whose first window is 4. The tap that follows comes
    // before the page animation ends and is expected to report nothing.
    fling(1000, 200);
    tap(900, 900);
    assertTrue(host.events("singleTaps").isEmpty());
    host.display.mRender.onDrawFrame(null);
    assertEquals(1, host.await("swipes", 1).get("currentPage"));
    assertEquals(4, host.await("swipes", 1).get("currentWinIndex"));
    // With two pages, a second forward fling wraps to page 0, and the backward fling then wraps to
    // page 1.
    fling(1000, 200);
    host.display.mRender.onDrawFrame(null);
    assertEquals(0, host.await("swipes", 2).get("currentPage"));
    fling(200, 1000);
    host.display.mRender.onDrawFrame(null);
    assertEquals(1, host.await("swipes", 3).get("currentPage"));
  }

  @Test
  public void pinchZoomsInFlatModeAndOtherModesPassTouchesOn() {
    // In flat mode the pinch changes only the scale through ActionScale, which logs nothing.
    pinch();
    assertTrue(host.library.scale > 1);
    assertTrue(host.library.calls.isEmpty());

    // Mode 2 passes touches on. A tap becomes a down and an up, and the pinch becomes a down at
    // the first finger plus one wheel call per move, with -1 then 1 first and the fingers'
    // midpoint 600, 600 after.
    proxy.switchPanoramaMode(args("panoramaMode", 2));
    tap(100, 200);
    pinch();
    assertEquals("[DoTapOrMouseDown[100, 200], DoTapOrMouseUp[100, 200], DoTapOrMouseDown[500, 600], "
        + "DoTapOrMouseWheel[-1, 600, 600], DoTapOrMouseWheel[1, 600, 600]]", host.library.calls.toString());
  }

  @Test
  public void gyroscopeSteersVrAndTurnsFisheye() {
    SensorManager manager = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
    Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    shadowOf(manager).addSensor(gyroscope);
    // In mode 6 the two readings are expected to reach VrSensorLook and then VRSensor. Back in
    // mode 1, only two of the five readings are expected to turn the fisheye through a double tap.
    proxy.switchPanoramaMode(args("panoramaMode", 6));
    for (float[] values : new float[][] {{1, 2, 3}, {4, 5, 6}}) {
      shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
          .setValues(values).setTimestamp(1).build());
    }
    proxy.switchPanoramaMode(args("panoramaMode", 1));
    for (float[] values : new float[][] {{2, 1, 1}, {6, 1, 1}, {7, 1, 1}, {1, 1, 1}, {6, 1, 1}}) {
      shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
          .setValues(values).setTimestamp(2).build());
    }
    assertEquals("[VrSensorLook[1.0, 2.0, 3.0], VRSensor[4.0, 5.0, 6.0, 0], DoDoubleTap[], DoDoubleTap[]]",
        host.library.calls.toString());
  }
}
