/*
 * Lets an admin search venues by text and pick one to open for an event. Each query longer than
 * two characters, typed or submitted, starts a background HTTP GET whose JSON "Android" array is
 * mapped into MovieModel rows. The list is disabled while a request runs and enabled again once
 * results or an error toast arrive. The adapter binds each row's name, address, hidden id and
 * cover image. A row click reads that hidden id back from the view and starts the venue screen,
 * carrying along the event id held in idevento.
 */
package domain.br.Admin.eventos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PURPOSE:
 * - Search for venues so one can be opened for the current event
 * METHODOLOGY:
 * - Inherits an event ID through intent ("firstkey")
 * - Loads a toolbar with a back button returning to Admin_evento
 * - Builds a list view of venues represented by the Movie model for search results
 * - Builds an adapter class (MovieAdapter) to populate the search results
 * - JSONTask_preencher queries a PHP endpoint with the search text to find matching venues
 * - Clicking a result opens Admin_evento_visualizar_local with the venue ID and the event ID
 */
public class Admin_evento_pesquisar_local extends AppCompatActivity {

    /**
     * Base address comes from the "servidor" system property, with the literal as fallback; search
     * requests add "fontes/" here, while cover images add "img/Imagens/" to the same base when
     * rows are mapped.
     */
    private String url = System.getProperty("servidor", "https://venues.example/app_fontes/") + "fontes/";
    private ListView listView;
    private ProgressDialog dialog;
    /**
     * Event id received as "firstkey"; sent back on up navigation and forwarded as "secondkey"
     * when a venue is picked, and null if the intent lacked the extra.
     */
    private String idevento;

    /**
     * Used both as the image loader's default and on each displayImage call, so a row with an
     * empty cover URI shows the camera drawable.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()

            .showImageForEmptyUri(R.drawable.camera)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procurar_perfis);
        String firstkey = getIntent().getStringExtra("firstkey");
        idevento = firstkey;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage("Carregando...");
        listView = (ListView) findViewById(R.id.listViewbusca);

        final SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // Expands the search field so it is open and editable as soon as the screen appears.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only queries of three or more characters are sent; for example "ba" sends
                // nothing and "bar" sends a request.
                if (searchView.getQuery().length() > 2) {
                    // percent-encode the query as Latin-1 for the search endpoint
                    String thetext;
                    try {
                        // Latin-1 encoding turns "café" into "caf%E9" rather than the UTF-8
                        // "caf%C3%A9", and a space into "+".
                        thetext = URLEncoder.encode(searchView.getQuery().toString(), "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        // ISO-8859-1 is a charset every Java platform must support, so this
                        // raw-text branch is not expected to run.
                        thetext = searchView.getQuery().toString();
                    }

                    // Each call queues a new task; AsyncTask's default executor runs them one
                    // after another, so the last query issued sets the list last.
                    new JSONTask_preencher().execute(url + "pesquisalocal.php?ref=" + thetext + "&os=a");
                }
                // Returning false lets the SearchView also perform its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // This repeats the encoding in onQueryTextSubmit, so typing and submitting send the
                // same URL.
                if (searchView.getQuery().length() > 2) {
                    String thetext;
                    try {
                        thetext = URLEncoder.encode(searchView.getQuery().toString(), "ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        thetext = searchView.getQuery().toString();
                    }

                    new JSONTask_preencher().execute(url + "pesquisalocal.php?ref=" + thetext + "&os=a");
                }
                // Returning false lets the SearchView do its default handling of text changes,
                // such as showing suggestions.
                return false;
            }
        });
    }


    /**
     * The up arrow starts Admin_evento again with the event id, with no transition animation, and
     * finishes this screen. Other menu items go straight to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item)  {
        int id = item.getItemId();
        if(id == android.R.id.home){
            Intent goback = new Intent(Admin_evento_pesquisar_local.this, Admin_evento.class);
            goback.putExtra("firstkey", idevento);
            this.startActivity(goback);
            this.overridePendingTransition(0, 0);
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * onPreExecute runs on the UI thread and disables the list so rows can't be clicked
     * mid-request. doInBackground returns a list or null on a caught failure, and onPostExecute
     * either shows a toast or installs a new adapter.
     */
    public class JSONTask_preencher extends AsyncTask<String, String, List<MovieModel>> {

