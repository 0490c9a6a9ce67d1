/*
 * Checks the start-up path: after Host loads the module, a VideoViewProxy given the host's
 * activity and a one-entry info array creates a view whose native view is a GLVideoDisplay that
 * fills both width and height.
 */
package com.dalvafen.eseecloud;

import static org.junit.Assert.assertTrue;

import com.dalvafen.Host;
import com.dalvafen.video.GLVideoDisplay;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void hostLoadsModuleAndCreatesVideoView() {
    Host host = new Host();
    host.module();
    VideoViewProxy proxy = new VideoViewProxy();
    proxy.setActivity(host.activity);
    proxy.handleCreationDict(Host.infoArray(Host.entry(0, 0)));
    TiUIView view = proxy.createView(host.activity);
    assertTrue(view.getNativeView() instanceof GLVideoDisplay);
    assertTrue(view.getLayoutParams().autoFillsWidth && view.getLayoutParams().autoFillsHeight);
  }
}
