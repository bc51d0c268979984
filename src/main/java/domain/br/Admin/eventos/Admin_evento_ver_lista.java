package domain.br.Admin.eventos;

import android.support.v7.app.AppCompatActivity;

/**
 * A screen that the code opens with an Intent; nothing in this code says what it shows.
 */
public class Admin_evento_ver_lista extends AppCompatActivity {
}
