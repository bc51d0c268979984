package domain.br;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, outside the test suite (the README's start command runs it): opens the launcher
 * activity under Robolectric on a device with Play services, location granted and a position, lets
 * the app's own chain run until it stops, and prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Apoio.dispositivo(Apoio.endereco("Rio Grande", "Rio Grande do Sul", "Rua Marechal Floriano, 100"));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launcher.getComponent().getClassName());
        Apoio.abrir(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);

        List<String> visto = new ArrayList<>();
        int dialogos = 0, toasts = 0;
        long inicio = System.currentTimeMillis(), quieto = inicio;
        // Runs until nothing new has happened for 3 s after the first thing, or for 20 s in all.
        while (System.currentTimeMillis() - quieto < 3000 || (visto.isEmpty() && System.currentTimeMillis() - inicio < 20000)) {
            int antes = visto.size();
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent aberta; (aberta = shadowOf(app).getNextStartedActivity()) != null; ) {
                visto.add("activity started: " + aberta.getComponent().getClassName() + extras(aberta.getExtras()));
            }
            List<Dialog> mostrados = ShadowDialog.getShownDialogs();
            for (; dialogos < mostrados.size(); dialogos++) {
                AlertDialog dialogo = (AlertDialog) mostrados.get(dialogos);
                visto.add("dialog shown: " + shadowOf(dialogo).getTitle() + ": " + shadowOf(dialogo).getMessage());
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                visto.add("toast shown: " + ShadowToast.getTextOfLatestToast());
            }
            if (visto.size() != antes) {
                quieto = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        visto.forEach(System.out::println);
        System.out.println("MyData: " + new TreeMap<>(app.getSharedPreferences("MyData", 0).getAll()));
    }

    private static String extras(Bundle extras) {
        Map<String, Object> valores = new TreeMap<>();
        if (extras != null) {
            for (String chave : extras.keySet()) {
                valores.put(chave, extras.get(chave));
            }
        }
        return valores.isEmpty() ? "" : " " + valores;
    }
}
