/*
 * Runs when the device finishes booting: it loads every stored Remedio, moves each one on to its
 * next notification time and saves it with the extra true flag. Notificacao enables this receiver
 * whenever it schedules or postpones an alarm.
 */
package com.valnodor.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnodor.basicas.Remedio;

import java.util.List;

public class Boot extends BroadcastReceiver {

    private List<Remedio> remedios;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            remedios = Remedio.getAllRemedio(context);

            for (int i = 0; i < remedios.size(); i++) {

                remedios.get(i).takeNextNotificationTime();

                remedios.get(i).save(context, true);
            }
        }
    }
}
