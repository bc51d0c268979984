/*
 * Robolectric tests of a venue's events list, which gets the venue id through "thirdkey". Rows are
 * read through the adapter as "day MONTH | event | venue address", the month shown as a Portuguese
 * abbreviation. A click on a row opens eventoinfo with the event id in "firstkey". A failed
 * download shows a toast and leaves the list with no adapter.
 */
package domain.br.Eventos_e_Locais;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
public class EventosdafestaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the venue's events and waits for its list. */
    private ListView abrir(String idlocal) throws InterruptedException {
        // The venue id travels as the "thirdkey" extra.
        Intent intent = new Intent(app, eventosdafesta.class).putExtra("thirdkey", idlocal);
        ListView lista = Apoio.abrir(eventosdafesta.class, intent).findViewById(R.id.lvMovies);
        // The adapter is set only once the events have arrived; on a failed download it stays
        // null.
        esperar(() -> lista.getAdapter() != null);
        return lista;
    }

    /** Each row as the user reads it: day, month, event name, venue address. */
    private static List<String> linhas(ListView lista) {
        // getView with a null convertView builds a new row for each position, so rows beyond the
        // screen are read too.
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View linha = lista.getAdapter().getView(i, null, lista);
            linhas.add(texto(linha, R.id.diahere) + " " + texto(linha, R.id.meshere) + " | "
                    + texto(linha, R.id.EventoNome1) + " | " + texto(linha, R.id.EstabelecimentoNome1));
        }
        return linhas;
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @Test
    public void venueEventsAreListedWithDateAndAddressAndARowOpensTheEvent() throws Exception {
        ListView lista = abrir("1");

        assertEquals(Arrays.asList("10 JAN | Festa de Verão | Rua Marechal Floriano, 100",
                "14 MAR | Noite do Rock | Rua Marechal Floriano, 100"), linhas(lista));
        // The second row, position 1, belongs to the event with id "2".
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);

        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals(eventoinfo.class.getName(), aberta.getComponent().getClassName());
        assertEquals("2", aberta.getStringExtra("firstkey"));
    }

    @Test
    public void monthNumbersShowAsPortugueseAbbreviations() throws Exception {
        // Venues 2 to 5 hold the data's other months: 6, 7, 9 and 12.
        assertEquals(Arrays.asList("5 JUN | Quinta do Pub | Rua General Bacelar, 250"), linhas(abrir("2")));
        assertEquals(Arrays.asList("18 JUL | Baile de Inverno | Avenida Bento Gonçalves, 3000"), linhas(abrir("3")));
        assertEquals(Arrays.asList("12 SET | Samba na Praça | Rua XV de Novembro, 500"), linhas(abrir("4")));
        // DEZ and SET follow Portuguese, not the English DEC and SEP.
        assertEquals(Arrays.asList("31 DEZ | Réveillon na Ilha | Rua Felipe Schmidt, 80"), linhas(abrir("5")));
    }

    @Test
    public void aFailedDownloadSaysSoAndBuildsNoList() throws Exception {
        String servidor = System.getProperty("servidor");
        // Set before the screen opens so its very first download fails; the finally block puts the
        // working server back.
        System.setProperty("servidor", Apoio.semServidor());
        try {
            Intent intent = new Intent(app, eventosdafesta.class).putExtra("thirdkey", "1");
            ListView lista = Apoio.abrir(eventosdafesta.class, intent).findViewById(R.id.lvMovies);

            esperar(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Erro ao carregar os eventos. Tente novamente.", ShadowToast.getTextOfLatestToast());
            // No adapter is set after the failure.
            assertNull(lista.getAdapter());
        } finally {
            System.setProperty("servidor", servidor);
        }
    }
}
