/*
 * Shows the Locais screen, which is a list of active places loaded from a server as JSON, plus a
 * bottom bar of radio buttons and tab layouts that open the other screens. On creation it reads
 * the manual city and the GPS city from the MyData preferences and starts a JSONTask for active
 * places in the manual city. The options menu starts more JSONTask queries by category and city,
 * and the search view starts JSONTaskq queries by text. Both tasks parse the "Android" array into
 * MovieModel rows that MovieAdapter shows, and they share the update flag, so an empty answer
 * triggers one all-cities query whose rows show the city. MovieAdapter keeps each place's image
 * version in MyData under the place id followed by L, and clears the image loader caches when the
 * server reports a newer version.
 */
package domain.br.Eventos_e_Locais;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import domain.br.Ajuste_cidade;
import domain.br.Ajustes;
import domain.br.Objetos.MovieModel;
import domain.br.Perfil.MapsActivity2;
import domain.br.Perfil.Perfil;
import domain.hangouttest.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the Locais tab; its inner tasks and adapter use the enclosing instance's lvMovies,
 * url, update and options, and call its activity methods.
 */
public class festas extends AppCompatActivity {



    /**
     * Its adapter is replaced by each task's onPostExecute; it stays disabled from a task's
     * onPreExecute until that task's onPostExecute.
     */
    private ListView lvMovies;
    /**
     * The five tab layouts are highlighted with #9bf7b6b6 when chosen, and onResume sets them all
     * back to #f7f7f7.
     */
    private RelativeLayout  rlocal;
    private RelativeLayout  revento;
    private RelativeLayout rajuste;
    private RelativeLayout rperfil;
    private RelativeLayout rmapa;
    /**
     * Passed as the fallback to SharedPreferences.getString, so a read returns it when the key is
     * absent; MovieAdapter compares against it to find a place it has not seen yet.
     */
    public static final String DEFAULT = "N?A";
    private String optionsgps ;
    /**
     * GPS city from the cidadeGPS key; the menu items that use it read it again before each query.
     */
    private String city;
    /**
     * Manual city from the cidade key, used for the first list and by the menu items that read it
     * again.
     */
    private  String city2;
    private ProgressDialog dialog;
    /**
     * Becomes 1 once the all-cities fallback is requested and 0 again when the next answer is
     * handled; rows of a list loaded while it is 1 show the city instead of the address.
     */
    private int update = 0;
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build(); //imagens de cache
    /**
     * Base of every query URL: the system property servidor, or the built-in default when the
     * property is unset, followed by fontes/. The image URLs use the same base without fontes/.
     */
    private String url = System.getProperty("servidor", "https://locais.example/app_fontes/") + "fontes/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one layout holds the toolbar, the tab bar, the search view and the list that the
        // code below looks up by id.
        setContentView(R.layout.toolbarlayout);
        revento = (RelativeLayout) findViewById(R.id.Revento);
        rlocal = (RelativeLayout) findViewById(R.id.Rlocal);
        rmapa = (RelativeLayout) findViewById(R.id.Rmapa);
        rperfil = (RelativeLayout) findViewById(R.id.Rperfil);
        rajuste = (RelativeLayout) findViewById(R.id.Rajuste);
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Carregando...");
        Toolbar toolbarTop = (Toolbar) findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbarTop);
        final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        // Locais starts selected and highlighted, and onResume sets the same state again each time
        // the screen is shown.
        radio_locais.setChecked(true);
        rlocal.setBackgroundColor(Color.parseColor("#9bf7b6b6")); //selecionados
        lvMovies = (ListView) findViewById(R.id.lvMovies);
        // Clicks are blocked until the first JSONTask finishes and its onPostExecute enables the
        // list.
        lvMovies.setEnabled(false);
        // Each key falls back to DEFAULT when it was never stored, and that value is then passed
        // through cidadeurl like any city.
        SharedPreferences settings = getSharedPreferences("MyData", MODE_PRIVATE);
        optionsgps = settings.getString("gpsOptions", DEFAULT);
        city = settings.getString("cidadeGPS", DEFAULT);
        city2 = settings.getString("cidade", DEFAULT);
        // The first list shows active places (ativo=S) of the manually set city.
        new JSONTask().execute(url+"buscapor2campos.php?tabela=Locais&campo1=ativo&valor1=S&campo2=cidade&valor2="+cidadeurl(city2)+"&os=a");
        // Called after setSupportActionBar, because getSupportActionBar returns the toolbar only
        // once it has been installed.
        getSupportActionBar().setTitle("Locais");

    }

    /**
     * Percent-encodes a query value in Latin-1, as the server reads it.
     */
    private static String codificar(String texto) {
        try {
            // Spaces become "+", and letters outside ASCII become %XX of their single Latin-1
            // byte; characters Latin-1 cannot hold are replaced by the charset's substitution
            // byte.
            return URLEncoder.encode(texto, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support ISO-8859-1, so this branch is not expected to run;
            // rethrowing it unchecked keeps the method free of checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A city from MyData for a query. splash_screen stores it partly percent-encoded (it leaves
     * letters such as ô raw), so it is decoded first and then encoded whole.
     */
    private static String cidadeurl(String cidade) {
        try {
            // Example: stored "S%E3o Paulo" decodes to "São Paulo" and is encoded again as
            // "S%E3o+Paulo". Decoding also turns "+" into a space, and a "%" that is not followed
            // by two hex digits makes URLDecoder throw IllegalArgumentException.
            return codificar(URLDecoder.decode(cidade, "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }



    /**
     * Moves the radio check and the highlight to Eventos and opens eventos with no animation; when
     * this screen comes back, onResume puts the Locais selection back.
     */
    public void revento (View view){ //ao apertar em eventos
        final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(false);
        final RadioButton radio_eventos = (RadioButton) findViewById(R.id.radio_eventos);
        radio_eventos.setChecked(true);

        revento.setBackgroundColor(Color.parseColor("#9bf7b6b6"));

        Intent intent = new Intent(this, eventos.class);
        startActivity(intent);
        overridePendingTransition (0, 0); //Desativar transição
    }



    /**
     * Starts a new festas on top of this one, whose onCreate loads the manual city's list again.
     */
    public void rlocal (View view){ //ao apertar em local
        final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(false);
        final RadioButton radio_locais2 = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais2.setChecked(true);

        rlocal.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(this, festas.class);
        startActivity(intent);
        overridePendingTransition (0, 0); //Desativar transição
    }



    /**
     * Selects and highlights the map tab, then opens MapsActivity2 with no animation.
     */
    public void rmapa (View view){ //ao apertar em mapa
        final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(false);
        final RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(true);

        rmapa.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(this, MapsActivity2.class);
        startActivity(intent);
        overridePendingTransition (0, 0); //Desativar transição
    }



    /**
     * Selects and highlights the profile tab, then opens Perfil with no animation.
     */
    public void rperfil (View view){ //ao apertar em perfil
        final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(false);
        final RadioButton radio_perfil = (RadioButton) findViewById(R.id.radio_perfil);
        radio_perfil.setChecked(true);

        rperfil.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
        Intent intent = new Intent(this, domain.br.Perfil.Perfil.class);
        startActivity(intent);
        overridePendingTransition (0, 0); //Desativar transição
    }



    /**
     * Selects and highlights the settings tab, then opens Ajustes with no animation.
     */
    public void rajuste (View view){ //ao apertar em ajuste
        final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(false);
        final RadioButton radio_ajustes = (RadioButton) findViewById(R.id.radio_ajustes);
        radio_ajustes.setChecked(true);

        rajuste.setBackgroundColor(Color.parseColor("#9bf7b6b6")); //Selecionado
        Intent intent = new Intent(this, Ajustes.class);
        startActivity(intent);
        overridePendingTransition (0, 0); //Desativar transição
    }

    @Override
    protected void onResume() { //Quando volta para a tela
        rlocal.setBackgroundColor(Color.parseColor("#f7f7f7"));
        revento.setBackgroundColor(Color.parseColor("#f7f7f7"));
        rajuste.setBackgroundColor(Color.parseColor("#f7f7f7"));
        rmapa.setBackgroundColor(Color.parseColor("#f7f7f7"));
        rperfil.setBackgroundColor(Color.parseColor("#f7f7f7"));

        final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
        radio_locais.setChecked(false);
        final RadioButton radio_eventos = (RadioButton) findViewById(R.id.radio_eventos);
        radio_eventos.setChecked(false);
        final RadioButton radio_mapa = (RadioButton) findViewById(R.id.radio_mapa);
        radio_mapa.setChecked(false);
        final RadioButton radio_perfil = (RadioButton) findViewById(R.id.radio_perfil);
        radio_perfil.setChecked(false);
        final RadioButton radio_ajustes = (RadioButton) findViewById(R.id.radio_ajustes);
        radio_ajustes.setChecked(false);



        final RadioButton radio_locaisR = (RadioButton) findViewById(R.id.radio_locais);
        radio_locaisR.setChecked(true);
        rlocal.setBackgroundColor(Color.parseColor("#9bf7b6b6")); //Selecionado

        super.onResume();
    }



    /**
     * The switch reads the clicked button's state after the click. A checked Eventos, Mapa, Perfil
     * or Ajustes button opens its screen, while a checked Locais button does nothing because this
     * screen is already Locais.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) { //pega o valor que esta atualmente selecionado, mudando de acordo do obj q for clicado!

            case R.id.radio_eventos:
                if (checked) {
                    final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
                    radio_locais.setChecked(false);

                    revento.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
                    Intent intent = new Intent(this, eventos.class);
                    startActivity(intent);
                    overridePendingTransition (0, 0); //Desativar transição
                    break;
                }
            case R.id.radio_locais:
                if (checked) {

                    break;

                }
            case R.id.radio_mapa:
                if (checked) {
                    final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
                    radio_locais.setChecked(false);

                    rmapa.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
                    Intent intent = new Intent(this, MapsActivity2.class);
                    startActivity(intent);
                    overridePendingTransition (0, 0); //Desativar transição
                    break;
                }
            case R.id.radio_perfil:
                if (checked) {
                    final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
                    radio_locais.setChecked(false);

                    rperfil.setBackgroundColor(Color.parseColor("#9bf7b6b6"));
                    Intent intent = new Intent(this, Perfil.class);
                    startActivity(intent);
                    overridePendingTransition (0, 0); //Desativar transição
                    break;
                }
            case R.id.radio_ajustes:
                if (checked) {
                    final RadioButton radio_locais = (RadioButton) findViewById(R.id.radio_locais);
                    radio_locais.setChecked(false);

                    rajuste.setBackgroundColor(Color.parseColor("#9bf7b6b6")); //Selecionado

                    Intent intent = new Intent(this, Ajustes.class);
                    startActivity(intent);
                    overridePendingTransition (0, 0); //Desativar transição
                    break;
                }
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search2, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each if below tests the id on its own, and a menu item has one id, so at most one branch
        // runs for a selection; action_settings has no action here.
        if (item.getItemId() == R.id.action_settings) {
        }
        if (item.getItemId() == R.id.alterarcidadefesta) {
            // Opens the city settings; the list is not reloaded on return, but the query items
            // below read the preferences again when chosen.
            Intent intent = new Intent(this, Ajuste_cidade.class);
            startActivity(intent);
            overridePendingTransition (0, 0); //Desativar transição
        }

        if (item.getItemId() == R.id.pesquisarcasatodos) {
           // Hides the search view because the category list replaces any search results, then
           // reads cidadeGPS again so a GPS city saved since onCreate is used. The category value
           // carries its space already encoded as %20.
           final SearchView searchView = (SearchView) findViewById(R.id.searchView4);
            searchView.setVisibility(View.GONE);
            SharedPreferences settings = getSharedPreferences("MyData", MODE_PRIVATE);
            city = settings.getString("cidadeGPS", DEFAULT);
            new JSONTask().execute(url+"listalocais.php?categoria=Casa%20Noturna&os=a&cidade="+cidadeurl(city));
        }
        if (item.getItemId() == R.id.pesquisarcasalocal) {
           // Same as the item above, but with the manual city from the cidade key.
           final SearchView searchView = (SearchView) findViewById(R.id.searchView4);
            searchView.setVisibility(View.GONE);
            SharedPreferences settings = getSharedPreferences("MyData", MODE_PRIVATE);
            city2 = settings.getString("cidade", DEFAULT);
            new JSONTask().execute(url+"listalocais.php?categoria=Casa%20Noturna&os=a&cidade="+cidadeurl(city2));
        }
        if (item.getItemId() == R.id.pesquisarpubtodos) {
           // PUB places in the GPS city, with the city read again as in the Casa Noturna item.
           final SearchView searchView = (SearchView) findViewById(R.id.searchView4);
            searchView.setVisibility(View.GONE);
            SharedPreferences settings = getSharedPreferences("MyData", MODE_PRIVATE);
            city = settings.getString("cidadeGPS", DEFAULT);
            new JSONTask().execute(url+"listalocais.php?categoria=PUB&os=a&cidade="+cidadeurl(city));
        }
        if (item.getItemId() == R.id.pesquisarpublocal) {
           // PUB places in the manual city.
           final SearchView searchView = (SearchView) findViewById(R.id.searchView4);
            searchView.setVisibility(View.GONE);
            SharedPreferences settings = getSharedPreferences("MyData", MODE_PRIVATE);
            city2 = settings.getString("cidade", DEFAULT);
            new JSONTask().execute(url+"listalocais.php?categoria=PUB&os=a&cidade="+cidadeurl(city2));
        }
        if (item.getItemId() == R.id.file3) { //Botão pesquisar
           final SearchView searchView = (SearchView) findViewById(R.id.searchView4);
            // Showing the view and installing both listeners happens each time this item is
            // chosen, and each install replaces the listener set before it.
            searchView.setVisibility(View.VISIBLE);

            //Ações da pesquisa
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The query must have more than three characters: "Bar" sends nothing and
                    // "Bars" sends a query. Submit and each text change both start their own
                    // JSONTaskq.
                    if(searchView.getQuery().length() > 3){
                        String rua =searchView.getQuery().toString();
                        // Percent-encoded in Latin-1, as the server reads it. Example: "Praça Sé"
                        // becomes "Pra%E7a+S%E9".
                        rua = codificar(rua);
                        new JSONTaskq().execute(url+"pesquisalocal.php?ref="+rua+"&os=a");

                    }

                    // Returning false lets the SearchView run its default submit action after the
                    // query has been started.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {

                    if(searchView.getQuery().length() > 3){
                        String rua =searchView.getQuery().toString();
                        rua = codificar(rua);
                        new JSONTaskq().execute(url+"pesquisalocal.php?ref="+rua+"&os=a");

                    }
                    // Returning false leaves the default behaviour of a text change to the
                    // SearchView.
                    return false;
                }
            });



            // Esconde a pesquisa ao rolar a lista
            lvMovies.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    searchView.setVisibility(View.GONE);
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

        }

        return super.onOptionsItemSelected(item);
    }






    /**
     * Search task with the same parsing and fallback as JSONTask. It shares update with JSONTask
     * through the activity.
     */
    public class JSONTaskq extends AsyncTask<String,String,List<MovieModel>> {

        /**
         * Set to 1 when the server returned no rows for this task; each task has its own.
         */
        private int contagem = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Cleared before each run, so only this run's answer can set it.
            contagem = 0;
            lvMovies.setEnabled(false);
        }

        @Override
        protected List<MovieModel> doInBackground(String... params) {
            // Sends a GET to params[0], joins the body's lines with no separator and parses it.
            // Any of the three caught failures makes it return null, which onPostExecute reports
            // with a toast.
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                // HttpURLConnection throws IOException here for an HTTP error status, which leads
                // to the null result.
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();


                JSONObject parentObject = new JSONObject(finalJson);
                // If the "Android" key is missing or is not an array, getJSONArray throws
                // JSONException and the whole result is null.
                JSONArray parentArray = parentObject.getJSONArray("Android");


                List<MovieModel> movieModelList = new ArrayList<>();

                // An empty array still returns an empty list, not null; contagem is what
                // onPostExecute uses to tell this case apart.
                if(parentArray.length() == 0){
                    contagem = 1;
                }

                for(int i=0; i<parentArray.length(); i++){

                    JSONObject finalObject = parentArray.getJSONObject(i);
                    MovieModel movieModel = new MovieModel();
                    // Each getString throws JSONException when a row lacks that key, so one
                    // incomplete row, for example one with no "capa", makes the whole result null.
                    movieModel.setDiai(finalObject.getString("verificado"));
                    movieModel.setNome(finalObject.getString("nome"));
                    movieModel.setCategoria(finalObject.getString("endereco"));

                    // update is 1 only while the all-cities fallback is pending, so the rows of
                    // that answer carry the city in the categoria slot instead of the address.
                    if(update == 1){
                        movieModel.setCategoria(finalObject.getString("cidade"));
                    }

                    movieModel.setIddoevento(finalObject.getString("id"));
                    movieModel.setValorevento(finalObject.getString("versaoimagem"));
                    // The image URL is the server base, then img/imagens/, then the row's capa
                    // value.
                    movieModel.setImagem(System.getProperty("servidor", "https://locais.example/app_fontes/") + "img/imagens/"+finalObject.getString("capa"));
                    movieModelList.add(movieModel);

                }

                return movieModelList;

            } catch (MalformedURLException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally{
                // Runs on success and on every caught failure: it disconnects first, then closes
                // the reader, and only logs a failing close.
                if(connection != null) {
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
        protected void onPostExecute( final List<MovieModel> result) {
            super.onPostExecute(result);
            lvMovies.setEnabled(true);

            // Same decision as JSONTask's onPostExecute, and the fallback always runs as a
            // JSONTask with no search term. Trace: a search with no match gives contagem 1 while
            // update is 0, so the dialog shows, update becomes 1, and this list is left alone; the
            // JSONTask's answer then resets update to 0 and shows all active places with their
            // cities.
            if(update != 1){
                if(contagem == 1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(festas.this);
                    builder.setTitle("Locais");
                    builder.setMessage("Nenhum local encontrado nessa cidade, mostraremos locais de outras cidades que possam lhe interessar. Caso deseje altere a cidade manualmente nos ajustes.");
                    builder.setCancelable(false);

                    builder.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // just close the dialog
                                }
                            });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                    update = 1;
                    new JSONTask().execute(url+"buscaporcampo.php?tabela=Locais&campo=ativo&valor=S&os=a");
                }else{
                    update = 0;
                }
            }else{
                update = 0;
            }

            // Checked after the update step, so a failed answer still resets a pending fallback
            // flag to 0.
            if(result == null){
                Toast.makeText(festas.this, "Erro ao carregar. Tente novamente.", Toast.LENGTH_SHORT).show();
                return;
            }

            // While update has just become 1, the previous list stays until the fallback answers.
            if(update != 1){

                MovieAdapter adapter = new MovieAdapter(getApplicationContext(), R.layout.rowfestas, result);
                lvMovies.setAdapter(adapter);


                // The listener reads the place id from the tapped row's hidden TextView, which
                // MovieAdapter fills, rather than looking it up by position.
                lvMovies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        TextView idaqui2 = (TextView) view.findViewById(R.id.idaqui2);

                        String coco2 = idaqui2.getText().toString();

                        // festaINFO receives the place id under the "firstkey" extra.
                        Intent intent = new Intent(festas.this, festaINFO.class);
                        intent.putExtra("firstkey", coco2); // coco é a variavel que pega automatico a coluna id selecionada, o firstkey é a key que usamos para pegar esse coco que vamos utilizar para mandar para outra show!
                        startActivity(intent);
                        overridePendingTransition (0, 0); //Desativar transição
                    }
                });
            }

        }
    }







    /**
     * Loads a place list from the given URL into lvMovies. It shares update with JSONTaskq through
     * the activity.
     */
    public class JSONTask extends AsyncTask<String,String,List<MovieModel>> {

        /**
         * Set to 1 when the server returned no rows for this task; each task has its own.
         */
        private int contagem = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lvMovies.setEnabled(false); //para a pessoa não conseguir ficar clicando enquanto estiver carregando a nossa lista
            contagem = 0;
        }

        @Override
        protected List<MovieModel> doInBackground(String... params) {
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


                List<MovieModel> movieModelList = new ArrayList<>();

                // An empty array gives an empty list with contagem 1; onPostExecute then decides
                // whether to start the all-cities fallback.
                if(parentArray.length() == 0){
                    contagem = 1;
                }

                for(int i=0; i<parentArray.length(); i++){

                    JSONObject finalObject = parentArray.getJSONObject(i);
                    MovieModel movieModel = new MovieModel();
                    movieModel.setDiai(finalObject.getString("verificado"));
                    movieModel.setNome(finalObject.getString("nome"));
                    // The address is stored in the categoria slot, and the line below overwrites
                    // it with the city while update is 1.
                    movieModel.setCategoria(finalObject.getString("endereco"));

                    if(update == 1){
                        movieModel.setCategoria(finalObject.getString("cidade"));
                    }

                    movieModel.setIddoevento(finalObject.getString("id"));
                    movieModel.setValorevento(finalObject.getString("versaoimagem"));
                     // Same image URL form as JSONTaskq: server base, img/imagens/, then capa.
                     movieModel.setImagem(System.getProperty("servidor", "https://locais.example/app_fontes/") + "img/imagens/"+finalObject.getString("capa"));
                    movieModelList.add(movieModel);

                }

                return movieModelList;

            } catch (MalformedURLException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally{
                // Cleanup runs on both paths, and a failing close is only logged.
                if(connection != null) {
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
        protected void onPostExecute( final List<MovieModel> result) {
            super.onPostExecute(result);
            lvMovies.setEnabled(true); //para a lista ficar disponivel para o usuario

            // update and contagem drive a one-step fallback. An empty "Android" array sets
            // contagem to 1 in doInBackground. If this was not already a fallback (update != 1), a
            // dialog is shown, update becomes 1 and a new JSONTask fetches active places from
            // every city. The answer after that sets update back to 0, so later queries show
            // addresses again and fall back again when empty.
            if(update != 1){
                if(contagem == 1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(festas.this);
                    builder.setTitle("Locais");
                    builder.setMessage("Nenhum local encontrado nessa cidade, mostraremos locais de outras cidades que possam lhe interessar. Caso deseje altere a cidade manualmente nos ajustes.");
                    builder.setCancelable(false);

                    builder.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // just close the dialog
                                }
                            });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                    update = 1;
                    new JSONTask().execute(url+"buscaporcampo.php?tabela=Locais&campo=ativo&valor=S&os=a");
                }else{
                    update = 0;
                }
            }else{
                update = 0;
            }

            if(result == null){
                Toast.makeText(festas.this, "Erro ao carregar. Tente novamente.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The list is replaced unless the all-cities fallback was just requested; the
            // fallback's own answer replaces it even when empty. A null result (network or JSON
            // error) shows the message above and leaves the previous list in place.
            if(update != 1){

                // The adapter keeps the result list itself, and each of its rows inflates with the
                // activity's inflater.
                MovieAdapter adapter = new MovieAdapter(getApplicationContext(), R.layout.rowfestas, result);
                lvMovies.setAdapter(adapter);


                lvMovies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The row's hidden idaqui2 TextView carries the place id set in
                        // MovieAdapter.getView.
                        TextView idaqui2 = (TextView) view.findViewById(R.id.idaqui2);

                        String coco2 = idaqui2.getText().toString();

                        Intent intent = new Intent(festas.this, festaINFO.class);
                        intent.putExtra("firstkey", coco2); // coco é a variavel que pega automatico a coluna id selecionada, o firstkey é a key que usamos para pegar esse coco que vamos utilizar para mandar para outra show!
                        startActivity(intent);
                        overridePendingTransition (0, 0); //Desativar transição
                    }
                });
            }

        }
    }


    //ADAPTER PERSONALIZADO PARA USAR UMA LISTVIEW COM FUNDO PERSONALIZADO
    public class MovieAdapter extends ArrayAdapter {

        /**
         * The same list given to the ArrayAdapter constructor, read by position in getView.
         */
        private List<MovieModel> movieModelList;
        private int resource;
        private LayoutInflater inflater;
        public MovieAdapter(Context context, int resource, List<MovieModel> objects) {
            super(context, resource, objects);
            movieModelList = objects;
            this.resource = resource;
            // The inflater comes from the enclosing activity, not from the context passed in.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }




        /**
         * Reuses convertView when the list passes one in, and otherwise inflates the row with no
         * parent, which is what the InflateParams suppression covers. Every field is set again
         * because a recycled row still holds another place's values.
         */
        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView( int position, View convertView,  ViewGroup parent) {

            if(convertView == null){
                convertView = inflater.inflate(resource, null);
            }


            final ImageView imageicon2 = (ImageView) convertView.findViewById(R.id.imageView19);
            ImageView diai = (ImageView) convertView.findViewById(R.id.imageView26);
            TextView idaqui2 = (TextView) convertView.findViewById(R.id.idaqui2);
            // This hidden id is what the item click listener reads to open festaINFO.
            idaqui2.setText(movieModelList.get(position).getIddoevento());




            // This test is true only when the value is exactly "N"; any other value, "S" included,
            // shows the badge, also on a recycled row that had hidden it.
            if(!movieModelList.get(position).getDiai().equals("S")
                    && movieModelList.get(position).getDiai().equals("N")){
                diai.setVisibility(View.GONE);
            }else{
                diai.setVisibility(View.VISIBLE);
            }

            TextView tvMovie = (TextView) convertView.findViewById(R.id.tvMovie);
            TextView categoriafesta = (TextView) convertView.findViewById(R.id.categoriafesta);
            tvMovie.setText(movieModelList.get(position).getNome());
            // The categoria slot holds the address, or the city for rows from the all-cities
            // fallback.
            categoriafesta.setText(movieModelList.get(position).getCategoria());
            SharedPreferences settings = getSharedPreferences("MyData", MODE_PRIVATE);
            // The stored image version is keyed by place id plus "L"; for example id "42" uses key
            // "42L".
            String valor = settings.getString(movieModelList.get(position).getIddoevento()+"L", DEFAULT);
            // First time this place is seen: store its current version, then load the image, which
            // the disk cache can serve if an earlier run already saved it.
            if(valor.equals(DEFAULT)){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(movieModelList.get(position).getIddoevento()+"L", movieModelList.get(position).getValorevento());
                editor.commit();

                final View finalConvertView = convertView;

                ImageLoader.getInstance().displayImage(movieModelList.get(position).getImagem(), imageicon2, options, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // While loading, the default cover is shown with a translucent
                                // white filter, and onLoadingComplete removes the filter. A failed
                                // load keeps the default cover and the filter.
                                imageicon2.setImageDrawable(getResources().getDrawable(R.drawable.capapadrao));
                                imageicon2.setColorFilter(Color.parseColor("#aeffffff"));

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                // The progress bar is looked up in the row captured when the load
                                // started, and it is hidden only on success.
                                ProgressBar progressBar = (ProgressBar) finalConvertView.findViewById(R.id.progressBar);
                                progressBar.setVisibility(View.GONE);
                                imageicon2.setColorFilter(null);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {


                            }},

                        new ImageLoadingProgressListener() {


                            @Override
                            public void onProgressUpdate(String imageUri, View view, int current,
                                                         int total) {


                            }});
            }else{
                // Both the stored and the server versions must be integer strings, because
                // parseInt throws NumberFormatException otherwise.
                int vers = Integer.parseInt(valor);
                int versatual = Integer.parseInt(movieModelList.get(position).getValorevento());
                // Example: stored "2" and server "3" mean the image changed, so the old copy is
                // removed from both caches before loading.
                if(vers < versatual){
                    // Removing the memory and disk entries for this URL makes displayImage
                    // download it again instead of showing the old picture kept under the same
                    // URL.
                    MemoryCacheUtils.removeFromCache(movieModelList.get(position).getImagem(), ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache(movieModelList.get(position).getImagem(), ImageLoader.getInstance().getDiskCache());




                    final View finalConvertView = convertView;
                    ImageLoader.getInstance().displayImage(movieModelList.get(position).getImagem(), imageicon2, options, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    imageicon2.setImageDrawable(getResources().getDrawable(R.drawable.capapadrao));
                                    imageicon2.setColorFilter(Color.parseColor("#aeffffff"));

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    ProgressBar progressBar = (ProgressBar) finalConvertView.findViewById(R.id.progressBar);
                                    progressBar.setVisibility(View.GONE);
                                    imageicon2.setColorFilter(null);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {


                                }},

                            new ImageLoadingProgressListener() {


                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current,
                                                             int total) {


                                }});
                }else{
                    // When the server version is equal or lower, the image loads normally and the
                    // caches may serve it.
                    final View finalConvertView = convertView;
                    ImageLoader.getInstance().displayImage(movieModelList.get(position).getImagem(), imageicon2, options, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    imageicon2.setImageDrawable(getResources().getDrawable(R.drawable.capapadrao));
                                    imageicon2.setColorFilter(Color.parseColor("#aeffffff"));

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                                            FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                                              Bitmap loadedImage) {
                                    ProgressBar progressBar = (ProgressBar) finalConvertView.findViewById(R.id.progressBar);
                                    progressBar.setVisibility(View.GONE);
                                    imageicon2.setColorFilter(null);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {


                                }},

                            new ImageLoadingProgressListener() {


                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current,
                                                             int total) {


                                }});

                }
            }
            // Runs after every branch, so the stored value always ends equal to the server's
            // versaoimagem. Example: stored 3 and server 2 leave 2 stored, and the next bind
            // compares 2 with 2 and loads normally. commit writes synchronously before returning.
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(movieModelList.get(position).getIddoevento()+"L", movieModelList.get(position).getValorevento());
            editor.commit();

            return convertView;
        }

    }
}
