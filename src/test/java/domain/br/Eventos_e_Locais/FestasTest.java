package domain.br.Eventos_e_Locais;

import static domain.br.Apoio.aguardar;
import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import domain.br.Apoio;
import domain.br.Perfil.MapsActivity2;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class FestasTest {

    /**
     * Cities as abrir stores them in the preferences, spaces written as %20.
     */
    private static final String RIO_GRANDE = "Rio%20Grande%20-%20RS";
    private static final String PELOTAS = "Pelotas%20-%20RS";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen as after login: splash_screen saved both cities, percent-encoded. */
    private festas abrir(String cidade, String cidadeGps) {
        // commit writes at once, so the screen reads both cities when it opens.
        app.getSharedPreferences("MyData", 0).edit()
                .putString("cidade", cidade).putString("cidadeGPS", cidadeGps).commit();
        return Apoio.abrir(festas.class, new Intent(app, festas.class));
    }

    private static ListView lista(festas tela) {
        return tela.findViewById(R.id.lvMovies);
    }

    /** Each row as the user reads it: name, then the second line. */
    private static List<String> linhas(festas tela) {
        ListView lista = lista(tela);
        ListAdapter adapter = lista.getAdapter();
        List<String> linhas = new ArrayList<>();
        // The null check gives an empty list while the adapter is not yet set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View linha = adapter.getView(i, null, lista);
            linhas.add(((TextView) linha.findViewById(R.id.tvMovie)).getText() + " | "
                    + ((TextView) linha.findViewById(R.id.categoriafesta)).getText());
        }
        return linhas;
    }

    /**
     * Polls until the rows match. If time runs out, asserting again gives a message showing both
     * lists instead of the timeout text.
     */
    private static void esperarLinhas(festas tela, String... esperadas) throws InterruptedException {
        List<String> lista = Arrays.asList(esperadas);
        try {
            esperar(() -> linhas(tela).equals(lista));
        } catch (AssertionError e) {
            assertEquals(lista, linhas(tela));
        }
    }

    /**
     * Calls onOptionsItemSelected directly with the toolbar's menu item, without a click.
     */
    private static void menu(festas tela, int id) {
        Toolbar barra = tela.findViewById(R.id.toolbar_top);
        tela.onOptionsItemSelected(barra.getMenu().findItem(id));
    }

    @Test
    public void savedCityVenuesAreListedAndARowOpensTheVenue() throws Exception {
        festas tela = abrir(RIO_GRANDE, RIO_GRANDE);

        // With venues in the saved city, the second line is the address.
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250");
        ListView lista = lista(tela);
        // The list is enabled once loaded.
        assertTrue(lista.isEnabled());
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);

        Intent aberta = shadowOf(app).getNextStartedActivity();
        assertEquals(festaINFO.class.getName(), aberta.getComponent().getClassName());
        // Position 1 is venue "2".
        assertEquals("2", aberta.getStringExtra("firstkey"));
    }

    @Test
    public void cityWithoutVenuesWarnsThenListsActiveVenuesOfAllCitiesWithTheirCity() throws Exception {
        festas tela = abrir("Porto%20Alegre%20-%20RS", "Porto%20Alegre%20-%20RS");

        // With none in the saved city, the all-cities list shows each venue's city on the second
        // line.
        esperarLinhas(tela, "Boate Farol | Rio Grande - RS", "Pub do Porto | Rio Grande - RS",
                "Clube Laranjal | Pelotas - RS", "Pub da Praça | Pelotas - RS", "Boate Ilha | Florianópolis - SC");
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso.isShowing());
        assertEquals("Locais", shadowOf(aviso).getTitle().toString());
        assertTrue(shadowOf(aviso).getMessage().toString().startsWith("Nenhum local encontrado nessa cidade"));
    }

    @Test
    public void menuFiltersListTheCategoryNearTheDeviceOrInTheSavedCity() throws Exception {
        festas tela = abrir(RIO_GRANDE, PELOTAS);
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250");

        menu(tela, R.id.pesquisarcasatodos);
        esperarLinhas(tela, "Clube Laranjal | Avenida Bento Gonçalves, 3000");
        menu(tela, R.id.pesquisarcasalocal);
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100");
        menu(tela, R.id.pesquisarpubtodos);
        esperarLinhas(tela, "Pub da Praça | Rua XV de Novembro, 500");
        // The stand-in's listalocais.php does not filter on ativo, so the closed Bar Antigo comes too.
        menu(tela, R.id.pesquisarpublocal);
        esperarLinhas(tela, "Pub do Porto | Rua General Bacelar, 250", "Bar Antigo | Rua Riachuelo, 10");
    }

    @Test
    public void searchAsksTheServerOnlyFromFourCharactersAndEncodesAccents() throws Exception {
        festas tela = abrir(RIO_GRANDE, RIO_GRANDE);
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250");

        menu(tela, R.id.file3);
        SearchView pesquisa = tela.findViewById(R.id.searchView4);
        assertEquals(View.VISIBLE, pesquisa.getVisibility());
        // Three characters: aguardar gives any request time to come back, and the rows must be
        // unchanged.
        pesquisa.setQuery("Boa", false);
        aguardar();
        assertEquals(Arrays.asList("Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250"),
                linhas(tela));

        pesquisa.setQuery("Boat", false);
        // Four characters do search, and across cities: Boate Ilha is in Florianópolis.
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100", "Boate Ilha | Rua Felipe Schmidt, 80");
        pesquisa.setQuery("Praça", false);
        // Matching "Praça" needs ç to reach the server intact.
        esperarLinhas(tela, "Pub da Praça | Rua XV de Novembro, 500");
    }

    @Test
    public void mapTabOpensTheMap() {
        festas tela = abrir(RIO_GRANDE, RIO_GRANDE);

        // The Rmapa tab opens MapsActivity2.
        tela.findViewById(R.id.Rmapa).performClick();

        assertEquals(MapsActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outdatedCoverIsDroppedFromTheCacheAndLoadedAgainFromTheVenueImage() throws Exception {
        festas tela = abrir(RIO_GRANDE, RIO_GRANDE);
        ListView lista = lista(tela);
        // Waits until the first row's cover has finished loading, so that load cannot run after
        // the changes below.
        esperar(() -> lista.getChildCount() > 0
                && lista.getChildAt(0).findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Venue 1 is at versaoimagem 1 on the server; say the phone last saw 0 and cached another picture.
        app.getSharedPreferences("MyData", 0).edit().putString("1L", "0").commit();
        // The cache key is venue 1's image address on the server, and the stored bytes are
        // local2.png, so a cache hit would show the wrong picture.
        String capa = System.getProperty("servidor") + "img/imagens/local1.png";
        try (InputStream velha = new FileInputStream("stubs/servidor/img/imagens/local2.png")) {
            ImageLoader.getInstance().getDiskCache().save(capa, velha, null);
        }

        // A new row view starts a new cover load, which must notice that version 0 is older than
        // the server's 1.
        View linha = lista.getAdapter().getView(0, null, lista);
        ImageView imagem = linha.findViewById(R.id.imageView19);
        View progresso = linha.findViewById(R.id.progressBar);
        esperar(() -> progresso.getVisibility() == View.GONE);

        Drawable mostrada = imagem.getDrawable();
        assertTrue("the row shows no loaded cover", mostrada instanceof BitmapDrawable);
        Bitmap padrao = ((BitmapDrawable) tela.getResources().getDrawable(R.drawable.capapadrao)).getBitmap();
        // Not the default cover.
        assertNotSame(padrao, ((BitmapDrawable) mostrada).getBitmap());
        Bitmap esperada = BitmapFactory.decodeFile("stubs/servidor/img/imagens/local1.png");
        // Same pixel as local1.png, so the picture came from the server and not from the cached
        // local2 bytes.
        assertEquals(esperada.getPixel(16, 16), ((BitmapDrawable) mostrada).getBitmap().getPixel(16, 16));
        // No color filter is left on the loaded cover.
        assertNull(imagem.getColorFilter());
        // The version seen by the phone is updated to the server's 1.
        assertEquals("1", app.getSharedPreferences("MyData", 0).getString("1L", null));
    }

    @Test
    public void savedCityWithALetterThatSplashLeavesRawListsItsVenues() throws Exception {
        // Venue 1 gets a city with ô for this test; the value is encoded as ISO-8859-1.
        Apoio.servidor("update.php?tabela=Locais&campo=cidade&valor="
                + URLEncoder.encode("Santo Antônio da Patrulha - RS", StandardCharsets.ISO_8859_1) + "&camporef=id&valorref=1");
        try {
            // splash_screen encodes the spaces but keeps ô as it is.
            festas tela = abrir("Santo%20Antônio%20da%20Patrulha%20-%20RS", PELOTAS);
            // The saved city, with ô unencoded, still finds venue 1.
            esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100");
            menu(tela, R.id.pesquisarcasatodos);
            esperarLinhas(tela, "Clube Laranjal | Avenida Bento Gonçalves, 3000");
            menu(tela, R.id.pesquisarcasalocal);
            esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100");
        } finally {
            aguardar();
            // aguardar lets late requests finish before venue 1's city is put back.
            Apoio.servidor("update.php?tabela=Locais&campo=cidade&valor=Rio%20Grande%20-%20RS&camporef=id&valorref=1");
        }
    }

    @Test
    public void aSearchAnswerIsJudgedByItsOwnRowsWhenTheNextSearchIsAlreadyOut() throws Exception {
        festas tela = abrir(RIO_GRANDE, RIO_GRANDE);
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250");
        menu(tela, R.id.file3);
        SearchView pesquisa = tela.findViewById(R.id.searchView4);

        // Two searches in a row; "Boatz" matches nothing.
        pesquisa.setQuery("Boat", false);
        pesquisa.setQuery("Boatz", false);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only after
        // the tasks queued before it.
        CountDownLatch respondidas = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(respondidas::countDown);
        assertTrue(respondidas.await(20, TimeUnit.SECONDS));
        // Both answers are in; the all-cities list that "Boatz" asks for can no longer come.
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");
        // The dialog shows that the empty answer was taken as empty; aguardar then lets anything
        // left finish.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        aguardar();

        // The rows are still those of the "Boat" answer.
        assertEquals(Arrays.asList("Boate Farol | Rua Marechal Floriano, 100", "Boate Ilha | Rua Felipe Schmidt, 80"),
                linhas(tela));
    }

    @Test
    public void afterTheAllCitiesListLaterFiltersShowAddressesAndAnEmptyOneFallsBackAgain() throws Exception {
        // Porto Alegre has no venues, so the list starts on all cities; the GPS city is Pelotas.
        festas tela = abrir("Porto%20Alegre%20-%20RS", PELOTAS);
        esperarLinhas(tela, "Boate Farol | Rio Grande - RS", "Pub do Porto | Rio Grande - RS",
                "Clube Laranjal | Pelotas - RS", "Pub da Praça | Pelotas - RS", "Boate Ilha | Florianópolis - SC");
        // Dismissed so that the dialog checked at the end must be a new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        menu(tela, R.id.pesquisarpubtodos);
        // After the fallback, a filter that finds venues shows addresses again.
        esperarLinhas(tela, "Pub da Praça | Rua XV de Novembro, 500");
        // No pub in the saved city, so the all-cities list and a new dialog come back.
        menu(tela, R.id.pesquisarpublocal);
        esperarLinhas(tela, "Boate Farol | Rio Grande - RS", "Pub do Porto | Rio Grande - RS",
                "Clube Laranjal | Pelotas - RS", "Pub da Praça | Pelotas - RS", "Boate Ilha | Florianópolis - SC");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void verifiedBadgeShowsAgainOnARowViewReusedFromAnUnverifiedPlace() throws Exception {
        festas tela = abrir(RIO_GRANDE, RIO_GRANDE);
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250");
        ListView lista = lista(tela);

        // Position 1 is unverified: the badge is GONE.
        View linha = lista.getAdapter().getView(1, null, lista);
        assertEquals(View.GONE, linha.findViewById(R.id.imageView26).getVisibility());
        // Reusing that view for verified position 0 must set the badge VISIBLE again.
        linha = lista.getAdapter().getView(0, linha, lista);
        assertEquals(View.VISIBLE, linha.findViewById(R.id.imageView26).getVisibility());
    }

    @Test
    public void failedDownloadsSayErrorAndKeepTheList() throws Exception {
        festas tela = abrir(RIO_GRANDE, RIO_GRANDE);
        esperarLinhas(tela, "Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250");
        // Every later request from this screen fails.
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");

        menu(tela, R.id.pesquisarpubtodos);
        // Each failed download shows one toast; counting them tells the two failures apart.
        esperar(() -> ShadowToast.shownToastCount() == 1);
        menu(tela, R.id.file3);
        ((SearchView) tela.findViewById(R.id.searchView4)).setQuery("Boat", false);
        esperar(() -> ShadowToast.shownToastCount() == 2);

        assertEquals("Erro ao carregar. Tente novamente.", ShadowToast.getTextOfLatestToast());
        // The rows from before stay, and the list stays enabled.
        assertEquals(Arrays.asList("Boate Farol | Rua Marechal Floriano, 100", "Pub do Porto | Rua General Bacelar, 250"),
                linhas(tela));
        assertTrue(lista(tela).isEnabled());
    }
}
