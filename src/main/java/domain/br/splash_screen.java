/*
 * Startup screen that places the device in a city and then decides, through a chain of server
 * requests, where the user goes next. When location permission is held, the first reverse-geocoded
 * address becomes a label such as "Rio Grande - RS", which is percent-encoded and saved under
 * three keys in the MyData preferences. Each network step is an AsyncTask whose onPostExecute
 * starts the next one, in this order: maintenance flag, minimum version, then the user row and
 * friend list together, then fire-and-forget reports of platform, login and push token. The tasks
 * share state through activity fields that doInBackground writes and onPostExecute reads. The push
 * token arrives separately through a local broadcast receiver that is only registered while the
 * activity is resumed.
 */
package domain.br;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import domain.br.Eventos_e_Locais.eventos;
import domain.br.gps.GPSTracker;
import domain.hangouttest.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle hooks set the flow: onCreate starts the location work and the request chain, onResume
 * and onPause bracket the token receiver, and Back only backgrounds the task.
 */
public class splash_screen extends AppCompatActivity {

    /**
     * Filled in JSONTaskAmigos.doInBackground and read back in its onPostExecute in place of the
     * returned list. It is replaced by a new list on each parse that gets past the Android key.
     */
    private List<UsuarioModel> usuarioModelList2;
    /**
     * Sentinel that getString returns when a preference is absent. JSONTaskAtualizar treats a user
     * name or password equal to it as not logged in. It is 3 characters long, so it passes the
     * usuarioid.length() < 3 test.
     */
    public static final String DEFAULT = "N?A";
    private String idpref;
    /**
     * usuario, senha and usuarioid come from MyData. senhatemp is the copy JSONTask compares with
     * the decrypted server password. city holds the encoded label and later the stored cidade
     * value.
     */
    private String usuario, usuariotemp, senha, senhatemp, usuarioid, gpson, cidade, city;
    private Double latitude, longitude;
    /**
     * erro is set to 1 only by JSONTaskManutencao on failure. contadorentrada becomes 1 after a
     * password match in JSONTask. minjson receives the server's minimum version and is 0 until a
     * version response arrives.
     */
    private int erro = 0, contadorentrada, minjson, Flag;
    /**
     * manutencao holds the server's maintenance flag, where "S" stops the chain. idd is the
     * decrypted user id sent to the login registration script.
     */
    private String versaojson, manutencao, idd;
    /**
     * Base endpoint: the servidor system property or a built-in default, with fontes/ appended.
     * Every request in this class adds a PHP script name and its query string to it.
     */
    private String url = System.getProperty("servidor", "https://api.example/app_fontes/") + "fontes/";
    /**
     * Version number of this build. JSONTaskAtualizar blocks the app when the server minimum is
     * greater, and the same number is sent as versao in the login registration.
     */
    private int VERSAOATUAL = 157;
    Context mContext;
    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Created only when location permission is held, either in onCreate or in the permission
     * callback after a grant.
     */
    GPSTracker gps;

    /**
     * Stores the push token from broadcasts. It is registered in onResume and unregistered in
     * onPause, so a broadcast sent while the activity is paused does not reach it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Stays null until a RegistrationSuccess broadcast delivers it. JSONTask encodes an empty
     * string in its place and skips the token update while it is null.
     */
    private String token;

