/*
 * Checks the module's phone-side helpers against Robolectric's shadows and real files: permission
 * checks, the Wi-Fi SSID, a UDP message answered by a local socket, and file operations in the
 * app's directories. The UDP test also counts the process's open sockets to show the module closes
 * what it opened.
 */
package com.dalvafen.eseecloud;

import static com.dalvafen.Host.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.dalvafen.Host;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ModulePhoneTest {
  private final Host host = new Host();
  private final TiEseeCloudModule module = host.module("SendMessage");

  @Test
  public void checkPermissionGrantedDeniedAndMissing() {
    // Only CAMERA is granted, so RECORD_AUDIO stays denied.
    shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
    assertEquals(0, module.checkPermission(args("permission", Manifest.permission.CAMERA)));
    assertEquals(-1, module.checkPermission(args("permission", Manifest.permission.RECORD_AUDIO)));
    // A missing permission key gives -1, just like a denial.
    assertEquals(-1, module.checkPermission(args()));
  }

  @Test
  public void getSsidStripsQuotesOrSaysNotFound() {
    WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("Home");
    shadowOf(wifi).setConnectionInfo(info);
    assertEquals("Home", module.GetSSID(new Object[0]));
    // With Wi-Fi off, GetSSID answers NOT FOUND instead of a name.
    wifi.setWifiEnabled(false);
    assertEquals("NOT FOUND", module.GetSSID(new Object[0]));
  }

  /** The sockets this process holds open. */
  private static long sockets() throws IOException {
    // Counts the file descriptors under /proc/self/fd whose link names start with socket:, so it
    // works only on Linux.
    try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
      return fds.filter(fd -> {
        try {
          return Files.readSymbolicLink(fd).toString().startsWith("socket:");
        } catch (IOException e) {
          // A descriptor that closes while the list is being read cannot be followed, so it is not
          // counted.
          return false;
        }
      }).count();
    }
  }

  @Test
  public void sendMessageFiresEveryReplyAndClosesItsSockets() throws Exception {
    try (DatagramSocket device = new DatagramSocket(null)) {
      device.setReuseAddress(true); // the multicast socket binds the same port
      // Bound to an ephemeral loopback port, whose number is passed to SendMessage as the target.
      device.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
      // Points both address properties at loopback so the message reaches this socket. The finally
      // block clears them so later tests are unaffected.
      System.setProperty("eseecloud.broadcast", "127.0.0.1");
      System.setProperty("eseecloud.multicast", "127.0.0.1");
      // The baseline is taken before the module opens any socket.
      long open = sockets();
      // The argument is wrapped the way a JavaScript call passes it: one array holding the
      // message, an empty string and the port as text.
      module.SendMessage(new Object[] {new Object[] {"who is there", "", String.valueOf(device.getLocalPort())}});
      byte[] buffer = new byte[64];
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      device.setSoTimeout(3000);
      device.receive(packet);
      assertEquals("who is there", new String(buffer, 0, packet.getLength(), "UTF-8"));
      // Two replies go to the sender's address, and each must fire its own SendMessage event, in
      // order.
      for (String answer : new String[] {"cam-1", "cam-2"}) {
        device.send(new DatagramPacket(answer.getBytes(), answer.length(), packet.getSocketAddress()));
      }
      assertEquals("cam-1", host.await("SendMessage", 1).get("data"));
      assertEquals("cam-2", host.await("SendMessage", 2).get("data"));
      long end = System.currentTimeMillis() + 3000;
      // Polls for up to three seconds until the socket count falls back to the baseline.
      while (sockets() > open && System.currentTimeMillis() < end) {
        Host.idle(20);
      }
      assertEquals(open, sockets());
    } finally {
      System.clearProperty("eseecloud.broadcast");
      System.clearProperty("eseecloud.multicast");
    }
  }

  @Test
  public void filesAnswerOnRealFiles() {
    String root = host.app.getCacheDir().getAbsolutePath();
    File files = host.app.getExternalFilesDir(null);
    // Deleting the folder checks that getExternalFilesDir recreates it.
    files.delete();
    assertEquals(files.getAbsolutePath(), module.getExternalFilesDir());
    assertTrue(files.isDirectory());
    assertTrue(new File(module.getSDCarePath()).isDirectory());
    assertTrue(module.mkdir(args("dir", root + "/cams")));
    // A second mkdir or createNewFile on an existing path returns false.
    assertFalse(module.mkdir(args("dir", root + "/cams")));
    assertTrue(module.createNewFile(args("fileName", root + "/cams/a.mp4")));
    assertFalse(module.createNewFile(args("fileName", root + "/cams/a.mp4")));
    assertTrue(module.scanFile(args("fileScan", root + "/cams/a.mp4")));
    assertTrue(module.moveFile(args("fileName", root + "/cams/a.mp4", "moveName", root + "/b.mp4")));
    // scanFile answers false once the file has been moved away.
    assertFalse(module.scanFile(args("fileScan", root + "/cams/a.mp4")));
    assertTrue(new File(root, "b.mp4").isFile());
    // Moving a file that no longer exists fails.
    assertFalse(module.moveFile(args("fileName", root + "/cams/a.mp4", "moveName", root + "/c.mp4")));
  }
}
