// Stand-in for the runtime-permission library: groups of permissions asked for together.
package c.h.a.a;

import android.Manifest;

/**
 * A group of runtime permissions asked for together.
 */
public enum a_2 {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    private final String[] permissions;

    a_2(String... permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns the permissions of the group.
     */
    public String[] permissions() {
        return permissions.clone();
    }
}
