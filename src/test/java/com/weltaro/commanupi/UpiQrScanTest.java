/*
 * Checks that scanning a UPI QR code fills the payment form. Each payload is encoded with ZXing
 * into a black-and-white PNG in a temp file, and stub.camera.image is set to that file's path. The
 * scan is then started on the screen, which has to happen after the image is in place. The
 * property is process-wide, so the test clears it at the end.
 */
package com.weltaro.commanupi;

import static com.weltaro.AppTestSupport.await;
import static com.weltaro.AppTestSupport.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltaro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Scanning a UPI QR code through the camera stand-in, which sees the image file that stub.camera.image names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpiQrScanTest {

    private static void showToCamera(String payload) throws Exception {
        // The matrix is 240 by 240 modules of true or false, the same size as the bitmap, so each
        // pixel maps to one cell.
        BitMatrix matrix = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // Set cells become black and clear cells white, which gives the dark-on-light
                // contrast a QR decoder expects.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("upi-qr", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("stub.camera.image", file.getPath());
    }

    private static void scan(DMRUPIActivity a) {
        // Tapping the scan text switches the screen to its camera view.
        a.scanTextLayout.performClick();
        // Robolectric's fake surface holder only records callbacks, so the test calls
        // surfaceCreated on each of them itself to let the screen start reading the camera.
        for (SurfaceHolder.Callback c : shadowOf(a.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(a.surfaceView.getHolder());
        }
    }

    @Test
    public void scannedPayeeAddressAndNameFillTheForm() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DMRUPIActivity a = openFromHome(R.id.btn_upi, DMRUPIActivity.class);
        showToCamera("upi://pay?pa=shop@okbank&pn=Corner%20Store&cu=INR");
        scan(a);
        // The scan layout stays visible until a result arrives, and the assertion below shows that
        // it is hidden again once the form is filled.
        assertEquals(View.VISIBLE, a.scanDataLayout.getVisibility());
        // The decoded result arrives asynchronously, so the main looper is run until the field
        // holds the payee address.
        await(() -> a.upiInput.getText().toString().equals("shop@okbank"));
        // The name comes from pn, with %20 decoded to a space.
        assertEquals("Corner Store", a.nameInput.getText().toString());
        assertEquals(View.GONE, a.scanDataLayout.getVisibility());
        // After a scan fills the name, the verify link is hidden.
        assertEquals(View.GONE, a.verifyText.getVisibility());

        // A name placed before the payee address is not read.
        showToCamera("upi://pay?pn=Ravi&pa=ravi@upi");
        // The second scan runs on the same screen, so it also checks that a scan replaces the
        // earlier field values.
        scan(a);
        await(() -> a.upiInput.getText().toString().equals("ravi@upi"));
        // The field ends empty rather than keeping "Corner Store", so a scan overwrites the name
        // even when it finds none.
        assertEquals("", a.nameInput.getText().toString());

        a.closeImage.performClick();
        assertEquals(View.VISIBLE, a.scanTextLayout.getVisibility());
        // Clearing the property keeps later tests in the same JVM from seeing this image.
        System.clearProperty("stub.camera.image");
    }
}
