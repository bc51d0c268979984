/*
 * Robolectric tests of the screen that edits venue 1's description, which gets the venue id
 * through the "secondkey" extra and loads and saves through the server at the `servidor` system
 * property. Each test opens the screen and waits for the load before acting. The two tests that
 * save read the stored value back, and a finally block writes ORIGINAL back so later tests find
 * the same row. The failure tests point either the whole app or only this screen's `url` field at
 * a closed port and expect an error toast.
 */
package domain.br.Admin.locais;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import domain.br.Apoio;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class AdminLocalAtualizarDescricaoTest {

    /** Venue 1's description as the server keeps it: a backslash and an n between the lines. */
    private static final String ORIGINAL = "Boate no centro.\\nAberta de quinta a domingo.";

    /**
     * Reads venue 1's row back through buscaporcampo.php and gives the description exactly as
     * stored, so a backslash and n stay two characters.
     */
    private static String descricao() throws Exception {
        return Apoio.servidor("buscaporcampo.php?tabela=Locais&campo=id&valor=1").getJSONObject(0).getString("descricao");
    }

    @Test
    public void descriptionLoadsWithLineBreaksAndIsSavedEscaped() throws Exception {
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Admin_local_atualizar_descricao.class)
                    .putExtra("secondkey", "1");
            Admin_local_atualizar_descricao tela = Apoio.abrir(Admin_local_atualizar_descricao.class, intent);
            EditText texto = tela.findViewById(R.id.editText2);
            TextView restantes = tela.findViewById(R.id.textView185);
            // ORIGINAL with a real line break in place of the backslash and n, which is how the
            // field is expected to show it.
            String carregada = "Boate no centro.\nAberta de quinta a domingo.";
            esperar(() -> texto.getText().toString().equals(carregada));
            // The counter is 800 minus the field's length, and the newline counts as one
            // character: 16 + 1 + 27 = 44 characters, so 756 remain.
            assertEquals("Caracteres restantes: " + (800 - carregada.length()), restantes.getText().toString());

            texto.setText("Boate no centro.\nAberta às sextas.");
            // The counter follows setText with no wait: 16 + 1 + 17 = 34 characters leave 766.
            assertEquals("Caracteres restantes: 766", restantes.getText().toString());
            tela.findViewById(R.id.button10).performClick();

            // A one-element array lets the lambda keep the Intent it finds, because
            // getNextStartedActivity removes each Intent it returns and a lambda cannot assign a
            // local.
            Intent[] aberta = new Intent[1];
            // The next screen opens only after the save request answers, so it is polled.
            esperar(() -> (aberta[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            assertEquals(Admin_local.class.getName(), aberta[0].getComponent().getClassName());
            assertEquals("1", aberta[0].getStringExtra("firstkey"));
            // On saving, the line break goes back to a backslash and n, the same form as ORIGINAL.
            assertEquals("Boate no centro.\\nAberta às sextas.", descricao());
        } finally {
            // Runs even when an assertion fails. The value is percent-encoded as ISO-8859-1, the
            // form update.php takes.
            Apoio.servidor("update.php?tabela=Locais&campo=descricao&valor="
                    + URLEncoder.encode(ORIGINAL, StandardCharsets.ISO_8859_1) + "&camporef=id&valorref=1");
        }
    }

    /**
     * Opens the screen for venue 1 without waiting for the load; each caller waits on what it
     * needs.
     */
    private static Admin_local_atualizar_descricao abrir() {
        return Apoio.abrir(Admin_local_atualizar_descricao.class,
                new Intent(RuntimeEnvironment.getApplication(), Admin_local_atualizar_descricao.class).putExtra("secondkey", "1"));
    }

    @Test
    public void failedLoadShowsAToastAndLeavesTheFieldEmpty() throws Exception {
        // Kept so the finally block can give later tests the working server back.
        String servidor = System.getProperty("servidor");
        try {
            // semServidor returns the address of a port that was just freed, so the load cannot
            // connect.
            System.setProperty("servidor", Apoio.semServidor());
            Admin_local_atualizar_descricao tela = abrir();
            esperar(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Erro ao carregar. Tente novamente.", ShadowToast.getTextOfLatestToast());
            // After the failed load the field stays empty.
            assertEquals("", ((EditText) tela.findViewById(R.id.editText2)).getText().toString());
        } finally {
            System.setProperty("servidor", servidor);
        }
    }

    @Test
    public void failedSaveShowsAToastAndStaysOnTheScreen() throws Exception {
        Admin_local_atualizar_descricao tela = abrir();
        EditText texto = tela.findViewById(R.id.editText2);
        // Waits for the load first, so that the request made to fail below is the save and not the
        // load.
        esperar(() -> texto.length() > 0);
        // Only this screen's `url` field is moved to the closed port; the rest of the app keeps
        // the working server.
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");
        tela.findViewById(R.id.button10).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Erro ao salvar. Tente novamente.", ShadowToast.getTextOfLatestToast());
        // No next screen and no finish: the user stays on the screen with the text and can try
        // again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(tela.isFinishing());
    }

    @Test
    public void descriptionWithAHashIsSavedWhole() throws Exception {
        try {
            Admin_local_atualizar_descricao tela = abrir();
            EditText texto = tela.findViewById(R.id.editText2);
            esperar(() -> texto.length() > 0);
            // Sent unencoded in a URL, '#' would start a fragment and drop the rest of the text,
            // so reading the stored value proves all of it arrived.
            texto.setText("Aberta às sextas. #sextou");
            tela.findViewById(R.id.button10).performClick();
            esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
            assertEquals("Aberta às sextas. #sextou", descricao());
        } finally {
            Apoio.servidor("update.php?tabela=Locais&campo=descricao&valor="
                    + URLEncoder.encode(ORIGINAL, StandardCharsets.ISO_8859_1) + "&camporef=id&valorref=1");
        }
    }
}
