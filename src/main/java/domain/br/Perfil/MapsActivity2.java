/*
 * Shows a map screen with a five-tab bottom bar and two buttons that fill the map with markers
 * built from a remote JSON service. The events button runs one JSONTaskeventos, which downloads
 * every event and drops one marker per row. The places button starts a chain of tasks: JSONTask
 * downloads the active places and keeps only the one at index recolher, then JSONTaskhf downloads
 * that place's opening hours, adds its marker labelled with today's hours, moves recolher forward
 * and starts JSONTask again, until the index reaches the end of the list. The tasks hand data to
 * each other through shared fields (movieModel, LISTAHF, tam, comparador, recolher) rather than
 * through their return values, so the steps must run in exactly that order. The tab handlers open
 * other screens without animation, and onResume puts this tab's highlight back.
 */
package domain.br.Perfil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import domain.br.Ajustes;
import domain.br.Eventos_e_Locais.eventos;
import domain.br.Eventos_e_Locais.festas;
import domain.br.Objetos.MovieModel;
import domain.hangouttest.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the map to onMapReady.
 */
public class MapsActivity2 extends FragmentActivity implements OnMapReadyCallback {
    /**
     * The five tab containers; a selected tab gets the background "#9bf7b6b6" and onResume sets
     * all of them back to "#f7f7f7".
     */
    private RelativeLayout rlocal, revento, rperfil, rajuste, rmapa;
    /**
     * movieModelList2 holds the rows parsed by JSONTaskeventos; LISTAHF holds the opening-hours
     * rows of the place being drawn, is created on each tap of the places button and is cleared by
     * each JSONTaskhf.
     */
    private List<MovieModel> movieModelList2,LISTAHF;
    /**
     * The five date-part strings are filled only by JSONhora.onPostExecute, which cuts them out of
     * hora; JSONhora writes hora itself in the background.
     */
    private String dia2,ano2,mes2,hora2,minuto2,hora;
    /**
     * Set to 1 by a JSONTask step that finds recolher equal to the list length, which tells its
     * onPostExecute that the chain is over; every JSONTask.onPreExecute puts it back to 0.
     */
    private int comparador;
    private String tipo;
    /**
     * Fallback that SharedPreferences returns when the "cidade" key is absent.
     */
    public static final String DEFAULT = "N?A";
    /**
     * Row count of the last response parsed by JSONTask or JSONTaskeventos; both tasks write it,
     * so it only describes the task that has just finished.
     */
    private int tam;
    /**
     * The place chosen by the latest JSONTask step; JSONTaskhf reads its id for the hours request
     * and its coordinates, name and categoria for the marker.
     */
    private  MovieModel movieModel;
    /**
     * Filled by onMapReady; every marker in this class is drawn on it.
     */
    private GoogleMap mMap;
    /**
     * Index of the next place to read from the Locais list. The JSONTask/JSONTaskhf chain moves it
     * up by one per place and sets it back to 0 once the whole list is done or a request fails.
     */
    private int recolher;
     /**
      * Base address of the service: the system property "servidor" replaces the built-in default
      * when set, and "fontes/" is appended, so each request below only adds a script name and
      * query.
      */
     private String url=System.getProperty("servidor", "https://events-api.example/app_fontes/") + "fontes/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worldmap);

        // The places chain starts from the first row of the list.
        recolher = 0;
        revento = (RelativeLayout) findViewById(R.id.Revento);
        rlocal = (RelativeLayout) findViewById(R.id.Rlocal);
        rmapa = (RelativeLayout) findViewById(R.id.Rmapa);
        rperfil = (RelativeLayout) findViewById(R.id.Rperfil);
        rajuste = (RelativeLayout) findViewById(R.id.Rajuste);




        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until onMapReady runs, so the buttons below do nothing before that
        // callback.
        mapFragment.getMapAsync(this);



        // Events button: clears the map and draws every event once JSONTaskeventos returns.
        Button mapaeventos = (Button) findViewById(R.id.mapaeventos);
        mapaeventos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The map is not there until onMapReady has run: the tap is ignored until then.
                if (mMap == null) {
                    return;
                }
                mMap.clear();
                // Reads the "cidade" preference from the private "MyData" store, with DEFAULT when
                // none is saved.
                SharedPreferences sharedPreferences = getSharedPreferences("MyData", MODE_PRIVATE);

