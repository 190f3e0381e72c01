// Stand-in for the runtime-permission library: a request for a group of permissions and its builder.
package c.h.a.b;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for a group of runtime permissions.
 */
public class b_2 {
    private final Activity activity;
    private final int requestCode;
    private final c.h.a.c.a_2 listener;
    private final c.h.a.a.a_2 group;
    private final String rationale;

    private b_2(e_2 builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.listener = builder.listener;
        this.group = builder.group;
        this.rationale = builder.rationale;
    }

    /**
     * Starts building a request.
     */
    public static e_2 a() {
        return new e_2();
    }

    /**
     * Asks the platform for the group's permissions that are not granted yet, then tells the
     * listener which of the group's permissions are granted at this moment. When the platform
     * advises it, the rationale is shown first as a Toast.
     */
    public void e() {
        String[] wanted = group.permissions();
        List<String> missing = new ArrayList<>();
        ArrayList<String> granted = new ArrayList<>();
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            if (rationale != null && needsRationale(missing)) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        if (listener != null) {
            listener.z(requestCode, granted);
        }
    }

    private boolean needsRationale(List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builder of a permission request.
     */
    public static class e_2 {
        private Activity activity;
        private int requestCode;
        private c.h.a.c.a_2 listener;
        private c.h.a.a.a_2 group;
        private String rationale;

        /**
         * Sets the activity that asks.
         */
        public e_2 d(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Sets the request code handed to the platform and to the listener.
         */
        public e_2 b(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * Sets the listener told which permissions are granted.
         */
        public e_2 e(c.h.a.c.a_2 listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sets the group of permissions to ask for.
         */
        public e_2 f(c.h.a.a.a_2 group) {
            this.group = group;
            return this;
        }

        /**
         * Sets the text explaining why the permissions are needed.
         */
        public e_2 c(String rationale) {
            this.rationale = rationale;
            return this;
        }

        /**
         * Builds the request; e() on it asks.
         */
        public b_2 a() {
            if (activity == null || group == null) {
                throw new IllegalStateException("A permission request needs an activity and a group");
            }
            return new b_2(this);
        }
    }
}
