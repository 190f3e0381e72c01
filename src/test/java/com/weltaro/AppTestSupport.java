package com.weltaro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.SoapServer;

/** Shared steps of the tests: the stand-in server, starting screens from HomePage, waiting and reading dialogs. */
public final class AppTestSupport {
    private static SoapServer server;

    private AppTestSupport() {
    }

    /** The stand-in server, started once on a free loopback port; the HTTP client stand-in is pointed at it again on each call. */
    public static synchronized SoapServer server() {
        if (server == null) {
            server = SoapServer.start();
        }
        System.setProperty("stub.server.url", server.url());
        return server;
    }

    /** Starts HomePage, taps the button and starts the screen it opens with the intent it sent. */
    public static <T extends Activity> T openFromHome(int buttonId, Class<T> screen) {
        server();
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(buttonId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (replies come from another thread). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a shown alert (not the progress dialog) whose message contains text, and returns it. */
    public static AlertDialog awaitDialog(String text) {
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && message(d).contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's positive button and runs the click it posts. */
    public static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(AlertDialog dialog) {
        CharSequence m = shadowOf(dialog).getMessage();
        return m == null ? "" : m.toString();
    }
}