                // Resets the shared row count before the events task overwrites it.
                tam=0;
                String cidade = sharedPreferences.getString("cidade", DEFAULT);

                new JSONTaskeventos().execute(url+"listatodoseventos.php?&os=a");
            }
        });

        // Places button: clears the map and starts the JSONTask chain.
        Button mapalocais = (Button) findViewById(R.id.mapalocais);
        mapalocais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null) {
                    return;
                }
                mMap.clear();
                // The list has to exist before the chain runs, because JSONTaskhf.onPreExecute
                // calls clear on it and would get null otherwise.
                LISTAHF = new ArrayList<>();
                LISTAHF.clear();

                // The chain starts at the current recolher, which is 0 after the first tap and
                // again after a chain has finished or failed.
                new JSONTask().execute(url+"buscaporcampo.php?tabela=Locais&campo=ativo&valor=S&os=a");
            }
        });

        RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        // Marks this screen's tab as selected as soon as it opens.
        radio_mapa.setChecked(true);
        rmapa.setBackgroundColor(Color.parseColor("#9bf7b6b6"));

        tam=0;



    }


    /**
     * Tab handler for the events screen: moves the check from radio_mapa to radio_eventos,
     * highlights that tab and opens eventos.
     */
    public void revento(View view) {
        RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(false);
        RadioButton radio_eventos = (RadioButton) findViewById(R.id.radio_eventos);
        radio_eventos.setChecked(true);


        // The highlight stays on this tab only while the other screen is in front; onResume clears
        // it when the user comes back.
        revento.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(MapsActivity2.this, eventos.class);
        startActivity(intent);
        // Passing 0 for both animations makes the screen switch happen with no transition.
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onResume() {
        // Sets every tab back to the plain background and unchecks every radio button, so a
        // highlight left by a tab handler before it opened another screen is undone on return.
        rlocal.setBackgroundColor(Color.parseColor("#f7f7f7"));
        revento.setBackgroundColor(Color.parseColor("#f7f7f7"));
        rajuste.setBackgroundColor(Color.parseColor("#f7f7f7"));
        rmapa.setBackgroundColor(Color.parseColor("#f7f7f7"));
        rperfil.setBackgroundColor(Color.parseColor("#f7f7f7"));
        RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(false);
        RadioButton radio_eventos = (RadioButton) findViewById(R.id.radio_eventos);
        radio_eventos.setChecked(false);
        RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(false);
        RadioButton radio_perfil = (RadioButton) findViewById(R.id.radio_perfil);
        radio_perfil.setChecked(false);
        RadioButton radio_ajustes = (RadioButton) findViewById(R.id.radio_ajustes);
        radio_ajustes.setChecked(false);


        // Then checks and highlights the map tab again, because this screen is the map.
        RadioButton radio_mapa2 = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa2.setChecked(true);
        rmapa.setBackgroundColor(Color.parseColor("#9bf7b6b6"));




        super.onResume();

    }
    /**
     * Tab handler for the places screen: moves the check to radio_locais, highlights that tab and
     * opens festas.
     */
    public void rlocal(View view) {
        RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(false);
        RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(true);


        rlocal.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(MapsActivity2.this, festas.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Tab handler for this same screen: it starts a new MapsActivity2 on top of the current one.
     */
    public void rmapa(View view) {
        RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(false);
        // Both lookups find the same radio_mapa view, so after the uncheck and the check it ends
        // up checked.
        RadioButton radio_mapa2 = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa2.setChecked(true);

        rmapa.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(MapsActivity2.this, MapsActivity2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Tab handler for the profile screen: moves the check to radio_perfil, highlights that tab and
     * opens Perfil.
     */
    public void rperfil(View view) {

        RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(false);

        RadioButton radio_perfil = (RadioButton) findViewById(R.id.radio_perfil);
        radio_perfil.setChecked(true);


        rperfil.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(MapsActivity2.this, Perfil.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Tab handler for the settings screen: moves the check to radio_ajustes, highlights that tab
     * and opens Ajustes.
     */
    public void rajuste(View view) {

        RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(false);

        RadioButton radio_ajustes = (RadioButton) findViewById(R.id.radio_ajustes);
        radio_ajustes.setChecked(true);


        rajuste.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(MapsActivity2.this, Ajustes.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Radio-button handler that repeats the tab handlers above: each checked button unchecks
     * radio_mapa, highlights its own tab and opens its screen; an unchecked button does nothing.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_eventos:
                if (checked) {
                    RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
                    radio_mapa.setChecked(false);


                    revento.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
                    Intent intent = new Intent(MapsActivity2.this, eventos.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.radio_locais:
                if (checked) {
                    RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
                    radio_mapa.setChecked(false);


                    rlocal.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
                    Intent intent = new Intent(MapsActivity2.this, festas.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);

                }
                break;
            // When radio_mapa is checked the switch ends here; when it is unchecked, control falls
            // through into the radio_perfil case, whose body also needs checked to be true, so
            // nothing happens.
            case R.id.radio_mapa:
                if (checked)
                    break;

            case R.id.radio_perfil:
                if (checked) {
                    RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
                    radio_mapa.setChecked(false);


                    rperfil.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
                    Intent intent = new Intent(MapsActivity2.this, Perfil.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                break;
            case R.id.radio_ajustes:
                if (checked) {
                    RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
                    radio_mapa.setChecked(false);


                    rajuste.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
                    Intent intent = new Intent(MapsActivity2.this, Ajustes.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
                break;
        }
    }

    /**
     * Manipulates the map once available: if a location permission is granted,
     * shows the user's location and moves the camera over the default region.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // With neither fine nor coarse location granted, the method stops after saving the map:
        // the blue location dot is not shown and the camera stays where it starts.
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        // Centres the camera on latitude -30, longitude -51 at zoom level 6.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-30, -51), 6));
    }


    /**
     * One step of the places chain. Each run downloads the whole active Locais list again but
     * keeps only the entry at index recolher. Results go into the fields movieModel, tam and
     * comparador; the returned value is an empty list, or null when the request or its parsing
     * failed.
     */
    public class JSONTask extends AsyncTask < String, String, List < MovieModel >> {

        @Override
        protected void onPreExecute() {
            // Clears the flags from the last step so that only the result of this run decides
            // between ending the chain and fetching hours.
            comparador = 0;
                            tam = 0;
            super.onPreExecute();


        }

        @Override

        protected List < MovieModel > doInBackground(String...params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

        try {
        // The response must be a JSON object holding an "Android" array. Network and parse errors
        // are printed and make the task return null.
        URL url = new URL(params[0]);
        connection = (HttpURLConnection) url.openConnection();
        connection.connect();


        InputStream stream = connection.getInputStream();

        reader = new BufferedReader(new InputStreamReader(stream));

        StringBuffer buffer = new StringBuffer();
        String line = "";

        // readLine drops the line breaks, and the lines are joined with nothing in between, which
        // is enough for JSON text.
        while ((line = reader.readLine()) != null) {
        buffer.append(line);
        }

        String finalJson = buffer.toString();


        JSONObject parentObject = new JSONObject(finalJson);
        JSONArray parentArray = parentObject.getJSONArray("Android");



                    // tam is the length of the list just downloaded. With 3 places, steps with
                    // recolher 0, 1 and 2 each choose a place; the fourth step finds tam ==
                    // recolher == 3, sets comparador and sets recolher back to 0, so the next tap
                    // starts from the beginning.
                    tam = parentArray.length();
                    // An empty list with recolher 0 ends the chain at once and draws nothing.
                    if (tam == recolher) {
                        comparador = 1;
                        recolher = 0;
                    } else {




                        // If the list is shorter than recolher, for example because rows were
                        // deactivated between two steps, getJSONObject throws JSONException and
                        // the step returns null, which rewinds the chain.
                        JSONObject finalObject = parentArray.getJSONObject(recolher);

                        // A missing or non-numeric field also throws JSONException here and turns
                        // the step into a failure.
                        movieModel = new MovieModel();
                        movieModel.setIdlocal(finalObject.getString("id"));
                        movieModel.setNome(finalObject.getString("nome"));
                        movieModel.setLat(finalObject.getDouble("latitude"));
                        movieModel.setLon(finalObject.getDouble("longitude"));
                        movieModel.setCategoria(finalObject.getString("categoria"));



                    }
                    // An empty list is the success signal, which onPostExecute tells apart from
                    // null; the chosen place travels in movieModel.
                    return new ArrayList<>();

                } catch(MalformedURLException e){
                e.printStackTrace();
                } catch(IOException e){
                e.printStackTrace();
                } catch(JSONException e){
                e.printStackTrace();
                } finally{

                // Runs after success and after failure alike, so the connection is closed and the
                // reader released in both cases.
                if (connection != null) {
                connection.disconnect();
                }
                try{
                if (reader != null) {
                reader.close();
                }
                } catch(IOException e){
                e.printStackTrace();
                }
                }

                // Only reached after one of the exceptions above was caught and printed.
                return null;



                }




        @Override
        protected void onPostExecute(List < MovieModel > result) {
            super.onPostExecute(result);

            // A failed request stops the chain and rewinds it for the next tap. comparador == 1
            // means the chain is finished, so no hours request is made.
            if (result == null) {
                recolher = 0;
                Toast.makeText(MapsActivity2.this, "Erro ao carregar os locais. Tente novamente.", Toast.LENGTH_LONG).show();
            }else if(comparador==1){

            }else{

            // Here url is the outer String field; the URL object of the same name is local to
            // doInBackground. The query asks for the Horariofuncionamento rows whose idlocal
            // matches the place chosen by the step just finished.
            new JSONTaskhf().execute(url+"buscaporcampo.php?tabela=Horariofuncionamento&campo=idlocal&valor="+movieModel.getIdlocal()+"&os=a");

            }


        }
    }
        /**
         * Downloads a list, keeps only the "hora" field in the outer hora field, and leaves the
         * splitting into date parts to its onPostExecute.
         */
        public class JSONhora extends AsyncTask < String, String, List < MovieModel >> {

            @Override

            protected List <MovieModel> doInBackground(String...params) {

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

                    String finalJson = buffer.toString();


                    JSONObject parentObject = new JSONObject(finalJson);
                    JSONArray parentArray = parentObject.getJSONArray("Android");
                    // Each row overwrites hora, so only the last row's value is kept; an empty
                    // array leaves hora as it was before.
                    for (int i = 0; i < parentArray.length(); i++) {
                        JSONObject finalObject = parentArray.getJSONObject(i);


                       hora = finalObject.getString("hora");

                    }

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

                // The result is always null; the parsed value reaches onPostExecute only through
                // the hora field.
                return null;


            }


            @Override
            protected void onPostExecute(List<MovieModel> result) {
                super.onPostExecute(result);

                // Splits hora by fixed character positions: day 0-1, month 3-4, year 6-9, hour
                // 11-12, minute 14-15. The value needs at least 16 characters with one separator
                // between fields, or charAt throws StringIndexOutOfBoundsException. A null hora
                // (no request has succeeded) leaves the fields unset.
                if (hora == null) {
                    return;
                }
                ano2 = Character.toString(hora.charAt(6)) + Character.toString(hora.charAt(7)) + Character.toString(hora.charAt(8)) + Character.toString(hora.charAt(9));
                dia2 = Character.toString(hora.charAt(0)) + Character.toString(hora.charAt(1));
                mes2 = Character.toString(hora.charAt(3)) + Character.toString(hora.charAt(4));
                hora2 = Character.toString(hora.charAt(11)) + Character.toString(hora.charAt(12));
                minuto2 = Character.toString(hora.charAt(14)) + Character.toString(hora.charAt(15));




            }
        }

    /**
     * Second step of the places chain: gets the opening hours of movieModel, draws its marker and
     * starts the next JSONTask step.
     */
    public class JSONTaskhf extends AsyncTask < String, String, List < MovieModel >> {



        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download, so the hours of the previous place
            // never get mixed into this place's list.
            LISTAHF.clear();
            super.onPreExecute();
        }



        @Override

        protected List < MovieModel > doInBackground(String...params) {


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

                String finalJson = buffer.toString();


                JSONObject parentObject = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    // The model is reused with other meanings here: nome holds the weekday code,
                    // categoria the opening time and local the closing time, and the marker
                    // snippets below read them back that way.
                    MovieModel movieModel3 = new MovieModel();


                    movieModel3.setNome(finalObject.getString("diadasemana"));
                    movieModel3.setCategoria(finalObject.getString("abre"));
                               movieModel3.setLocal(finalObject.getString("fecha"));

                    // Rows whose weekday code is "SEM" are parsed but not added to the list.
                    if(finalObject.getString("diadasemana").equals("SEM")){
                    }else{

                        LISTAHF.add(movieModel3);

                    }
                }



                // Returns the shared LISTAHF itself, so onPostExecute reads the same list through
                // the field rather than through result.
                return LISTAHF;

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

            // Reached only after a caught exception; onPostExecute then stops the chain.
            return null;


        }


        @Override
        protected void onPostExecute(List < MovieModel > result) {
            super.onPostExecute(result);

            // A failed hours request stops the chain as a failed list request does.
            if (result == null) {
                recolher = 0;
                Toast.makeText(MapsActivity2.this, "Erro ao carregar os locais. Tente novamente.", Toast.LENGTH_LONG).show();
                return;
            }

            boolean compo = false;

                // Becomes true as soon as any row for today has drawn a marker; if it stays false,
                // the fallback marker is drawn after the day switch.
                boolean apareceu = false;

                // Coordinates come from the place chosen by the JSONTask step that started this
                // task.
                LatLng local = new LatLng(movieModel.getLat(), movieModel.getLon());


                // The weekday is formatted with Locale.US, so the comparisons below see English
                // names whatever the device language is.
                SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.US);
                Calendar calendar = Calendar.getInstance();
                String dia = format.format(calendar.getTime());


                // Each English day name is matched with its own code in LISTAHF: Monday SEG,
                // Tuesday TER, Wednesday QUA, Thursday QUI, Friday SEX, Saturday SAB, Sunday DOM.
                if (dia.equals("Monday")) {

                    for (int a = 0; a < LISTAHF.size(); a++) {

                        // Every row with today's code adds its own marker, so two SEG rows for one
                        // place put two markers on the same spot.
                        if (LISTAHF.get(a).getNome().equals("SEG")) {

                            // Example: a SEG row with abre "18h" and fecha "23h" gives the snippet
                            // "Abre às: 18h Fecha às: 23h" under the place name.
                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet("Abre às: " + LISTAHF.get(a).getCategoria() + " Fecha às: " + LISTAHF.get(a).getLocal()));
                            apareceu = true;
                            compo = true;
                        }
                        if (a==LISTAHF.size() && compo==false){

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                        }

                    }


                }else if (dia.equals("Tuesday")) {

                    for (int a = 0; a < LISTAHF.size(); a++) {

                        if (LISTAHF.get(a).getNome().equals("TER")) {

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet("Abre às: " + LISTAHF.get(a).getCategoria() + " Fecha às: " + LISTAHF.get(a).getLocal()));
                            apareceu = true;
                            compo = true;
                        }
                        if (a==LISTAHF.size() && compo==false){

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                        }

                    }

                }else if (dia.equals("Wednesday")) {

                    for (int a = 0; a < LISTAHF.size(); a++) {

                        if (LISTAHF.get(a).getNome().equals("QUA")) {

                           mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet("Abre às: " + LISTAHF.get(a).getCategoria() + " Fecha às: " + LISTAHF.get(a).getLocal()));
                            compo = true;
                            apareceu = true;
                        }
                        if (a==LISTAHF.size() && compo==false){

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                        }


                    }

                }else if (dia.equals("Thursday")) {

                    for (int a = 0; a < LISTAHF.size(); a++) {

                        if (LISTAHF.get(a).getNome().equals("QUI")) {

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet("Abre às: " + LISTAHF.get(a).getCategoria() + " Fecha às: " + LISTAHF.get(a).getLocal()));
                            compo = true;
                            apareceu = true;
                        }
                        if (a==LISTAHF.size() && compo==false){

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                        }


                    }

                }else if (dia.equals("Friday")) {

                    for (int a = 0; a < LISTAHF.size(); a++) {

                        if (LISTAHF.get(a).getNome().equals("SEX")) {

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet("Abre às: " + LISTAHF.get(a).getCategoria() + " Fecha às: " + LISTAHF.get(a).getLocal()));
                            compo = true;
                            apareceu = true;
                        }
                        if (a==LISTAHF.size() && compo==false){

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                        }

                    }

                }else if (dia.equals("Saturday")) {

                    for (int a = 0; a < LISTAHF.size(); a++) {

                        if (LISTAHF.get(a).getNome().equals("SAB")) {

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet("Abre às: " + LISTAHF.get(a).getCategoria() + " Fecha às: " + LISTAHF.get(a).getLocal()));
                            compo = true;
                            apareceu = true;
                        }
                        if (a==LISTAHF.size() && compo==false){

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                        }


                    }

                }else if (dia.equals("Sunday")) {

                    for (int a = 0; a < LISTAHF.size(); a++) {

                        if (LISTAHF.get(a).getNome().equals("DOM")) {

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet("Abre às: " + LISTAHF.get(a).getCategoria() + " Fecha às: " + LISTAHF.get(a).getLocal()));
                            compo = true;
                            apareceu = true;
                        }
                        if (a==LISTAHF.size() && compo==false){

                            mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                        }


                    }

                }
                // A place with no hours row for today, or with no rows at all, still gets one
                // marker, with its categoria as the snippet.
                if (apareceu == false) {

                    mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModel.getNome()).snippet(movieModel.getCategoria()));

                }





            // Moves to the next place only after this place's marker is drawn.
            recolher++;

            // The request must match the one on the places button exactly, or recolher would point
            // into a different list.
            new JSONTask().execute(url+"buscaporcampo.php?tabela=Locais&campo=ativo&valor=S&os=a");


        }
    }

    /**
     * Downloads every event in one request and puts one marker per event on the map.
     */
    public class JSONTaskeventos extends AsyncTask < String, String, List <MovieModel >> {



        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override

        protected List <MovieModel > doInBackground(String...params) {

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

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);

                JSONArray parentArray = parentObject.getJSONArray("Android");

                // A new list on each run, so events from an earlier tap are never drawn again.
                movieModelList2 = new ArrayList<>();
                // Set before the loop, so after a parse that fails partway tam still holds the
                // full row count while the list is shorter.
                tam = parentArray.length();
                for (int i = 0; i < parentArray.length(); i++) {

                    JSONObject finalObject = parentArray.getJSONObject(i);

                    MovieModel movieModel2 = new MovieModel();



                        // Any missing field throws JSONException, and then no event from this
                        // response is drawn.
                        movieModel2.setNome(finalObject.getString("nome"));
                        movieModel2.setLat(finalObject.getDouble("latitude"));
                        movieModel2.setLon(finalObject.getDouble("longitude"));
                        movieModel2.setDia(finalObject.getString("dia"));
                        movieModel2.setMes(finalObject.getString("mes"));
                        movieModel2.setAnoi(finalObject.getString("ano"));
                        movieModel2.setDiaf(finalObject.getString("diafim"));
                        movieModel2.setMesf(finalObject.getString("mesfim"));
                        movieModel2.setAnof(finalObject.getString("anofim"));

                        movieModel2.setHorariostart(finalObject.getString("horainicio"));
                        movieModel2.setHorarioend(finalObject.getString("horafim"));

                        movieModelList2.add(movieModel2);


                    }


                // On success the list has exactly tam entries, which the drawing loop relies on.
                return movieModelList2;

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


        @Override
        protected void onPostExecute(List<MovieModel> result) {
            super.onPostExecute(result);

            // tam counts the rows of a parse that failed partway too: draw nothing then.
            if (result == null) {
                Toast.makeText(MapsActivity2.this, "Erro ao carregar os eventos. Tente novamente.", Toast.LENGTH_LONG).show();
                return;
            }

            // Runs on the main thread, where mMap can be changed; one marker per downloaded event.
            for (int i = 0; i < tam; i++) {
                    LatLng local = new LatLng(movieModelList2.get(i).getLat(), movieModelList2.get(i).getLon());
                    // The snippet joins the start day, month and year with "/" and adds " às " and
                    // the start time.
                    mMap.addMarker(new MarkerOptions().position(local).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)).title(movieModelList2.get(i).getNome()).snippet(movieModelList2.get(i).getDia()+"/"+movieModelList2.get(i).getMes()+"/"+movieModelList2.get(i).getAnoi()+" às "+movieModelList2.get(i).getHorariostart()));


                }

        }
    }

}
