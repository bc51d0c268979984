/*
 * Exercises splash_screen's start-up branches: the maintenance flag, the minimum version, an
 * unreachable or lost server, a stored login, the location permission and missing Play services.
 * Each test sets a device address and may seed MyData or edit server rows through atualizar. It
 * then opens the activity and inspects dialogs by title, toasts, and the next activity recorded by
 * the application shadow. Server rows and the servidor property are put back in finally blocks.
 */
package domain.br;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenBranchesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk through the
     * started activities. A null result means nothing else was started.
     */
    private Intent proximaTela() {
        return shadowOf(app).getNextStartedActivity();
    }

    private String telaAberta() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it found, since lambdas capture only
        // effectively final locals. The intent seen while waiting is the one whose class name is
        // returned.
        Intent[] aberta = new Intent[1];
        esperar(() -> (aberta[0] = proximaTela()) != null);
        return aberta[0].getComponent().getClassName();
    }

    private AlertDialog dialogo(String titulo) throws InterruptedException {
        // Matching on the title, not just on whether a dialog exists, keeps an earlier dialog from
        // satisfying the wait. String.valueOf turns a null title into "null", which never matches.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && titulo.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void atualizar(String tabela, String camporef, String valorref, String campo, String valor) throws Exception {
        // Values are placed in the query unencoded; every value passed here is plain letters or
        // digits.
        Apoio.servidor("update.php?tabela=" + tabela + "&camporef=" + camporef + "&valorref=" + valorref
                + "&campo=" + campo + "&valor=" + valor);
    }

    private void entrarComo(String senha) throws Exception {
        // commit writes synchronously, so the stored login is in place before the activity reads
        // MyData.
        app.getSharedPreferences("MyData", 0).edit().putString("usuario", "ana").putString("senha", senha)
                .putString("idusuario", Apoio.cifrar("1")).commit();
    }

    @Test
    public void maintenanceFlagShowsMaintenanceDialogAndOpensNoScreen() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        // Sets manutencao to S on the Manutencao row whose os is A; the finally block sets it back
        // to N.
        atualizar("Manutencao", "os", "A", "manutencao", "S");
        try {
            Apoio.abrir(splash_screen.class, null);
            dialogo("Manutenção");
            // aguardar lets pending work run, so a screen started late is still caught by the null
            // check.
            Apoio.aguardar();
            assertNull(proximaTela());
        } finally {
            atualizar("Manutencao", "os", "A", "manutencao", "N");
        }
    }

    @Test
    public void minimumVersionAboveCurrentShowsUpdateDialogAndOpensNoScreen() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        // Raises minima on the Android row to 158 and restores 150 afterwards.
        atualizar("Versao", "os", "Android", "minima", "158");
        try {
            Apoio.abrir(splash_screen.class, null);
            dialogo("Atualização necessária");
            Apoio.aguardar();
            assertNull(proximaTela());
        } finally {
            atualizar("Versao", "os", "Android", "minima", "150");
        }
    }

    @Test
    public void unreachableServerShowsErrorDialogWhoseRetryRestartsTheSplash() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        entrarComo("segredo123");
        String servidor = System.getProperty("servidor");
        System.setProperty("servidor", Apoio.semServidor());
        try {
            Apoio.abrir(splash_screen.class, null);
            AlertDialog erro = dialogo("ERRO");
            Apoio.aguardar();
            assertNull(proximaTela());
            // The positive button of the ERRO dialog must start splash_screen again, which
            // telaAberta waits for.
            erro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(splash_screen.class.getName(), telaAberta());
        } finally {
            System.setProperty("servidor", servidor);
        }
    }

    @Test
    public void unreachableServerWithoutStoredLoginShowsErrorDialogAndOpensNoScreen() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        String servidor = System.getProperty("servidor");
        System.setProperty("servidor", Apoio.semServidor());
        try {
            // Without a stored login the same ERRO dialog appears and no screen opens.
            Apoio.abrir(splash_screen.class, null);
            dialogo("ERRO");
            Apoio.aguardar();
            assertNull(proximaTela());
        } finally {
            System.setProperty("servidor", servidor);
        }
    }

    @Test
    public void serverLostBeforeTheLoginShowsToastAndOpensNoScreen() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        entrarComo("segredo123");
        splash_screen tela = Apoio.abrir(splash_screen.class, null);
        // The maintenance request is under way; what follows it finds the server gone.
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");
        esperar(() -> ShadowToast.showedToast("Não foi possível estabelecer uma conexão com o servidor."));
        assertNull(proximaTela());
    }

    @Test
    public void missingOrWrongLoginOpensMainActivity() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        Apoio.abrir(splash_screen.class, null);
        assertEquals(MainActivity.class.getName(), telaAberta());
        // Play services installed: the push registration service was started (and run by abrir).
        esperar(() -> app.getSharedPreferences("com.google.android.gms.iid", 0).getString("token", null) != null);

        // A stored password that fails the check leads to MainActivity, just like having no login
        // at all.
        entrarComo("outrasenha");
        Apoio.abrir(splash_screen.class, null);
        assertEquals(MainActivity.class.getName(), telaAberta());
    }

    @Test
    public void locationGrantedAfterRequestSavesGpsCityAndGoesOn() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Florianópolis", "Santa Catarina", "Rua Felipe Schmidt, 80"));
        // Both location permissions are denied, so the activity must ask for one; it asks for the
        // fine permission only, with request code 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        splash_screen tela = Apoio.abrir(splash_screen.class, null);
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        assertEquals(1, pedido.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, pedido.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action, and
        // it must be consumed before MainActivity's intent can be read.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", proximaTela().getAction());
        assertEquals(MainActivity.class.getName(), telaAberta());
        SharedPreferences dados = app.getSharedPreferences("MyData", 0);
        assertNull(dados.getString("cidadeGPS", null));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand after granting, as the system would once the user
        // accepts. Both keys then hold the city and state abbreviation percent-encoded, with ó as
        // %F3 in ISO-8859-1 and spaces as %20.
        tela.onRequestPermissionsResult(1, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Florian%F3polis%20-%20SC", dados.getString("cidadeGPS", null));
        assertEquals("Florian%F3polis%20-%20SC", dados.getString("cidade", null));
        // The server chain started in onCreate is not run a second time.
        Apoio.aguardar();
        assertNull(proximaTela());
    }

    @Test
    public void missingPlayServicesShowsToastAndStartsNoService() throws Exception {
        Apoio.dispositivo(Apoio.endereco("Pelotas", "Rio Grande do Sul", "Rua XV de Novembro, 1"));
        // Removing the Play services package makes the availability check fail. A toast is shown
        // and no service starts, yet MainActivity still opens, and after aguardar no token exists.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");

        Apoio.abrir(splash_screen.class, null);
        assertTrue(ShadowToast.showedToast("Google Play Service is not install/enabled in this device!"));
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
        assertEquals(MainActivity.class.getName(), telaAberta());
        Apoio.aguardar();
        assertNull(app.getSharedPreferences("com.google.android.gms.iid", 0).getString("token", null));
    }
}
