package domain.br;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoding service in the tests: every Geocoder the app makes answers the addresses
 * set here (Robolectric's own shadow answers per instance, and the app makes its own).
 */
@Implements(Geocoder.class)
public class GeocoderDoDispositivo {

    public static List<Address> enderecos = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(enderecos.subList(0, Math.min(maxResults, enderecos.size())));
    }

    @Resetter
    public static void reset() {
        enderecos = new ArrayList<>();
    }
}
