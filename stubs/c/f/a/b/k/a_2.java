// Stand-in for the vision library's camera source: frames come from an image file instead of a camera.
package c.f.a.b.k;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * A camera that feeds frames to a detector. This stand-in's "camera" is the image file named by
 * the system property {@value #IMAGE_PROPERTY}: while started, it reads that file about every
 * {@value #FRAME_INTERVAL_MS} ms and hands its pixels to the detector on a background thread.
 * When the property is not set, or the file cannot be decoded, it sees nothing.
 */
public class a_2 {
    /** System property naming the image file the camera sees. */
    public static final String IMAGE_PROPERTY = "stub.camera.image";

    /** Time between two frames. */
    private static final long FRAME_INTERVAL_MS = 100;

    private final b_2<?> detector;

    private Thread frameThread;
    private int generation;
    private boolean released;

    private a_2(a_3 builder) {
        this.detector = builder.detector;
    }

    /**
     * Starts the camera, showing on holder, and starts delivering frames to the detector until
     * c() or a() is called. Starting a started camera does nothing.
     */
    public synchronized a_2 b(SurfaceHolder holder) throws IOException {
        if (released) {
            throw new IOException("The camera has been released");
        }
        if (frameThread != null) {
            return this;
        }
        int started = ++generation;
        frameThread = new Thread(() -> deliverFrames(started), "camera-frames");
        frameThread.setDaemon(true);
        frameThread.start();
        return this;
    }

    /**
     * Stops the camera; no further frames are delivered. It may be started again.
     */
    public synchronized void c() {
        generation++;
        if (frameThread != null) {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    /**
     * Stops and releases the camera and releases its detector, whose processor is told so.
     */
    public void a() {
        synchronized (this) {
            c();
            if (released) {
                return;
            }
            released = true;
        }
        detector.release();
    }

    private synchronized boolean isCurrent(int started) {
        return generation == started;
    }

    private void deliverFrames(int started) {
        while (isCurrent(started)) {
            Frame frame = takeFrame();
            if (frame != null && isCurrent(started)) {
                detector.receiveFrame(frame.argb, frame.width, frame.height);
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Reads one frame from the image file, or returns null when there is nothing to see.
     */
    private static Frame takeFrame() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width <= 0 || height <= 0) {
                return null;
            }
            int[] argb = new int[width * height];
            bitmap.getPixels(argb, 0, width, 0, 0, width, height);
            return new Frame(argb, width, height);
        } finally {
            bitmap.recycle();
        }
    }

    /** One frame of ARGB pixels. */
    private static final class Frame {
        final int[] argb;
        final int width;
        final int height;

        Frame(int[] argb, int width, int height) {
            this.argb = argb;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Builder of the camera.
     */
    public static class a_3 {
        private final b_2<?> detector;

        /**
         * Starts a builder for a camera that feeds detector.
         */
        public a_3(Context context, b_2<?> detector) {
            if (detector == null) {
                throw new IllegalArgumentException("No detector supplied");
            }
            this.detector = detector;
        }

        /**
         * Sets the preview size the camera asks for. Frames from an image file keep the image's
         * own size, so only the values are checked.
         */
        public a_3 c(int width, int height) {
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
            }
            return this;
        }

        /**
         * Sets whether the camera focuses by itself; an image file is always in focus.
         */
        public a_3 b(boolean autoFocus) {
            return this;
        }

        /**
         * Builds the camera.
         */
        public a_2 a() {
            return new a_2(this);
        }
    }
}
