/*
 * Shows the events of one venue as a list. onCreate takes the venue id from the "thirdkey" extra
 * and starts JSONTask, which downloads and parses the list off the main thread. Its onPostExecute
 * then binds the result through MovieAdapter and wires row taps. The tapped row's event id goes
 * from the model into a hidden TextView in getView and back out of it in the click listener, which
 * opens eventoinfo with that id. Both the list endpoint and the image addresses start from the
 * "servidor" system property.
 */
package domain.br.Eventos_e_Locais;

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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import domain.br.Objetos.MovieModel;
import domain.hangouttest.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class eventosdafesta extends AppCompatActivity {

    private ListView lvMovies20;

    /**
     * Every row uses these options in getView. The capapadrao drawable shows while an image loads
     * and the camera drawable shows for an empty address. Loaded images are cached in memory and
     * on disk, so scrolling back does not fetch them again.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.capapadrao).cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.camera).build();

    /**
     * Base for the list endpoint. Image addresses build their own base from the same setting in
     * doInBackground.
     */
    private String url = System.getProperty("servidor", "https://eventos.example/app_fontes/") + "fontes/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_festas);

        lvMovies20 = (ListView) findViewById(R.id.lvMovies);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above.
        // The up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String idlocal = intent.getStringExtra("thirdkey");

        JSONTask jsonTask = new JSONTask();
        // The id is appended to the query as it is. Example: id "7" gives the list base followed
        // by "listaeventoslocal.php?idlocal=7&os=a".
        jsonTask.execute(url + "listaeventoslocal.php?idlocal=" + idlocal + "&os=a");


    }

    /**
     * Only the toolbar up arrow is handled, and it closes the activity. The call still falls
     * through to super, so other items keep their default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute receives its result on the main
     * thread. A null result stands for any network or parse failure.
     */
    public class JSONTask extends AsyncTask<String, String, List<MovieModel>> {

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

                // Lines are joined without separators. JSON parsing is unaffected because line
                // breaks between tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);
                // The body must be an object holding an "Android" array. A missing key or a body
                // that is not an object throws JSONException, and the method then returns null.
                JSONArray parentArray = parentObject.getJSONArray("Android");

                List<MovieModel> movieModelList = new ArrayList<>();

                // Each entry needs every key read below, because getString throws on a missing
                // one. One bad entry discards the whole list, not just that entry.
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    MovieModel movieModel = new MovieModel();
                    movieModel.setIdlocal(finalObject.getString("idlocal"));
                    movieModel.setNome(finalObject.getString("nome"));
                    movieModel.setLocal(finalObject.getString("local"));
                    movieModel.setEnderecolocal(finalObject.getString("enderecolocal"));
                    movieModel.setDia(finalObject.getString("dia"));
                    movieModel.setMes(finalObject.getString("mes"));
                    movieModel.setImagem(finalObject.getString("imagem"));
                    // Example: with the property unset and imagem "a.jpg", the address is the
                    // default base followed by "img/Imagens_Eventos/a.jpg".
                    movieModel.setImagemurl(System.getProperty("servidor", "https://eventos.example/app_fontes/") + "img/Imagens_Eventos/" + finalObject.getString("imagem"));
                    movieModel.setIddoevento(finalObject.getString("id"));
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

                // This runs after the successful return as well as after each caught exception, so
                // the connection is released and the reader closed on both paths.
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
            // Reached only after one of the exceptions above was caught.
            return null;
        }

        @Override
        protected void onPostExecute(List<MovieModel> result) {
            super.onPostExecute(result);
            // A null result means doInBackground failed. The list keeps whatever adapter it had
            // before, and no click listener is attached.
            if (result == null) {
                Toast.makeText(eventosdafesta.this, "Erro ao carregar os eventos. Tente novamente.", Toast.LENGTH_LONG).show();
                return;
            }
            // The adapter keeps the result list itself and indexes it by row position.
            MovieAdapter adapter = new MovieAdapter(getApplicationContext(), R.layout.roweventos, result);
            lvMovies20.setAdapter(adapter);

            lvMovies20.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    TextView idaqui;

                    // The id is read back from the tapped row view, where getView wrote
                    // getIddoevento into this field, rather than from the list by position.
                    idaqui = (TextView) view.findViewById(R.id.idaqui);

                    String coco = idaqui.getText().toString();

                    Intent i = new Intent(eventosdafesta.this, eventoinfo.class);
                    // eventoinfo receives the event id under the "firstkey" key.
                    i.putExtra("firstkey", coco);
                    startActivity(i);
                    // Passing zero for both animations turns the transition off.
                    overridePendingTransition(0, 0);

                }
            });

        }
    }

    /**
     * Binds one MovieModel to each roweventos row. The ListView recycles rows and no holder is
     * kept, so each call looks up every view again and resets it.
     */
    public class MovieAdapter extends ArrayAdapter {
        private List<MovieModel> movieModelList;
        private int resource;
        private LayoutInflater inflater;

        public MovieAdapter(Context context, int resource, List<MovieModel> objects) {
            super(context, resource, objects);
            movieModelList = objects;
            this.resource = resource;
            // The inflater comes from the enclosing activity's getSystemService, not from the
            // context passed in.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated without a parent, so a new row is created only when the list has none
                // to recycle.
                convertView = inflater.inflate(resource, null);
            }

            TextView meshere, idaqui;
            ImageView ImagemdoEvento;
            ProgressBar progressBar2;
            TextView EventoNome1, EstabelecimentoNome1, diahere;

            meshere = (TextView) convertView.findViewById(R.id.meshere);
            diahere = (TextView) convertView.findViewById(R.id.diahere);

            diahere.setText(movieModelList.get(position).getDia());

            ImagemdoEvento = (ImageView) convertView.findViewById(R.id.ImagemdoEvento);
            ImageLoader.getInstance().displayImage(movieModelList.get(position).getImagemurl(), ImagemdoEvento, options);


            // month number -> abbreviated month name
            if (movieModelList.get(position).getMes().toString().equals("1")) {
                // Matching is by exact string, so a value such as "01" matches no branch and the
                // label keeps its previous text.
                meshere.setText("JAN");
            } else if (movieModelList.get(position).getMes().toString().equals("2")) {
                meshere.setText("FEV");
            } else if (movieModelList.get(position).getMes().toString().equals("3")) {
                meshere.setText("MAR");
            } else if (movieModelList.get(position).getMes().toString().equals("4")) {
                meshere.setText("ABR");
            } else if (movieModelList.get(position).getMes().toString().equals("5")) {
                meshere.setText("MAI");
            } else if (movieModelList.get(position).getMes().toString().equals("6")) {
                meshere.setText("JUN");
            } else if (movieModelList.get(position).getMes().toString().equals("7")) {
                meshere.setText("JUL");
            } else if (movieModelList.get(position).getMes().toString().equals("8")) {
                meshere.setText("AGO");
            } else if (movieModelList.get(position).getMes().toString().equals("9")) {
                meshere.setText("SET");
            } else if (movieModelList.get(position).getMes().toString().equals("10")) {
                meshere.setText("OUT");
            } else if (movieModelList.get(position).getMes().toString().equals("11")) {
                meshere.setText("NOV");
            } else if (movieModelList.get(position).getMes().toString().equals("12")) {
                meshere.setText("DEZ");
            }

            progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
            // The row's progress bar is hidden on every bind. While an image loads, the row shows
            // the loading drawable from options instead.
            progressBar2.setVisibility(View.GONE);

            idaqui = (TextView) convertView.findViewById(R.id.idaqui);
            // This is written here so the click listener in onPostExecute can read the event id
            // back from the tapped row.
            idaqui.setText(movieModelList.get(position).getIddoevento());

            EventoNome1 = (TextView) convertView.findViewById(R.id.EventoNome1);
            EventoNome1.setText(movieModelList.get(position).getNome());

            EstabelecimentoNome1 = (TextView) convertView.findViewById(R.id.EstabelecimentoNome1);
            // The second line of the row shows the venue address from enderecolocal, not the local
            // field.
            EstabelecimentoNome1.setText(movieModelList.get(position).getEnderecolocal());

            return convertView;
        }

    }

}
