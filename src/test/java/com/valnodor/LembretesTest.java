/*
 * Checks the reminder cycle: the alarm set when a medicine is saved, the Notificacao receiver that
 * posts the dose and schedules the next one, the notification's tap and dismiss intents, and the
 * Boot receiver that restores alarms. Receivers are called directly with the intents they would
 * get, and the shadows of the notification manager, vibrator and alarm manager show what happened.
 * Records are stored with salvar, except for the last-dose case, which writes a row straight to
 * Database.
 */
package com.valnodor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;

import com.valnodor.basicas.Remedio;
import com.valnodor.broadcastReceivers.Boot;
import com.valnodor.broadcastReceivers.Notificacao;
import com.valnodor.broadcastReceivers.NotificationDeleteReceiver;
import com.valnodor.dados.bd.Database;
import com.valnodor.telas.MeusRemediosActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Set;

public class LembretesTest extends AppTest {

    /**
     * Both system services come from the test app, so their shadows show the notifications posted
     * and whether the device is vibrating.
     */
    private final NotificationManager notificacoes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final Vibrator vibrador = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    /** What the alarm sends. */
    private void disparar(int id, boolean adiou) {
        // Calls onReceive directly. The boolean extra marks an alarm the user postponed, as
        // opposed to a new dose.
        Intent alarme = new Intent(app, Notificacao.class);
        alarme.putExtra(Notificacao.EXTRA_REMEDIO, id);
        alarme.putExtra(Notificacao.EXTRA_ADIAR, adiou);
        new Notificacao().onReceive(app, alarme);
    }

    @Test
    public void salvarMarcaOAlarmeNoProximoPassoDoIntervalo() {
        Remedio remedio = salvar("Dipirona", 60, 0, 2, 1, 100);

        ShadowAlarmManager.ScheduledAlarm alarme = alarmes().get(0);
        // the alarm-clock indicator opens the list, not the dose's broadcast
        Intent indicador = shadowOf(alarme.getAlarmClockInfo().getShowIntent()).getSavedIntent();
        assertEquals(MeusRemediosActivity.class.getName(), indicador.getComponent().getClassName());
        // The default is true, so this passes only if the show intent sets the extra explicitly to
        // false.
        assertFalse(indicador.getBooleanExtra(MeusRemediosActivity.EXTRA_FROM_NOTIFICATION, true));
        // With a 60-minute interval, the expected trigger is the start plus two steps, 120 × 60000
        // ms.
        assertEquals(remedio.getDataEHoraInicio().getTimeInMillis() + 120 * 60000, alarme.getTriggerAtMs());
        // Saving also enables the Boot receiver, so the alarm can be restored after a reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, Boot.class)));
    }

    @Test
    public void oAlarmeNotificaComOSomDoRemedioEMarcaOProximo() {
        Remedio comAlarmeDoTelefone = salvar("Dipirona", 480, 0, 2, 1, 0);
        Remedio comDing = salvar("Amoxicilina", 720, 2, 16, 3, 0);

        disparar(comAlarmeDoTelefone.getID(), false);
        disparar(comDing.getID(), false);

        // One fired dose raises the pending count from 0 to 1.
        assertEquals(1, Remedio.getRemedio(app, comDing.getID()).getPendencia());
        Notification notificacao = shadowOf(notificacoes).getNotification(comDing.getID());
        assertEquals("Meus Remédios", notificacao.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notificacao.extras.getString(Notification.EXTRA_TEXT).contains("Amoxicilina"));
        // The channel id is the record id, an underscore and the sound code, so each medicine and
        // sound pair gets its own channel. With sound 3 that channel plays raw.sound2.
        assertEquals(comDing.getID() + "_3", notificacao.getChannelId());
        assertEquals(Uri.parse("android.resource://com.valnodor/" + R.raw.sound2),
                notificacoes.getNotificationChannel(comDing.getID() + "_3").getSound());
        assertNotNull(shadowOf(notificacoes).getNotification(comAlarmeDoTelefone.getID()));
        assertTrue(shadowOf(vibrador).isVibrating());
        assertEquals(Set.of(comAlarmeDoTelefone.getID(), comDing.getID()), comAlarme());
        // Each alarm rescheduled after firing lies in the future.
        for (ShadowAlarmManager.ScheduledAlarm alarme : alarmes()) {
            assertTrue(alarme.getTriggerAtMs() > System.currentTimeMillis());
        }
    }

