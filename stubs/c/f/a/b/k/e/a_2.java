// Stand-in for the vision library: a decoded barcode.
package c.f.a.b.k.e;

/**
 * A barcode found in a frame.
 */
public class a_2 {
    /** The decoded text. */
    public final String d;

    /**
     * Creates a barcode with its decoded text.
     */
    public a_2(String text) {
        this.d = text;
    }
}
