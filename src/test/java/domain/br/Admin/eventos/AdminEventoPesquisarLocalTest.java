/*
 * Checks the venue search screen for event 3 against the running server. Fewer than three typed
 * characters fetch nothing, while three or more fill the list with matching venues. Picking a
 * venue opens its view with both ids and closes the search. A second test redirects the requests
 * so that they fail, and expects a toast and no list.
 */
package domain.br.Admin.eventos;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import domain.br.Apoio;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class AdminEventoPesquisarLocalTest {

    /**
     * Joins a row's name and its second text as "name | second", so one assertion checks both.
     */
    private static String linha(View row) {
        return ((TextView) row.findViewById(R.id.tvMovie)).getText() + " | "
                + ((TextView) row.findViewById(R.id.categoriafesta)).getText();
    }

    @Test
    public void searchStartsAtThreeCharactersAndTheChosenVenueOpensWithTheEvent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Admin_evento_pesquisar_local.class)
                .putExtra("firstkey", "3");
        Admin_evento_pesquisar_local tela = Apoio.abrir(Admin_evento_pesquisar_local.class, intent);
        SearchView busca = tela.findViewById(R.id.searchView);
        ListView lista = tela.findViewById(R.id.listViewbusca);

        busca.setQuery("Pu", false);
        Apoio.aguardar();
        // Two characters must not start a search, so the list still has no adapter at all.
        assertNull(lista.getAdapter());

        busca.setQuery("Pub", false);
        // Each search sets a new adapter, so waiting for a non-null or a different adapter waits
        // for the server's answer.
        esperar(() -> lista.getAdapter() != null);
        ListAdapter resultado = lista.getAdapter();
        assertEquals(2, resultado.getCount());
        assertEquals("Pub do Porto | Rua General Bacelar, 250", linha(resultado.getView(0, null, lista)));
        assertEquals("Pub da Praça | Rua XV de Novembro, 500", linha(resultado.getView(1, null, lista)));

        // Lower-case "praç" must still match the venue whose name has a capital letter and the ç,
        // narrowing two results to one.
        busca.setQuery("praç", false);
        esperar(() -> lista.getAdapter() != resultado);
        assertEquals(1, lista.getAdapter().getCount());
        View escolhida = lista.getAdapter().getView(0, null, lista);
        assertEquals("Pub da Praça | Rua XV de Novembro, 500", linha(escolhida));

        lista.performItemClick(escolhida, 0, 0);
        Intent aberta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Admin_evento_visualizar_local.class.getName(), aberta.getComponent().getClassName());
        // firstkey carries the chosen venue's id, and secondkey the event id this screen was
        // opened with.
        assertEquals("4", aberta.getStringExtra("firstkey"));
        assertEquals("3", aberta.getStringExtra("secondkey"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void aFailedSearchSaysSoAndBuildsNoList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Admin_evento_pesquisar_local.class)
                .putExtra("firstkey", "3");
        Admin_evento_pesquisar_local tela = Apoio.abrir(Admin_evento_pesquisar_local.class, intent);
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");
        ListView lista = tela.findViewById(R.id.listViewbusca);

        ((SearchView) tela.findViewById(R.id.searchView)).setQuery("Pub", false);
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Erro ao carregar. Tente novamente.", ShadowToast.getTextOfLatestToast());
        assertNull(lista.getAdapter());
        // After the failure the list must still be enabled and have no adapter.
        assertTrue(lista.isEnabled());
    }
}
