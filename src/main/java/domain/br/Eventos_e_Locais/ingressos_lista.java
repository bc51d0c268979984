/*
 * Lists the ticket types of one event. onCreate takes the event id from the "firstkey" extra or,
 * without it, from the last id saved in the "MyData" preferences, then starts JSONTask with it.
 * JSONTask downloads and parses the tickets off the main thread. It flags an empty list through
 * the ingressoszero field, which onPreExecute resets, doInBackground clears and onPostExecute
 * reads. MovieAdapter fills each row with name, price, a description taken from the text or the
 * audience code, a sold-out label and an audience icon.
 */
package domain.br.Eventos_e_Locais;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ingressos_lista extends AppCompatActivity {

    /**
     * This fallback id is used when no extra arrived and none was saved. It is then sent to the
     * server as the event id.
     */
    public static final String DEFAULT = "N?A";

    private String firstkey;

    private ListView lvMovies10;

    /**
     * A value of 1 means tickets were found or the download has not finished. A value of 0 means
     * the server returned an empty array. Only onPostExecute compares it.
     */
    private int ingressoszero;

    private String url = System.getProperty("servidor", "https://eventos.example/app_fontes/") + "fontes/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_evento_ingressos);


        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        if (i.hasExtra("firstkey")) {
            firstkey = i.getStringExtra("firstkey");

            // Saving the id lets a later launch without the extra reuse this event. commit writes
            // it synchronously, before the download starts.
            SharedPreferences sharedpreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("ingressolistaid", firstkey);
            editor.commit();


        } else {
            SharedPreferences sharedpreferences = getSharedPreferences("MyData", Context.MODE_PRIVATE);

            // Example: if the activity opens first with "firstkey" "12" and later with no extra,
            // the second launch still requests event "12".
            firstkey = sharedpreferences.getString("ingressolistaid", DEFAULT);
        }

        lvMovies10 = (ListView) findViewById(R.id.listView4);

        JSONTask jsonTask = new JSONTask();

        // Example: event id "12" gives the list base followed by
        // "listaingressos.php?idevento=12&os=a".
        jsonTask.execute(url+"listaingressos.php?idevento=" + firstkey+ "&os=a" );

    }

    /**
     * The toolbar up arrow finishes the activity. The call still passes on to super, so other menu
     * items keep their default behaviour.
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
     * Follows the same download and parse steps as the event list, with an empty-list check added.
     * A null result means failure.
     */
    public class JSONTask extends AsyncTask<String, String, List<MovieModel>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before doInBackground, so a flag set by an earlier
            // execution does not carry over.
            ingressoszero = 1; // set to 0 when the downloaded list is empty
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

                // Lines are concatenated with no separator. Line breaks between JSON tokens are
                // only whitespace, so parsing is unaffected.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");

                List<MovieModel> movieModelList = new ArrayList<>();

                // An empty array counts as success and an empty list is still returned.
                // onPostExecute therefore shows the no-tickets message instead of the error
                // message.
                if (parentArray.length() < 1) {
                    ingressoszero = 0 ;
                }

                // Event-named setters are reused for ticket fields. For example, genero goes into
                // setDiai and esgotado into setMesi, and getView reads them back through getDiai
                // and getMesi. Every key read below must be present, or the whole list is
                // discarded.
                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    MovieModel movieModel = new MovieModel();
                    movieModel.setNome(finalObject.getString("nome"));
                    movieModel.setDescricao(finalObject.getString("descricao"));
                    movieModel.setValorevento(finalObject.getString("valor"));
                    movieModel.setDiai(finalObject.getString("genero"));
                    movieModel.setIddoevento(finalObject.getString("id"));
                    movieModel.setMesi(finalObject.getString("esgotado")); //esgotado
                    movieModel.setAnoi(finalObject.getString("venda")); //venda
                    movieModel.setAnof(finalObject.getString("pausado")); //pausado
                    movieModel.setDiaf(finalObject.getString("quantidade")); //quantidade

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
                // This runs on both the success path and the exception path, releasing the
                // connection and closing the reader.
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

        @Override
        protected void onPostExecute(List<MovieModel> result) {
            super.onPostExecute(result);
            // On failure the list keeps its previous adapter and the empty-list check is skipped.
            if (result == null) {
                Toast.makeText(ingressos_lista.this, "Erro ao carregar os ingressos. Tente novamente.", Toast.LENGTH_LONG).show();
                return;
            }
            // An empty result still gets an adapter, which replaces any rows shown before.
            MovieAdapter adapter = new MovieAdapter(getApplicationContext(), R.layout.ingresso_layout, result);
            lvMovies10.setAdapter(adapter);

            // The flag was set in doInBackground. An empty list reaches this point as non-null, so
            // both the adapter and this message apply.
            if (ingressoszero == 0) {
                Toast.makeText(ingressos_lista.this, "Esse evento não possui ingressos cadastrados.", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Binds ticket rows through a ViewHolder stored in each row's tag, so findViewById runs only
     * when a row is first inflated.
     */
    public class MovieAdapter extends ArrayAdapter {

        private List<MovieModel> movieModelList;
        private int resource;
        private LayoutInflater inflater;

        public MovieAdapter(Context context, int resource, List<MovieModel> objects) {
            super(context, resource, objects);
            movieModelList = objects;
            this.resource = resource;
            // The inflater comes from the enclosing activity rather than from the context
            // argument.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                // Only a newly inflated row fills a holder. Recycled rows take their holder back
                // from getTag.
                convertView = inflater.inflate(resource, null);
                holder.nome = (TextView) convertView.findViewById(R.id.textView217);
                holder.descricao = (TextView) convertView.findViewById(R.id.textView220);
                holder.valor = (TextView) convertView.findViewById(R.id.textView219);
                holder.idingresso = (TextView) convertView.findViewById(R.id.textView221);
                holder.F = (ImageView) convertView.findViewById(R.id.genderF);
                holder.M = (ImageView) convertView.findViewById(R.id.gerderM);
                holder.I = (ImageView) convertView.findViewById(R.id.genderI);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both "Sem" and the empty string count as no description. Either one is replaced by a
            // sentence chosen by the audience code F, U or M. Any other code leaves the field's
            // text unchanged.
            if (movieModelList.get(position).getDescricao().equals("Sem")) {
                if (movieModelList.get(position).getDiai().equals("F")) {
                   holder. descricao.setText("Este ingresso é destinado ao público feminino.");

                } else if (movieModelList.get(position).getDiai().equals("U")) {
                   holder. descricao.setText("Este ingresso é destinado ao público masculino e feminino.");

                } else if (movieModelList.get(position).getDiai().equals("M")){
                   holder. descricao.setText("Este ingresso é destinado ao público masculino.");

                }

            } else if (movieModelList.get(position).getDescricao().equals("")) {
                if (movieModelList.get(position).getDiai().equals("F")) {
                   holder. descricao.setText("Este ingresso é destinado ao público feminino.");
                } else if (movieModelList.get(position).getDiai().equals("U")) {
                   holder. descricao.setText("Este ingresso é destinado ao público masculino e feminino.");
                } else if (movieModelList.get(position).getDiai().equals("M")){
                    holder.descricao.setText("Este ingresso é destinado ao público masculino.");
                }
            } else {
                // The first three patterns each match a real newline character: as a literal, as
                // the regex escape, and as an escaped newline. The fourth matches a backslash
                // followed by the letter n. Example: "Pista", a backslash, "n", "VIP" is shown on
                // two lines.
                String descricaoTexto = movieModelList.get(position).getDescricao();
                descricaoTexto = descricaoTexto.replaceAll("\n", System.getProperty("line.separator"));
                descricaoTexto = descricaoTexto.replaceAll("\\n", System.getProperty("line.separator"));
                descricaoTexto = descricaoTexto.replaceAll("\\\n", System.getProperty("line.separator"));
                descricaoTexto = descricaoTexto.replaceAll("\\\\n", System.getProperty("line.separator"));

               holder. descricao.setText(descricaoTexto);
            }

            holder.nome.setText(movieModelList.get(position).getNome());

            TextView esgotadoi;

            // The sold-out label is looked up here rather than through the holder. It is shown for
            // "S" and hidden otherwise, since a recycled row may carry it from a sold-out ticket.
            esgotadoi = (TextView) convertView.findViewById(R.id.textView296);
            if (movieModelList.get(position).getMesi().equals("S")) {
                esgotadoi.setVisibility(View.VISIBLE);
            } else {
                esgotadoi.setVisibility(View.GONE);
            }

            holder.valor.setText(movieModelList.get(position).getValorevento());
            holder.idingresso.setText(movieModelList.get(position).getIddoevento());

            // For F, U or M exactly one of the three audience icons is made visible and the other
            // two are hidden. Any other code changes no visibility.
            if (movieModelList.get(position).getDiai().equals("F")) {
                holder.F.setVisibility(View.VISIBLE);
                holder.I.setVisibility(View.GONE);
                holder.M.setVisibility(View.GONE);
            } else if (movieModelList.get(position).getDiai().equals("U")) {
                holder.I.setVisibility(View.VISIBLE);
                holder.F.setVisibility(View.GONE);
                holder.M.setVisibility(View.GONE);
            } else if (movieModelList.get(position).getDiai().equals("M")) {
                holder.M.setVisibility(View.VISIBLE);
                holder.I.setVisibility(View.GONE);
                holder.F.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Holds the row views that are found once, when the row is inflated. getView stores the
         * holder with setTag and takes it back with getTag for recycled rows.
         */
        class ViewHolder {
            private TextView descricao;
            private TextView nome;
            private TextView esgotadoi;
            private TextView quantidade;
            private TextView valor;
            private ImageView F;
            private ImageView M;
            private ImageView I;
            private TextView idingresso;

        }

    }

}
