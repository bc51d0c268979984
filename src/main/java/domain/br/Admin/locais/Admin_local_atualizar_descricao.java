/*
 * Edits the description of one Locais record: the id comes in through the intent, a background
 * fetch fills the text field, and the save button sends the edited text back to the server as a
 * single GET request. Both requests run in AsyncTask subclasses that share the activity's fields.
 * The load task stores the fetched text in movieModel, and its onPostExecute reads it back on the
 * UI thread. Line breaks are written as a literal backslash-n pair before saving and turned back
 * into line breaks after loading, so that encoding holds across both directions.
 */
package domain.br.Admin.locais;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_local_atualizar_descricao extends AppCompatActivity {

    /**
     * Taken from the "secondkey" extra and put unencoded into both request URLs and into the
     * "firstkey" extra when returning to Admin_local.
     */
    private String idlocal;

    private ProgressDialog dialog;

    /**
     * The base comes from the "servidor" system property when set, otherwise from the default, and
     * "fontes/" is always appended; every endpoint name is concatenated onto this.
     */
    private String url = System.getProperty("servidor", "https://server.example/app_fontes/") + "fontes/";

    /**
     * Written by JSONTask on the background thread and read in its onPostExecute, so the loaded
     * description reaches the UI through this shared object rather than through the task's result.
     */
    MovieModel movieModel = new MovieModel();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_local_atualizar_descricao);

        String volta = getIntent().getStringExtra("secondkey");
        idlocal = volta;

        // Shown only by the save task; because it is not cancelable, the user cannot dismiss it
        // while the update request is running.
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Carregando...");




        Button btmeususr = (Button)findViewById(R.id.button10);
        btmeususr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                //codificar acentos e caracteres especiais para a URL

                EditText descricao =(EditText)findViewById(R.id.editText2);
                String descricaoTexto = descricao.getText().toString();



                // Collapses each run of line breaks into one backslash followed by n, so "a\n\nb"
                // is sent as a, backslash, n, b, and blank lines between paragraphs are lost.
                descricaoTexto = descricaoTexto.replaceAll("(\\r|\\n|\\r\\n)+", "\\\\n");

                try {
                    // After the previous step the backslash becomes %5C, so a line break travels
                    // as "%5Cn"; if the charset were unsupported, the text would be sent
                    // unencoded.
                    descricaoTexto = URLEncoder.encode(descricaoTexto, "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }







                new JSONTaskcadastrar().execute(url + "update.php?tabela=Locais&campo=descricao&valor="+ descricaoTexto + "&camporef=id&valorref="+ idlocal);

            }
        });


        TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Shows how many characters are still allowed
                TextView texto = (TextView)findViewById(R.id.textView185);
                // Displays 800 minus the current length, e.g. 750 typed characters show 50
                // remaining.
                texto.setText("Caracteres restantes: "+(800-s.length()));
            }

            public void afterTextChanged(Editable s) {
            }
        };

        // The watcher is attached before the load starts, so the text set by JSONTask also
        // refreshes the remaining-character count.
        EditText descricao = (EditText)findViewById(R.id.editText2);
        descricao.addTextChangedListener(mTextEditorWatcher);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The load starts after the views and listener are ready; its result only reaches the
        // field once onPostExecute runs.
        new JSONTask().execute(url + "buscaporcampo.php?tabela=Locais&campo=id&valor=" + idlocal + "&os=a");

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Opens Admin_local for the same record with no animation; this activity is not finished
        // here, unlike after a successful save.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this,Admin_local.class);
            intent.putExtra("firstkey",idlocal);
            startActivity(intent);
            overridePendingTransition(0, 0);

        }


        return super.onOptionsItemSelected(item);
    }



    /**
     * Sends the update and navigates back on success; the response is only checked for shape, not
     * for its content.
     */
    public class JSONTaskcadastrar extends AsyncTask<String,String,List<MovieModel>> {



        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<MovieModel> result) {

            dialog.dismiss();
            super.onPostExecute(result);
            // A null result means doInBackground hit a URL, I/O or JSON exception, so the user
            // stays on this screen to retry.
            if (result == null) {
                Toast.makeText(Admin_local_atualizar_descricao.this, "Erro ao salvar. Tente novamente.", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Admin_local_atualizar_descricao.this,Admin_local.class);
            intent.putExtra("firstkey",idlocal);
            startActivity(intent);

            // Only reached on success: returns to Admin_local with the record id and finishes this
            // activity so Back does not return to the edit form.
            overridePendingTransition(R.transition.fade_out2,R.transition.fade_in2);
            finish();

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

                String line="";



                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                // Success requires the body to be a JSON object with an "Android" array; the array
                // itself is ignored.
                JSONObject parentObject = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");

                // An empty list, not null, is the success signal read by onPostExecute.
                return new ArrayList<>();


            } catch (MalformedURLException e1) {
                e1.printStackTrace();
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

            // Reached only after one of the caught exceptions, which onPostExecute turns into the
            // error toast.
            return null;
        }
    }





    /**
     * Fetches the record by id and fills the description field; its return value is always null,
     * so the data travels through movieModel instead.
     */
    public class JSONTask extends AsyncTask<String,String,List<MovieModel>> {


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

                String line="";



                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);
                JSONArray parentArray = parentObject.getJSONArray("Android");





                // Each row overwrites the previous value, so with several matching rows only the
                // last description is kept.
                for(int i=0; i<parentArray.length(); i++) {


                    JSONObject finalObject = parentArray.getJSONObject(i);


                    // The description is stored through the telefone setter, and onPostExecute
                    // reads it back through the matching getter.
                    movieModel.setTelefone(finalObject.getString("descricao"));




                }



            } catch (MalformedURLException e1) {
                e1.printStackTrace();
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


            EditText descricao =(EditText)findViewById(R.id.editText2);


            // converte os \n vindos do servidor em quebras de linha

            String strToUpdate = movieModel.getTelefone();
            // A null here is treated as a failed load, so the field is left untouched.
            if (strToUpdate == null) {
                Toast.makeText(Admin_local_atualizar_descricao.this, "Erro ao carregar. Tente novamente.", Toast.LENGTH_LONG).show();
                return;
            }

            // The first three patterns all match an actual newline character and replace it with
            // the platform line separator.
            strToUpdate = strToUpdate.replaceAll("\n", System.getProperty("line.separator"));
            strToUpdate = strToUpdate.replaceAll("\\n", System.getProperty("line.separator"));
            strToUpdate = strToUpdate.replaceAll("\\\n", System.getProperty("line.separator"));
            // This pattern matches the two-character backslash-n sequence written by the save step
            // and turns it back into a line break, e.g. "a\nb" stored with a literal backslash
            // shows as two lines.
            strToUpdate = strToUpdate.replaceAll("\\\\n", System.getProperty("line.separator"));



            descricao.setText(strToUpdate);


        }


    }


}
