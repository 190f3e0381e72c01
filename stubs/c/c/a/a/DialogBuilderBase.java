// Stand-in for the styled-dialog library: what the error, yes/no and success builders share.
package c.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

/**
 * Shared part of the dialog builders, built on android.app.AlertDialog. Every setter returns the
 * builder so calls chain.
 *
 * @param <B> the concrete builder type
 */
abstract class DialogBuilderBase<B extends DialogBuilderBase<B>> {
    final Context context;
    private CharSequence title;
    private CharSequence message;
    private int headerColorRes;
    private int iconRes;
    private int iconTintRes;
    private boolean cancelable = true;
    /** The positive (OK, yes) button, and the negative (no) one, which only the yes/no dialog sets. */
    CharSequence okText, noText;
    int okColorRes, okTextColorRes, noColorRes, noTextColorRes;
    c.c.a.a.j.a_2 okCallback, noCallback;

    DialogBuilderBase(Context context) {
        this.context = context;
    }

    /** Returns this builder as its concrete type. */
    abstract B self();

    /**
     * Sets the title.
     */
    public B m(CharSequence title) {
        this.title = title;
        return self();
    }

    /**
     * Sets the message.
     */
    public B k(CharSequence message) {
        this.message = message;
        return self();
    }

    /**
     * Sets the colour resource of the header (the title bar).
     */
    public B h(int colorRes) {
        this.headerColorRes = colorRes;
        return self();
    }

    /**
     * Sets the icon drawable resource and the colour resource it is tinted with.
     */
    public B j(int iconRes, int tintColorRes) {
        this.iconRes = iconRes;
        this.iconTintRes = tintColorRes;
        return self();
    }

    /**
     * Sets whether back or a touch outside closes the dialog.
     */
    public B g(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    /**
     * Builds and shows the dialog.
     */
    public AlertDialog n() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (iconRes != 0) {
            Drawable icon = ContextCompat.getDrawable(context, iconRes);
            if (icon != null && iconTintRes != 0) {
                icon = icon.mutate();
                icon.setTint(ContextCompat.getColor(context, iconTintRes));
            }
            builder.setIcon(icon);
        }
        builder.setPositiveButton(okText != null ? okText : context.getString(android.R.string.ok), press(okCallback));
        if (noText != null) {
            builder.setNegativeButton(noText, press(noCallback));
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        colourHeader(dialog);
        colourButton(dialog, AlertDialog.BUTTON_POSITIVE, okColorRes, okTextColorRes);
        colourButton(dialog, AlertDialog.BUTTON_NEGATIVE, noColorRes, noTextColorRes);
        return dialog;
    }

    /**
     * Returns a button listener that closes the dialog and then runs callback, if any.
     */
    static DialogInterface.OnClickListener press(c.c.a.a.j.a_2 callback) {
        return (dialog, which) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.a();
            }
        };
    }

    /**
     * Colours one button of a shown dialog; a zero resource leaves that colour as it is.
     */
    private void colourButton(AlertDialog dialog, int which, int backgroundRes, int textColorRes) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        if (backgroundRes != 0) {
            button.setBackgroundColor(ContextCompat.getColor(context, backgroundRes));
        }
        if (textColorRes != 0) {
            button.setTextColor(ContextCompat.getColor(context, textColorRes));
        }
    }

    /**
     * Paints the title bar with the header colour, where the platform layout has one.
     */
    private void colourHeader(AlertDialog dialog) {
        if (headerColorRes == 0) {
            return;
        }
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        View titleView = titleId == 0 ? null : dialog.findViewById(titleId);
        if (titleView != null && titleView.getParent() instanceof View) {
            ((View) titleView.getParent()).setBackgroundColor(ContextCompat.getColor(context, headerColorRes));
        }
    }
}
