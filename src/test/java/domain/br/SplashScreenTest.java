/*
 * Robolectric tests for splash_screen when MyData already holds a user name, a password and an
 * encrypted user id. Each test checks that the next started activity is eventos, then uses
 * Apoio.esperar for effects that appear later in preferences or on the server. The first test
 * opens the screen through Apoio.abrir. It checks the city stored under cidadeGPS and cidade, the
 * two MyFriends entries, and that the server's Usuario row holds the push token from the
 * com.google.android.gms.iid preferences, with os android and one Logins row. The second test
 * builds the activity directly and checks that the login row still appears while tokenpush stays
 * empty.
 */
package domain.br;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import domain.br.Eventos_e_Locais.eventos;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns and gives null when none
     * is queued, so a second call does not return the same intent.
     */
    private Intent proximaTela() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storedLoginOpensEventosAndRecordsTheLogin() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Cassino", "Rio Grande do Sul", "Av. Atlântica, 1"));
        app.getSharedPreferences("MyData", 0).edit()
                .putString("usuario", "ana").putString("senha", "segredo123")
                .putString("idusuario", Apoio.cifrar("1")).commit();

        Apoio.abrir(splash_screen.class, null);

        // The one-element array keeps the intent that the lambda dequeues, since a lambda cannot
        // assign a local variable.
        Intent[] aberta = new Intent[1];
        esperar(() -> (aberta[0] = proximaTela()) != null);
        assertEquals(eventos.class.getName(), aberta[0].getComponent().getClassName());
        SharedPreferences dados = app.getSharedPreferences("MyData", 0);
        assertEquals("Rio%20Grande%20-%20RS", dados.getString("cidadeGPS", null));
        assertEquals("Rio%20Grande%20-%20RS", dados.getString("cidade", null));
        // Amigo2 is read only after both entries exist.
        esperar(() -> app.getSharedPreferences("MyFriends", 0).getAll().size() == 2);
        assertEquals("1", app.getSharedPreferences("MyFriends", 0).getString("Amigo2", null));
        // The token is read once, before the wait, so every poll compares against the same value.
        String token = app.getSharedPreferences("com.google.android.gms.iid", 0).getString("token", null);
        esperar(() -> {
            try {
                JSONObject usuario = Apoio.servidor("buscaporcampo.php?tabela=Usuario&campo=id&valor=1").getJSONObject(0);
                return token.equals(usuario.getString("tokenpush")) && usuario.getString("os").equals("android")
                        && Apoio.servidor("buscaporcampo.php?tabela=Logins&campo=iduser&valor=1").length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void loginBeforeThePushTokenArrivesStillRecordsTheLogin() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        app.getSharedPreferences("MyData", 0).edit()
                .putString("usuario", "bruno").putString("senha", "segredo456")
                .putString("idusuario", Apoio.cifrar("2")).commit();

        // Opened without Apoio.abrir: the registration service is only recorded, no token arrives.
        Robolectric.buildActivity(splash_screen.class).setup();

        Intent[] aberta = new Intent[1];
        esperar(() -> (aberta[0] = proximaTela()) != null);
        assertEquals(eventos.class.getName(), aberta[0].getComponent().getClassName());
        esperar(() -> {
            try {
                return Apoio.servidor("buscaporcampo.php?tabela=Logins&campo=iduser&valor=2").length() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Apoio.aguardar();
        // The user with id 2 ends with an empty tokenpush even though the login was recorded.
        assertEquals("", Apoio.servidor("buscaporcampo.php?tabela=Usuario&campo=id&valor=2").getJSONObject(0).getString("tokenpush"));
    }
}
