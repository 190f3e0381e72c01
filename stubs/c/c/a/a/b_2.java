// Stand-in for the styled-dialog library: the error dialog builder (one button).
package c.c.a.a;

import android.content.Context;

/**
 * Builds an error dialog with a single button.
 */
public class b_2 extends DialogBuilderBase<b_2> {

    /**
     * Starts a builder for the given context.
     */
    public b_2(Context context) {
        super(context);
    }

    @Override
    b_2 self() {
        return this;
    }

    /**
     * Sets the button text.
     */
    public b_2 q(CharSequence value) {
        okText = value;
        return this;
    }

    /**
     * Sets the colour resource of the button.
     */
    public b_2 p(int value) {
        okColorRes = value;
        return this;
    }

    /**
     * Sets what runs when the button is pressed.
     */
    public b_2 r(c.c.a.a.j.a_2 value) {
        okCallback = value;
        return this;
    }
}
