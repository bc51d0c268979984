package domain.br;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that the code opens with an Intent; nothing in this code says what it shows.
 */
public class Ajustes extends AppCompatActivity {
}
