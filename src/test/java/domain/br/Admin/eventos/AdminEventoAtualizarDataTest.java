/*
 * Drives the date-and-time editing screen for event 5 against the running server. Each test opens
 * the screen with the event's stored values as extras and changes a date or time through the
 * pickers. It then polls the server until the new value appears in the Eventos row. Dates must
 * land in the start or end fields, with the picker's zero-based month made one-based, and times
 * must be zero-padded. The first two tests write the ORIGINAL values back in finally blocks, so
 * later tests and runs start from the same row.
 */
package domain.br.Admin.eventos;

import static domain.br.Apoio.esperar;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import domain.br.Apoio;
import domain.hangouttest.R;

@RunWith(RobolectricTestRunner.class)
public class AdminEventoAtualizarDataTest {

    /** Event 5 as dados.sql has it: field, value. */
    private static final String[][] ORIGINAL = {{"dia", "12"}, {"mes", "9"}, {"ano", "2026"}, {"diafim", "13"},
            {"mesfim", "9"}, {"anofim", "2026"}, {"horainicio", "20:00"}, {"horafim", "01:00"}};

    private static Admin_evento_atualizar_data abrir() {
        // The extras mirror ORIGINAL, so the screen shows what the server holds before anything is
        // picked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Admin_evento_atualizar_data.class)
                .putExtra("firstkey", "5").putExtra("diai", "12").putExtra("mesi", "9").putExtra("anoi", "2026")
                .putExtra("diaf", "13").putExtra("mesf", "9").putExtra("anof", "2026")
                .putExtra("horai", "20:00").putExtra("horaf", "01:00");
        return Apoio.abrir(Admin_evento_atualizar_data.class, intent);
    }

    private static JSONObject evento() {
        try {
            return Apoio.servidor("buscaporcampo.php?tabela=Eventos&campo=id&valor=5").getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String texto(Admin_evento_atualizar_data tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void restaurar() throws Exception {
        for (String[] campo : ORIGINAL) {
            Apoio.servidor("update.php?tabela=Eventos&campo=" + campo[0] + "&valor=" + campo[1] + "&camporef=id&valorref=5");
        }
    }

    private static void escolherData(Admin_evento_atualizar_data tela, int campo, int ano, int mes, int dia) {
        tela.findViewById(campo).performClick();
        DatePickerDialog escolha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based: updateDate(2027, 0, 7) means 7 January 2027.
        escolha.updateDate(ano, mes, dia);
        escolha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Moves the picker so that its listener hears the change even if it already showed this time. */
    private static void escolherHora(TimePicker relogio, int hora, int minuto) {
        // For hora 23, (23 + 1) % 24 gives 0, so the picker passes through 0 before settling on
        // 23; the modulo keeps the hour within 0 to 23.
        relogio.setHour((hora + 1) % 24);
        relogio.setHour(hora);
        relogio.setMinute(minuto);
    }

    @Test
    public void pickedDatesAreStoredAsStartAndEndWithOneBasedMonths() throws Exception {
        try {
            Admin_evento_atualizar_data tela = abrir();
            assertEquals("12", texto(tela, R.id.textView152));

            escolherData(tela, R.id.textView157, 2027, 0, 7);
            // Polls on the day alone, then reads the whole row. Month index 0 must come back as
            // "1" and the year as "2027", while diafim must still hold "13" because a start date
            // writes only the start fields.
            esperar(() -> evento().optString("dia").equals("7"));
            JSONObject evento = evento();
            assertEquals("2027", evento.getString("ano"));
            assertEquals("1", evento.getString("mes"));
            assertEquals("7 1 2027", texto(tela, R.id.textView152) + " " + texto(tela, R.id.textView154) + " "
                    + texto(tela, R.id.textView156));
            assertEquals("13", evento.getString("diafim"));

            escolherData(tela, R.id.textView171, 2027, 1, 8);
            esperar(() -> evento().optString("diafim").equals("8"));
            evento = evento();
            assertEquals("2027", evento.getString("anofim"));
            assertEquals("2", evento.getString("mesfim"));
            // The earlier start-date pick must survive the end-date pick.
            assertEquals("7", evento.getString("dia"));
            assertEquals("8 2 2027", texto(tela, R.id.textView163) + " " + texto(tela, R.id.textView165) + " "
                    + texto(tela, R.id.textView167));
        } finally {
            restaurar();
        }
    }

    @Test
    public void pickedTimesAreStoredZeroPadded() throws Exception {
        try {
            Admin_evento_atualizar_data tela = abrir();
            escolherHora(tela.findViewById(R.id.timePicker), 9, 5);
            tela.findViewById(R.id.textView160).performClick();
            // Hour 9 and minute 5 are shown and stored as "09:05", with both parts padded to two
            // digits.
            assertEquals("09:05", texto(tela, R.id.textView170));
            esperar(() -> evento().optString("horainicio").equals("09:05"));

            escolherHora(tela.findViewById(R.id.timePicker3), 3, 7);
            tela.findViewById(R.id.textView176).performClick();
            assertEquals("03:07", texto(tela, R.id.textView174));
            esperar(() -> evento().optString("horafim").equals("03:07"));
            // Saving the end time must not overwrite the start time saved just before it.
            assertEquals("09:05", evento().getString("horainicio"));
        } finally {
            restaurar();
        }
    }

    @Test
    public void aTimeThatCouldNotBeSavedSaysSo() throws Exception {
        Admin_evento_atualizar_data tela = abrir();
        // Pointing the screen's url field at a base with no server makes the save fail. Nothing is
        // written, so this test needs no restore.
        ReflectionHelpers.setField(tela, "url", Apoio.semServidor() + "fontes/");
        escolherHora(tela.findViewById(R.id.timePicker), 9, 5);
        tela.findViewById(R.id.textView160).performClick();
        esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Erro ao salvar. Tente novamente.", ShadowToast.getTextOfLatestToast());
        // "20:00" is the start time from ORIGINAL, which shows the failed save changed nothing on
        // the server.
        assertEquals("20:00", evento().getString("horainicio"));
    }
}
