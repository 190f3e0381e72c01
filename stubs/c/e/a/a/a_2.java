// Stand-in for the bottom-dialog library: a dialog with title, content and a custom view, built on android.app.AlertDialog.
package c.e.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * A dialog shown at the bottom of the screen with a title, a content text and a custom view.
 */
public class a_2 {
    private final AlertDialog dialog;
    private final View customView;

    private a_2(c_2 builder) {
        this.customView = builder.customView;
        AlertDialog.Builder platform = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.content)
                .setCancelable(builder.cancelable);
        if (customView != null) {
            platform.setView(customView);
        }
        dialog = platform.create();
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Shows the dialog. A custom view still held by another parent is taken from it first.
     */
    public void c() {
        detachFromOtherParent();
        dialog.show();
    }

    /**
     * Closes the dialog.
     */
    public void a() {
        dialog.dismiss();
    }

    private void detachFromOtherParent() {
        if (customView == null) {
            return;
        }
        ViewParent parent = customView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        Window window = dialog.getWindow();
        View ownDecor = window == null ? null : window.peekDecorView();
        if (ownDecor != null && customView.getRootView() == ownDecor) {
            return;
        }
        ((ViewGroup) parent).removeView(customView);
    }

    /**
     * Builder of the bottom dialog.
     */
    public static class c_2 {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private boolean cancelable = true;
        private View customView;

        /**
         * Starts a builder for the given context.
         */
        public c_2(Context context) {
            this.context = context;
        }

        /**
         * Sets the title.
         */
        public c_2 e(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Sets the content text.
         */
        public c_2 d(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * Sets whether back or a touch outside closes the dialog.
         */
        public c_2 b(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the custom view shown under the content.
         */
        public c_2 c(View view) {
            this.customView = view;
            return this;
        }

        /**
         * Builds the dialog; c() on it shows it.
         */
        public a_2 a() {
            return new a_2(this);
        }
    }
}
