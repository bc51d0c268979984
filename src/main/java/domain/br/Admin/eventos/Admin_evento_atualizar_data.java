/*
 * Lets an admin change an event's start and end date and start and end time. It first shows the
 * current values passed in through the launching Intent, then writes each change to the server as
 * soon as it is made. Dates come from a DatePickerDialog whose listener checks dateMode to update
 * either the start or the end fields. Times come from two TimePickers whose listeners keep the
 * latest value in horario and horario2 until a confirm label sends it. Every write is a
 * JSONTaskcadastrar request to update.php that sets one column of the Eventos row whose id is
 * idevento. Leaving by Up or Back reopens Admin_evento for the same event.
 */
package domain.br.Admin.eventos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import domain.br.Objetos.MovieModel;
import domain.hangouttest.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Admin_evento_atualizar_data extends AppCompatActivity {
    /**
     * One progress dialog shared by all update tasks; it is cancelable, so the user can close it
     * while requests are still running.
     */
    private ProgressDialog dialog;
    /**
     * Base path for the update script. The "servidor" system property replaces the default server,
     * and "fontes/" is always appended, so an overriding value has to end with a slash.
     */
    private String url = System.getProperty("servidor", "https://events-app.example/app_fontes/") + "fontes/";
    private Calendar calendar;
    /**
     * Today's date, read once in onCreate. Both date dialogs open on it rather than on the event's
     * stored date.
     */
    private int year, month, day;
    private TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView9, textView8, textView10, textView11, textView12, textView13, textView14;
    private TimePicker timePicker, timePicker2;
    private DatePicker calendar2, calendar3;
    private LinearLayout linearLayout2, linearLayout3, linearLayout4, linearLayout5;
    private ViewSwitcher viewSwitcher, viewSwitcher2;
    private Animation slide_in_left, slide_out_right;
    // "I" while the start date is being picked, "F" for the end date
    private  String dateMode ;
    /**
     * Start time as "HH:mm", set only by timePicker's listener. It stays null until that picker is
     * moved, and while it is null, confirming the start time sends nothing.
     */
    private String horario;
    /**
     * End-time counterpart of horario, fed by timePicker2 and checked the same way before sending.
     */
    private String horario2;
    /**
     * Event key from the "firstkey" extra. It is the valorref of every update and is handed back
     * to Admin_evento on exit.
     */
    private String idevento;
    private ImageView imageView1, imageView2;
    // Updates still running; the progress dialog stays until the last one ends.
    private int pendentes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_evento_atualizar_data);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent callingIntent = getIntent();
        // Each extra is shown exactly as received, so the sender decides the format of the day,
        // month, year and time labels.
        String firstkey = callingIntent.getStringExtra("firstkey");
        String diai = callingIntent.getStringExtra("diai");
        String diaf = callingIntent.getStringExtra("diaf");
        String mesi = callingIntent.getStringExtra("mesi");
        String mesf = callingIntent.getStringExtra("mesf");
        String anoi = callingIntent.getStringExtra("anoi");
        String anof = callingIntent.getStringExtra("anof");
        String horai = callingIntent.getStringExtra("horai");
        String horaf = callingIntent.getStringExtra("horaf");
        idevento = firstkey;
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setMessage("Carregando...");
        timePicker = findViewById(R.id.timePicker);
        timePicker2 = findViewById(R.id.timePicker3);
        viewSwitcher = findViewById(R.id.viewSwitcher);
        viewSwitcher2 = findViewById(R.id.viewSwitcher2);
        calendar2 = findViewById(R.id.datePicker);
        calendar3 = findViewById(R.id.datePicker2);
        textView4 = findViewById(R.id.textView157);
        textView5 = findViewById(R.id.textView159);
        textView7 = findViewById(R.id.textView160);
        textView8 = findViewById(R.id.textView176);
        textView1 = findViewById(R.id.textView152);
        textView1.setText(diai);
        textView2 = findViewById(R.id.textView154);
        textView2.setText(mesi);
        textView3 = findViewById(R.id.textView156);
        textView3.setText(anoi);
        textView6 = findViewById(R.id.textView170);
        textView6.setText(horai);
        textView14 = findViewById(R.id.textView174);
        textView14.setText(horaf);
        textView9 = findViewById(R.id.textView163);
        textView9.setText(diaf);
        textView10 = findViewById(R.id.textView165);
        textView10.setText(mesf);
        textView11 = findViewById(R.id.textView167);
        textView11.setText(anof);
        textView12 = findViewById(R.id.textView171);
        textView13 = findViewById(R.id.textView175);
        linearLayout2 = findViewById(R.id.telacalen);
        linearLayout3 = findViewById(R.id.linearLayout21);
        linearLayout4 = findViewById(R.id.linearLayout24);
        linearLayout5 = findViewById(R.id.linearLayout25);
        imageView1 = findViewById(R.id.imageView20);
        imageView2 = findViewById(R.id.imageView21);
        slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        viewSwitcher.setInAnimation(slide_in_left);
        viewSwitcher.setOutAnimation(slide_out_right);
        viewSwitcher2.setInAnimation(slide_in_left);
        viewSwitcher2.setOutAnimation(slide_out_right);
        // Opens the start-time editor and hides the date switcher and both arrows, leaving only
        // the time picker and its confirm label.
        textView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout3.setVisibility(View.VISIBLE);
                viewSwitcher.setVisibility(View.GONE);
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
            }
        });
        // Same as the start-time editor above, but for the end-time editor in linearLayout5.
        textView13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout5.setVisibility(View.VISIBLE);
                viewSwitcher2.setVisibility(View.GONE);
                imageView1.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
            }
        });
        // Confirms the end time: restores the date view and arrows, then sends horafim only if the
        // end picker was moved.
        textView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout5.setVisibility(View.GONE);
                viewSwitcher2.setVisibility(View.VISIBLE);
                imageView1.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.VISIBLE);
                if (horario2 != null) {
                    new JSONTaskcadastrar().execute(url+"update.php?tabela=Eventos&campo=horafim&valor=" + horario2 + "&camporef=id&valorref=" + idevento);
                    // The label changes right away, before the request finishes. If the request
                    // fails, the only sign is the toast from onPostExecute.
                    textView14.setText(horario2);
                }
            }
        });
        // Confirms the start time the same way, writing the horainicio column.
        textView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayout3.setVisibility(View.GONE);
                viewSwitcher.setVisibility(View.VISIBLE);
                imageView1.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.VISIBLE);
                if (horario != null) {
                    new JSONTaskcadastrar().execute(url+"update.php?tabela=Eventos&campo=horainicio&valor=" + horario + "&camporef=id&valorref=" + idevento);
                    textView6.setText(horario);
                }
            }
        });
        // Both switchers advance together, so the start and end panels stay on the same child. Any
        // open editor panel is closed so it does not stay over the new view.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewSwitcher.showNext();
                viewSwitcher2.showNext();
                linearLayout3.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.GONE);
            }
        });
        // Mirror of the forward arrow: both switchers step back together.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewSwitcher.showPrevious();
                viewSwitcher2.showPrevious();
                linearLayout3.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.GONE);


            }
        });
        timePicker2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Example: hour 9 and minute 5 give "09:05".
                DecimalFormat formatter = new DecimalFormat("00"); //pads to two digits
                String formatada = formatter.format(minute);
                String formatada2 = formatter.format(hourOfDay);
                horario2 = formatada2 + ":" + formatada;
            }
        });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Horário
                DecimalFormat formatter = new DecimalFormat("00"); //pads to two digits
                String formatada = formatter.format(minute);
                String formatada2 = formatter.format(hourOfDay);
                horario = formatada2 + ":" + formatada;
            }
        });

    }

    /**
     * Sets the start mode here as well as in onCreateDialog. showDialog calls onCreateDialog only
     * the first time an id is shown, so later openings reuse the cached dialog, and only this line
     * updates the mode.
     */
    public void setDate(View view) {
        dateMode ="I";
        showDialog(999);
    }
    /**
     * End-date counterpart of setDate, using dialog id 998.
     */
    public void setDate2(View view) {
        dateMode ="F";
        showDialog(998);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 999 and 998 choose start or end mode. Both dialogs share myDateListener and differ
        // only by dateMode; any other id gives no dialog.
        if (id == 999) {
            dateMode ="I";
            return new DatePickerDialog(this,
                    myDateListener, year, month, day);
        }
        if (id == 998) {
            dateMode ="F";
            return new DatePickerDialog(this,
                    myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Shared by both date dialogs; dateMode decides which labels and columns change. Each picked
     * date sends three separate requests, so pendentes rises by three. Example: picking the third
     * month passes selectedMonth 2, so the month label and column both get 3.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view,
                              int selectedYear, int selectedMonth, int selectedDay) {
            // selectedMonth is zero-based
            if(dateMode.equals("I")) {
                textView1.setText(new StringBuilder().append(selectedDay));
                textView2.setText(new StringBuilder().append(selectedMonth + 1));
                textView3.setText(new StringBuilder().append(selectedYear));
                // With the default AsyncTask executor on current Android versions, these three
                // requests run one after another in this order.
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=ano&valor=" + selectedYear + "&camporef=id&valorref=" + idevento);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=mes&valor=" + (selectedMonth + 1) + "&camporef=id&valorref=" + idevento);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=dia&valor=" + selectedDay + "&camporef=id&valorref=" + idevento);
                // dismissDialog takes the same id that showed the dialog, so each branch closes
                // its own dialog.
                dismissDialog(999);
            }
            else if(dateMode.equals("F")) {
                textView9.setText(new StringBuilder().append(selectedDay));
                textView10.setText(new StringBuilder().append(selectedMonth + 1));
                textView11.setText(new StringBuilder().append(selectedYear));
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=anofim&valor=" + selectedYear + "&camporef=id&valorref=" + idevento);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=mesfim&valor=" + (selectedMonth + 1) + "&camporef=id&valorref=" + idevento);
                new JSONTaskcadastrar().execute(url + "update.php?tabela=Eventos&campo=diafim&valor=" + selectedDay + "&camporef=id&valorref=" + idevento);
                dismissDialog(998);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up opens Admin_evento with the same key, then finishes this screen so it is not left
        // under the event view.
        if(id == android.R.id.home){
            Intent a= new Intent(this, Admin_evento.class);
            a.putExtra("firstkey",idevento);
            startActivity(a);
            overridePendingTransition(R.transition.fade_out2, R.transition.fade_in2);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sends one update URL with the connection's default GET method. A non-null result means
     * success; the returned list is always empty, and only whether it is null matters.
     */
    public class JSONTaskcadastrar extends AsyncTask<String, String, List<MovieModel>> {
        @Override
        protected void onPreExecute() {
            // The counter and dialog are changed only in onPreExecute and onPostExecute, which
            // both run on the main thread. Example: three date updates raise it to 3, and the
            // dialog closes when the third finishes.
            pendentes++;
            dialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(List<MovieModel> result) {
            if (--pendentes == 0) dialog.dismiss();
            // A null result means the request or the parsing failed. Labels already updated on
            // screen keep the new value.
            if (result == null) {
                Toast.makeText(Admin_evento_atualizar_data.this, "Erro ao salvar. Tente novamente.", Toast.LENGTH_SHORT).show();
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
                // getInputStream throws an IOException for HTTP error statuses, so those responses
                // end in the catch blocks and give null.
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops the line breaks, which JSON parsing does not need.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                // A response counts as success only if it is a JSON object holding an "Android"
                // array. Any other body throws JSONException, and the task returns null.
                String finalJson = buffer.toString();
                //Convertendo o array JSON em um objeto. Se necessário já podemos pegar absoluatamente qualquer dado dentro da API.
                JSONObject parentObject = new JSONObject(finalJson);
                //Retirando o Array Dados de dentro do objeto e colocando-o em um JSONArray
                JSONArray parentArray = parentObject.getJSONArray("Android");
                return new ArrayList<>();
            }  catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, success or failure, so the connection is dropped and
                // the reader is closed either way.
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
            // Reached only after one of the catch blocks, which is how failures reach
            // onPostExecute.
            return null;
        }
    }
    @Override
    public void onBackPressed(){

        // Back works like Up: it opens Admin_evento with the same key and finishes this screen,
        // and super.onBackPressed is not called.
        Intent a= new Intent(this, Admin_evento.class);
        a.putExtra("firstkey",idevento);
        startActivity(a);
        overridePendingTransition(R.transition.fade_out2, R.transition.fade_in2);
        finish();

    }
}
