package domain.br.Eventos_e_Locais;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that the code opens with an Intent; nothing in this code says what it shows.
 */
public class eventos extends AppCompatActivity {
}
