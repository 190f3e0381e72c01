// Stand-in for the vision library: the barcode detector, decoding with the ZXing library.
package c.f.a.b.k.e;

import android.content.Context;
import android.util.SparseArray;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Detects barcodes in frames. At most one barcode is found per frame; it is put at key 0.
 */
public class b_2 extends c.f.a.b.k.b_2<c.f.a.b.k.e.a_2> {
    private final MultiFormatReader reader = new MultiFormatReader();

    private b_2(int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formatsOf(formats));
        }
        reader.setHints(hints);
    }

    /**
     * Returns the formats named by a mask: bit n stands for the n-th constant of ZXing's
     * BarcodeFormat.
     */
    private static List<BarcodeFormat> formatsOf(int mask) {
        List<BarcodeFormat> chosen = new ArrayList<>();
        BarcodeFormat[] all = BarcodeFormat.values();
        for (int bit = 0; bit < all.length && bit < Integer.SIZE; bit++) {
            if ((mask & (1 << bit)) != 0) {
                chosen.add(all[bit]);
            }
        }
        return chosen;
    }

    @Override
    protected synchronized SparseArray<c.f.a.b.k.e.a_2> detect(int[] argb, int width, int height) {
        SparseArray<c.f.a.b.k.e.a_2> found = new SparseArray<>();
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
            Result result = reader.decodeWithState(bitmap);
            found.put(0, new c.f.a.b.k.e.a_2(result.getText()));
        } catch (ReaderException e) {
            // No barcode in this frame.
        } finally {
            reader.reset();
        }
        return found;
    }

    /**
     * Builder of the barcode detector.
     */
    public static class a_2 {
        private int formats;

        /**
         * Starts a builder; decoding needs nothing from the context.
         */
        public a_2(Context context) {
        }

        /**
         * Sets the formats to look for as a mask; 0 means all formats.
         */
        public a_2 b(int formats) {
            this.formats = formats;
            return this;
        }

        /**
         * Builds the detector.
         */
        public b_2 a() {
            return new b_2(formats);
        }
    }
}
