/*
 * Drives the ingressos_lista screen under Robolectric against the server whose base URL is in the
 * servidor system property. It reads each list row back as one text line and checks the toasts and
 * the saved preference that go with it. abrir starts the activity and returns its ListView once an
 * adapter is set. linhas builds the rows through the adapter's getView, with the texto and visivel
 * helpers. Tests that change server data or the servidor property undo it in a finally block, so
 * later tests see the same state.
 */
package domain.br.Eventos_e_Locais;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import domain.br.Apoio;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class IngressosListaTest {

    /**
     * Sentences the rows are expected to show as their description text. Ticket 1's stored
     * description is set to "Sem" before the rows are compared, yet its row is expected to show
     * FEMININO.
     */
    private static final String FEMININO = "Este ingresso é destinado ao público feminino.";
    private static final String MASCULINO = "Este ingresso é destinado ao público masculino.";
    private static final String TODOS = "Este ingresso é destinado ao público masculino e feminino.";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * esperar is handed the adapter check because the tickets load after the activity opens, and
     * counting rows any earlier would find none.
     */
    private ListView abrir(Intent intent) throws InterruptedException {
        ListView lista = Apoio.abrir(ingressos_lista.class, intent).findViewById(R.id.listView4);
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /** Each ticket as the user sees it: name, value, description, the gender icons shown, sold out. */
    private static List<String> linhas(ListView lista) {
        // Each row is built with a null convertView, so every getView inflates a fresh view and
        // nothing carries over between positions. The gender part joins F, M and U for each
        // visible icon, for example "F" when only genderF is visible. The sold-out text is
        // appended only when textView296 is visible.
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            linhas.add(texto(linha, R.id.textView217) + " | " + texto(linha, R.id.textView219) + " | "
                    + texto(linha, R.id.textView220) + " | " + (visivel(linha, R.id.genderF) ? "F" : "")
                    + (visivel(linha, R.id.gerderM) ? "M" : "") + (visivel(linha, R.id.genderI) ? "U" : "")
                    + (visivel(linha, R.id.textView296) ? " | " + texto(linha, R.id.textView296) : ""));
        }
        return linhas;
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    private static boolean visivel(View linha, int id) {
        return linha.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Sets a ticket's description on the stand-in through its update endpoint. */
    private static void descricao(String id, String valor) throws Exception {
        // The value is URL-encoded as ISO-8859-1, so accented characters in the restored original
        // reach the endpoint in that charset. The response is read fully and then discarded.
        try (InputStream in = new URL(System.getProperty("servidor") + "fontes/update.php?tabela=Ingressos&campo=descricao&valor="
                + URLEncoder.encode(valor, StandardCharsets.ISO_8859_1) + "&camporef=id&valorref=" + id).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void eventTicketsShowValueGenderTextIconAndSoldOutAndTheEventIsRemembered() throws Exception {
        // Ticket 1 (F) gets "Sem" for a while, so each gender's sentence shows up once.
        String original = Apoio.servidor("buscaporcampo.php?tabela=Ingressos&campo=id&valor=1").getJSONObject(0).getString("descricao");
        // The original description is read first, so the finally block can put it back even when
        // an assertion fails.
        descricao("1", "Sem");
        try {
            List<String> esperadas = Arrays.asList("Lista Feminina | 10 | " + FEMININO + " | F",
                    "Lista Masculina | 20 | " + MASCULINO + " | M",
                    "Camarote | 80 | " + TODOS + " | U | Esgotado");

            // firstkey carries the event id. Only the third ticket is expected to carry the
            // trailing Esgotado part.
            ListView lista = abrir(new Intent(app, ingressos_lista.class).putExtra("firstkey", "1"));

            assertEquals(esperadas, linhas(lista));
            // Opening with an id stores it under ingressolistaid in MyData. The next open passes
            // no firstkey and still expects the same three rows, relying on the id stored here.
            assertEquals("1", app.getSharedPreferences("MyData", 0).getString("ingressolistaid", null));
            assertEquals(esperadas, linhas(abrir(new Intent(app, ingressos_lista.class))));
            // The success path must show no toast at all.
            assertNull(ShadowToast.getLatestToast());
        } finally {
            descricao("1", original);
        }
    }

    @Test
    public void eventWithoutTicketsSaysSo() throws Exception {
        // abrir waits only for the adapter, so the toast for event 3, whose adapter is empty, is
        // waited for separately.
        ListView lista = abrir(new Intent(app, ingressos_lista.class).putExtra("firstkey", "3"));

        assertEquals(0, lista.getAdapter().getCount());
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Esse evento não possui ingressos cadastrados.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSoldOutRowReusedForAnAvailableTicketDropsTheLabel() throws Exception {
        ListView lista = abrir(new Intent(app, ingressos_lista.class).putExtra("firstkey", "1"));

        // Position 2 is the sold-out Camarote row. Passing it as convertView for position 0 checks
        // that reusing a row hides the sold-out label instead of keeping it visible from the
        // previous ticket.
        View esgotada = lista.getAdapter().getView(2, null, lista);
        assertFalse(visivel(lista.getAdapter().getView(0, esgotada, lista), R.id.textView296));
    }

    @Test
    public void aFailedDownloadSaysSoAndBuildsNoList() throws Exception {
        // The property is swapped before opening, so the request fails. abrir is bypassed because
        // it would wait for an adapter that is never set.
        String servidor = System.getProperty("servidor");
        System.setProperty("servidor", Apoio.semServidor());
        try {
            ListView lista = Apoio.abrir(ingressos_lista.class, new Intent(app, ingressos_lista.class).putExtra("firstkey", "1"))
                    .findViewById(R.id.listView4);

            esperar(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Erro ao carregar os ingressos. Tente novamente.", ShadowToast.getTextOfLatestToast());
            assertNull(lista.getAdapter());
        } finally {
            // Restores the real server URL for the tests that follow.
            System.setProperty("servidor", servidor);
        }
    }
}