        @Override
        protected void onPreExecute() {
            listView.setEnabled(false);
            super.onPreExecute();
        }
        @Override
        protected List<MovieModel> doInBackground(String... params) {

            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                // Only params[0], the full search URL, is read.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();

                String line = "";
                // Joining lines without separators is fine for JSON, since line breaks carry no
                // meaning between tokens.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);

                // A reply without an "Android" array throws JSONException and ends as null. An
                // empty array gives an empty list, which clears the rows without a toast.
                JSONArray parentArray = parentObject.getJSONArray("Android");

                List<MovieModel> movieModelList = new ArrayList<>();


                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    MovieModel movieModel = new MovieModel();

                    movieModel.setIdlocal(finalObject.getString("id"));
                    // The "ativo" value is stored in the categoria field; the adapter here never
                    // reads it.
                    movieModel.setCategoria(finalObject.getString("ativo"));
                    // For example, a "capa" of "x.jpg" becomes the base address plus
                    // "img/Imagens/x.jpg".
                    movieModel.setImagemurl(System.getProperty("servidor", "https://venues.example/app_fontes/") + "img/Imagens/"+finalObject.getString("capa"));
                    movieModel.setNome(finalObject.getString("nome"));
                    movieModel.setEnderecolocal(finalObject.getString("endereco"));

                    movieModelList.add(movieModel);
                }
                return movieModelList;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {

                // Runs on success and on failure alike; a failure while closing the reader is only
                // logged.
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
            // Reached only after one of the caught exceptions, and the null tells onPostExecute
            // the load failed.
            return null;
        }
        @Override
        protected void onPostExecute(List<MovieModel> result) {
            super.onPostExecute(result);
            // On failure the previous results stay in place and the list is made clickable again.
            if (result == null) {
                Toast.makeText(Admin_evento_pesquisar_local.this, "Erro ao carregar. Tente novamente.", Toast.LENGTH_SHORT).show();
                listView.setEnabled(true);
                return;
            }
            final MovieAdapter adapter = new MovieAdapter(getApplicationContext(), R.layout.rowfestas, result);
            // Stays disabled while the adapter and click listener are swapped, then is enabled
            // again at the end.
            listView.setEnabled(false);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The venue id comes from the hidden TextView that getView filled, not from
                    // indexing result by position.
                    TextView idaqui = (TextView) view.findViewById(R.id.idaqui2);
                    String coco = idaqui.getText().toString();
                    Intent intent = new Intent(Admin_evento_pesquisar_local.this, Admin_evento_visualizar_local.class);

                    intent.putExtra("firstkey", coco);
                    intent.putExtra("secondkey", idevento);
                    Admin_evento_pesquisar_local.this.startActivity(intent);
                    // Finishing means Back from the venue screen does not return to this search.
                    finish();
                }
            });
            listView.setEnabled(true);
        }
    }
    /**
     * Binds MovieModel rows into the rowfestas layout, reusing recycled row views.
     */
    public class MovieAdapter extends ArrayAdapter {

        private List<MovieModel> movieModelList;
        private int resource;
        private LayoutInflater inflater;

        public MovieAdapter(Context context, int resource, List<MovieModel> objects) {
            super(context, resource, objects);
            movieModelList = objects;
            this.resource = resource;
            // Uses the enclosing activity's getSystemService, while the adapter itself was built
            // with the application context.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(resource, null);

            }

            // Every field of a recycled view is set again below, so no data from an earlier row
            // stays visible.
            final ImageView imageicon = (ImageView) convertView.findViewById(R.id.imageView19);

            TextView idaqui = (TextView) convertView.findViewById(R.id.idaqui2);
            idaqui.setText(movieModelList.get(position).getIdlocal());

            TextView tvMovie = (TextView) convertView.findViewById(R.id.tvMovie);
            TextView categoriafesta = (TextView) convertView.findViewById(R.id.categoriafesta);
            tvMovie.setText(movieModelList.get(position).getNome());
            ProgressBar p = (ProgressBar) convertView.findViewById(R.id.progressBar);
            // The row layout's progress bar is always hidden here.
            p.setVisibility(View.GONE);
            categoriafesta.setText(movieModelList.get(position).getEnderecolocal());

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .diskCacheFileCount(300)
                    .build();

            // The configuration is built on every row, but Universal Image Loader applies only the
            // first init and ignores later ones until the loader is destroyed.
            ImageLoader.getInstance().init(config);
            // Loads the cover asynchronously into this row's ImageView using the shared options.
            ImageLoader.getInstance().displayImage(movieModelList.get(position).getImagemurl(), imageicon, options);
            // Each row render also enables the list again.
            listView.setEnabled(true);

            return convertView;
        }

    }

}
