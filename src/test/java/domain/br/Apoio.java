package domain.br;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the tests share: the device's part, waiting for the app's tasks, asking the stand-in. */
public final class Apoio {

    private Apoio() {
    }

    /** Runs the main looper until the condition holds; the app's tasks work on other threads. */
    public static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("the app did not get there in time");
            }
            pausa();
        }
    }

    /** Lets the app's tasks run for a while, for what must not happen. */
    public static void aguardar() {
        long fim = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            pausa();
        }
    }

    private static void pausa() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The rows the stand-in server answers at this address (under app_fontes/fontes/). */
    public static JSONArray servidor(String endereco) throws Exception {
        try (InputStream in = new URL(System.getProperty("servidor") + "fontes/" + endereco).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("Android");
        }
    }

    /** The base address of a server that does not answer, as with the network down. */
    public static String semServidor() throws IOException {
        try (ServerSocket livre = new ServerSocket(0)) {
            return "http://127.0.0.1:" + livre.getLocalPort() + "/app_fontes/";
        }
    }

    /** A value as the app stores it: AES with the key `chave` and splash_screen's IV, in base64. */
    public static String cifrar(String texto) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(System.getProperty("chave").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("Ke10ffA1Zu26Al20".getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** An address as the device's geocoder gives it. */
    public static Address endereco(String cidade, String estado, String rua) {
        Address endereco = new Address(Locale.US);
        endereco.setLocality(cidade);
        endereco.setAdminArea(estado);
        endereco.setAddressLine(0, rua);
        return endereco;
    }

    /** The device: Play services installed, location granted, a GPS position and its address. */
    public static void dispositivo(Address endereco) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location posicao = new Location(LocationManager.GPS_PROVIDER);
        posicao.setLatitude(-32.035);
        posicao.setLongitude(-52.099);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, posicao);
        GeocoderDoDispositivo.enderecos = Collections.singletonList(endereco);
    }

    /**
     * Opens a screen as the device does: a service that the screen starts runs at once and is done
     * before the screen's first server answer comes back (Robolectric only records started
     * services, and its lifecycle steps are slow enough for the answers to overtake them).
     */
    public static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        List<Runnable> retidas = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(retidas::add);
        T activity;
        try {
            activity = Robolectric.buildActivity(tela, intent).setup().get();
            Intent servico = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (servico != null && servico.getComponent().getClassName().equals(GCMRegistrationIntentService.class.getName())) {
                GCMRegistrationIntentService iniciado = Robolectric.buildService(GCMRegistrationIntentService.class, servico).get();
                iniciado.onCreate();
                iniciado.onStartCommand(servico, 0, 1);
                esperar(() -> shadowOf(iniciado).isStoppedBySelf());
            }
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        for (Runnable tarefa : retidas) {
            AsyncTask.SERIAL_EXECUTOR.execute(tarefa);
        }
        return activity;
    }
}
