/*
 * Activity where an admin views and edits the guest-list settings of one event: whether the list
 * is active, one price or separate male and female prices, an optional guest limit, and automatic
 * e-mailing of the list after it closes. onCreate reads the event's current values from the
 * launching Intent and fills the views. It starts a JSONEMAIL lookup and then attaches listeners.
 * Most edits update the screen at once and send a GET request through JSONTaskcadastrar to a PHP
 * script under url. JSONEMAIL sets contadorautomatico and inicial so that ticking EnviarLista from
 * the server state skips the e-mail prompt.
 */
package domain.br.Admin.eventos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_evento_ListadeConvidados extends AppCompatActivity {

    /**
     * Base address for every request: the "servidor" system property or a built-in default, plus
     * "fontes/". Each call appends a script name and a query string to it.
     */
    private String url = System.getProperty("servidor", "https://eventos.example/app_fontes/") + "fontes/";
    /**
     * Shared by every JSONTaskcadastrar run. It is non-cancelable, so the user cannot dismiss it
     * while a save is in flight. JSONEMAIL never shows it.
     */
    private ProgressDialog dialog;
    private CheckBox checkBox1;
    private TextView textView1, textView3, textView4, textView6,textView2;
    private CheckBox checkBox2, checkBox3,EnviarLista;
    private EditText editText1;
    /**
     * Both come from the Intent. fechamentolista is sliced by character position in the e-mail
     * dialog. Each of the two time screens is handed the time it does not edit.
     */
    private String horariomaximolista, fechamentolista;
    /**
     * Holds 0 before the e-mail lookup and 100 once the server returns at least one entry; no
     * other value is used.
     */
    private int contadorautomatico;
    private TextView enviar;
    /**
     * Set to 10 by JSONEMAIL just before it ticks EnviarLista in code. The listener resets it to
     * 0, so only that one change skips the e-mail dialog.
     */
    private int inicial;

    /**
     * idevento is the event id from "firstkey". It is the key in every request and is passed on to
     * the other screens. inputemail keeps the last address typed in the e-mail dialog.
     */
    String inputemail,idevento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_evento__listade_convidados);

        // Must be 0 before any listener runs, so a tick by the user opens the e-mail dialog.
        inicial=0;
        checkBox1 = (CheckBox) findViewById(R.id.checkBox);
        checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
        EnviarLista = (CheckBox) findViewById(R.id.checkBox13);

        textView1 = (TextView) findViewById(R.id.textView68);
        textView2 = (TextView) findViewById(R.id.textView70);
        textView3 = (TextView) findViewById(R.id.textView77);
        textView4 = (TextView) findViewById(R.id.textView71);
        textView6 = (TextView) findViewById(R.id.textView75);



        enviar = (TextView) findViewById(R.id.textView320);


        final LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.listavalor2);
        final LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.quantidade);
        final LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.ativarlista);


        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);


        dialog.setMessage("Carregando...");



        // All extras are read as strings. valorfem, thirdkey and secondkey are compared with
        // equals below, so a missing one makes onCreate throw NullPointerException.
        Intent callingIntent = getIntent();
        final String firstkey = callingIntent.getStringExtra("firstkey");
        final String secondkey = callingIntent.getStringExtra("secondkey");
        final String thirdkey = callingIntent.getStringExtra("thirdkey");
        horariomaximolista = callingIntent.getStringExtra("horariomaximolista");
        fechamentolista = callingIntent.getStringExtra("fechamentolista");

        final String valor = callingIntent.getStringExtra("valor");
        final String valorfem = callingIntent.getStringExtra("valorfem");

        idevento=firstkey;

        // The result is delivered on the main thread after onCreate returns. By then the
        // EnviarLista listener is attached, which is why inicial is needed. idevento goes into the
        // query unencoded.
        new JSONEMAIL().execute(url + "buscaporcampo.php?tabela=Enviarlista&campo=idevento&valor="+idevento+"&os=a");

       final  TextView fecha = (TextView) findViewById(R.id.textView107);
        fecha.setText("A lista fecha para novos nomes às: " + fechamentolista);

        final TextView maximo = (TextView) findViewById(R.id.textView108);
        maximo.setText("A entrada será permitida até às: " + horariomaximolista);

        // "N" means a single price. The label reads "Valor", the female row is hidden and
        // checkBox2 is ticked. The checkBox2 listener is attached only later, so this tick sends
        // no request.
        if (valorfem.equals("N")) {

            textView2.setText("Valor ");
            final TextView textView = (TextView) findViewById(R.id.textView76);
            textView.setText("R$ "+  valor);
            linearLayout1.setVisibility(View.GONE);
            checkBox2.setChecked(true);
        } else {

            textView2.setText("Masculino ");
            final TextView textView = (TextView) findViewById(R.id.textView76);
            textView.setText("R$ "+    valor);

            // This local textView1 shadows the field of the same name for this block only. It
            // writes the female price into textView105.
            final TextView textView1 = (TextView) findViewById(R.id.textView105);
            textView1.setText("R$ "+    valorfem);

            linearLayout1.setVisibility(View.VISIBLE);
            checkBox2.setChecked(false);


        }


        // "I" means no guest limit. Any other value is taken as the limit and shown in
        // textView106. The checkBox3 listener is not yet attached, so nothing is sent here.
        if (thirdkey.equals("I")) {
            checkBox3.setChecked(false);
        } else {
            checkBox3.setChecked(true);
            final TextView textView = (TextView) findViewById(R.id.textView106);
            textView.setText(thirdkey);
            linearLayout2.setVisibility(View.VISIBLE);
        }
        // Only "S" and "N" are handled. Any other value leaves the checkbox and both views as the
        // layout defines them. Like the ticks above, this runs before the listener exists.
        if (secondkey.equals("S")) {
            checkBox1.setChecked(true);
            textView1.setVisibility(View.GONE);
            linearLayout3.setVisibility(View.VISIBLE);
        } else if (secondkey.equals("N")) {
            checkBox1.setChecked(false);
            textView1.setVisibility(View.VISIBLE);
            linearLayout3.setVisibility(View.GONE);
        }

        // Same view as fecha. Tapping the closing time opens its editor with the values received
        // at launch, not edits made on this screen since.
        final TextView lista = (TextView) findViewById(R.id.textView107);
        lista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentp = new Intent(Admin_evento_ListadeConvidados.this, Admin_evento_lista_fimdalista.class);


                intentp.putExtra("firstkey", idevento);
                intentp.putExtra("secondkey", secondkey);
                intentp.putExtra("thirdkey", thirdkey);

                intentp.putExtra("valor", valor);
                intentp.putExtra("valorfem", valorfem);

                intentp.putExtra("horariomaximolista", horariomaximolista);

                startActivity(intentp);

                overridePendingTransition(R.transition.fade_in,R.transition.fade_out);


            }
        });

        // Same view as maximo. It opens the maximum-entry-time editor with the launch values plus
        // the closing time.
        final TextView lista2 = (TextView) findViewById(R.id.textView108);
        lista2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intentp = new Intent(Admin_evento_ListadeConvidados.this, Admin_evento_lista_maxhorario.class);


                intentp.putExtra("firstkey", idevento);
                intentp.putExtra("secondkey", secondkey);
                intentp.putExtra("thirdkey", thirdkey);
                intentp.putExtra("valor", valor);
                intentp.putExtra("valorfem", valorfem);

                intentp.putExtra("fechamentolista", fechamentolista);

                startActivity(intentp);

                overridePendingTransition(R.transition.fade_in,R.transition.fade_out);


            }
        });

        // The up arrow shown here is handled in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);



        // Ticking asks for an address and schedules the send, unless the tick came from JSONEMAIL.
        // Unticking sends a removal request. Pressing Cancel in the dialog also unticks the box,
        // which runs this listener again and sends the removal.
        EnviarLista.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (EnviarLista.isChecked()) {

                    // inicial == 10 means the check came from the initial server state, not from the user
                    if (inicial==10){
                        inicial=0;
                    }else {


                        AlertDialog.Builder builder = new AlertDialog.Builder(Admin_evento_ListadeConvidados.this);

                        final EditText input = new EditText(Admin_evento_ListadeConvidados.this);


                        builder.setTitle("Enviar Lista por e-mail");
                        builder.setMessage("Para qual e-mail deseja que a lista de convidados seja enviada após o fechamento (" + fechamentolista + ")?.");


                        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS is set without a class flag, so it
                        // only changes the keyboard layout offered.
                        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        input.setPadding(100, 50, 100, 50);
                        builder.setView(input);
                        builder.setCancelable(false);


                        builder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                inputemail = input.getText().toString();

                                // fechamentolista is expected as dd/MM/yyyy HH:mm
                                String dataConcatenada = fechamentolista;

                                // Fixed positions: chars 0-1 day, 3-4 month, 6-9 year, 11-12 hour,
                                // 14-15 minute. A string shorter than 16 characters throws
                                // StringIndexOutOfBoundsException here.
                                String ano1 = Character.toString(dataConcatenada.charAt(6)) + Character.toString(dataConcatenada.charAt(7)) + Character.toString(dataConcatenada.charAt(8)) + Character.toString(dataConcatenada.charAt(9));
                                String dia1 = Character.toString(dataConcatenada.charAt(0)) + Character.toString(dataConcatenada.charAt(1));
                                String mes1 = Character.toString(dataConcatenada.charAt(3)) + Character.toString(dataConcatenada.charAt(4));


                                String hora1 = Character.toString(dataConcatenada.charAt(11)) + Character.toString(dataConcatenada.charAt(12));
                                String minuto1 = Character.toString(dataConcatenada.charAt(14)) + Character.toString(dataConcatenada.charAt(15));


                                // Parsing and re-formatting with the "00" pattern keeps both parts
                                // two digits. For example, hour "09" and minute "05" become 9 and
                                // 5, then "09:05". A non-digit throws NumberFormatException, which
                                // is not caught.
                                int min = Integer.parseInt(minuto1);
                                int hora2 = Integer.parseInt(hora1);

                                DecimalFormat formatter = new DecimalFormat("00");
                                String formatada = formatter.format(min);
                                String formatada2 = formatter.format(hora2);

                                String horariofinal = formatada2 + ":" + formatada;

                                // The label changes before the request runs. The outcome of the
                                // request shows only as a failure toast.
                                enviar.setText("Envio automático: Ativado");

                                // the e-mail goes into a query string, so it must be encoded
                                String emailcodificado;
                                try {
                                    emailcodificado = URLEncoder.encode(inputemail, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    emailcodificado = inputemail;
                                }

                                // Day, month and year go as separate parameters, while hour and
                                // minute go together as the "HH:mm" string built above.
                                new JSONTaskcadastrar().execute(url + "addenviaremail.php?&email=" + emailcodificado + "&idevento=" + idevento + "&dia=" + dia1 + "&mes=" + mes1 + "&ano=" + ano1 + "&hora=" + horariofinal);



                            }
                        });


                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog: nothing is sent, so the box is unticked again
                                EnviarLista.setChecked(false);
                            }
                        });


                        // With setCancelable(false) the dialog closes only through its two
                        // buttons, so the checkbox state always follows the button chosen.
                        AlertDialog alerta = builder.create();


                        alerta.show();



                    }
                } else {

                    enviar.setText("Envio automático: Desativado");


                    // Deletes the automatic-send entry for this event. This also runs when the
                    // e-mail dialog is cancelled.
                    new JSONTaskcadastrar().execute(url + "removeenviaremail.php?&idevento=" + idevento);





                }

            }
        });


        // Shows either textView1 or linearLayout3, never both, and writes listaativa as S or N for
        // the event. onCreate reads the same letters from secondkey.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (checkBox1.isChecked()) {


                    textView1.setVisibility(View.GONE);
                    linearLayout3.setVisibility(View.VISIBLE);

                    new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=listaativa&valor=S&camporef=id&valorref=" + idevento);


                } else {


                    textView1.setVisibility(View.VISIBLE);
                    linearLayout3.setVisibility(View.GONE);


                    new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=listaativa&valor=N&camporef=id&valorref=" + idevento);


                }

            }
        });


        // Edits the male price, or the single price when checkBox2 is ticked; both are stored in
        // the "valor" column.
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(Admin_evento_ListadeConvidados.this);

                final EditText input = new EditText(Admin_evento_ListadeConvidados.this);


                builder.setTitle("Valores");
                builder.setMessage("Escolha o valor do ingresso masculino com nome na lista.");


                // TYPE_CLASS_NUMBER without the decimal flag allows whole numbers only. An empty
                // confirm still sends an empty value.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setPadding(100, 50, 100, 50);
                builder.setView(input);
                builder.setCancelable(false);


                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        final TextView textView = (TextView) findViewById(R.id.textView76);


                        String a = input.getText().toString();

                        textView.setText(a);
                        // This call replaces the text just set. Typing 40 shows " R$ 40".
                        textView.setText( " R$ "+ a);

                      new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=valor&valor=" + a + "&camporef=id&valorref=" + idevento);




                    }
                });


                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });


                AlertDialog alerta = builder.create();


                alerta.show();





            }
        });



        // Edits the female price: it writes textView105 and the "valorfem" column. A number stored
        // there makes onCreate show two prices on the next launch.
        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(Admin_evento_ListadeConvidados.this);

                final EditText input = new EditText(Admin_evento_ListadeConvidados.this);


                builder.setTitle("Valores");
                builder.setMessage("Escolha o valor do ingresso feminino com nome na lista.");


                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setPadding(100, 50, 100, 50);
                builder.setView(input);
                builder.setCancelable(false);


                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        final TextView textView = (TextView) findViewById(R.id.textView105);
                        String a = input.getText().toString();

                        textView.setText(a);

                        textView.setText( " R$ "+ a);

                        new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=valorfem&valor=" + a + "&camporef=id&valorref=" + idevento);








                    }
                });


                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Here dialog is the DialogInterface parameter, which shadows the
                        // ProgressDialog field.
                        dialog.cancel();
                    }
                });


                AlertDialog alerta = builder.create();


                alerta.show();





            }
        });


        // Ticking stores "N" in valorfem, the value onCreate treats as a single price. Unticking
        // only shows the female row. Nothing is saved until a female price is entered through
        // textView3.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (checkBox2.isChecked()) {

                    linearLayout1.setVisibility(View.GONE);
                    textView2.setText("Valor");
                    new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=valorfem&valor=N&camporef=id&valorref=" + idevento);



                } else {
                    linearLayout1.setVisibility(View.VISIBLE);
                    textView2.setText("Masculino");


                }

            }
        });


        // Ticking saves whatever textView106 currently shows as the limit. Unticking saves "I",
        // the value onCreate reads as no limit.
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (checkBox3.isChecked()) {
                    linearLayout2.setVisibility(View.VISIBLE);


                    final TextView textView = (TextView) findViewById(R.id.textView106);

                    // The text is sent unencoded as the value.
                    new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=maxlista&valor=" + textView.getText().toString() + "&camporef=id&valorref=" + idevento);


                } else {
                    linearLayout2.setVisibility(View.GONE);

                    new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=maxlista&valor=I&camporef=id&valorref=" + idevento);


                }

            }
        });


        // Sets the limit text and saves it, but does not change checkBox3.
        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(Admin_evento_ListadeConvidados.this);

                final EditText input = new EditText(Admin_evento_ListadeConvidados.this);


                builder.setTitle("Capacidade");
                builder.setMessage("Escolha o número máximo de convidados em sua lista.");


                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setPadding(100, 50, 100, 50);
                builder.setView(input);
                builder.setCancelable(false);


                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        // Updates the same view that checkBox3 later reads, so a tick after this
                        // sends the new number.
                        final TextView textView = (TextView) findViewById(R.id.textView106);
                        String a = input.getText().toString();

                        textView.setText(a);


                        new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=maxlista&valor=" + a + "&camporef=id&valorref=" + idevento);



                    }
                });


                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


                AlertDialog alerta = builder.create();


                alerta.show();


            }
        });


        // Opens the guest list itself, passing only the event id.
        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent1 = new Intent(Admin_evento_ListadeConvidados.this, Admin_evento_ver_lista.class);
                intent1.putExtra("firstkey", idevento);
                startActivity(intent1);

                overridePendingTransition(R.transition.fade_in,
                        R.transition.fade_out);


            }
        });


    }

    /**
     * The up arrow starts Admin_evento with the event id and no animation, instead of finishing
     * this activity. The call still falls through to super for its return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(Admin_evento_ListadeConvidados.this, Admin_evento.class);
                intent.putExtra("firstkey", idevento);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Sends one GET request and requires a JSON object with an "Android" array. The array content
     * is not used: success returns an empty list and any caught error returns null, which
     * onPostExecute shows as a toast.
     */
    public class JSONTaskcadastrar extends AsyncTask<String, String, List<MovieModel>> {


        @Override
        protected void onPreExecute() {


            dialog.show();

            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(List<MovieModel> result) {
            dialog.dismiss();
            // Null means a bad URL, a network error, an HTTP error status, or a body without an
            // "Android" array, since HttpURLConnection's getInputStream throws IOException for
            // status 400 and above.
            if (result == null) {
                Toast.makeText(Admin_evento_ListadeConvidados.this, "Erro ao salvar. Tente novamente.", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);

        }

        @Override
        protected List<MovieModel> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // No request method is set, so HttpURLConnection uses GET.
                connection.connect();


                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";


                // readLine drops line breaks, so the body is joined into one string before
                // parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }


                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);
                // Unused beyond this call. getJSONArray throws JSONException when the key is
                // missing or not an array, which rejects unexpected replies.
                JSONArray parentArray = parentObject.getJSONArray("Android");




                return new ArrayList<>();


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
    }

    /**
     * Looks up the Enviarlista rows for this event. A non-empty "Android" array means automatic
     * sending is already on, and onPostExecute ticks EnviarLista to match.
     */
    public class JSONEMAIL extends AsyncTask<String, String, List<MovieModel>> {


        @Override
        protected void onPreExecute() {


            // Reset on the main thread before each run, so an older result cannot carry over.
            // AsyncTask makes fields written in doInBackground visible in onPostExecute.
            contadorautomatico = 0;
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(List<MovieModel> result) {

            // On failure the checkbox keeps its layout state and inicial stays 0.
            if (result == null) {
                Toast.makeText(Admin_evento_ListadeConvidados.this, "Erro ao carregar. Tente novamente.", Toast.LENGTH_SHORT).show();
                return;
            }

            // inicial is set before setChecked, because setChecked fires the listener at once and
            // the listener must already see 10 to skip the dialog.
            if (contadorautomatico == 100) {
                inicial=10;
                EnviarLista.setChecked(true);
                enviar.setText("Envio automático: Ativado");

            } else {
                // No entry means no automatic send. The box is left unticked and the label keeps
                // its layout text.
                EnviarLista.setChecked(false);
            }


            super.onPostExecute(result);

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


                // Returned empty: only its non-null presence and the array length matter to the
                // caller.
                List<MovieModel> modelList = new ArrayList<>();
                // any entry means automatic sending is already set up for this event
                if (parentArray.length() > 0) {

                    contadorautomatico = 100;

                }


                return modelList;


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
    }

}
