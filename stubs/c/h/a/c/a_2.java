// Stand-in for the runtime-permission library: the listener told which permissions are granted.
package c.h.a.c;

import java.util.ArrayList;

/**
 * Told which permissions of a requested group are granted.
 */
public interface a_2 {

    /**
     * Called with the request code and the permissions of the group that are granted.
     */
    void z(int requestCode, ArrayList<String> granted);
}
