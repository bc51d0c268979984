/*
 * Checks MapsActivity2's events and venues buttons, its venue tab and its failure paths by reading
 * the markers as text. In these tests the map fragment's view is a TextView whose
 * newline-separated lines are sorted before comparison. Before each test the device is given an
 * address and the activity is opened. Tests that cut the network replace the activity's private
 * url field by reflection. The latitude test rewrites a server row and restores it in finally.
 */
package domain.br.Perfil;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import domain.br.Apoio;
import domain.br.Eventos_e_Locais.festas;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class MapsActivity2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private MapsActivity2 tela;
    private TextView mapa;

    @Before
    public void abrirComoFestasAbre() {
        Apoio.dispositivo(Apoio.endereco("Cassino", "Rio Grande do Sul", "Av. Atlântica, 1"));
        tela = Apoio.abrir(MapsActivity2.class, new Intent(app, MapsActivity2.class));
        // The cast assumes the fragment with id map renders a TextView here; any other view type
        // fails at this point.
        mapa = (TextView) tela.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private List<String> marcadores() {
        // Arrays.asList gives a fixed-size list backed by the array, which can still be sorted.
        // sort(null) uses natural String order, so the drawing order doesn't affect equality. An
        // empty map text splits into one empty string, not an empty list.
        List<String> linhas = Arrays.asList(mapa.getText().toString().split("\n"));
        linhas.sort(null);
        return linhas;
    }

    /**
     * Sorts the expected lines the same way, so both sides compare without regard to order.
     */
    private static List<String> ordenadas(String... linhas) {
        List<String> lista = Arrays.asList(linhas);
        lista.sort(null);
        return lista;
    }

    @Test
    public void eventsButtonShowsEveryEventWithItsStartDateAndTime() throws Exception {
        tela.findViewById(R.id.mapaeventos).performClick();

        // The wait ends on Réveillon na Ilha, and the full equality then checks all six events.
        // Day and month appear without zero padding, for example 10/1/2026.
        esperar(() -> mapa.getText().toString().contains("Réveillon na Ilha"));
        assertEquals(ordenadas(
                "Festa de Verão - 10/1/2026 às 23:00",
                "Noite do Rock - 14/3/2026 às 22:30",
                "Quinta do Pub - 5/6/2026 às 21:00",
                "Baile de Inverno - 18/7/2026 às 23:00",
                "Samba na Praça - 12/9/2026 às 20:00",
                "Réveillon na Ilha - 31/12/2026 às 22:00"), marcadores());
    }

    @Test
    public void venuesButtonShowsEachActiveVenueOnceWithOnlyItsOwnHoursForToday() throws Exception {
        // Every venue in the data has the same hours on each weekday, so these are today's
        // rows whichever day the test runs; Pub da Praça has none, so it shows its category.
        List<String> esperadas = ordenadas(
                "Boate Farol - Abre às: 22:00 Fecha às: 05:00",
                "Pub do Porto - Abre às: 21:00 Fecha às: 03:00",
                "Clube Laranjal - Abre às: 23:00 Fecha às: 06:00",
                "Pub da Praça - PUB",
                "Boate Ilha - Abre às: 20:00 Fecha às: 04:00");

        tela.findViewById(R.id.mapalocais).performClick();

        // Boate Ilha is the last active venue: once its markers are drawn, the chain is done.
        esperar(() -> mapa.getText().toString().contains("Boate Ilha"));
        // aguardar runs after the last venue appears, so any extra or duplicate marker drawn late
        // is still caught by the comparison.
        Apoio.aguardar();
        assertEquals(esperadas, marcadores());
    }

    @Test
    public void venuesTabOpensFestas() {
        tela.findViewById(R.id.Rlocal).performClick();

        // The application shadow records the started intent without running it, so only its target
        // class is checked.
        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals(festas.class.getName(), aberta.getComponent().getClassName());
    }

    @Test
    public void aTapBeforeTheMapArrivesDoesNothing() {
        // Nulling mMap reproduces the state before the map is ready; both clicks must then leave
        // the text empty.
        ReflectionHelpers.setField(tela, "mMap", null);

        tela.findViewById(R.id.mapaeventos).performClick();
        tela.findViewById(R.id.mapalocais).performClick();
        Apoio.aguardar();
        assertEquals("", mapa.getText().toString());
    }

    @Test
    public void venuesButtonWithTheNetworkDownSaysSo() throws Exception {
        // The unreachable base keeps the same servidor plus fontes/ shape that the helpers use, so
        // the very first venue request fails.
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");

        tela.findViewById(R.id.mapalocais).performClick();

        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Erro ao carregar os locais. Tente novamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("", mapa.getText().toString());
    }

    @Test
    public void venuesChainStopsWhenTheNetworkDropsAfterItsFirstRequest() throws Exception {
        // The click comes first, so the chain's first request uses the working url and only later
        // requests see the broken one. The empty map shows that no partial set of venues is drawn.
        tela.findViewById(R.id.mapalocais).performClick();
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");

        esperar(() -> ShadowToast.getLatestToast() != null);
        Apoio.aguardar();
        assertEquals("Erro ao carregar os locais. Tente novamente.", ShadowToast.getTextOfLatestToast());
        assertEquals("", mapa.getText().toString());
    }

    @Test
    public void eventsButtonWithAnEventLackingItsLatitudeSaysSo() throws Exception {
        // With event 6's latitude empty, the whole load is reported as failed and nothing is
        // drawn, rather than that one event being skipped. The value is restored in finally.
        latitude("6", "");
        try {
            tela.findViewById(R.id.mapaeventos).performClick();

            esperar(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Erro ao carregar os eventos. Tente novamente.", ShadowToast.getTextOfLatestToast());
            assertEquals("", mapa.getText().toString());
        } finally {
            latitude("6", "-27.5969");
        }
    }

    /** Sets an event's latitude on the stand-in through its update endpoint. */
    private static void latitude(String id, String valor) throws Exception {
        // valor goes into the query unencoded; the values passed, an empty string and a plain
        // decimal, need no encoding.
        try (InputStream in = new URL(System.getProperty("servidor") + "fontes/update.php?tabela=Eventos&campo=latitude&valor="
                + valor + "&camporef=id&valorref=" + id).openStream()) {
            in.readAllBytes();
        }
    }
}
