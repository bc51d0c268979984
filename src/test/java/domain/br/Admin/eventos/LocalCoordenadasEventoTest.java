/*
 * Drives the map-pick screen with a device geocoder whose answers the test sets. A long press on
 * the map picks a point and its address is looked up. The button then opens the custom-venue
 * screen with the coordinates, street and city. The city is sent with the state's two-letter
 * suffix, and a point without an address must carry no street or city from an earlier pick. The
 * last test records which thread reads the geocoder's list, to show that the lookup does not run
 * on the main thread.
 */
package domain.br.Admin.eventos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import domain.br.Apoio;
import domain.br.GeocoderDoDispositivo;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class LocalCoordenadasEventoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen (it has no caller in the app) and gives its views a real size. */
    private LocalCoordenadas_evento abrir(String cidade, String estado, String rua) {
        // Sets the geocoder's answer before the screen opens, so the first lookup already sees it.
        Apoio.dispositivo(Apoio.endereco(cidade, estado, rua));
        LocalCoordenadas_evento tela = Apoio.abrir(LocalCoordenadas_evento.class, new Intent(app, LocalCoordenadas_evento.class));
        View raiz = tela.findViewById(android.R.id.content);
        // Without an explicit 480 by 800 measure and layout the views would have zero size, and a
        // press at any fraction of the map would land at 0, 0.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        return tela;
    }

    /**
     * A long press on the map at (fx, fy), fractions of its size, the address lookup's answer (if the
     * geocoder has one), then the button; what it opens.
     */
    private Intent escolher(LocalCoordenadas_evento tela, float fx, float fy) {
        View mapa = tela.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long agora = SystemClock.uptimeMillis();
        // The touch-down sets the press position as a fraction of the map's size, where 0.5, 0.5
        // is the centre.
        mapa.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN,
                mapa.getWidth() * fx, mapa.getHeight() * fy, 0));
        mapa.performLongClick();
        assertEquals("Posição desejada.\n", ((TextView) mapa).getText().toString());
        Button botao = tela.findViewById(R.id.botaolocal);
        // Waits until the button leaves its "Esperando..." text; when the geocoder has no address
        // to give, the condition holds at once.
        Apoio.esperar(() -> GeocoderDoDispositivo.enderecos.isEmpty() || !botao.getText().toString().equals("Esperando..."));
        tela.findViewById(R.id.botaolocal).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void longPressPicksThePointAndButtonSendsItWithAddressAndCity() {
        LocalCoordenadas_evento tela = abrir("Porto Alegre", "Rio Grande do Sul", "Rua da Praia, 5");
        View mapa = tela.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(mapa.getWidth() > 0 && mapa.getHeight() > 0);

        Intent aberta = escolher(tela, 0.5f, 0.5f);

        assertEquals("Porto Alegre, Rua da Praia, 5", ((Button) tela.findViewById(R.id.botaolocal)).getText().toString());
        assertEquals(Admin_evento_escolher_local_personalizado.class.getName(), aberta.getComponent().getClassName());
        // The centre of the map corresponds to latitude -30 and longitude -51 here.
        assertEquals(-30, aberta.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(-51, aberta.getDoubleExtra("longitude", 0), 1e-6);
        assertEquals("Rua da Praia, 5", aberta.getStringExtra("endereco"));
        // The city is sent as the locality plus " - " and the state's abbreviation, while the
        // button shows the locality and the street.
        assertEquals("Porto Alegre - RS", aberta.getStringExtra("cidade"));
        assertTrue(tela.isFinishing());
    }

    @Test
    public void cityGetsTheStateSuffixWithCassinoAsRioGrandeAndMatoGrossoDoSulAsMs() {
        LocalCoordenadas_evento tela = abrir("Cassino", "Rio Grande do Sul", "Av. Atlântica, 1");
        // Cassino is sent under Rio Grande, not under its own name.
        assertEquals("Rio Grande - RS", escolher(tela, 0.5f, 0.5f).getStringExtra("cidade"));

        // The same screen is reused with a new geocoder answer, so the second pick's city comes
        // from the new list.
        GeocoderDoDispositivo.enderecos = Collections.singletonList(
                Apoio.endereco("Campo Grande", "Mato Grosso do Sul", "Rua 14 de Julho, 2"));
        Intent aberta = escolher(tela, 0.25f, 0.25f);
        assertEquals("Campo Grande - MS", aberta.getStringExtra("cidade"));
        // Off the centre the press is another point of the map: up and left, north-west of it.
        assertTrue(aberta.getDoubleExtra("latitude", 0) > -30 && aberta.getDoubleExtra("longitude", 0) < -51);
    }

    @Test
    public void aCityInBahiaGetsBa() {
        LocalCoordenadas_evento tela = abrir("Salvador", "Bahia", "Av. Sete de Setembro, 1");
        assertEquals("Salvador - BA", escolher(tela, 0.5f, 0.5f).getStringExtra("cidade"));
    }

    @Test
    public void aPickWithoutAddressSendsNoneOfThePreviousPoint() {
        LocalCoordenadas_evento tela = abrir("Porto Alegre", "Rio Grande do Sul", "Rua da Praia, 5");
        escolher(tela, 0.5f, 0.5f);

        // With an empty answer the new pick still sends its own coordinates but no endereco or
        // cidade, which shows the first pick's values are not kept.
        GeocoderDoDispositivo.enderecos = Collections.emptyList();
        Intent aberta = escolher(tela, 0.25f, 0.25f);
        assertTrue(aberta.getDoubleExtra("latitude", 0) > -30);
        assertNull(aberta.getStringExtra("endereco"));
        assertNull(aberta.getStringExtra("cidade"));
    }

    @Test
    public void theAddressLookupRunsOffTheUiThread() {
        LocalCoordenadas_evento tela = abrir("Porto Alegre", "Rio Grande do Sul", "Rua da Praia, 5");
        Thread[] consulta = new Thread[1];
        // The copy overrides subList to record the thread that reads it.
        GeocoderDoDispositivo.enderecos = new ArrayList<Address>(GeocoderDoDispositivo.enderecos) {
            @Override
            public List<Address> subList(int de, int ate) {
                consulta[0] = Thread.currentThread();
                return super.subList(de, ate);
            }
        };
        Intent aberta = escolher(tela, 0.5f, 0.5f);
        // The recorded thread must differ from the main looper's thread, and the city must still
        // arrive.
        assertNotSame(Looper.getMainLooper().getThread(), consulta[0]);
        assertEquals("Porto Alegre - RS", aberta.getStringExtra("cidade"));
    }
}
