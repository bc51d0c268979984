package servidor;

import java.net.URL;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the server stand-in, with fresh data, at the port of the setting `servidor` before the
 * tests run (surefire names it as a listener).
 */
public class IniciaServidor extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        Servidor.iniciar(new URL(System.getProperty("servidor")).getPort());
    }
}
