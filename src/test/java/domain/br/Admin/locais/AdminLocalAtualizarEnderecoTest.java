package domain.br.Admin.locais;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import domain.br.Apoio;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class AdminLocalAtualizarEnderecoTest {

    private static final String[] CAMPOS = {"ativo", "endereco", "cidade", "latitude", "longitude"};
    private final Application app = RuntimeEnvironment.getApplication();
    private Admin_local_atualizar_endereco tela;

    @Before
    public void abrir() {
        Apoio.dispositivo(Apoio.endereco("Cassino", "Rio Grande do Sul", "Av. Atlântica, 1"));
        app.getSharedPreferences("MyData", 0).edit().putString("idlocal", "3").commit();
        tela = Apoio.abrir(Admin_local_atualizar_endereco.class, new Intent(app, Admin_local_atualizar_endereco.class));
    }

    private EditText campo(int id) {
        return tela.findViewById(id);
    }

    private static JSONObject local3() throws Exception {
        return Apoio.servidor("buscaporcampo.php?tabela=Locais&campo=id&valor=3").getJSONObject(0);
    }

    @Test
    public void gpsButtonFillsTheFieldsFromTheDeviceLocationWithTheStateOnce() throws Exception {
        LocationManager gps = app.getSystemService(LocationManager.class);
        tela.findViewById(R.id.button13).performClick();
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-32.17);
        aqui.setLongitude(-52.16);
        shadowOf(gps).simulateLocation(aqui);
        esperar(() -> campo(R.id.editText7).length() > 0);

        assertEquals("-32.17", campo(R.id.editText5).getText().toString());
        assertEquals("-52.16", campo(R.id.editText6).getText().toString());
        assertEquals("Rio Grande - RS", campo(R.id.editText7).getText().toString());
        assertEquals("Av. Atlântica, 1", campo(R.id.editText4).getText().toString());
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void saveSendsTheFiveUpdatesWithAccentsIntactAndOpensTheVenue() throws Exception {
        JSONObject antes = local3();
        try {
            campo(R.id.editText4).setText("Praça XV de Novembro, 7");
            campo(R.id.editText7).setText("Florianópolis - SC");
            campo(R.id.editText5).setText("-27.5954");
            campo(R.id.editText6).setText("-48.5480");

            tela.findViewById(R.id.button12).performClick();

            Intent aberta = shadowOf(app).getNextStartedActivity();
            assertEquals(Admin_local.class.getName(), aberta.getComponent().getClassName());
            assertEquals("3", aberta.getStringExtra("firstkey"));
            esperar(() -> {
                try {
                    return local3().getString("longitude").equals("-48.5480");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            JSONObject depois = local3();
            assertEquals("N", depois.getString("ativo"));
            assertEquals("Praça XV de Novembro, 7", depois.getString("endereco"));
            assertEquals("Florianópolis - SC", depois.getString("cidade"));
            assertEquals("-27.5954", depois.getString("latitude"));
        } finally {
            Apoio.aguardar();
            for (String nome : CAMPOS) {
                atualizar(nome, antes.getString(nome));
            }
        }
    }

    /** Puts a column of venue 3 back as update.php takes it (Latin-1 percent-encoding). */
    private static void atualizar(String campo, String valor) throws Exception {
        String endereco = System.getProperty("servidor") + "fontes/update.php?tabela=Locais&campo=" + campo
                + "&valor=" + URLEncoder.encode(valor, StandardCharsets.ISO_8859_1) + "&camporef=id&valorref=3";
        try (InputStream in = new URL(endereco).openStream()) {
            in.readAllBytes();
        }
    }
}
