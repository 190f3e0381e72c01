// Stand-in for the location library: the listener that receives location fixes.
package c.d.a.b;

import android.location.Location;

/**
 * Receives location fixes, or the reason none can be had.
 */
public interface b_2 {

    /**
     * Called with each new fix.
     */
    void a(Location location);

    /**
     * Called when updates cannot be had, with the reason.
     */
    void b(String error);
}
