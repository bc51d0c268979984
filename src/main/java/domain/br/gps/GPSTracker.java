/*
 * Looks up a last known position from the GPS provider or, failing that, the network provider, and
 * keeps it for the coordinate getters. The constructor runs the lookup once, and calling
 * getLocation again refreshes it. showSettingsAlert needs the Activity both to show its dialog and
 * to start the settings screen.
 */
package domain.br.gps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's position from its LocationManager: an enabled GPS or network provider and its last
 * known location.
 */
public class GPSTracker {

    private final Context mContext;
    private final Activity activity;
    private boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context, Activity activity) {
        this.mContext = context;
        this.activity = activity;
        getLocation();
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Reset on each lookup so that it reflects only the current providers. It becomes true for
        // an enabled provider even if that provider has no last location.
        canGetLocation = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    // location is only overwritten with a non-null fix. When neither provider has
                    // one, the previous lookup's location is returned, or null on the first
                    // lookup.
                    location = last;
                    break;
                }
            }
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // With no location yet this returns 0, which cannot be told apart from a real position at
        // 0 degrees.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back or an outside touch cannot dismiss the dialog; the user must press one of its two
        // buttons.
        builder.setCancelable(false);
        builder.setTitle("Habilite o GPS");
        builder.setMessage("Por favor habilite o GPS..");
        builder.setPositiveButton("Habilitar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton("Ignorar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        builder.create().show();
    }
}
