// Stand-in for the location library: asks the platform's LocationManager for location updates.
package c.d.a.b;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Gets location updates from the platform's LocationManager, on the main thread.
 */
public class a_2 {
    /** Priority asking for the most accurate fix: GPS is preferred. */
    private static final int PRIORITY_HIGH_ACCURACY = 1;

    private static final long MIN_INTERVAL_MS = 1000;

    private final LocationManager manager;
    private int priority;
    private LocationListener active;

    /**
     * Creates a location source for the given context.
     */
    public a_2(Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Tells whether a location provider (GPS or network) is enabled.
     */
    public boolean i() {
        return isEnabled(LocationManager.GPS_PROVIDER) || isEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Sets the priority: 1 (high accuracy) prefers GPS, any other value prefers the network
     * provider.
     */
    public void g(int priority) {
        this.priority = priority;
    }

    /**
     * Starts updates from the preferred enabled provider and hands each fix to listener.a. When
     * no provider is enabled or the permission is missing, listener.b gets the reason. Updates
     * already running are stopped first.
     */
    public void h(b_2 listener) {
        k();
        String provider = chooseProvider();
        if (provider == null) {
            listener.b("No location provider is enabled");
            return;
        }
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.a(location);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onStatusChanged(String changedProvider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String enabledProvider) {
            }

            @Override
            public void onProviderDisabled(String disabledProvider) {
                if (disabledProvider.equals(provider)) {
                    listener.b("Location provider " + disabledProvider + " was disabled");
                }
            }
        };
        try {
            manager.requestLocationUpdates(provider, MIN_INTERVAL_MS, 0f, platformListener, Looper.getMainLooper());
            active = platformListener;
        } catch (SecurityException | IllegalArgumentException e) {
            listener.b(String.valueOf(e.getMessage()));
        }
    }

    /**
     * Stops the updates started by h.
     */
    public void k() {
        if (active != null) {
            manager.removeUpdates(active);
            active = null;
        }
    }

    private String chooseProvider() {
        String first = priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = priority == PRIORITY_HIGH_ACCURACY ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (isEnabled(first)) {
            return first;
        }
        return isEnabled(second) ? second : null;
    }

    private boolean isEnabled(String provider) {
        if (manager == null) {
            return false;
        }
        try {
            return manager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
