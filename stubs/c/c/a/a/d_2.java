// Stand-in for the styled-dialog library: the success dialog builder (one button).
package c.c.a.a;

import android.content.Context;

/**
 * Builds a success dialog with a single button.
 */
public class d_2 extends DialogBuilderBase<d_2> {

    /**
     * Starts a builder for the given context.
     */
    public d_2(Context context) {
        super(context);
    }

    @Override
    d_2 self() {
        return this;
    }

    /**
     * Sets the button text.
     */
    public d_2 s(CharSequence value) {
        okText = value;
        return this;
    }

    /**
     * Sets the colour resource of the button.
     */
    public d_2 u(int value) {
        okColorRes = value;
        return this;
    }

    /**
     * Sets the text colour resource of the button.
     */
    public d_2 t(int value) {
        okTextColorRes = value;
        return this;
    }

    /**
     * Sets what runs when the button is pressed.
     */
    public d_2 r(c.c.a.a.j.a_2 value) {
        okCallback = value;
        return this;
    }
}
