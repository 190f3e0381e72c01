// Stand-in for the styled-dialog library: the yes/no dialog builder.
package c.c.a.a;

import android.content.Context;

/**
 * Builds a dialog with a yes and a no button; each closes it and runs its callback.
 */
public class c_2 extends DialogBuilderBase<c_2> {

    /**
     * Starts a builder for the given context.
     */
    public c_2(Context context) {
        super(context);
    }

    @Override
    c_2 self() {
        return this;
    }

    /**
     * Sets the yes button text.
     */
    public c_2 u(CharSequence value) {
        okText = value;
        return this;
    }

    /**
     * Sets the colour resource of the yes button.
     */
    public c_2 w(int value) {
        okColorRes = value;
        return this;
    }

    /**
     * Sets the text colour resource of the yes button.
     */
    public c_2 v(int value) {
        okTextColorRes = value;
        return this;
    }

    /**
     * Sets what runs when yes is pressed.
     */
    public c_2 t(c.c.a.a.j.a_2 value) {
        okCallback = value;
        return this;
    }

    /**
     * Sets the no button text.
     */
    public c_2 q(CharSequence value) {
        noText = value;
        return this;
    }

    /**
     * Sets the colour resource of the no button.
     */
    public c_2 s(int value) {
        noColorRes = value;
        return this;
    }

    /**
     * Sets the text colour resource of the no button.
     */
    public c_2 r(int value) {
        noTextColorRes = value;
        return this;
    }

    /**
     * Sets what runs when no is pressed.
     */
    public c_2 p(c.c.a.a.j.a_2 value) {
        noCallback = value;
        return this;
    }
}
