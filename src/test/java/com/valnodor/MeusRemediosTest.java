/*
 * Robolectric tests of the medicine-list screen. Each test stores Remedio records with salvar,
 * opens MeusRemediosActivity through abrir, and drives it by clicking views. It then checks the
 * stored records, the list rows, the scheduled alarms and the dialogs that are shown. abrir keeps
 * the controller in a field, so a test can pause and resume or recreate the same activity. idle()
 * is called after actions and before the results they cause are asserted.
 */
package com.valnodor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valnodor.basicas.Remedio;
import com.valnodor.broadcastReceivers.Boot;
import com.valnodor.dialogs.AdiarDialog;
import com.valnodor.telas.AdicionarRemedioActivity;
import com.valnodor.telas.MeusRemediosActivity;
import com.valnodor.telas.VersaoCompletaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import list.SharedConstant;

/**
 * The qualifiers fix the emulated screen at 411dp wide and 891dp high, so every layout in these
 * tests inflates at that one size.
 */
@Config(qualifiers = "w411dp-h891dp")
public class MeusRemediosTest extends AppTest {

    /**
     * Replaced by each abrir call, so controller.pause(), resume() and recreate() act on the
     * activity opened last.
     */
    private ActivityController<MeusRemediosActivity> controller;

    /**
     * A null intent gives a plain launch. setup() takes the activity through create, start and
     * resume before the views are read.
     */
    private MeusRemediosActivity abrir(Intent intent) {
        controller = Robolectric.buildActivity(MeusRemediosActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The adapter's item count is the number of medicine rows on screen.
     */
    private RecyclerView lista(Activity tela) {
        return tela.findViewById(R.id.recicleViewRemedios);
    }

    @Test
    public void listaOsAtivosPrimeiroDepoisSuspensosEFinalizados() {
        // The records are saved finished, suspended, active, the reverse of the expected display
        // order, so the asserts test the screen's sorting and not insertion order.
        Remedio finalizado = salvar("Xarope", 480, 1, 16, 1, 3 * 1440);
        Remedio suspenso = salvar("Amoxicilina", 720, 0, 2, 1, 0);
        suspenso.setSuspender(true);
        suspenso.save(app);
        Remedio ativo = salvar("Dipirona", 480, 0, 4, 1, 0);
        ativo.setPendencia(2);
        ativo.save(app);

        RecyclerView lista = lista(abrir(null));

        assertEquals(3, lista.getAdapter().getItemCount());
        assertEquals("Dipirona", texto(linha(lista, 0), R.id.nomeDoRemedio));
        assertTrue(texto(linha(lista, 0), R.id.estadoAtual).startsWith("Próxima dose: "));
        // A pending count of 2 is shown as the text "2", and its badge layout is visible only on
        // the active row; the suspended row hides it.
        assertEquals("2", texto(linha(lista, 0), R.id.notificacoesPendentesRemedio));
        assertEquals(View.VISIBLE, linha(lista, 0).findViewById(R.id.notificacoesLayout).getVisibility());
        assertEquals("Suspenso", texto(linha(lista, 1), R.id.estadoAtual));
        assertEquals(View.GONE, linha(lista, 1).findViewById(R.id.notificacoesLayout).getVisibility());
        assertEquals("Xarope", texto(linha(lista, 2), R.id.nomeDoRemedio));
        assertEquals("Finalizado", texto(linha(lista, 2), R.id.estadoAtual));
        // With no premium flag set, the ad banner stays visible.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ads).getVisibility());
    }

    @Test
    public void listaVaziaSemPedidoDePermissao() {
        assertEquals(0, lista(abrir(null)).getAdapter().getItemCount());
        // With no medicine stored, no AlertDialog appears at all, unlike
        // ofereceATelaDeBateriaDoFabricante, where one medicine and a resolvable battery screen
        // bring one up.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void oQuartoRemedioDaVersaoGratisPedeAVersaoCompleta() {
        MeusRemediosActivity tela = abrir(null);
        tela.findViewById(R.id.imgAddRemedio).performClick();
        assertEquals(AdicionarRemedioActivity.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

        salvar("A", 480, 0, 2, 1, 0);
        salvar("B", 480, 0, 2, 1, 0);
        salvar("C", 480, 0, 2, 1, 0);
        // The three records were written outside the screen, so it is paused and resumed before
        // the next click, whose target then changes.
        controller.pause().resume();
        tela.findViewById(R.id.imgAddRemedio).performClick();
        ShadowActivity.IntentForResult compra = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(VersaoCompletaActivity.class.getName(), compra.intent.getComponent().getClassName());
        // The purchase screen is started for a result with request code 3, which receiveResult
        // below answers.
        assertEquals(3, compra.requestCode);

        // bought: the purchase screen closes with RESULT_OK
        SharedConstant.updateConfig(app, "premium", true);
        shadowOf(tela).receiveResult(compra.intent, Activity.RESULT_OK, null);
        controller.pause().resume();

        assertEquals(View.GONE, tela.findViewById(R.id.ads).getVisibility());
        idle();
        // The menu item is checked only after idle(), since the toolbar menu is read after the
        // result and the resume.
        assertFalse(tela.getToolBar().getMenu().findItem(R.id.versaoCompleta).isVisible());
        // Three medicines are still stored, yet the add button now opens the add screen again,
        // because premium lifts the limit.
        tela.findViewById(R.id.imgAddRemedio).performClick();
        assertEquals(AdicionarRemedioActivity.class.getName(),
                shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void excluiOsRemediosEscolhidosEDesligaOBootSemNenhum() {
        salvar("Dipirona", 480, 0, 2, 1, 0);
        salvar("Amoxicilina", 720, 0, 16, 1, 0);
        MeusRemediosActivity tela = abrir(null);
        RecyclerView lista = lista(tela);

        // A long click starts selection mode and hides the toolbar; the next plain click on row 1
        // adds it to the selection, shown as activated.
        assertTrue(linha(lista, 0).performLongClick());
        assertEquals(View.GONE, tela.getToolBar().getVisibility());
        linha(lista, 1).performClick();
        idle();
        assertTrue(linha(lista, 1).isActivated());
        comTexto(tela.getWindow().getDecorView(), "Excluir").performClick();
        idle();

        assertTrue(Remedio.getAllRemedio(app).isEmpty());
        assertEquals(0, lista.getAdapter().getItemCount());
        assertTrue(alarmes().isEmpty());
        // Once no medicine is left, the Boot receiver component is disabled as well.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, Boot.class)));
        assertEquals(View.VISIBLE, tela.getToolBar().getVisibility());
    }

    @Test
    public void suspendeERetomaOAlarme() {
        Remedio remedio = salvar("Dipirona", 480, 0, 2, 1, 0);
        MeusRemediosActivity tela = abrir(null);
        RecyclerView lista = lista(tela);

        linha(lista, 0).performLongClick();
        idle();
        comTexto(tela.getWindow().getDecorView(), "Suspender").performClick();
        idle();
        // Suspending is checked in three places: the stored flag, the cancelled alarm and the row
        // text.
        assertTrue(Remedio.getRemedio(app, remedio.getID()).isSuspender());
        assertTrue(alarmes().isEmpty());
        assertEquals("Suspenso", texto(linha(lista, 0), R.id.estadoAtual));

        linha(lista, 0).performLongClick();
        idle();
        comTexto(tela.getWindow().getDecorView(), "Retomar").performClick();
        idle();
        assertFalse(Remedio.getRemedio(app, remedio.getID()).isSuspender());
        // comAlarme must be exactly this one ID, so resuming re-creates this medicine's alarm and
        // no other.
        assertEquals(Set.of(remedio.getID()), comAlarme());
    }

    @Test
    public void tomeiBaixaAPendenciaEAdiarMarcaOAlarmeAdiado() {
        // The 40 here is the interval that the comment on the postpone choices refers to.
        Remedio remedio = salvar("Dipirona", 40, 0, 2, 1, 0);
        remedio.setPendencia(2);
        remedio.save(app);
        MeusRemediosActivity tela = abrir(null);
        RecyclerView lista = lista(tela);

        // Tapping the badge opens the question dialog. "Tomei" lowers the pending count by one, 2
        // to 1, both in storage and on the row.
        linha(lista, 0).findViewById(R.id.notificacoesLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tomeiRemedio).performClick();
        idle();
        assertEquals(1, Remedio.getRemedio(app, remedio.getID()).getPendencia());
        assertEquals("1", texto(linha(lista, 0), R.id.notificacoesPendentesRemedio));

        linha(lista, 0).findViewById(R.id.notificacoesLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.adiarRemedio).performClick();
        idle();
        // only choices below the 40-minute interval
        Dialog adiar = ShadowDialog.getLatestDialog();
        RecyclerView escolhas = adiar.findViewById(R.id.recycler_view);
        assertEquals(3, escolhas.getAdapter().getItemCount());
        // Taken before the click, so the trigger time can be checked against it: antes + 15 ×
        // 60000 = antes + 900000 ms, within 5000 ms.
        long antes = System.currentTimeMillis();
        comTexto(escolhas, "15 minutos").performClick();

        ShadowAlarmManager.ScheduledAlarm alarme = alarmes().get(0);
        // The alarm's saved intent carries adiou = true and the medicine's ID, the data the
        // receiver needs to tell a postponed dose apart.
        assertTrue(shadowOf(alarme.operation).getSavedIntent().getBooleanExtra("adiou", false));
        assertEquals(remedio.getID(), shadowOf(alarme.operation).getSavedIntent().getIntExtra("remedio", 0));
        assertEquals(antes + 15 * 60000, alarme.getTriggerAtMs(), 5000);
    }

    @Test
    public void abertaPelaNotificacaoParaAVibracaoEPerguntaSeTomou() {
        Remedio remedio = salvar("Dipirona", 480, 0, 2, 1, 0);
        remedio.setPendencia(1);
        remedio.save(app);
        Vibrator vibrador = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A running 10000 ms vibration stands in for the notification's; opening with the third
        // argument true must stop it.
        vibrador.vibrate(10000);

        abrir(MeusRemediosActivity.intentMeusRemedios(app, remedio, true));

        assertFalse(shadowOf(vibrador).isVibrating());
        ShadowDialog.getLatestDialog().findViewById(R.id.tomeiRemedio).performClick();
        // Answering "Tomei" takes the pending count from 1 to 0.
        assertEquals(0, Remedio.getRemedio(app, remedio.getID()).getPendencia());

        // turned: the answered question is not asked again
        Dialog respondido = ShadowDialog.getLatestDialog();
        controller.recreate();
        idle();
        // assertSame compares identity, so any dialog shown again during recreate() would become
        // the latest and fail this.
        assertSame(respondido, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adiarUmRemedioJaExcluidoNaoFazNada() {
        Remedio remedio = salvar("Dipirona", 480, 0, 2, 1, 0);
        MeusRemediosActivity tela = abrir(null);
        // The record is deleted after the screen is open, and the postpone dialog is then built
        // from the stale object.
        remedio.delete(app, true);
        AdiarDialog.newAdiar(remedio).show(tela.getSupportFragmentManager(), "adiar");
        idle();

        comTexto(ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view), "5 minutos").performClick();

        assertTrue(alarmes().isEmpty());
    }

    @Test
    public void ofereceATelaDeBateriaDoFabricante() {
        salvar("Dipirona", 480, 0, 2, 1, 0);
        // Registering the component makes it resolvable, which is what lets the screen offer this
        // battery settings screen.
        ComponentName bateria = SharedConstant.POWERMANAGER_INTENTS[2].getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bateria);
        MeusRemediosActivity tela = abrir(null);

        AlertDialog pedido = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pedido.isShowing());
        pedido.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(bateria, shadowOf(tela).getNextStartedActivity().getComponent());
        // The flag is read with default true, so false proves the positive button wrote it.
        assertFalse(SharedConstant.getConfigBoolean(app, "appAddRemedio", true));
    }
}
