/*
 * Schedules, delivers and cancels medicine reminders through AlarmManager alarms whose broadcasts
 * come back to onReceive here. dispatchNotification schedules the regular alarm at the remedio's
 * next time, dispatchAdiar schedules a postponed one minutes from now, and cancelNotification
 * cancels it; each first rereads the remedio by ID, advances its next time and saves it. onReceive
 * looks up the remedio, handles a dose-taken action, counts a pending dose, shows a notification
 * and vibration unless suspended, then schedules the next alarm until the course of days ends.
 * onReceive sets the instance fields context and soundUri, which sendNotification,
 * sendNotificationWithChannel and vibrate read, so those helpers only work after onReceive has set
 * them.
 */
package com.valnodor.broadcastReceivers;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.valnodor.R;
import com.valnodor.basicas.Remedio;
import com.valnodor.telas.MeusRemediosActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Notificacao extends BroadcastReceiver {


    /**
     * Action value that onReceive treats as a dose taken; any other positive action is ignored,
     * and 0 (the default) means an ordinary alarm.
     */
    private static final int ACTION_TOMEI = 1;

    // Intent extra names for the notification
    public static final String EXTRA_REMEDIO = "remedio";
    /**
     * True only on alarms set by dispatchAdiar; onReceive then skips the pending count and the
     * end-of-course check.
     */
    public static final String EXTRA_ADIAR = "adiou";
    /**
     * Read by onReceive with a default of 0, so intents without it follow the alarm path.
     */
    public static final String EXTRA_ACTION = "action";

    /**
     * Static and shared by all remedios: each dispatchNotification call overwrites it with that
     * remedio's PendingIntent.
     */
    private static PendingIntent alarmIntent;
    /**
     * Set at the start of onReceive; vibrate reads it instead of taking a parameter.
     */
    private Context context;
    private Uri soundUri;

    /**
     * Builds a broadcast intent to this receiver that also carries an action value. It advances
     * the reread remedio's next time but does not save it and schedules nothing.
     */
    private static Intent dispatchNotification(Context context, Remedio remedio, int action) {

        // Only the passed object's ID is used; every other field is reread with
        // Remedio.getRemedio.
        remedio = Remedio.getRemedio(context, remedio.getID());

        remedio.takeNextNotificationTime();

        Intent intent = new Intent(context, Notificacao.class);
        intent.putExtra(EXTRA_REMEDIO, remedio.getID());
        intent.putExtra(EXTRA_ADIAR, false);
        intent.putExtra(EXTRA_ACTION, action);

        return intent;
    }
    /**
     * The remedio must be found by its ID, because the reread object is used without a null check.
     * Nothing is scheduled when the remedio is suspended or finished, but its next time is still
     * advanced and saved.
     */
    public static void dispatchNotification(Context context, Remedio remedio) {

        remedio = Remedio.getRemedio(context, remedio.getID());

        remedio.takeNextNotificationTime();

        // Saved before scheduling, so the stored next time is the time the alarm is set for.
        remedio.save(context);

        // Use AlarmManager to dispatch notification on a user defined interval
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Use intent and extra in order to receive the remedio
        Intent intent = new Intent(context, Notificacao.class);
        // onReceive finds the remedio by this ID, and the false flag makes the alarm count as a
        // regular dose.
        intent.putExtra(EXTRA_REMEDIO, remedio.getID());
        intent.putExtra(EXTRA_ADIAR, false);

        // Generate unique request code for each notification, based on remedio id
        alarmIntent = PendingIntent.getBroadcast(context, remedio.getID(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Enables Boot at each scheduling, so next times are advanced again after a restart;
        // DONT_KILL_APP keeps the running process alive.
        ComponentName receiver = new ComponentName(context, Boot.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Schedule the alarm according to the API level
        if (!remedio.isSuspender() && !remedio.isFinalizado()) {

            int currentapiVersion = Build.VERSION.SDK_INT;

            if (alarmManager != null) {
                // Below KITKAT, set is exact; from KITKAT on, set may be batched, so setExact is
                // used there.
                if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, remedio.getDataEHora().getTimeInMillis(), alarmIntent);

                } else if (currentapiVersion < android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, remedio.getDataEHora().getTimeInMillis(), alarmIntent);

                } else {

                    // Read only for the debug log below.
                    final Calendar horario = remedio.getDataEHora();
                    Log.d(context.getClass().getSimpleName(), "Next Alarm set to: "+horario.get(Calendar.HOUR_OF_DAY)+":"+ horario.get(Calendar.MINUTE)+":"+horario.get(Calendar.SECOND));

                    // setAlarmClock fires at the exact time even in Doze. Tapping the alarm-clock
                    // indicator opens the list; request code 0 keeps it apart from the notifications'
                    // tap intents, which use the remedio id.
                    PendingIntent mostrar = PendingIntent.getActivity(context, 0,
                            MeusRemediosActivity.intentMeusRemedios(context, remedio, false), PendingIntent.FLAG_UPDATE_CURRENT);
                    // The mostrar intent only serves the alarm-clock indicator; at the set time
                    // alarmIntent is broadcast to onReceive.
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(remedio.getDataEHora().getTimeInMillis(), mostrar), alarmIntent);
                }
            }
        }
    }

    /**
     * Postpones by the given minutes. The stored regular time is still advanced and saved first.
     * The intent differs from the regular one only in its extras, which play no part in
     * PendingIntent matching, and uses the same request code. FLAG_CANCEL_CURRENT therefore
     * cancels the earlier PendingIntent, and the postponed alarm takes the place of the pending
     * regular one.
     */
    public static void dispatchAdiar (Context context, Remedio remedio, long minutes) {

        remedio = Remedio.getRemedio(context, remedio.getID());

        remedio.takeNextNotificationTime();

        remedio.save(context);

        // Taken now, so the postponed time counts from this call and not from the stored
        // dataEHora.
        Calendar calendar = Calendar.getInstance();

        // Use AlarmManager to dispatch notification on a user defined interval
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Use intent and extra in order to receive the remedio
        Intent intent = new Intent(context, Notificacao.class);
        intent.putExtra(EXTRA_REMEDIO, remedio.getID());
        intent.putExtra(EXTRA_ADIAR, true);

        // Generate unique request code for each notification, based on remedio id
        PendingIntent i = PendingIntent.getBroadcast(context, remedio.getID(), intent, PendingIntent.FLAG_CANCEL_CURRENT);


        ComponentName receiver = new ComponentName(context, Boot.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        // The long is cast to int; for example, 15 gives an alarm 15 minutes after the time taken
        // above.
        calendar.add(Calendar.MINUTE, (int) minutes);

        // Schedule the alarm according to the API level
        if (!remedio.isSuspender() && !remedio.isFinalizado()) {

            int currentapiVersion = Build.VERSION.SDK_INT;

            if(alarmManager != null) {
                if (currentapiVersion < android.os.Build.VERSION_CODES.KITKAT) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), i);

                } else if (currentapiVersion < android.os.Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), i);

                } else {
                    // On M and above this uses setExactAndAllowWhileIdle instead of setAlarmClock,
                    // so no alarm-clock indicator is shown for a postponement.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),i);
                }
            }
        }

    }

    /**
     * The intent uses the same class and request code (the remedio ID) as the intents built by
     * both dispatch methods, so it matches their PendingIntent whatever the extras say. The
     * remedio's next time is still advanced and saved before the cancel.
     */
    public static void cancelNotification(Context context, Remedio remedio) {

        remedio = Remedio.getRemedio(context, remedio.getID());

        remedio.takeNextNotificationTime();

        remedio.save(context);

        // Use AlarmManager to cancel the scheduled notification
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Use intent and extra in order to receive the remedio
        Intent intent = new Intent(context, Notificacao.class);
        intent.putExtra(EXTRA_REMEDIO, remedio.getID());
        intent.putExtra(EXTRA_ADIAR, false);


        // Generate unique request code for each notification, based on remedio id
        PendingIntent cancelIntent = PendingIntent.getBroadcast(context, remedio.getID(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (alarmManager != null)
            alarmManager.cancel(cancelIntent);

    }
    @Override
    public void onReceive(Context context, Intent intent) {

        // Kept for vibrate, which is called later from the notification helpers.
        this.context = context;

        boolean hasAdiar = intent.getBooleanExtra(EXTRA_ADIAR, false);
        int action = intent.getIntExtra(EXTRA_ACTION, 0);
        // Retrieve remedio id from intent
        Remedio mRemedio = Remedio.getRemedio(context, intent.getIntExtra(EXTRA_REMEDIO, 0));

        // With no remedio found, nothing is shown or rescheduled, so its alarm chain stops here.
        if (mRemedio == null) {
            Log.v("notification", " " + intent);
            return;
        }

        // Sound 1 uses the device's default alarm ringtone; other values build a raw-resource URI
        // from sound(). For example, sound 3 gives R.raw.sound2.
        soundUri = mRemedio.getSom() == 1 ? RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM) : Uri.parse("android.resource://" + context.getPackageName() + "/" + sound(mRemedio));

        Log.d("SOUNDID:", " "+soundUri);

        // Action intents return here, before any notification, pending count or rescheduling.
        if (action > 0) {

            if (action == ACTION_TOMEI) {
                // Dose taken: decrement the pending count and reset the postponement
                mRemedio.setPendencia(mRemedio.getPendencia() - 1);
                // Taking the dose also clears the postponement counter.
                mRemedio.setAdiamento(0);
                mRemedio.save(context);
            }

            return;
        }

        // Regular alarms only; a postponed alarm neither adds another pending dose nor saves here.
        if (!hasAdiar) {

            if (!mRemedio.isSuspender()) {
                mRemedio.setPendencia(mRemedio.getPendencia() + 1);
            }

            // A qtdeDias of 0 means no end. For example, with a start of Monday 08:00 and qtdeDias
            // 3, an alarm scheduled at Thursday 08:00 or later marks the remedio finished.
            if(mRemedio.getQtdeDias() != 0 && mRemedio.getDataEHora().getTimeInMillis() >= mRemedio.getDataEHoraInicio().getTimeInMillis() + mRemedio.getQtdeDias() * AlarmManager.INTERVAL_DAY)
                mRemedio.setFinalizado(true);


            mRemedio.save(context);
        }


        // A suspended remedio shows nothing but still goes through the rescheduling below.
        if(!mRemedio.isSuspender()) {
            Bitmap mBitmap = null;
            // Colorid -1 selects the remedio's own image; otherwise the bitmap stays null and the
            // builders fall back to the app icon.
            if (mRemedio.getColorid() == -1) {
                mBitmap = mRemedio.getImagem(context);
            }

            if (mBitmap != null) {
                Bitmap circleBitmap = Remedio.getCircleBitmap(context, mBitmap);
                // The source is recycled once the circular copy exists; only the copy is used from
                // here on.
                mBitmap.recycle();

                mBitmap = circleBitmap;
            }


            List<String> textos = new ArrayList<>();
            textos.add(context.getResources().getString(R.string.texto_notificacao));
            textos.add(context.getResources().getString(R.string.continuacao_texto_notificacao) + " " + mRemedio.getNome());


            Intent intentMeusRemedios = MeusRemediosActivity.intentMeusRemedios(context, mRemedio, true);

            // Using the remedio ID as the request code keeps one tap intent per remedio;
            // FLAG_CANCEL_CURRENT replaces that remedio's previous one.
            PendingIntent pi = PendingIntent.getActivity(context, mRemedio.getID(), intentMeusRemedios,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // From O on, sound comes from a notification channel, so the channel variant is used.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                sendNotificationWithChannel(context, pi, mBitmap, mRemedio);
            } else {
                sendNotification(context, pi, mBitmap, mRemedio);
            }
        }
        // Set in memory only, for the end-of-course test below; dispatchNotification rereads the
        // remedio by ID.
        mRemedio.setDataEHora(Calendar.getInstance());

        // The next alarm is scheduled only while now is before start plus qtdeDias days, or always
        // when qtdeDias is 0; otherwise the alarm chain ends.
        if (mRemedio.getQtdeDias() == 0)
            dispatchNotification(context, mRemedio);
        else if (mRemedio.getDataEHora().getTimeInMillis() < mRemedio.getDataEHoraInicio().getTimeInMillis() + mRemedio.getQtdeDias() * AlarmManager.INTERVAL_DAY)
            dispatchNotification(context, mRemedio);
    }

    /**
     * Pre-O path: the sound is set on the notification itself, the count shown is the pending-dose
     * number, and dismissing it broadcasts to NotificationDeleteReceiver.
     */
    private void sendNotification(Context context, PendingIntent pi, Bitmap mBitmap, Remedio mRemedio) {

        Intent intent = new Intent(context, NotificationDeleteReceiver.class);
        // The fixed request code 9999 makes every notification share one delete PendingIntent.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 9999, intent, 0);
        // Generate unique notification id based on remedio id
        int notificationId = mRemedio.getID();

        Notification notification = new NotificationCompat.Builder(context, context.getString(R.string.channel_notificacao))
                .setSmallIcon(R.drawable.icone_transparente)
                .setColor(mRemedio.getColorPallet(context))
                .setLargeIcon((mBitmap == null) ? BitmapFactory.decodeResource(context.getResources(), R.drawable.icone) : mBitmap)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.texto_notificacao) +
                        " " + mRemedio.getNome() + "\n\n\n" +
                        context.getResources().getString(R.string.continuacao_texto_notificacao))
                .setLights(mRemedio.getColorPallet(context), 400, 1000)
                .setSound(soundUri)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setVibrate(new long[]{-1})
                .setDeleteIntent(deletePendingIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setNumber(mRemedio.getPendencia())
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        // Use the NotificationManager to show the notification
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
        // The remedio ID is the notification ID, so a new alarm replaces that remedio's earlier
        // notification.
        mNotificationManager.notify(notificationId, notification);

        // Vibration is driven here according to the ringer mode.
        vibrate();

    }

    /**
     * The pattern starts at once and runs four 600 ms pulses with 200 ms gaps, 3200 ms in all, and
     * repeat index -1 plays it once. A Handler bound to the calling thread's Looper cancels the
     * vibrator after 10 seconds; onReceive runs on the main thread, which has one.
     */
    private void vibrate() {

        // Get instance of Vibrator from current Context and if device has vibrator then vibrate phone, cancelling after 10 seconds
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Start without a delay
        // Each element then alternates between vibrate, sleep, vibrate, sleep...
        long[] mVibratePattern = new long[]{0, 600, 200, 600, 200, 600, 200, 600, 200};


        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);


        // Silent mode skips vibration; normal and vibrate modes vibrate the same way; any other
        // mode does nothing.
        if (audio != null)
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    Log.i("MyApp", "Silent mode - no sound no vibration");
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.i("MyApp", "Normal mode - play sound");

                    if (vibrator != null) {
                        if (vibrator.hasVibrator()) {


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createWaveform(mVibratePattern, -1));
                            } else {
                                vibrator.vibrate(mVibratePattern, -1);
                            }

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.cancel();
                                }
                            }, 10 * 1000);
                        }
                    }
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    if (vibrator != null) {
                        if (vibrator.hasVibrator()) {


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createWaveform(mVibratePattern, -1));
                            } else {
                                vibrator.vibrate(mVibratePattern, -1);
                            }

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.cancel();
                                }
                            }, 10 * 1000);

                        }
                    }
                    Log.i("MyApp", "Vibrate mode - no sound");
                    break;
            }
    }

    /**
     * The channel ID is the remedio ID and sound joined by an underscore; for example, remedio 7
     * with sound 3 gets "7_3". A channel's sound stays fixed once the channel exists, so changing
     * the sound creates a new channel. The notification is posted under that channel's sound and
     * high importance.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendNotificationWithChannel(Context context, PendingIntent pi, Bitmap mBitmap, Remedio mRemedio) {
        // Generate unique notification id based on remedio id
        int notificationId = mRemedio.getID();


        String channelName = context.getString(R.string.channel_notification_name);

        // One channel per remedio and sound, since a channel's sound cannot change after creation
        String channelId = notificationId + "_" +mRemedio.getSom();
        // The visible channel name carries the same sound suffix, such as the name string followed
        // by "_3".
        String channel = channelName + "_" + mRemedio.getSom();

        Intent intent = new Intent(context, NotificationDeleteReceiver.class);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 9999, intent, 0);

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icone_transparente)
                .setColor(mRemedio.getColorPallet(context))
                .setLargeIcon((mBitmap == null) ? BitmapFactory.decodeResource(context.getResources(), R.drawable.icone) : mBitmap)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.texto_notificacao) +
                        " " + mRemedio.getNome() + "\n\n\n" +
                        context.getResources().getString(R.string.continuacao_texto_notificacao))
                .setLights(mRemedio.getColorPallet(context), 400, 1000)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setVibrate(new long[]{-1})
                .setDeleteIntent(deletePendingIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setNumber(mRemedio.getPendencia())
                .build();


        NotificationChannel notificationChannel = new NotificationChannel(channelId, channel, NotificationManager.IMPORTANCE_HIGH);

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        // The sound is given only on the channel here; the builder above sets none.
        notificationChannel.setSound(soundUri, audioAttributes);

        // Get instance of the NotificationManager service
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Create a notification channel with a unique ID and name
        mNotificationManager.createNotificationChannel(notificationChannel);


        // Log all existing notification channels
        List<NotificationChannel> notificationChannels = mNotificationManager.getNotificationChannels();
        // Debug only: lists every channel the app has created, including ones left by earlier
        // sound choices.
        for (NotificationChannel canal: notificationChannels) {
            Log.d("NOTIFICATIONS: ", "Notification Channel - "+canal.getName() + " Id: "+canal.getId());
        }


        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Use the NotificationManager to show the notification
        NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(context);
        // Posted with the remedio ID, so it replaces that remedio's earlier notification as on
        // older versions.
        mNotificationManagerCompat.notify(notificationId, notification);

        vibrate();

    }


    /**
     * Maps sound 2 to 9 onto sound1 to sound8 in R.raw; for example, 5 gives R.raw.sound4. Sound 1
     * and any other value return 1, and onReceive takes the ringtone path for sound 1 without
     * calling this.
     */
    public static  int sound(Remedio remedio) {
        switch (remedio.getSom()) {
            case 1:
                return 1;
            case 2:
                return R.raw.sound1;
            case 3:
                return R.raw.sound2;
            case 4:
                return R.raw.sound3;
            case 5:
                return R.raw.sound4;
            case 6:
                return R.raw.sound5;
            case 7:
                return R.raw.sound6;
            case 8:
                return R.raw.sound7;
            case 9:
                return R.raw.sound8;
        }

        return 1;
    }
}
