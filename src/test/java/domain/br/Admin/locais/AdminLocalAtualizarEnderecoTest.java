/*
 * Robolectric tests of the address screen for venue 3, which gets its venue id from the "idlocal"
 * preference rather than from the Intent. Before each test, Apoio.dispositivo grants location,
 * enables GPS, sets a last fix and a geocoder address, and then the screen is opened. The tests
 * cover the GPS button, saving the five columns in CAMPOS, a place handed over in the Intent, a
 * denied permission, stopping GPS when leaving, a failed save and a '#' in the address. Tests that
 * write to venue 3 first read its row, then in a finally block wait with Apoio.aguardar and write
 * each column back, so a late update from the screen cannot overwrite the restore.
 */
package domain.br.Admin.locais;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import domain.br.Apoio;
import domain.br.GeocoderDoDispositivo;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class AdminLocalAtualizarEnderecoTest {

    /**
     * The columns of venue 3 that a save changes and that restaurar writes back.
     */
    private static final String[] CAMPOS = {"ativo", "endereco", "cidade", "latitude", "longitude"};
    private final Application app = RuntimeEnvironment.getApplication();
    private Admin_local_atualizar_endereco tela;

    @Before
    public void abrir() {
        Apoio.dispositivo(Apoio.endereco("Cassino", "Rio Grande do Sul", "Av. Atlântica, 1"));
        // Venue id 3 comes from here, since no Intent in this class carries it; commit writes at
        // once, before the screen reads it.
        app.getSharedPreferences("MyData", 0).edit().putString("idlocal", "3").commit();
        tela = Apoio.abrir(Admin_local_atualizar_endereco.class, new Intent(app, Admin_local_atualizar_endereco.class));
    }

    private EditText campo(int id) {
        return tela.findViewById(id);
    }

    /**
     * Venue 3's current row on the server, as a JSONObject.
     */
    private static JSONObject local3() throws Exception {
        return Apoio.servidor("buscaporcampo.php?tabela=Locais&campo=id&valor=3").getJSONObject(0);
    }

    @Test
    public void gpsButtonFillsTheFieldsFromTheDeviceLocationWithTheStateOnce() throws Exception {
        LocationManager gps = app.getSystemService(LocationManager.class);
        tela.findViewById(R.id.button13).performClick();
        // Pressing the button registers exactly one GPS listener.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-32.17);
        aqui.setLongitude(-52.16);
        // simulateLocation hands the fix to the registered listener.
        shadowOf(gps).simulateLocation(aqui);
        // The city field is filled from the geocoder's answer, so it is the one waited on.
        esperar(() -> campo(R.id.editText7).length() > 0);

        assertEquals("-32.17", campo(R.id.editText5).getText().toString());
        assertEquals("-52.16", campo(R.id.editText6).getText().toString());
        // The geocoder gave locality "Cassino" and state "Rio Grande do Sul", yet the field must
        // read "Rio Grande - RS", with the state once and abbreviated.
        assertEquals("Rio Grande - RS", campo(R.id.editText7).getText().toString());
        assertEquals("Av. Atlântica, 1", campo(R.id.editText4).getText().toString());
        // After the one fix the listener is gone, so GPS does not keep running.
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void saveSendsTheFiveUpdatesWithAccentsIntactAndOpensTheVenue() throws Exception {
        // Read before anything changes, so the finally block can put it back.
        JSONObject antes = local3();
        try {
            campo(R.id.editText4).setText("Praça XV de Novembro, 7");
            campo(R.id.editText7).setText("Florianópolis - SC");
            campo(R.id.editText5).setText("-27.5954");
            campo(R.id.editText6).setText("-48.5480");

            tela.findViewById(R.id.button12).performClick();

            // Checked right after the click with no wait: the venue screen opens while the updates
            // are still on their way.
            Intent aberta = shadowOf(app).getNextStartedActivity();
            assertEquals(Admin_local.class.getName(), aberta.getComponent().getClassName());
            assertEquals("3", aberta.getStringExtra("firstkey"));
            // The longitude is polled because it is the value this test changes last.
            // BooleanSupplier cannot throw a checked exception, so local3's is wrapped.
            esperar(() -> {
                try {
                    return local3().getString("longitude").equals("-48.5480");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            JSONObject depois = local3();
            // Saving also writes "N" to ativo, though the test never touched it.
            assertEquals("N", depois.getString("ativo"));
            assertEquals("Praça XV de Novembro, 7", depois.getString("endereco"));
            assertEquals("Florianópolis - SC", depois.getString("cidade"));
            assertEquals("-27.5954", depois.getString("latitude"));
        } finally {
            // Gives the app's updates time to land before the restore writes over them.
            Apoio.aguardar();
            for (String nome : CAMPOS) {
                atualizar(nome, antes.getString(nome));
            }
        }
    }

    @Test
    public void withoutPermissionYetThePickedPlaceIsShownAndSaved() throws Exception {
        JSONObject antes = local3();
        try {
            // With location denied, the screen must still take coordinates and address from the
            // Intent extras.
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // Replaces the screen opened in @Before with one given the picked place.
            tela = Apoio.abrir(Admin_local_atualizar_endereco.class, new Intent(app, Admin_local_atualizar_endereco.class)
                    .putExtra("latitude", -32.17).putExtra("longitude", -52.16)
                    .putExtra("endereco", "Rua Aquidaban, 5").putExtra("cidade", "Pelotas - RS"));
            assertEquals("Rua Aquidaban, 5", campo(R.id.editText4).getText().toString());
            assertEquals("-32.17", campo(R.id.editText5).getText().toString());
            tela.findViewById(R.id.button12).performClick();
            // Saving works without location permission.
            assertEquals(Admin_local.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            restaurar(antes);
        }
    }

    @Test
    public void gpsButtonWithPermissionDeniedAsksForItAndRequestsNoUpdates() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tela.findViewById(R.id.button13).performClick();
        // The permission request is made with request code 10.
        assertEquals(10, shadowOf(tela).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void leavingAfterAFixWithNoAddressStopsTheGps() {
        // An empty address list: the fix gets no address.
        GeocoderDoDispositivo.enderecos = new ArrayList<>();
        LocationManager gps = app.getSystemService(LocationManager.class);
        // Built with its own controller so the test can drive pause, stop and destroy.
        ActivityController<Admin_local_atualizar_endereco> controle =
                Robolectric.buildActivity(Admin_local_atualizar_endereco.class, new Intent(app, Admin_local_atualizar_endereco.class)).setup();
        controle.get().findViewById(R.id.button13).performClick();
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-32.17);
        aqui.setLongitude(-52.16);
        shadowOf(gps).simulateLocation(aqui);
        // The latitude is still filled even though the geocoder found no address.
        esperar(() -> ((EditText) controle.get().findViewById(R.id.editText5)).length() > 0);
        // Leaving the screen must unregister the GPS listener; this is checked after destroy.
        controle.pause().stop().destroy();
        assertEquals(0, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void failedSaveShowsAToast() throws Exception {
        // Only the save goes to the closed port.
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");
        tela.findViewById(R.id.button12).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Erro ao salvar. Tente novamente.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressWithAHashIsSavedWhole() throws Exception {
        JSONObject antes = local3();
        try {
            campo(R.id.editText4).setText("Rua Marechal Deodoro, 500 - sala #2");
            // A new longitude gives the poll a value that only this save can produce.
            campo(R.id.editText6).setText("-48.5");
            tela.findViewById(R.id.button12).performClick();
            esperar(() -> {
                try {
                    return local3().getString("longitude").equals("-48.5");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            assertEquals("Rua Marechal Deodoro, 500 - sala #2", local3().getString("endereco"));
        } finally {
            restaurar(antes);
        }
    }

    /**
     * Waits for late updates, then writes each column of venue 3 back from the saved row.
     */
    private static void restaurar(JSONObject antes) throws Exception {
        Apoio.aguardar();
        for (String nome : CAMPOS) {
            atualizar(nome, antes.getString(nome));
        }
    }

    /** Puts a column of venue 3 back as update.php takes it (Latin-1 percent-encoding). */
    private static void atualizar(String campo, String valor) throws Exception {
        // Builds the update.php address itself and encodes the value as ISO-8859-1, without going
        // through Apoio.servidor.
        String endereco = System.getProperty("servidor") + "fontes/update.php?tabela=Locais&campo=" + campo
                + "&valor=" + URLEncoder.encode(valor, StandardCharsets.ISO_8859_1) + "&camporef=id&valorref=3";
        // Reading the whole answer makes the call wait until the server has handled the update;
        // the bytes are discarded.
        try (InputStream in = new URL(endereco).openStream()) {
            in.readAllBytes();
        }
    }
}
