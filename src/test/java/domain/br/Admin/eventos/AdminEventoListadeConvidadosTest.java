/*
 * Exercises the guest-list settings screen against the running server, opening it for events 1 to
 * 3 with each event's settings passed as extras. Each checkbox is checked both on screen and in
 * the stored rows. Automatic email sending lives in the Enviarlista table, one row per event,
 * while the other switches live in the event's own Eventos columns. Each test polls the server
 * until a change arrives and puts the changed columns or rows back in a finally block.
 */
package domain.br.Admin.eventos;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import domain.br.Apoio;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class AdminEventoListadeConvidadosTest {

    /**
     * ativa and max go out as secondkey and thirdkey. The tests use "N" in valorfem for a single
     * price and "I" in max for no limit, matching what the screen writes back.
     */
    private static Admin_evento_ListadeConvidados abrir(String id, String ativa, String max, String valor,
            String valorfem, String fechamento) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Admin_evento_ListadeConvidados.class)
                .putExtra("firstkey", id).putExtra("secondkey", ativa).putExtra("thirdkey", max)
                .putExtra("valor", valor).putExtra("valorfem", valorfem)
                .putExtra("horariomaximolista", "01:00").putExtra("fechamentolista", fechamento);
        return Apoio.abrir(Admin_evento_ListadeConvidados.class, intent);
    }

    private static String campo(String id, String campo) throws Exception {
        return Apoio.servidor("buscaporcampo.php?tabela=Eventos&campo=id&valor=" + id).getJSONObject(0).getString(campo);
    }

    private static void atualizar(String id, String campo, String valor) throws Exception {
        // The value is URL-encoded so that characters such as spaces or slashes reach update.php
        // as part of the value.
        Apoio.servidor("update.php?tabela=Eventos&campo=" + campo + "&valor="
                + URLEncoder.encode(valor, StandardCharsets.ISO_8859_1) + "&camporef=id&valorref=" + id);
    }

    private static JSONArray envio(String id) throws Exception {
        return Apoio.servidor("buscaporcampo.php?tabela=Enviarlista&campo=idevento&valor=" + id);
    }

    /**
     * Lets a condition throw the checked exceptions of the server calls, which esperar's condition
     * cannot throw.
     */
    private interface Condicao {
        boolean vale() throws Exception;
    }

    private static void esperarServidor(Condicao condicao) throws InterruptedException {
        esperar(() -> {
            try {
                return condicao.vale();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static Intent clicarEAbrir(Admin_evento_ListadeConvidados tela, int id) {
        tela.findViewById(id).performClick();
        // Returns the next Intent the app started and removes it from the queue, or null if the
        // click started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void emailSendingStoresTheClosingDateAndAddressAndIsRemovedWhenUnchecked() throws Exception {
        try {
            // Event 3 starts with no Enviarlista row, so the box must stay unchecked and no dialog
            // may appear, even after Apoio.aguardar.
            Admin_evento_ListadeConvidados tela = abrir("3", "N", "50", "15", "N", "05/02/2027 23:30");
            CheckBox enviar = tela.findViewById(R.id.checkBox13);
            TextView estado = tela.findViewById(R.id.textView320);
            Apoio.aguardar();
            assertFalse(enviar.isChecked());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            enviar.performClick();
            AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(pergunta.isShowing());
            // Checking the box asks for an email address and shows the closing date in parentheses
            // in the question.
            assertTrue(shadowOf(pergunta).getMessage().toString().contains("(05/02/2027 23:30)"));
            ((EditText) shadowOf(pergunta).getView()).setText("ana+lista@example.com");
            pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            esperar(() -> estado.getText().toString().equals("Envio automático: Ativado"));
            esperarServidor(() -> envio("3").length() == 1);
            JSONObject linha = envio("3").getJSONObject(0);
            assertEquals("ana+lista@example.com", linha.getString("email"));
            // The closing date "05/02/2027 23:30" is split into dia "05", mes "02", ano "2027" and
            // hora "23:30", with the leading zeros kept as text.
            assertEquals("05", linha.getString("dia"));
            assertEquals("02", linha.getString("mes"));
            assertEquals("2027", linha.getString("ano"));
            assertEquals("23:30", linha.getString("hora"));

            enviar.performClick();
            // Unchecking changes the label at once, so it is asserted without waiting, while the
            // row's deletion is awaited on the server.
            assertEquals("Envio automático: Desativado", estado.getText().toString());
            esperarServidor(() -> envio("3").length() == 0);
        } finally {
            // Removes the row even if an assertion failed before the box was unchecked.
            Apoio.servidor("removeenviaremail.php?idevento=3");
        }
    }

    @Test
    public void eventWithARowOpensCheckedWithoutAskingAndTheListSwitchUpdatesTheEvent() throws Exception {
        try {
            // Event 2 already has a row, so the box must check itself from the server's answer
            // without asking for an address.
            Admin_evento_ListadeConvidados tela = abrir("2", "S", "I", "30", "N", "14/03/2026 20:00");
            CheckBox enviar = tela.findViewById(R.id.checkBox13);
            esperar(enviar::isChecked);
            assertEquals("Envio automático: Ativado", ((TextView) tela.findViewById(R.id.textView320)).getText().toString());
            Apoio.aguardar();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("lista@example.com", envio("2").getJSONObject(0).getString("email"));

            CheckBox lista = tela.findViewById(R.id.checkBox);
            lista.performClick();
            // Unchecking the list switch at once shows textView68, hides ativarlista and stores
            // "N" in listaativa; checking it again reverses all three.
            assertEquals(View.VISIBLE, tela.findViewById(R.id.textView68).getVisibility());
            assertEquals(View.GONE, tela.findViewById(R.id.ativarlista).getVisibility());
            esperarServidor(() -> campo("2", "listaativa").equals("N"));
            lista.performClick();
            assertEquals(View.VISIBLE, tela.findViewById(R.id.ativarlista).getVisibility());
            esperarServidor(() -> campo("2", "listaativa").equals("S"));
        } finally {
            atualizar("2", "listaativa", "S");
        }
    }

    @Test
    public void singlePriceAndNoLimitAreStoredAndTheLinksOpenTheirScreens() throws Exception {
        try {
            // valorfem "10" and max "100" make the single-price box start unchecked and the limit
            // box start checked.
            Admin_evento_ListadeConvidados tela = abrir("1", "S", "100", "20", "10", "10/01/2026 22:00");
            CheckBox unico = tela.findViewById(R.id.checkBox2);
            CheckBox limite = tela.findViewById(R.id.checkBox3);
            assertFalse(unico.isChecked());
            assertTrue(limite.isChecked());

            // Checking single price hides listavalor2 and stores "N" in valorfem; unchecking the
            // limit hides quantidade and stores "I" in maxlista.
            unico.performClick();
            assertEquals(View.GONE, tela.findViewById(R.id.listavalor2).getVisibility());
            esperarServidor(() -> campo("1", "valorfem").equals("N"));
            limite.performClick();
            assertEquals(View.GONE, tela.findViewById(R.id.quantidade).getVisibility());
            esperarServidor(() -> campo("1", "maxlista").equals("I"));

            // The two arrays pair by index: each link must open its screen and pass the event id
            // "1" as firstkey.
            int[] links = {R.id.textView107, R.id.textView108, R.id.textView75};
            Class<?>[] telas = {Admin_evento_lista_fimdalista.class, Admin_evento_lista_maxhorario.class,
                    Admin_evento_ver_lista.class};
            for (int i = 0; i < links.length; i++) {
                Intent aberta = clicarEAbrir(tela, links[i]);
                assertEquals(telas[i].getName(), aberta.getComponent().getClassName());
                assertEquals("1", aberta.getStringExtra("firstkey"));
            }
        } finally {
            // Restores both columns to the values event 1 was opened with.
            atualizar("1", "valorfem", "10");
            atualizar("1", "maxlista", "100");
        }
    }
}
