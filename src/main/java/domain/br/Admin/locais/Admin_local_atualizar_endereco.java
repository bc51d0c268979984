/*
 * Lets an admin edit one place's address, city, latitude and longitude, then save them to the
 * server. The place id comes from the "MyData" shared preferences. The four text fields are filled
 * in one of two ways: the GPS button starts location updates whose listener reverse-geocodes the
 * first fix, or they come from intent extras this screen was launched with. Saving fires five
 * separate JSONTaskcadastrar GET requests to update.php, one per column. All five share one
 * ProgressDialog, and the screen moves on to Admin_local without waiting for them. A third button
 * opens LocalCoordenadas for the same place.
 */
package domain.br.Admin.locais;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import domain.br.Objetos.MovieModel;
import domain.hangouttest.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_local_atualizar_endereco  extends AppCompatActivity {
    /**
     * Base address taken from the "servidor" system property, or the built-in fallback, with
     * "fontes/" appended; every save request appends an update.php query to it.
     */
    private String url = System.getProperty("servidor", "https://api.example/app_fontes/") + "fontes/";
    /**
     * One dialog shared by all five save tasks: each shows it in onPreExecute and dismisses it in
     * onPostExecute, so it disappears when the first task finishes even if others are still
     * running.
     */
    private ProgressDialog dialog;
    /**
     * Fallback that getString returns when a key is absent; if "idlocal" is missing, this text
     * ends up as valorref in every update URL.
     */
    public static final String DEFAULT = "N?A";
    private String optionsgps;
    /**
     * Set only by the location listener; both stay 0.0 until the first fix arrives.
     */
    private double longitude, latitude;
    /**
     * cidade holds the geocoded locality plus a " - XX" state suffix; endereco holds the first
     * address line of the same result.
     */
    private String cidade,endereco;
    /**
     * idlocal identifies the row being edited: it is valorref in each update and is passed on as
     * "firstkey" or "thirdkey".
     */
    private String idlocal,secondkey5,rua;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_local_atualizar_endereco);

        Button button2 = (Button) findViewById(R.id.button12);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences sharedpreferences19 = getSharedPreferences("MyData", Context.MODE_PRIVATE);
        idlocal = sharedpreferences19.getString("idlocal", DEFAULT);
        optionsgps = sharedpreferences19.getString("gpsOptions", DEFAULT);
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        // Non-cancelable, so the user cannot dismiss it while requests are in flight.
        dialog.setCancelable(false);
        dialog.setMessage("Atualizando...");

        Button button22 = (Button) findViewById(R.id.button13);
        button22.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts GPS updates via configureButton, which requests permission and returns
                // instead if neither location permission is held.
                configureButton();

            }

        });
        // Assigned here so the listener and onDestroy have a manager even before configureButton
        // runs; configureButton reassigns it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // Reverse geocoding of the new fix; any failure is swallowed by the catch below,
                // and the fields are still filled afterwards.
                Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> Endereco;
                try {
                    Endereco = geo.getFromLocation(latitude, longitude, 1);

                    // Only one result is requested (maxResults 1), so the first entry is the only
                    // candidate.
                    if (!Endereco.isEmpty() && Endereco.size() > 0) {

                        endereco = Endereco.get(0).getAddressLine(0);
                        cidade = Endereco.get(0).getLocality();
                        String state = Endereco.get(0).getAdminArea();

                        // The locality "Cassino" is reported as "Rio Grande" before the suffix is
                        // added, e.g. locality "Cassino" in "Rio Grande do Sul" becomes "Rio
                        // Grande - RS".
                        if(cidade.equals("Cassino")){
                            cidade = "Rio Grande";
                        }
                        // Case-insensitive substring tests, first match wins, so order matters:
                        // "Mato Grosso do Sul" also contains "mato grosso", and it only gets " -
                        // MS" because that test comes before the MT test. A state matching no
                        // entry leaves cidade without a suffix.
                        if(state.toLowerCase().contains("Rio Grande do Sul".toLowerCase())){
                            cidade += " - RS";
                        }else if(state.toLowerCase().contains("Santa Catarina".toLowerCase())){
                            cidade += " - SC";
                        }else if(state.toLowerCase().contains("Paraná".toLowerCase())){
                            cidade += " - PR";
                        }else if(state.toLowerCase().contains("São Paulo".toLowerCase())){
                            cidade += " - SP";
                        }else if(state.toLowerCase().contains("Mato Grosso do Sul".toLowerCase())){
                            cidade += " - MS";
                        }else if(state.toLowerCase().contains("Rio de Janeiro".toLowerCase())){
                            cidade += " - RJ";
                        }else if(state.toLowerCase().contains("Espírito Santo".toLowerCase())){
                            cidade += " - ES";
                        }else if(state.toLowerCase().contains("Minas Gerais".toLowerCase())){
                            cidade += " - MG";
                        }else if(state.toLowerCase().contains("Goiás".toLowerCase())){
                            cidade += " - GO";
                        }else if(state.toLowerCase().contains("Mato Grosso".toLowerCase())){
                            cidade += " - MT";
                        }else if(state.toLowerCase().contains("Bahia".toLowerCase())){
                            cidade += " - BA";
                        }else if(state.toLowerCase().contains("Tocantins".toLowerCase())){
                            cidade += " - TO";
                        }else if(state.toLowerCase().contains("Rondônia".toLowerCase())){
                            cidade += " - RO";
                        }else if(state.toLowerCase().contains("Sergipe".toLowerCase())){
                            cidade += " - SE";
                        }else if(state.toLowerCase().contains("Alagoas".toLowerCase())){
                            cidade += " - AL";
                        }else if(state.toLowerCase().contains("Acre".toLowerCase())){
                            cidade += " - AC";
                        }else if(state.toLowerCase().contains("Amazonas".toLowerCase())){
                            cidade += " - AM";
                        }else if(state.toLowerCase().contains("Pernambuco".toLowerCase())){
                            cidade += " - PE";
                        }else if(state.toLowerCase().contains("Paraíba".toLowerCase())){
                            cidade += " - PB";
                        }else if(state.toLowerCase().contains("Rio Grande do Norte".toLowerCase())){
                            cidade += " - RN";
                        }else if(state.toLowerCase().contains("Ceará".toLowerCase())){
                            cidade += " - CE";
                        }else if(state.toLowerCase().contains("Piauí".toLowerCase())){
                            cidade += " - PI";
                        }else if(state.toLowerCase().contains("Maranhão".toLowerCase())){
                            cidade += " - MA";
                        }else if(state.toLowerCase().contains("Pará".toLowerCase())){
                            cidade += " - PA";
                        }else if(state.toLowerCase().contains("Amapá".toLowerCase())){
                            cidade += " - AP";
                        }else if(state.toLowerCase().contains("Roraima".toLowerCase())){
                            cidade += " - RR";
                        }

                        // If neither location permission is granted, this return also skips
                        // filling the text fields below, so the fix is discarded.
                        if (ActivityCompat.checkSelfPermission(Admin_local_atualizar_endereco.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Admin_local_atualizar_endereco.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // After the first fix that geocodes to an address, updates stop and the
                        // manager reference is cleared, so the fields reflect that single fix and
                        // onDestroy's null check skips a second removal.
                        locationManager.removeUpdates(locationListener);
                        locationManager = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when geocoding failed or returned nothing: the coordinates are always
                // written, while cidade and endereco keep whatever they held before, possibly
                // null.
                EditText loc2 = (EditText) findViewById(R.id.editText6);
                loc2.setText(String.valueOf(longitude));

                EditText loc1 = (EditText) findViewById(R.id.editText5);
                loc1.setText(String.valueOf(latitude));

                EditText loc3 = (EditText) findViewById(R.id.editText7);
                loc3.setText(cidade);

                EditText loc4 = (EditText) findViewById(R.id.editText4);
                loc4.setText(endereco);

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Shown whenever the GPS provider is turned off while updates are registered;
                // "Habilitar" opens the system location settings and "Ignorar" just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(Admin_local_atualizar_endereco.this);
                builder.setCancelable(false);
                builder.setTitle("Habilite o GPS");
                builder.setMessage("Por favor habilite o GPS..");
                builder.setPositiveButton("Habilitar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                builder.setNegativeButton("Ignorar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        };
        // We first check for the Build version because
        // Check Permissions is only required in Android 6.0
        // Marshmallow
        // For older versions, it is not required
        if (Build.VERSION.SDK_INT >= 23) {
            // If the permission is not available, it has to be asked to the user
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Uses request code 10, the same as configureButton. onRequestPermissionsResult
                // takes no action on a grant, so updates only begin once the user presses the GPS
                // button again.
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.INTERNET}, 10);

            }
        } else {
            // If OS is less than Marshmallow, no need of asking the user
            // for permissions
            configureButton();
        }
        // Initial check of permission is done

        // Permission is not needed for checking the Build Version
        // as it is a Build parameter

        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Address and city are URL-encoded as ISO-8859-1 before going into the query
                // string; if the encoding were rejected, the raw text would be sent unchanged.
                EditText editText4 = (EditText) findViewById(R.id.editText4);
                String loc4 = editText4.getText().toString();
                try {
                    loc4 = URLEncoder.encode(loc4, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                EditText editText7 = (EditText) findViewById(R.id.editText7);
                String loc3 = editText7.getText().toString();
                try {
                    loc3 = URLEncoder.encode(loc3, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }



                // Latitude and longitude are sent exactly as typed, without encoding.
                EditText editText5 = (EditText) findViewById(R.id.editText5);
                String loc1 = editText5.getText().toString();

                EditText editText6 = (EditText) findViewById(R.id.editText6);
                String loc2 = editText6.getText().toString();

                // Each request updates one column of the Locais row whose id is idlocal: first
                // ativo is set to "N", then endereco, cidade, latitude and longitude. With
                // AsyncTask's default serial executor they run one after another in this order,
                // and each reports failure on its own.
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Locais&campo=ativo&valor=N&camporef=id&valorref=" + idlocal);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Locais&campo=endereco&valor=" + loc4 + "&camporef=id&valorref=" + idlocal);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Locais&campo=cidade&valor=" + loc3 + "&camporef=id&valorref=" + idlocal);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Locais&campo=latitude&valor=" + loc1 + "&camporef=id&valorref=" + idlocal);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Locais&campo=longitude&valor=" + loc2 + "&camporef=id&valorref=" + idlocal);

                // Leaves for Admin_local right away without waiting for the requests or finishing
                // this activity; any failure toast still uses this activity as its context.
                Intent intent = new Intent(Admin_local_atualizar_endereco.this, Admin_local.class);
                intent.putExtra("firstkey", idlocal);
                startActivity(intent);
                overridePendingTransition(R.transition.fade_out2, R.transition.fade_in2);
            }
        });


        // Extras from a caller override the fields for coordinates; both keys must be present, and
        // getDouble yields 0.0 if a value was stored with another type.
        if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
            Bundle extras0 = getIntent().getExtras();
            double longitudecoord = extras0.getDouble("longitude");
            double latitudecoord = extras0.getDouble("latitude");

            EditText loc2 = (EditText) findViewById(R.id.editText6);
            loc2.setText(String.valueOf(longitudecoord));

            EditText loc1 = (EditText) findViewById(R.id.editText5);
            loc1.setText(String.valueOf(latitudecoord));

        }

        // Address and city are only taken from extras when both keys are present.
        if (getIntent().hasExtra("endereco") && getIntent().hasExtra("cidade")) {
            Bundle extras0 = getIntent().getExtras();
            String cidadecoord = extras0.getString("cidade");
            String enderecocoord = extras0.getString("endereco");

            EditText loc2 = (EditText) findViewById(R.id.editText7);
            loc2.setText(cidadecoord);

            EditText loc1 = (EditText) findViewById(R.id.editText4);
            loc1.setText(enderecocoord);

        }

        Button button42 = (Button) findViewById(R.id.button14);
        button42.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens LocalCoordenadas for the same place, passing its id under "thirdkey".
                Intent intentp = new Intent(Admin_local_atualizar_endereco.this, LocalCoordenadas.class);
                intentp.putExtra("thirdkey", idlocal);
                startActivity(intentp);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 10 covers both permission requests; the granted branch is empty, so a grant does
        // not by itself start location updates.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Created once in onCreate and shared by configureButton, the listener itself and onDestroy;
     * the listener nulls locationManager after its first fix.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Requires at least one location permission; otherwise it asks for both and returns. With
     * permission, it registers GPS updates with a minimum of 10000 ms and 20 m between them, so a
     * new fix comes at most every 10 seconds and only after moving 20 metres.
     */
    private void configureButton() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 20, locationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null after the listener has already removed itself, and removing again is then
        // unnecessary.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemid = item.getItemId();

        // The toolbar up arrow returns to Admin_local for the same id without an animation and
        // finishes this screen, unlike the save button, which leaves it on the back stack.
        if (itemid == android.R.id.home) {

            Intent intent = new Intent(Admin_local_atualizar_endereco.this, Admin_local.class);
            intent.putExtra("firstkey", idlocal);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends one GET request per execute call; returns an empty list when the response parses, or
     * null on any URL, network or JSON error, which onPostExecute turns into an error toast.
     */
    public class JSONTaskcadastrar extends AsyncTask<String, String, List<MovieModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();


        }

        @Override
        protected void onPostExecute(List<MovieModel> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Null means one of the exceptions in doInBackground occurred; an empty list is
            // success and shows nothing.
            if (result == null) {
                Toast.makeText(Admin_local_atualizar_endereco.this, "Erro ao salvar. Tente novamente.", Toast.LENGTH_LONG).show();
            }


        }

        @Override
        protected List<MovieModel> doInBackground(String... params) {
            HttpURLConnection connection = null;

            BufferedReader reader = null;

            try {
                // Only the first argument is used; each task instance handles exactly one URL.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                // HttpURLConnection throws IOException here for error statuses such as 404 or 500,
                // so those end in a null result.
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                // Lines are joined without separators, which is enough for JSON since the parser
                // ignores line breaks.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                // The reply must be a JSON object with an "Android" array, or a JSONException
                // yields null; the array's contents are not used, so its presence alone counts as
                // success.
                JSONObject parentObject = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");


                return new ArrayList<>();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                // Runs on both the success and failure paths, releasing the connection and the
                // reader before the result is delivered.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after one of the caught exceptions.
            return null;
        }
    }
}