    /**
     * Handles the answer to the fine-location prompt raised in onCreate. On a grant it repeats the
     * GPS and reverse-geocode step, stores the city, and rereads the stored credentials the same
     * way onCreate does. A denial, an empty result array or another request code does nothing. It
     * never starts the request chain, because onCreate has already launched it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the ActivityCompat.requestPermissions call in onCreate.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    SharedPreferences GPS;
                    GPS = this.getSharedPreferences("MyData", this.MODE_PRIVATE);

                    // A new tracker replaces any earlier one, and canGetLocation decides whether
                    // the lookup runs at all.
                    gps = new GPSTracker(mContext, this);
                    // Here we are checking either user can get location or not
                    if (gps.canGetLocation()) {

                        // The return values are discarded; the geocoding below reads
                        // gps.getLocation() directly.
                        gps.getLatitude();
                        gps.getLongitude();

                        try{
                            // Locale.US fixes the language of the returned names, and the
                            // maximum-results argument of 1 asks for the best match only.
                            Geocoder geo = new Geocoder(getApplicationContext(), Locale.US);
                            List<Address> addresses = geo.getFromLocation(gps.getLocation().getLatitude(), gps.getLocation().getLongitude(), 1);
                            if (addresses.isEmpty()) {
                                Log.e("empty", "adress");
                            }
                            else {
                                if (addresses.size() > 0) {
                                    Log.e("Cidade", addresses.get(0).getLocality());
                                    // The locality is the base of the label, and Cassino is folded
                                    // into Rio Grande before the state suffix is added.
                                    city = addresses.get(0).getLocality();
                                    if(city.equals("Cassino")){
                                        city = "Rio Grande";
                                    }

                                    // The state name is matched case-insensitively by substring,
                                    // and the first branch that matches wins. Mato Grosso do Sul
                                    // is tested before Mato Grosso because "mato grosso do sul"
                                    // also contains "mato grosso"; with the order reversed, every
                                    // MS address would get " - MT". A state that matches no branch
                                    // leaves the city without a suffix.
                                    String state = addresses.get(0).getAdminArea() ;

                                    // Appends the state abbreviation to the city name
                                    if(state.toLowerCase().contains("Rio Grande do Sul".toLowerCase())){
                                        city = city + " - RS";
                                    }
                                    else if(state.toLowerCase().contains("Santa Catarina".toLowerCase())){
                                        city = city + " - SC";
                                    }
                                    else if(state.toLowerCase().contains("Paraná".toLowerCase())){
                                        city = city + " - PR";
                                    }
                                    else if(state.toLowerCase().contains("São Paulo".toLowerCase())){
                                        city = city + " - SP";
                                    }
                                    else if(state.toLowerCase().contains("Mato Grosso do Sul".toLowerCase())){
                                        city = city + " - MS";
                                    }
                                    else if(state.toLowerCase().contains("Rio de Janeiro".toLowerCase())){
                                        city = city + " - RJ";
                                    }
                                    else if(state.toLowerCase().contains("Espírito Santo".toLowerCase())){
                                        city = city + " - ES";
                                    }
                                    else if(state.toLowerCase().contains("Minas Gerais".toLowerCase())){
                                        city = city + " - MG";
                                    }
                                    else if(state.toLowerCase().contains("Goiás".toLowerCase())){
                                        city = city + " - GO";
                                    }
                                    else if(state.toLowerCase().contains("Mato Grosso".toLowerCase())){
                                        city = city + " - MT";
                                    }
                                    else if(state.toLowerCase().contains("Bahia".toLowerCase())){
                                        city = city + " - BA";
                                    }
                                    else if(state.toLowerCase().contains("Tocantins".toLowerCase())){
                                        city = city + " - TO";
                                    }
                                    else if(state.toLowerCase().contains("Rondônia".toLowerCase())){
                                        city = city + " - RO";
                                    }
                                    else if(state.toLowerCase().contains("Sergipe".toLowerCase())){
                                        city = city + " - SE";
                                    }
                                    else if(state.toLowerCase().contains("Alagoas".toLowerCase())){
                                        city = city + " - AL";
                                    }
                                    else if(state.toLowerCase().contains("Acre".toLowerCase())){
                                        city = city + " - AC";
                                    }
                                    else if(state.toLowerCase().contains("Amazonas".toLowerCase())){
                                        city = city + " - AM";
                                    }
                                    else if(state.toLowerCase().contains("Pernambuco".toLowerCase())){
                                        city = city + " - PE";
                                    }
                                    else if(state.toLowerCase().contains("Paraíba".toLowerCase())){
                                        city = city + " - PB";
                                    }
                                    else if(state.toLowerCase().contains("Rio Grande do Norte".toLowerCase())){
                                        city = city + " - RN";
                                    }
                                    else if(state.toLowerCase().contains("Ceará".toLowerCase())){
                                        city = city + " - CE";
                                    }
                                    else if(state.toLowerCase().contains("Piauí".toLowerCase())){
                                        city = city + " - PI";
                                    }
                                    else if(state.toLowerCase().contains("Maranhão".toLowerCase())){
                                        city = city + " - MA";
                                    }
                                    else if(state.toLowerCase().contains("Pará".toLowerCase())){
                                        city = city + " - PA";
                                    }
                                    else if(state.toLowerCase().contains("Amapá".toLowerCase())){
                                        city = city + " - AP";
                                    }
                                    else if(state.toLowerCase().contains("Roraima".toLowerCase())){
                                        city = city + " - RR";
                                    }


                                    // Percent-encodes the city name for use in URLs
                                    city =city.replaceAll(" ", "%20");
                                    // Each listed accented letter becomes one percent code, so
                                    // "São Paulo - SP" ends as "S%E3o%20Paulo%20-%20SP". Letters
                                    // not in the list, such as "à" or "Ô", pass through unchanged.
                                    city =city.replaceAll("ç", "%E7");
                                    city =city.replaceAll("Ç", "%C7");
                                    city =city.replaceAll("Á", "%C1");
                                    city =city.replaceAll("Â", "%C2");
                                    city =city.replaceAll("É", "%C9");
                                    city =city.replaceAll("Í", "%CD");
                                    city =city.replaceAll("Ó", "%D3");
                                    city =city.replaceAll("Ú", "%DA");
                                    city =city.replaceAll("á", "%E1");
                                    city =city.replaceAll("é", "%E9");
                                    city =city.replaceAll("ê", "%EA");
                                    city =city.replaceAll("í", "%ED");
                                    city =city.replaceAll("ê", "%EA");
                                    city =city.replaceAll("ó", "%F3");
                                    city =city.replaceAll("ú", "%FA");
                                    city =city.replaceAll("õ", "%F5");
                                    city =city.replaceAll("ã", "%E3");
                                    Log.e("cidadepronta", city);
                                    // All three keys get the same encoded value. apply() updates
                                    // the in-memory preferences at once, so the
                                    // getString("cidade") that follows already sees the new value,
                                    // while the disk write happens later.
                                    GPS = this.getSharedPreferences("MyData",this.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = GPS.edit();
                                    editor.putString("cidadeGPS", city);
                                    editor.putString("cidadeGPS1", city);
                                    editor.putString("cidade", city);
                                    editor.apply();

                                }
                            }
                        }
                        catch (Exception ex) {
                            // Geocoder I/O errors and any other exception from the lookup end
                            // here, and the stored city keeps its previous value.
                            ex.printStackTrace();
                        }

                        // Same credential read as at the end of onCreate, repeated here so the
                        // fields are set again after a late grant.
                        Flag = 1;
                        manutencao = "";
                        SharedPreferences prefs =getSharedPreferences("MyData", MODE_PRIVATE);
                        usuario = prefs.getString("usuario", DEFAULT);
                        senha = prefs.getString("senha", DEFAULT);
                        usuarioid = prefs.getString("idusuario", DEFAULT);

                        // A stored id shorter than 3 characters sends the user to MainActivity.
                        // The sentinel has exactly 3 characters, so a missing id does not take
                        // this branch. finish() does not return, so the remaining lines still run.
                        if(usuarioid.length() < 3){
                            Intent intent = new Intent(splash_screen.this,MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        gpson = prefs.getString("gpsOptions", DEFAULT);
                        // Replaces the geocoded label with the stored cidade value, which equals
                        // it when the lookup above succeeded.
                        city = prefs.getString("cidade", DEFAULT);
                        senhatemp = senha;
                        usuariotemp = usuario;

                    }

                }
                return;
            }
        }


    }

    /**
     * Quando a atividade foi criada pela primeira vez.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Steps run in this order: build the token receiver, check Play Services and start
        // registration, resolve the city if permission is held or ask for it, read the stored
        // credentials, geocode once more, and finally launch the maintenance request that starts
        // the chain.
        super.onCreate(savedInstanceState);
        // Cleared before the maintenance request, because only that task sets it to 1.
        erro = 0;
        SharedPreferences GPS;
        GPS = this.getSharedPreferences("MyData", this.MODE_PRIVATE);
        setContentView(R.layout.activity_splash_screen);



        // Only the token is kept; an error broadcast is accepted and ignored. getAction() can only
        // be one of the two names because the filters registered in onResume allow no others.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("RegistrationSuccess")) {


                    token = intent.getStringExtra("token");


                } else if (intent.getAction().equals("RegistrationError")) {

                }
            }
        };


        // The registration service starts only when Play Services reports SUCCESS. Otherwise a
        // toast is shown, plus a system notification when the error is user-recoverable, and the
        // token stays null.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(resultCode, getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent itent = new Intent(this, GCMRegistrationIntentService.class);
            startService(itent);
        }


        mContext = this;
        // Either fine or coarse permission counts as held. When neither is held, only fine
        // location is requested, and the lookup then waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            gps = new GPSTracker(mContext, this);
            // Here we are checking either user can get location or not
            if (gps.canGetLocation()) {

                gps.getLatitude();
                gps.getLongitude();
                try{
                    Geocoder geo = new Geocoder(getApplicationContext(), Locale.US);
                    // Same lookup and label building as in the permission callback; the state
                    // branches below follow the same first-match order.
                    List<Address> addresses = geo.getFromLocation(gps.getLocation().getLatitude(), gps.getLocation().getLongitude(), 1);
                    if (addresses.isEmpty()) {
                        Log.e("empty", "adress");
                    }
                    else {
                        if (addresses.size() > 0) {
                            Log.e("Cidade", addresses.get(0).getLocality());
                            city = addresses.get(0).getLocality();
                            if(city.equals("Cassino")){
                                city = "Rio Grande";
                            }

                            String state = addresses.get(0).getAdminArea() ;

                            if(state.toLowerCase().contains("Rio Grande do Sul".toLowerCase())){
                                city = city + " - RS";
                            }
                            else if(state.toLowerCase().contains("Santa Catarina".toLowerCase())){
                                city = city + " - SC";
                            }
                            else if(state.toLowerCase().contains("Paraná".toLowerCase())){
                                city = city + " - PR";
                            }
                            else if(state.toLowerCase().contains("São Paulo".toLowerCase())){
                                city = city + " - SP";
                            }
                            else if(state.toLowerCase().contains("Mato Grosso do Sul".toLowerCase())){
                                city = city + " - MS";
                            }
                            else if(state.toLowerCase().contains("Rio de Janeiro".toLowerCase())){
                                city = city + " - RJ";
                            }
                            else if(state.toLowerCase().contains("Espírito Santo".toLowerCase())){
                                city = city + " - ES";
                            }
                            else if(state.toLowerCase().contains("Minas Gerais".toLowerCase())){
                                city = city + " - MG";
                            }
                            else if(state.toLowerCase().contains("Goiás".toLowerCase())){
                                city = city + " - GO";
                            }
                            else if(state.toLowerCase().contains("Mato Grosso".toLowerCase())){
                                city = city + " - MT";
                            }
                            else if(state.toLowerCase().contains("Bahia".toLowerCase())){
                                city = city + " - BA";
                            }
                            else if(state.toLowerCase().contains("Tocantins".toLowerCase())){
                                city = city + " - TO";
                            }
                            else if(state.toLowerCase().contains("Rondônia".toLowerCase())){
                                city = city + " - RO";
                            }
                            else if(state.toLowerCase().contains("Sergipe".toLowerCase())){
                                city = city + " - SE";
                            }
                            else if(state.toLowerCase().contains("Alagoas".toLowerCase())){
                                city = city + " - AL";
                            }
                            else if(state.toLowerCase().contains("Acre".toLowerCase())){
                                city = city + " - AC";
                            }
                            else if(state.toLowerCase().contains("Amazonas".toLowerCase())){
                                city = city + " - AM";
                            }
                            else if(state.toLowerCase().contains("Pernambuco".toLowerCase())){
                                city = city + " - PE";
                            }
                            else if(state.toLowerCase().contains("Paraíba".toLowerCase())){
                                city = city + " - PB";
                            }
                            else if(state.toLowerCase().contains("Rio Grande do Norte".toLowerCase())){
                                city = city + " - RN";
                            }
                            else if(state.toLowerCase().contains("Ceará".toLowerCase())){
                                city = city + " - CE";
                            }
                            else if(state.toLowerCase().contains("Piauí".toLowerCase())){
                                city = city + " - PI";
                            }
                            else if(state.toLowerCase().contains("Maranhão".toLowerCase())){
                                city = city + " - MA";
                            }
                            else if(state.toLowerCase().contains("Pará".toLowerCase())){
                                city = city + " - PA";
                            }
                            else if(state.toLowerCase().contains("Amapá".toLowerCase())){
                                city = city + " - AP";
                            }
                            else if(state.toLowerCase().contains("Roraima".toLowerCase())){
                                city = city + " - RR";
                            }


                            // Same encoding table as in the other two lookup copies. All copies
                            // must be changed together, or the three stored keys could differ
                            // depending on which path wrote them last.
                            city =city.replaceAll(" ", "%20");
                            city =city.replaceAll("ç", "%E7");
                            city =city.replaceAll("Ç", "%C7");
                            city =city.replaceAll("Á", "%C1");
                            city =city.replaceAll("Â", "%C2");
                            city =city.replaceAll("É", "%C9");
                            city =city.replaceAll("Í", "%CD");
                            city =city.replaceAll("Ó", "%D3");
                            city =city.replaceAll("Ú", "%DA");
                            city =city.replaceAll("á", "%E1");
                            city =city.replaceAll("é", "%E9");
                            city =city.replaceAll("ê", "%EA");
                            city =city.replaceAll("í", "%ED");
                            city =city.replaceAll("ê", "%EA");
                            city =city.replaceAll("ó", "%F3");
                            city =city.replaceAll("ú", "%FA");
                            city =city.replaceAll("õ", "%F5");
                            city =city.replaceAll("ã", "%E3");
                            Log.e("cidadepronta", city);
                            // Writes the same three keys as the permission path, and apply() makes
                            // the values visible to the prefs read further down.
                            GPS = this.getSharedPreferences("MyData",this.MODE_PRIVATE);
                            SharedPreferences.Editor editor = GPS.edit();
                            editor.putString("cidadeGPS", city);
                            editor.putString("cidadeGPS1", city);
                            editor.putString("cidade", city);
                            editor.apply();



                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            else {
                // Here we ask user to start gps in its phone.
                gps.showSettingsAlert();
            }

        }
        else {
            // Asynchronous: the call returns at once, so the credential read and the request chain
            // below run before the user answers.
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }


        // manutencao is reset before the maintenance request. It stays empty if the response has
        // no rows, which lets the chain continue to the version check.
        Flag =1;
        manutencao = "";
        SharedPreferences prefs =getSharedPreferences("MyData", MODE_PRIVATE);
        usuario = prefs.getString("usuario", DEFAULT);
        senha = prefs.getString("senha", DEFAULT);
        usuarioid = prefs.getString("idusuario", DEFAULT);

        // Same short-id redirect as in the permission callback. The maintenance request at the end
        // of the method is still started.
        if(usuarioid.length() < 3){
            Intent intent = new Intent(splash_screen.this,MainActivity.class);
            startActivity(intent);
            finish();
        }

        gpson = prefs.getString("gpsOptions", DEFAULT);
        // Replaces city with the stored value, which may have been written by the lookup above
        // moments earlier.
        city = prefs.getString("cidade", DEFAULT);
        senhatemp = senha;
        usuariotemp = usuario;


        // Third lookup of the current location, and its result overwrites the three stored keys
        // again. Any exception here is caught and printed.
        try{
            Geocoder geo = new Geocoder(getApplicationContext(), Locale.US);
            List<Address> addresses = geo.getFromLocation(gps.getLocation().getLatitude(), gps.getLocation().getLongitude(), 1);
            if (addresses.isEmpty()) {
                Log.e("empty", "adress");
            }
            else {
                if (addresses.size() > 0) {
                    Log.e("Cidade", addresses.get(0).getLocality());
                    city = addresses.get(0).getLocality();
                    if(city.equals("Cassino")){
                        city = "Rio Grande";
                    }

                    String state = addresses.get(0).getAdminArea() ;

                    if(state.toLowerCase().contains("Rio Grande do Sul".toLowerCase())){
                        city = city + " - RS";
                    }
                    else if(state.toLowerCase().contains("Santa Catarina".toLowerCase())){
                        city = city + " - SC";
                    }
                    else if(state.toLowerCase().contains("Paraná".toLowerCase())){
                        city = city + " - PR";
                    }
                    else if(state.toLowerCase().contains("São Paulo".toLowerCase())){
                        city = city + " - SP";
                    }
                    else if(state.toLowerCase().contains("Mato Grosso do Sul".toLowerCase())){
                        city = city + " - MS";
                    }
                    else if(state.toLowerCase().contains("Rio de Janeiro".toLowerCase())){
                        city = city + " - RJ";
                    }
                    else if(state.toLowerCase().contains("Espírito Santo".toLowerCase())){
                        city = city + " - ES";
                    }
                    else if(state.toLowerCase().contains("Minas Gerais".toLowerCase())){
                        city = city + " - MG";
                    }
                    else if(state.toLowerCase().contains("Goiás".toLowerCase())){
                        city = city + " - GO";
                    }
                    else if(state.toLowerCase().contains("Mato Grosso".toLowerCase())){
                        city = city + " - MT";
                    }
                    else if(state.toLowerCase().contains("Bahia".toLowerCase())){
                        city = city + " - BA";
                    }
                    else if(state.toLowerCase().contains("Tocantins".toLowerCase())){
                        city = city + " - TO";
                    }
                    else if(state.toLowerCase().contains("Rondônia".toLowerCase())){
                        city = city + " - RO";
                    }
                    else if(state.toLowerCase().contains("Sergipe".toLowerCase())){
                        city = city + " - SE";
                    }
                    else if(state.toLowerCase().contains("Alagoas".toLowerCase())){
                        city = city + " - AL";
                    }
                    else if(state.toLowerCase().contains("Acre".toLowerCase())){
                        city = city + " - AC";
                    }
                    else if(state.toLowerCase().contains("Amazonas".toLowerCase())){
                        city = city + " - AM";
                    }
                    else if(state.toLowerCase().contains("Pernambuco".toLowerCase())){
                        city = city + " - PE";
                    }
                    else if(state.toLowerCase().contains("Paraíba".toLowerCase())){
                        city = city + " - PB";
                    }
                    else if(state.toLowerCase().contains("Rio Grande do Norte".toLowerCase())){
                        city = city + " - RN";
                    }
                    else if(state.toLowerCase().contains("Ceará".toLowerCase())){
                        city = city + " - CE";
                    }
                    else if(state.toLowerCase().contains("Piauí".toLowerCase())){
                        city = city + " - PI";
                    }
                    else if(state.toLowerCase().contains("Maranhão".toLowerCase())){
                        city = city + " - MA";
                    }
                    else if(state.toLowerCase().contains("Pará".toLowerCase())){
                        city = city + " - PA";
                    }
                    else if(state.toLowerCase().contains("Amapá".toLowerCase())){
                        city = city + " - AP";
                    }
                    else if(state.toLowerCase().contains("Roraima".toLowerCase())){
                        city = city + " - RR";
                    }


                    city =city.replaceAll(" ", "%20");
                    city =city.replaceAll("ç", "%E7");
                    city =city.replaceAll("Ç", "%C7");
                    city =city.replaceAll("Á", "%C1");
                    city =city.replaceAll("Â", "%C2");
                    city =city.replaceAll("É", "%C9");
                    city =city.replaceAll("Í", "%CD");
                    city =city.replaceAll("Ó", "%D3");
                    city =city.replaceAll("Ú", "%DA");
                    city =city.replaceAll("á", "%E1");
                    city =city.replaceAll("é", "%E9");
                    city =city.replaceAll("ê", "%EA");
                    city =city.replaceAll("í", "%ED");
                    city =city.replaceAll("ê", "%EA");
                    city =city.replaceAll("ó", "%F3");
                    city =city.replaceAll("ú", "%FA");
                    city =city.replaceAll("õ", "%F5");
                    city =city.replaceAll("ã", "%E3");
                    Log.e("cidadepronta", city);
                    GPS = this.getSharedPreferences("MyData",this.MODE_PRIVATE);
                    SharedPreferences.Editor editor = GPS.edit();
                    editor.putString("cidadeGPS", city);
                    editor.putString("cidadeGPS1", city);
                    editor.putString("cidade", city);
                    editor.apply();



                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }



        // First link of the chain: maintenance, then version, then user and friends, each started
        // from the previous task's onPostExecute.
        new JSONTaskManutencao().execute(url+"buscaporcampo.php?tabela=Manutencao&campo=os&valor=A&os=a");



    }

    /**
     * Reads the version row, then either blocks with an update dialog or continues with the stored
     * credentials.
     */
    public class JSONTaskAtualizar extends AsyncTask<String, String,List<UsuarioModel>> {
        @Override
        protected List<UsuarioModel> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            StringBuffer buffer =null;
            try {
                // The body is read line by line into one string. Line breaks are dropped, which
                // the JSON parser does not need.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();


                reader = new BufferedReader(new InputStreamReader(stream));


                buffer = new StringBuffer();
                String line ="";
                while((line = reader.readLine()) != null){
                    buffer.append(line);

                }

                String finalJson = buffer.toString();
                JSONObject parentObject  = new JSONObject(finalJson);
                // Rows sit under the Android key. A missing key throws JSONException, and the
                // method then returns null.
                JSONArray parentArray = parentObject.getJSONArray("Android");
                List<UsuarioModel> usuarioModelList = new ArrayList<>();


                if(parentArray.length() > 0) {


                    // When several rows come back, the values of the last row remain in the
                    // fields.
                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);



                        // Written on the background thread and read in onPostExecute. AsyncTask
                        // runs that callback after this method returns, so the values are visible
                        // there.
                        versaojson = finalObject.getString("atual");
                        minjson = finalObject.getInt("minima");

                    }
                }
                // The list is always empty; onPostExecute reads the fields, not this result.
                return usuarioModelList;




            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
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
            // Reached only after a caught exception, in which case minjson keeps its previous
            // value.
            return null;
        }
        protected void onPostExecute(List<UsuarioModel> result) {
            super.onPostExecute(result);

            // With a server minimum of 158 against VERSAOATUAL 157, the update dialog appears. A
            // minimum of 157 or lower continues. A failed request leaves minjson at 0, so the
            // chain continues.
            if(minjson > VERSAOATUAL){
                AlertDialog.Builder builder = new AlertDialog.Builder(splash_screen.this);
                builder  .setTitle("Atualização necessária");
                builder .setMessage("Atualize o seu aplicativo para a nova versão disponível na google play.");
                // The dialog cannot be dismissed by Back or an outside touch. No further request
                // is started on this path.
                builder  .setCancelable(false);
                builder  .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the app's store listing through the market URI scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=domain.hangouttest")));

                    }
                });


                AlertDialog alerta = builder.create();
                alerta.show();
            }
            else
            {
                // If either credential is missing (equal to the sentinel), the user goes to
                // MainActivity. With both present, the stored id is decrypted and the user and
                // friend requests start together.
                if(usuario.equals(DEFAULT) || senha.equals(DEFAULT) ){
                    Intent intent = new Intent(splash_screen.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {

                    byte[] iv2 = new byte[0];
                    byte[] key2 = new byte[0];
                    String plainTextt = "";

                    // The key comes from the chave system property or a built-in fallback. Its
                    // UTF-8 bytes are used directly as the key.
                    String CIPHER_KEY = System.getProperty("chave", "YOUR_AES_KEY_HERE");

                    try {
                        key2 = CIPHER_KEY.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Same fixed IV as every other decryption in this class.
                    String CIPHER_IV = "Ke10ffA1Zu26Al20";

                    try {
                        iv2 = CIPHER_IV.getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The stored idusuario is Base64 text of the ciphertext, so it is decoded
                    // before decryption.
                    String iduserecript = usuarioid;


                    byte[] IdDecriptografado = new byte[0];
                    try {
                        // Each failure is only printed and leaves the zero-length array, so idpref
                        // ends up with no characters and the requests below still go out.
                        IdDecriptografado = AES.decrypt(iv2, key2, Base64.decode(iduserecript.getBytes("UTF-8"), Base64.DEFAULT));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (NoSuchPaddingException e) {
                        e.printStackTrace();
                    } catch (InvalidKeyException e) {
                        e.printStackTrace();
                    } catch (InvalidAlgorithmParameterException e) {
                        e.printStackTrace();
                    } catch (IllegalBlockSizeException e) {
                        e.printStackTrace();
                    } catch (BadPaddingException e) {
                        e.printStackTrace();
                    }

                    try {
                        plainTextt = new String(IdDecriptografado, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                    idpref = plainTextt;


                    // The two tasks are independent and may finish in either order.
                    new splash_screen.JSONTask().execute(url+"buscaporcampo.php?tabela=Usuario&campo=id&valor="+idpref+"&os=a");
                    new splash_screen.JSONTaskAmigos().execute(url+"buscaporcampo.php?tabela=Amigos&campo=idusuario&valor="+idpref+"&os=a");




                }
            }



        }
    }

    /**
     * Reads the maintenance flag. Its result leads to an error dialog, a maintenance dialog, or
     * the version check.
     */
    public class JSONTaskManutencao extends AsyncTask<String, String,List<UsuarioModel>> {
        @Override
        protected List<UsuarioModel> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            StringBuffer buffer =null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();


                reader = new BufferedReader(new InputStreamReader(stream));


                buffer = new StringBuffer();
                String line ="";
                while((line = reader.readLine()) != null){
                    buffer.append(line);

                }

                String finalJson = buffer.toString();
                JSONObject parentObject  = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");
                List<UsuarioModel> usuarioModelList = new ArrayList<>();


                if(parentArray.length() > 0) {


                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);

                        // The last row wins. A row without manutencao throws JSONException and
                        // sets erro.
                        manutencao = finalObject.getString("manutencao");

                    }
                }
                return usuarioModelList;



            } catch (MalformedURLException e) {
                // erro marks any failure, so onPostExecute shows the retry dialog instead of
                // reading manutencao.
                erro = 1;
                e.printStackTrace();
            } catch (IOException e) {
                erro = 1;
                e.printStackTrace();
            } catch (JSONException e) {
                erro = 1;
                e.printStackTrace();
            } finally {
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
            return null;
        }
        protected void onPostExecute(List<UsuarioModel> result) {
            super.onPostExecute(result);

            // Checked before manutencao, so a failed request never reaches the version check.
            if(erro == 1){
                AlertDialog.Builder builder = new AlertDialog.Builder(splash_screen.this);
                builder  .setTitle("ERRO");
                builder .setMessage("Não foi possível estabelecer uma conexão com o servidor.");
                builder  .setCancelable(false);
                builder  .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the whole process, not just this activity.
                        System.exit(0);

                    }
                });

                builder  .setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Retry starts a fresh splash_screen and finishes this one, which reruns
                        // onCreate and the whole chain.
                        Intent intent = new Intent(splash_screen.this,splash_screen.class);
                        startActivity(intent);


                        finish();

                    }
                });




                AlertDialog alerta = builder.create();
                alerta.show();
                return;
            }
            // Only the exact value "S" blocks; any other value, including the empty default,
            // proceeds. The OK button only closes the dialog, so the splash stays open and no
            // further request starts.
            if(manutencao.equals("S")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(splash_screen.this);
                builder.setTitle("Manutenção");
                builder.setMessage("Estamos em manutenção tente novamente mais tarde.");
                builder.setCancelable(false);
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alerta = builder.create();
                alerta.show();
            }
            else
            {

                // Next link of the chain, reached only when the server answered and is not in
                // maintenance.
                new JSONTaskAtualizar().execute(url+"buscaporcampo.php?tabela=Versao&campo=os&valor=Android&os=a");


            }



        }
    }


    /**
     * Fetches the user row by the decrypted id, checks the stored password against the server's,
     * and navigates. onPostExecute then reports the login when the passwords matched.
     */
    public class JSONTask extends AsyncTask<String, String,List<UsuarioModel>> {


        @Override
        protected void onPreExecute() {
            // Reset on the UI thread before the request, so an earlier run cannot leave it at 1.
            contadorentrada = 0;
            super.onPreExecute();
        }

        @Override
        protected List<UsuarioModel> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            StringBuffer buffer =null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();


                reader = new BufferedReader(new InputStreamReader(stream));


                buffer = new StringBuffer();
                String line ="";
                while((line = reader.readLine()) != null){
                    buffer.append(line);

                }

                String finalJson = buffer.toString();
                JSONObject parentObject  = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");
                List<UsuarioModel> usuarioModelList = new ArrayList<>();


                if(parentArray.length() > 0) {


                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);
                        UsuarioModel usuarioModel = new UsuarioModel();






                        // The server password is Base64 ciphertext, decrypted with the same key
                        // and IV as the stored id.
                        usuarioModel.setSenhabanco(finalObject.getString("senha"));


                        String CIPHER_KEY = System.getProperty("chave", "YOUR_AES_KEY_HERE");
                        byte[] key = new byte[0];
                        try {
                            key = CIPHER_KEY.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        String CIPHER_IV = "Ke10ffA1Zu26Al20";
                        byte[] iv = new byte[0];
                        try {
                            iv = CIPHER_IV.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        String senhaRecript = usuarioModel.getSenhabanco();
                        byte[] data = new byte[0];//your encrypted message in bytes
                        try {
                            // On failure data stays zero-length, so the comparison below fails and
                            // the user is sent to MainActivity.
                            data = AES.decrypt(iv, key, Base64.decode(senhaRecript.getBytes("UTF-8"), Base64.DEFAULT));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (NoSuchPaddingException e) {
                            e.printStackTrace();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (InvalidAlgorithmParameterException e) {
                            e.printStackTrace();
                        } catch (IllegalBlockSizeException e) {
                            e.printStackTrace();
                        } catch (BadPaddingException e) {
                            e.printStackTrace();
                        }


                        // An UnsupportedEncodingException here is an IOException, so it falls to
                        // the outer catch.
                        String senhatemporaria = new String(data, "UTF-8");



                            // The decrypted password is compared with the password saved in prefs.
                            // A match sets contadorentrada and opens eventos; a mismatch opens
                            // MainActivity. Both branches start the activity from this background
                            // thread and finish the splash.
                            if(senhatemp.equals(senhatemporaria)){
                                contadorentrada=1;




                                    Intent intent = new Intent(splash_screen.this, eventos.class);
                                    startActivity(intent);
                                    finish();


                            }
                            else
                            {
                                Intent intent = new Intent(splash_screen.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                    }
                }
                // The returned list is empty but non-null, which onPostExecute treats as success.
                // Null means an exception was caught.
                return usuarioModelList;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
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
            return null;
        }
        protected void onPostExecute(List<UsuarioModel> result) {
            super.onPostExecute(result);

            // Null only after an exception in doInBackground. The user then stays on the splash
            // with a toast.
            if(result == null){
                Toast.makeText(getApplicationContext(), "Não foi possível estabelecer uma conexão com o servidor.", Toast.LENGTH_LONG).show();
                return;
            }
            if(contadorentrada ==1){



                // Percent-encodes the push token for use in the URL (none yet if the registration has not answered)
                String tk = (token == null ? "" : token).replaceAll("%", "%25");


                // The % replacement just above runs first, so the percent codes added here are not
                // escaped again. For example, the token "a+b=c" becomes "a%2Bb%3Dc".
                tk = tk.replaceAll(" ", "%20");
                tk = tk.replaceAll("ç", "%E7");
                tk = tk.replaceAll("À", "%C0");
                tk = tk.replaceAll("Á", "%C1");
                tk = tk.replaceAll("Â", "%C2");
                tk = tk.replaceAll("Ã", "%C3");
                tk = tk.replaceAll("Ä", "%C4");
                tk = tk.replaceAll("ê", "%EA");
                tk = tk.replaceAll("Å", "%C5");
                tk = tk.replaceAll("Ç", "%C7");
                tk = tk.replaceAll("È", "%C8");
                tk = tk.replaceAll("É", "%C9");
                tk = tk.replaceAll("Ê", "%CA");
                tk = tk.replaceAll("Ë", "%CB");
                tk = tk.replaceAll("Ì", "%CC");
                tk = tk.replaceAll("Í", "%CD");
                tk = tk.replaceAll("Î", "%CE");
                tk = tk.replaceAll("Ï", "%CF");
                tk = tk.replaceAll("Ñ", "%D1");
                tk = tk.replaceAll("Ò", "%D2");
                tk = tk.replaceAll("Ó", "%D3");
                tk = tk.replaceAll("Ô", "%D4");
                tk = tk.replaceAll("Õ", "%D5");
                tk = tk.replaceAll("Ö", "%D6");
                tk = tk.replaceAll("Ø", "%D8");
                tk = tk.replaceAll("Ù", "%D9");
                tk = tk.replaceAll("Ú", "%DA");
                tk = tk.replaceAll("Û", "%DB");
                tk = tk.replaceAll("Ü", "%DC");
                tk = tk.replaceAll("Ý", "%DD");
                tk = tk.replaceAll("Þ", "%DE");
                tk = tk.replaceAll("ß", "%DF");
                tk = tk.replaceAll("à", "%E0");
                tk = tk.replaceAll("á", "%E1");
                tk = tk.replaceAll("â", "%E2");
                tk = tk.replaceAll("ã", "%E3");
                tk = tk.replaceAll("ä", "%E4");
                tk = tk.replaceAll("å", "%E5");
                tk = tk.replaceAll("è", "%E8");
                tk = tk.replaceAll("é", "%E9");
                tk = tk.replaceAll("ë", "%EB");
                tk = tk.replaceAll("ì", "%EC");
                tk = tk.replaceAll("í", "%ED");
                tk = tk.replaceAll("î", "%EE");
                tk = tk.replaceAll("ï", "%EF");
                tk = tk.replaceAll("ñ", "%F1");
                tk = tk.replaceAll("ò", "%F2");
                tk = tk.replaceAll("ó", "%F3");
                tk = tk.replaceAll("ô", "%F4");
                tk = tk.replaceAll("õ", "%F5");
                tk = tk.replaceAll("ö", "%F6");
                tk = tk.replaceAll("÷", "%F7");
                tk = tk.replaceAll("ø", "%F8");
                tk = tk.replaceAll("ù", "%F9");
                tk = tk.replaceAll("ú", "%FA");
                tk = tk.replaceAll("û", "%FB");
                tk = tk.replaceAll("ü", "%FC");
                tk = tk.replaceAll("ý", "%FD");
                tk = tk.replaceAll("þ", "%FE");
                tk = tk.replaceAll("ÿ", "%FF");
                tk = tk.replaceAll("=", "%3D");
                // Written as \\+ because replaceAll takes a regular expression, and a bare + would
                // throw PatternSyntaxException.
                tk = tk.replaceAll("\\+", "%2B");
                tk = tk.replaceAll("°", "%B0");
                tk = tk.replaceAll("º", "%BA");
                tk = tk.replaceAll("ª", "%AA");

                // Records the platform on the user row through JSONTask3, whose reply is ignored.
                new splash_screen.JSONTask3().execute(url+"update.php?tabela=Usuario&camporef=id&valorref="+idpref+"&campo=os&valor=android");



                String CIPHER_KEY = System.getProperty("chave", "YOUR_AES_KEY_HERE");
                byte[] key = new byte[0];
                try {
                    key = CIPHER_KEY.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String CIPHER_IV = "Ke10ffA1Zu26Al20";
                byte[] iv = new byte[0];
                try {
                    iv = CIPHER_IV.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // Decrypts the stored id again, this time into idd for the login registration.
                String iduserecript = usuarioid;
                byte[] data = new byte[0];//your encrypted message in bytes
                try {
                    data = AES.decrypt(iv, key, Base64.decode(iduserecript.getBytes("UTF-8"), Base64.DEFAULT));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                }


                try {
                    idd = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }




        // Sent whether or not the decryption succeeded. versao carries VERSAOATUAL, and the device
        // field is a fixed value.
        new splash_screen.JSONTask3().execute(url+"registrarlogin.php?iduser="+idd+"&os=Android&versao="+VERSAOATUAL+"&aparelho=desconhecido");




                // Skipped when no registration broadcast has delivered a token before this point.
                if(token != null) {
                    new splash_screen.JSONTask3().execute(url+"update.php?tabela=Usuario&camporef=id&valorref="+idpref+"&campo=tokenpush&valor="+tk);
                }
            }

        }
    }



    /**
     * Collects the idusersolicita values from the current user's friend rows and caches them in
     * the MyFriends preferences.
     */
    public class JSONTaskAmigos extends AsyncTask<String, String,List<UsuarioModel>> {
        @Override
        protected List<UsuarioModel> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            StringBuffer buffer =null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();


                reader = new BufferedReader(new InputStreamReader(stream));


                buffer = new StringBuffer();
                String line ="";
                while((line = reader.readLine()) != null){
                    buffer.append(line);

                }

                String finalJson = buffer.toString();
                JSONObject parentObject  = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");






                // Assigned to the field so that onPostExecute can read it directly.
                usuarioModelList2 = new ArrayList<>();

                if(parentArray.length() > 0) {


                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);
                        UsuarioModel usuarioModel = new UsuarioModel();




                        usuarioModel.setUsuariobanco(finalObject.getString("idusersolicita"));



                        //adicionando ao arraylist
                        usuarioModelList2.add(usuarioModel);

                    }
                }
                return usuarioModelList2;




            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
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
            return null;
        }
        protected void onPostExecute(List<UsuarioModel> result) {

            // The cache is replaced only when at least one row came back. An empty answer, or a
            // failure before the field is assigned, leaves the old entries in place.
            if(usuarioModelList2 != null && usuarioModelList2.size()!=0){

                SharedPreferences prefs = getSharedPreferences("MyFriends",MODE_PRIVATE);
                SharedPreferences.Editor editor1 = prefs.edit();
                // commit() writes synchronously, so the clear reaches storage before the new
                // entries are added.
                editor1.clear();
                editor1.commit();


                for(int i = 0;i<usuarioModelList2.size();i++){
                    String IdAmigo = usuarioModelList2.get(i).getUsuariobanco();
                    SharedPreferences.Editor editor = prefs.edit();
                    // The key is Amigo plus the friend's id, and the value is the current user's
                    // id. For example, friend 42 of user 7 is stored as Amigo42 = 7. Duplicate
                    // friend ids overwrite the same key.
                    editor.putString("Amigo"+IdAmigo, idpref);
                    editor.commit();
                }
            }



            super.onPostExecute(result);




        }
    }

    /**
     * Generic GET used for the update and login-registration calls. It returns the body, or null
     * on error, and onPostExecute ignores the value.
     */
    public class JSONTask3 extends AsyncTask<String, String,String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;


            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();


                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);

                }



                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached only after an exception, because the success path returns inside the try.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }


    /**
     * Back sends the whole task to the background instead of finishing the splash.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("MainActivity", "onResume");
        // The same receiver is registered under two filters, and the single unregister in onPause
        // removes both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationSuccess"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("RegistrationError"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("MainActivity", "onPause");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

}