    @Test
    public void aUltimaDoseFinalizaORemedioSemNovoAlarme() {
        Calendar inicio = Calendar.getInstance();
        // The start is two days and one minute ago, and the next dose is the start plus two days,
        // which makes it the final dose of a two-day course.
        inicio.add(Calendar.MINUTE, -(2 * 1440 + 1));
        Calendar ultima = (Calendar) inicio.clone();
        ultima.add(Calendar.DAY_OF_MONTH, 2);
        Database.newInstace(app).saveRemedio(new Remedio(1, "Xarope", inicio, ultima, 720, 2, 2, 4, 0, false, false, null));

        disparar(1, false);

        // The last dose still notifies, but it marks the medicine finished and schedules nothing
        // more.
        assertTrue(Remedio.getRemedio(app, 1).isFinalizado());
        assertNotNull(shadowOf(notificacoes).getNotification(1));
        assertTrue(alarmes().isEmpty());
    }

    @Test
    public void oAlarmeAdiadoNaoContaADoseDeNovo() {
        Remedio remedio = salvar("Dipirona", 480, 0, 2, 1, 0);
        disparar(remedio.getID(), false);
        // A postponed firing re-posts the notification without counting the dose again, so the
        // pending count stays at 1.
        disparar(remedio.getID(), true);

        assertEquals(1, Remedio.getRemedio(app, remedio.getID()).getPendencia());
        assertNotNull(shadowOf(notificacoes).getNotification(remedio.getID()));
    }

    @Test
    public void tocarAbreATelaPelaNotificacaoEDispensarParaAVibracao() {
        Remedio remedio = salvar("Dipirona", 480, 0, 2, 1, 0);
        disparar(remedio.getID(), false);
        Notification notificacao = shadowOf(notificacoes).getNotification(remedio.getID());

        // Tapping opens MeusRemediosActivity with the medicine id and the from-notification flag.
        // The false default means the flag must be set explicitly.
        Intent toque = shadowOf(notificacao.contentIntent).getSavedIntent();
        assertEquals(MeusRemediosActivity.class.getName(), toque.getComponent().getClassName());
        assertEquals(remedio.getID(), toque.getIntExtra(MeusRemediosActivity.EXTRA_REMEDIO, 0));
        assertTrue(toque.getBooleanExtra(MeusRemediosActivity.EXTRA_FROM_NOTIFICATION, false));

        Intent dispensa = shadowOf(notificacao.deleteIntent).getSavedIntent();
        assertEquals(NotificationDeleteReceiver.class.getName(), dispensa.getComponent().getClassName());
        // Delivering the dismiss intent to its receiver stops the vibration.
        new NotificationDeleteReceiver().onReceive(app, dispensa);
        assertFalse(shadowOf(vibrador).isVibrating());
    }

    @Test
    public void depoisDoBootRemarcaCadaRemedio() {
        Remedio remedio = salvar("Dipirona", 480, 0, 2, 1, 0);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the saved alarm means only the Boot receiver can put it back.
        alarmManager.cancel(alarmes().get(0).operation);

        // A locked boot schedules nothing, and only the full BOOT_COMPLETED restores the alarm.
        new Boot().onReceive(app, new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        assertTrue(alarmes().isEmpty());
        new Boot().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Set.of(remedio.getID()), comAlarme());
    }

    @Test
    public void umAlarmeSemRemedioNaoFazNada() {
        // Id 99 was never saved, so the alarm posts nothing and schedules nothing.
        disparar(99, false);
        assertTrue(shadowOf(notificacoes).getAllNotifications().isEmpty());
        assertTrue(alarmes().isEmpty());
    }
}
