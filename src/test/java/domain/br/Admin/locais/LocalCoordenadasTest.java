/*
 * Follows one round trip: the address screen's button14 opens LocalCoordenadas with venue "3" in
 * "thirdkey", a long press on the laid-out map picks a point, the screen's button sends it back,
 * and the address screen opened from that Intent is checked for coordinates and geocoded address.
 */
package domain.br.Admin.locais;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import domain.br.Apoio;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class LocalCoordenadasTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String campo(Admin_local_atualizar_endereco tela, int id) {
        return ((EditText) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void pickOnTheVenueMapFillsTheVenueAddressScreen() {
        // Sets up the device as the address tests do, so the geocoder answers with the same
        // address.
        Apoio.dispositivo(Apoio.endereco("Cassino", "Rio Grande do Sul", "Av. Atlântica, 1"));
        app.getSharedPreferences("MyData", 0).edit().putString("idlocal", "3").commit();
        Admin_local_atualizar_endereco endereco = Apoio.abrir(Admin_local_atualizar_endereco.class,
                new Intent(app, Admin_local_atualizar_endereco.class));
        endereco.findViewById(R.id.button14).performClick();
        Intent mapaPedido = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalCoordenadas.class.getName(), mapaPedido.getComponent().getClassName());
        assertEquals("3", mapaPedido.getStringExtra("thirdkey"));

        LocalCoordenadas tela = Apoio.abrir(LocalCoordenadas.class, mapaPedido);
        View raiz = tela.findViewById(android.R.id.content);
        // Measures and lays out the content at 480 by 800 so the map view has a size and a centre
        // to touch.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 480, 800);
        View mapa = tela.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long agora = SystemClock.uptimeMillis();
        // The down event at the map's centre comes before the long click, so the picked point is
        // the centre.
        mapa.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN,
                mapa.getWidth() / 2f, mapa.getHeight() / 2f, 0));
        mapa.performLongClick();
        Button botao = tela.findViewById(R.id.botaolocal);
        // The button reads "Esperando..." until the picked place is ready.
        Apoio.esperar(() -> !botao.getText().toString().equals("Esperando..."));
        botao.performClick();

        Intent volta = shadowOf(app).getNextStartedActivity();
        assertEquals(Admin_local_atualizar_endereco.class.getName(), volta.getComponent().getClassName());
        Admin_local_atualizar_endereco preenchida = Apoio.abrir(Admin_local_atualizar_endereco.class, volta);
        // The point comes back as latitude -30 and longitude -51, within 1e-6.
        assertEquals(-30, Double.parseDouble(campo(preenchida, R.id.editText5)), 1e-6);
        assertEquals(-51, Double.parseDouble(campo(preenchida, R.id.editText6)), 1e-6);
        // The city and street come from the device's geocoder, the same ones the GPS button gives.
        assertEquals("Rio Grande - RS", campo(preenchida, R.id.editText7));
        assertEquals("Av. Atlântica, 1", campo(preenchida, R.id.editText4));
    }
}
