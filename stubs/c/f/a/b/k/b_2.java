// Stand-in for the vision library: a detector that turns camera frames into detections for a processor.
package c.f.a.b.k;

import android.util.SparseArray;

/**
 * A detector: it looks at each frame it is given and hands what it found to its processor.
 *
 * @param <T> the kind of item detected
 */
public abstract class b_2<T> {
    private volatile b_3<T> processor;

    /**
     * Sets the processor that receives the detections of every frame.
     */
    public void e(b_3<T> processor) {
        this.processor = processor;
    }

    /**
     * Finds the items in one frame of ARGB pixels, row by row; an empty array when there are none.
     */
    protected abstract SparseArray<T> detect(int[] argb, int width, int height);

    /**
     * Detects in one frame and hands the result to the processor, if one is set.
     */
    void receiveFrame(int[] argb, int width, int height) {
        SparseArray<T> found = detect(argb, width, height);
        b_3<T> current = processor;
        if (current != null) {
            current.b(new a_2<>(found));
        }
    }

    /**
     * Releases the detector: tells the processor that no more detections will come.
     */
    void release() {
        b_3<T> current = processor;
        if (current != null) {
            current.a();
        }
    }

    /**
     * Receives the detections of a detector.
     *
     * @param <T> the kind of item detected
     */
    public interface b_3<T> {

        /**
         * Called when the detector is released.
         */
        void a();

        /**
         * Called with the detections of one frame.
         */
        void b(a_2<T> detections);
    }

    /**
     * The detections of one frame.
     *
     * @param <T> the kind of item detected
     */
    public static class a_2<T> {
        private final SparseArray<T> items;

        /**
         * Wraps the items found in one frame.
         */
        public a_2(SparseArray<T> items) {
            this.items = items;
        }

        /**
         * Returns the items found, keyed by their id.
         */
        public SparseArray<T> a() {
            return items;
        }
    }
}
