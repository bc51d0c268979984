/*
 * Lets the user pick a point on a Google map and forwards its coordinates, street address and a
 * "city - UF" label to another screen. onCreate loads the layout, asks for the map asynchronously
 * and wires the button; onMapReady installs a long-click listener that records the point and
 * starts a background reverse-geocoding task. The activity's fields are the shared state: the
 * listener writes latitude and longitude, the task's result fills endereco and cidade, and the
 * button's click reads all four into a Bundle. The button can be pressed at any time, so it sends
 * whatever those fields hold at that moment.
 */
package domain.br.Admin.eventos;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import domain.hangouttest.R;

import java.util.List;
import java.util.Locale;

/**
 * It implements OnMapReadyCallback so that getMapAsync(this) in onCreate hands the map back to
 * onMapReady.
 */
public class LocalCoordenadas_evento extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the long-click listener is only installed there, so every use of
     * it inside the listener happens after assignment.
     */
    private GoogleMap mMap;
    /**
     * Both start at 0, so pressing the button before any long click sends 0.0 for each, along with
     * a null address and city.
     */
    private double latitude = 0, longitude = 0;
    private String url = System.getProperty("servidor", "https://eventos.example/app_fontes/") + "fontes/";
    /**
     * Both stay null until a geocoding result arrives; endereco is the first address line and
     * cidade the locality, possibly followed by a state abbreviation such as " - RS".
     */
    private String endereco, cidade;
    /**
     * Kept as a field because the geocoding task rewrites its label, showing "Esperando..." while
     * a lookup is pending and the found address afterwards.
     */
    private Button button;
    // The screen the button opens; LocalCoordenadas sends the pick to the venue's screen instead.
    protected Class<?> destino = Admin_evento_escolher_local_personalizado.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_coordenadas);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so no marker or listener exists until that
        // callback runs.
        mapFragment.getMapAsync(this);
        button = (Button) findViewById(R.id.botaolocal);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentp = new Intent(LocalCoordenadas_evento.this, destino);
                Bundle b = new Bundle();
                // The extras use the keys "longitude", "latitude", "endereco" and "cidade"; the
                // receiving screen must read the same keys.
                b.putDouble("longitude", longitude);
                b.putDouble("latitude", latitude);
                b.putString("endereco", endereco);
                b.putString("cidade", cidade);
                intentp.putExtras(b);
                startActivity(intentp);
                // Finishing this activity removes it from the back stack, so going back from the
                // destination does not return to the map.
                finish();
            }
        });
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Centers the camera on southern Brazil and lets the user pick a location with a long click,
     * which is reverse-geocoded into an address and a "city - state" label.
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Zoom level 6 over latitude -30, longitude -51 gives a region-wide starting view before
        // the user long-clicks.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-30, -51), 6));
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(final LatLng point) {
                // Clearing first keeps only one marker on the map, the latest pick.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(point).title("Posição desejada.").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
                // The coordinates are stored right away, so the button sends the new point even if
                // the lookup never finishes.
                latitude = point.latitude;
                longitude = point.longitude;

                // Until this point's address comes back, the button has no address or city to send,
                // not the previous point's.
                endereco = null;
                cidade = null;
                button.setText("Esperando...");
                // Each long click starts its own task, so several can be in flight at once; only
                // the one whose point still matches the fields applies its result.
                new AsyncTask<Void, Void, List<Address>>() {
                    @Override
                    protected List<Address> doInBackground(Void... params) {
                        try {
                            // Locale.US sets the language in which the geocoder is asked to return
                            // address text.
                            Geocoder geo = new Geocoder(getApplicationContext(), Locale.US);
                            // At most one result is requested; this call may block and may throw if the
                            // geocoding service is unavailable, so it runs off the UI thread.
                            return geo.getFromLocation(point.latitude, point.longitude, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Returning null makes onPostExecute return at its first check,
                            // leaving the label at "Esperando..." and the address fields null.
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<Address> addresses) {
                        // A failed lookup, or one for an earlier pick, leaves this pick without an address.
                        if (addresses == null || point.latitude != latitude || point.longitude != longitude) return;
                        try {
                            // An empty list means the lookup finished but matched no address for
                            // this point.
                            if (addresses.isEmpty()) {
                                // With no result, endereco and cidade stay empty, as set at the pick.
                                button.setText("Esperando...");
                            } else {
                                if (addresses.size() > 0) {
                                    // The label is "locality, address line" when a locality
                                    // exists, for example "Pelotas, " followed by the first
                                    // address line, and just the address line otherwise.
                                    button.setText((addresses.get(0).getLocality() == null ? "" : addresses.get(0).getLocality() + ", ") + addresses.get(0).getAddressLine(0));
                                    endereco = addresses.get(0).getAddressLine(0);
                                    cidade = addresses.get(0).getLocality();
                                    String state = addresses.get(0).getAdminArea();
                                    // With no locality cidade stays null and gets no suffix; nor does it
                                    // without a state.
                                    if (cidade == null || state == null) state = "";
                                    // This renaming happens before the suffix is added, so a
                                    // locality of "Cassino" in a state containing "Rio Grande do
                                    // Sul" becomes "Rio Grande - RS".
                                    if ("Cassino".equals(cidade)) cidade = "Rio Grande";
                                    // The first matching branch wins and matching is by
                                    // lower-cased substring, so the order matters: "Mato Grosso do
                                    // Sul" is tested before "Mato Grosso", because a state name
                                    // containing the former also contains the latter and would
                                    // otherwise get " - MT". A state that matches no branch,
                                    // including the empty one, leaves cidade as the bare locality.
                                    if (state.toLowerCase().contains("Rio Grande do Sul".toLowerCase())) {
                                        cidade += " - RS";
                                    } else if (state.toLowerCase().contains("Santa Catarina".toLowerCase())) {
                                        cidade += " - SC";
                                    } else if (state.toLowerCase().contains("Paraná".toLowerCase())) {
                                        cidade += " - PR";
                                    } else if (state.toLowerCase().contains("São Paulo".toLowerCase())) {
                                        cidade += " - SP";
                                    } else if (state.toLowerCase().contains("Mato Grosso do Sul".toLowerCase())) {
                                        cidade += " - MS";
                                    } else if (state.toLowerCase().contains("Rio de Janeiro".toLowerCase())) {
                                        cidade += " - RJ";
                                    } else if (state.toLowerCase().contains("Espírito Santo".toLowerCase())) {
                                        cidade += " - ES";
                                    } else if (state.toLowerCase().contains("Minas Gerais".toLowerCase())) {
                                        cidade += " - MG";
                                    } else if (state.toLowerCase().contains("Goiás".toLowerCase())) {
                                        cidade += " - GO";
                                    } else if (state.toLowerCase().contains("Mato Grosso".toLowerCase())) {
                                        cidade += " - MT";
                                    } else if (state.toLowerCase().contains("Bahia".toLowerCase())) {
                                        cidade += " - BA";
                                    } else if (state.toLowerCase().contains("Tocantins".toLowerCase())) {
                                        cidade += " - TO";
                                    } else if (state.toLowerCase().contains("Rondônia".toLowerCase())) {
                                        cidade += " - RO";
                                    } else if (state.toLowerCase().contains("Sergipe".toLowerCase())) {
                                        cidade += " - SE";
                                    } else if (state.toLowerCase().contains("Alagoas".toLowerCase())) {
                                        cidade += " - AL";
                                    } else if (state.toLowerCase().contains("Acre".toLowerCase())) {
                                        cidade += " - AC";
                                    } else if (state.toLowerCase().contains("Amazonas".toLowerCase())) {
                                        cidade += " - AM";
                                    } else if (state.toLowerCase().contains("Pernambuco".toLowerCase())) {
                                        cidade += " - PE";
                                    } else if (state.toLowerCase().contains("Paraíba".toLowerCase())) {
                                        cidade += " - PB";
                                    } else if (state.toLowerCase().contains("Rio Grande do Norte".toLowerCase())) {
                                        cidade += " - RN";
                                    } else if (state.toLowerCase().contains("Ceará".toLowerCase())) {
                                        cidade += " - CE";
                                    } else if (state.toLowerCase().contains("Piauí".toLowerCase())) {
                                        cidade += " - PI";
                                    } else if (state.toLowerCase().contains("Maranhão".toLowerCase())) {
                                        cidade += " - MA";
                                    } else if (state.toLowerCase().contains("Pará".toLowerCase())) {
                                        cidade += " - PA";
                                    } else if (state.toLowerCase().contains("Amapá".toLowerCase())) {
                                        cidade += " - AP";
                                    } else if (state.toLowerCase().contains("Roraima".toLowerCase())) {
                                        cidade += " - RR";
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Failures are only logged. Fields assigned before the throw keep their new
                            // values.
                            e.printStackTrace();
                        }
                    }
                }.execute();
            }
        });
    }

}
