/*
 * Tests the QR code paths of TiEseeCloudModule. CreateBarcode writes a PNG that ZXing decodes back
 * to the given text. ScanBarcode starts BarCodeActivity, and Robolectric feeds preview frames to
 * its camera. The scan reports the decoded text and finishes only when a frame holds a code;
 * without the camera permission it ends with a runTimeException event.
 */
package com.dalvafen.qr;

import static com.dalvafen.Host.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import com.dalvafen.Host;
import com.dalvafen.eseecloud.TiEseeCloudModule;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
  private final Host host = new Host();
  private final TiEseeCloudModule module = host.module("CreateBarcode", "ScanBarcode", "runTimeException");

  /** A 640x480 NV21 preview frame showing the image at its centre on white. */
  private static byte[] frame(Bitmap image) {
    // NV21 holds a full-size luminance plane of width times height bytes, followed by interleaved
    // chroma at a quarter of that each, so the buffer is 640*480*3/2 = 460800 bytes. Filling it
    // with 0xFF makes the luminance plane white, and only that plane is drawn to.
    byte[] nv21 = new byte[640 * 480 * 3 / 2];
    java.util.Arrays.fill(nv21, (byte) 0xFF);
    // A 300x300 image starts at x (640-300)/2 = 170 and y (480-300)/2 = 90.
    int left = (640 - image.getWidth()) / 2;
    int top = (480 - image.getHeight()) / 2;
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        // Only exact black becomes 0. Every other colour becomes white, including the transparent
        // pixels of a new ARGB bitmap.
        nv21[(top + y) * 640 + left + x] = (byte) (image.getPixel(x, y) == Color.BLACK ? 0 : 0xFF);
      }
    }
    return nv21;
  }

  private BarCodeActivity scan() {
    module.ScanBarcode(args("barHint", "Point at the code", "barSize", 18));
    Intent intent = shadowOf(host.activity).getNextStartedActivity();
    assertEquals(BarCodeActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(BarCodeActivity.class, intent).setup().get();
  }

  @Test
  public void createBarcodeWritesPngThatDecodesToTheText() throws Exception {
    // Chinese characters and an accented letter check that text outside ASCII survives encoding
    // and decoding.
    String text = "摄像机 Wi-Fi: é";
    module.CreateBarcode(new Object[] {text});
    assertEquals("QRCode", host.await("CreateBarcode", 1).get("format"));
    Bitmap png = BitmapFactory.decodeFile((String) host.await("CreateBarcode", 1).get("file"));
    int[] pixels = new int[png.getWidth() * png.getHeight()];
    png.getPixels(pixels, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
    RGBLuminanceSource source = new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels);
    assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
  }

  @Test
  public void scanDecodesPreviewFrameOnlyWhenItHoldsACode() {
    // The permission is granted before the activity starts. The test that leaves it out expects a
    // runTimeException instead.
    shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
    BarCodeActivity activity = scan();
    // A blank bitmap gives an all-white frame, which must neither report anything nor finish the
    // activity.
    shadowOf(activity.camera).invokePreviewCallback(frame(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
    assertTrue(host.events("ScanBarcode").isEmpty());
    assertFalse(activity.isFinishing());

    shadowOf(activity.camera).invokePreviewCallback(frame(EncodingUtil.createQRCodeImage("device 1000001")));
    assertEquals("device 1000001", host.await("ScanBarcode", 1).get("text"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void scanWithoutCameraReportsRuntimeException() {
    BarCodeActivity activity = scan();
    host.await("runTimeException", 1);
    assertTrue(activity.isFinishing());
    assertTrue(host.events("ScanBarcode").isEmpty());
  }
}
