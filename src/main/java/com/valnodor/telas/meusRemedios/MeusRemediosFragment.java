/*
 * Shows the user's saved medicines (Remedio) in a RecyclerView and lets them open, add, delete,
 * suspend or resume them through a multi-select action mode. onCreateView reads the arguments,
 * loads every medicine, sets up banner and interstitial ads when the "premium" flag is false, and,
 * when opened from a notification, asks whether the dose was taken or should be postponed.
 * onResume reloads and re-sorts the medicines into the same List instance the adapter holds, then
 * may show a background-permission prompt. contexto is set in onAttach and cleared in onDetach, so
 * the methods that use it expect the fragment to be attached.
 */
package com.valnodor.telas.meusRemedios;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valnodor.R;
import com.valnodor.basicas.Remedio;
import com.valnodor.broadcastReceivers.Boot;
import com.valnodor.broadcastReceivers.Notificacao;
import com.valnodor.dialogs.AdiarDialog;
import com.valnodor.telas.AdicionarRemedioActivity;
import com.valnodor.telas.MeusRemediosActivity;
import com.valnodor.telas.VersaoCompletaActivity;
import com.valnodor.telas.VisualizarRemedioActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import list.AdapterReciclerViewGeneric;
import list.AdapterReciclerViewGenericMultSelectV2;
import list.ElementReciclerView;
import list.SharedConstant;

public class MeusRemediosFragment extends Fragment implements View.OnClickListener, AdapterReciclerViewGeneric.OnClickItemListiner {
    /**
     * Holds the medicine's id as an int, not the medicine itself; onCreateView reads it back with
     * getInt and looks the medicine up again.
     */
    public static final String ARGS_REMEDIO = "notificationMedicine";
    public static final String ARGS_FROM_NOTIFICATION = "fromNotification";
    /**
     * Static, so it is shared by every instance and survives fragment recreation; once it reaches
     * 1, no interstitial is created or shown again while the process lives.
     */
    private static int interstitialsExibidos = 0;
    /**
     * Host activity cast in onAttach; it is null after onDetach, so callbacks that fire later must
     * not rely on it.
     */
    private MeusRemediosActivity contexto;
    /**
     * Item from the latest tap; the interstitial listener opens it once the ad is closed or the
     * user leaves the app.
     */
    private Remedio lastRemSelecionado;
    /**
     * The adapter is built over this exact instance and the action-mode handlers index into it by
     * position, so onResume refills it in place instead of replacing it.
     */
    private List<Remedio> remedios;
    /**
     * Written only by adiar.
     */
    private AlarmManager alarm;
    private PendingIntent alarmIntent;
    private Remedio remedioNotificacao;
    private boolean veioNotificacao;
    private AdapterReciclerViewGenericMultSelectV2 adapter;
    private AdView ad;
    public boolean isPremium;

    InterstitialAd mInterstitialAd;

    public static MeusRemediosFragment newMeusRemediosFragment(Remedio remedio, boolean fromNotification) {
        MeusRemediosFragment fragment = new MeusRemediosFragment();
        Bundle args = new Bundle();
        // A null medicine is stored as id 0.
        args.putSerializable(ARGS_REMEDIO, (remedio != null) ? remedio.getID() : 0);
        args.putSerializable(ARGS_FROM_NOTIFICATION, fromNotification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes: fields keep their values, but onCreateView runs
        // again and re-reads the arguments, which is why the dialog handlers clear
        // ARGS_FROM_NOTIFICATION.
        setRetainInstance(true);
    }

    /**
     * Loads only while an interstitial exists; removeAdsList and onResume set it to null for
     * premium users.
     */
    private void requestNewInterstitial() {
        if( mInterstitialAd != null ) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Bundle args = getArguments();
        if (args != null) {
            veioNotificacao = args.getBoolean(ARGS_FROM_NOTIFICATION, false);
            remedioNotificacao = Remedio.getRemedio(getContext(), args.getInt(ARGS_REMEDIO));
        }

        remedios = Remedio.getAllRemedio(getContext());

        View v = inflater.inflate(R.layout.meus_remedios_fragment, container, false);


        // Copies the pending count from the matching entry of the freshly loaded list, so the
        // dialog updates start from the same value the list shows; for example, an entry with
        // pendencia 2 gives remedioNotificacao pendencia 2.
        if (remedioNotificacao != null) {
            for (int i = 0; i < remedios.size(); i++) {
                if (remedios.get(i).getID() == remedioNotificacao.getID())
                    remedioNotificacao.setPendencia(remedios.get(i).getPendencia());
            }
        }

        // Reads the flag with default false, so a missing setting is treated as non-premium.
        isPremium = SharedConstant.getConfigBoolean(contexto, "premium", false);

        ad = v.findViewById(R.id.ads);
        RecyclerView recyclerView = v.findViewById(R.id.recicleViewRemedios);
        FloatingActionButton btn_add = v.findViewById(R.id.imgAddRemedio);
        recyclerView.setLayoutManager(new LinearLayoutManager(contexto));


        if (!isPremium) {
            AdRequest adRequest = new AdRequest.Builder().build();
            ad.loadAd(adRequest);
            // The interstitial is only created while none has been shown yet, so a recreated view
            // after the first ad gets no interstitial.
            if(interstitialsExibidos == 0) {
                mInterstitialAd = new InterstitialAd(contexto);
                mInterstitialAd.setAdUnitId(getString(R.string.ads_id_interstitial));
                mInterstitialAd.setAdListener(new AdListener() {
                    // Both listener callbacks open the tapped medicine, so a tap that triggered
                    // the ad still reaches the detail screen afterwards.
                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        if (lastRemSelecionado != null)
                            editRemedio(lastRemSelecionado, getView());

                    }

                    @Override
                    public void onAdClosed() {
                        if (lastRemSelecionado != null)
                            editRemedio(lastRemSelecionado, getView());
                    }
                });
                requestNewInterstitial();
             }
        } else {
            // With no banner, the add button is pinned to the bottom of the parent.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) btn_add.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            btn_add.setLayoutParams(params);
        }


        // Given to the adapter, whose selected positions drive the delete, play and suspend
        // actions below.
        AbsListView.MultiChoiceModeListener modeListener = new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Mostra a quantidade selecionada como titulo do CAB
                final int checkedCount = adapter.getSelectedItemCount();
                System.out.println("Checked quantity: " + checkedCount);
                SpannableString spanTitle = new SpannableString("" + checkedCount);
                spanTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(contexto, R.color.white)), 0, spanTitle.length(), 0);
                mode.setTitle(spanTitle);
                // Unchecking the last item closes the action mode; onDestroyActionMode then clears
                // the adapter's selection.
                if (checkedCount == 0)
                    mode.finish();
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                adapter.clearSelections();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode,
                                              Menu menu) {
                // Inflate the menu for the CAB
                mode.getMenuInflater().inflate(
                        R.menu.delete, menu);
                // Each menu title is wrapped in a span to colour it pink.
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    SpannableString spanMenuItem = new SpannableString(menu.getItem(i).getTitle().toString());
                    spanMenuItem.setSpan(new ForegroundColorSpan(ContextCompat.getColor(contexto, R.color.pink)), 0, spanMenuItem.length(), 0);
                    menuItem.setTitle(spanMenuItem);
                }


                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Respond to clicks on the actions in the CAB
                switch (item.getItemId()) {
                    // For each selected position the medicine is taken out of the shared list,
                    // deleted from storage with the true flag, and the adapter is told that row
                    // was removed.
                    case R.id.delete:

                        for (int i : adapter.getSelectedItems()) {
                            Remedio objectAtI = remedios.get(i); //guarda o remedio na posicao i
                            remedios.remove(i); //remove o remedio da posicao i para que ele n seja mais visto na lista
                            objectAtI.delete(contexto, true);
                            adapter.notifyItemRemoved(i);
                        }
                        // Once no medicine remains, the Boot receiver component is disabled;
                        // DONT_KILL_APP keeps the running process alive during the change.
                        if (remedios.size() == 0) {
                            ComponentName receiver = new ComponentName(contexto, Boot.class);
                            PackageManager pm = contexto.getPackageManager();
                            pm.setComponentEnabledSetting(receiver,
                                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                    PackageManager.DONT_KILL_APP);
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    // Resume: clears the suspended flag, saves the medicine and dispatches its
                    // notification again.
                    case R.id.play:
                        for (int i : adapter.getSelectedItems()) {
                            Remedio objectAtI = remedios.get(i); //guarda o remedio na posicao i
                            adapter.notifyItemChanged(i);
                            objectAtI.setSuspender(false);
                            objectAtI.save(getContext());
                            Notificacao.dispatchNotification(contexto, remedios.get(i));
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    // Suspend: sets the suspended flag, saves the medicine and cancels its
                    // notification.
                    case R.id.suspend:
                        for (int i : adapter.getSelectedItems()) {
                            Remedio objectAtI = remedios.get(i); //guarda o remedio na posicao i
                            adapter.notifyItemChanged(i);
                            objectAtI.setSuspender(true);
                            objectAtI.save(getContext());
                            Notificacao.cancelNotification(contexto, remedios.get(i));
                        }
                        mode.finish(); // Action picked, so close the CAB
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed.
                return false;
            }
        };

        // The adapter receives the toolbar, the shared list, this fragment as item-click listener
        // and the action-mode listener.
        adapter = new AdapterReciclerViewGenericMultSelectV2(contexto, contexto.getToolBar() , remedios, this, modeListener);
        recyclerView.setAdapter(adapter);

        // Premium users also get the banner hidden, with the add button pinned to the bottom.
        if (isPremium) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) btn_add.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btn_add.setLayoutParams(params);
            ad.setVisibility(View.GONE);

        }
        btn_add.setOnClickListener(this);
        btn_add.show();


        // When opened from a notification: any running vibration is cancelled and a title-less
        // dialog asks whether the dose was taken.
        if (veioNotificacao) {

            Vibrator vibrator = (Vibrator) contexto.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
                vibrator.cancel();

            final Dialog dialog = new Dialog(contexto);

            View dialogLayout = contexto.getLayoutInflater().inflate(R.layout.dialog_confirmar_tomou_remedio, null);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogLayout);

            Button tomou = dialogLayout.findViewById(R.id.tomeiRemedio);
            Button adiar = dialogLayout.findViewById(R.id.adiarRemedio);

            tomou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taking the dose lowers the pending count by one and resets postponement to 0
                    // before saving; for example, pendencia 2 becomes 1.
                    remedioNotificacao.setPendencia(remedioNotificacao.getPendencia() - 1);
                    remedioNotificacao.setAdiamento(0);
                    remedioNotificacao.save(getContext());
                    // Answered: the view made again on rotation must not ask a second time.
                    getArguments().putBoolean(ARGS_FROM_NOTIFICATION, false);
                    // Mirrors the saved values into the matching list entry so the adapter shows
                    // them without a reload; setting i to the size ends the loop after the first
                    // match.
                    for (int i = 0; i < remedios.size(); i++) {
                        if (remedios.get(i).getID() == remedioNotificacao.getID()) {
                            remedios.get(i).setPendencia(remedioNotificacao.getPendencia());
                            remedios.get(i).setAdiamento(remedioNotificacao.getAdiamento());
                            i = remedios.size();
                        }
                    }
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                }
            });

            adiar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Postpone closes this dialog, clears the flag and shows AdiarDialog only
                    // while contexto is set and the fragment is still added, since the click can
                    // arrive after detach.
                    dialog.dismiss();
                    getArguments().putBoolean(ARGS_FROM_NOTIFICATION, false);
                    DialogFragment dialogAdiar = AdiarDialog.newAdiar(remedioNotificacao);
                    if (contexto != null) {
                        if (isAdded())  {
                            dialogAdiar.show(contexto.getSupportFragmentManager(), getString(R.string.adiar));
                        }
                    }
                }
            });
            dialog.show();
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        // Detaching the listener ignores repeated taps while the next screen opens; onResume
        // attaches it again.
        view.setOnClickListener(null);
        switch (view.getId()) {
            case R.id.imgAddRemedio:
                addRemedioTapped();
                break;
        }
    }

    public void editRemedio(Remedio remedio, View view) {
        // Started through the activity with request code 1, so the result goes to the activity's
        // onActivityResult.
        Intent intent = VisualizarRemedioActivity.intentVisualizarRemedioActivity(contexto, remedio);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contexto.startActivityForResult(intent, 1);
        } else {
            contexto.startActivityForResult(intent, 1);
        }
    }

    public void addRemedioTapped() {
        Intent intent;
        // Non-premium users with 3 or more medicines get the full-version screen (request code 3)
        // instead of the add screen; for example, a size of 3 leads to the upgrade screen, a size
        // of 2 to the add screen.
        if (!isPremium && remedios.size() >= 3) {
            intent = new Intent(contexto, VersaoCompletaActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                contexto.startActivityForResult(intent, 3);
            } else {
                contexto.startActivityForResult(intent, 3);
            }
        } else {
            intent = new Intent(contexto, AdicionarRemedioActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                contexto.startActivity(intent);
            } else {
                contexto.startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is read again on every result, because the full-version screen may have changed
        // it.
        isPremium = SharedConstant.getConfigBoolean(contexto, "premium", false);

        // A successful return from request code 3 removes the ads and rebuilds the activity's menu
        // for the new state.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            removeAdsList(isPremium);
            contexto.refreshMenu(isPremium);
        }

    }

    /**
     * Does nothing for false; for true it drops the interstitial and hides and destroys the
     * banner.
     */
    public void removeAdsList(boolean aBoolean) {
        if (aBoolean) {
            isPremium = true;
            mInterstitialAd = null;
            ad.setVisibility(View.GONE);
            if (ad != null)
            ad.destroy();
        }
    }

    /**
     * Metodo que cria/inicia um alarme programado para executar apenas 1 vez.
     *
     * @param remedio - Para designar qual remedio ele fara notificacao
     * @param minutos - quantos minutos o alarme ira esperar para ser disparado;
     **/
    public void adiar(Remedio remedio, long minutos) {
        // Seconds are zeroed, so the alarm fires at the start of the current minute plus minutos;
        // for example, at 10:15:42 with 10 minutes it fires at 10:25:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 00);

        alarm = (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(contexto, Notificacao.class);

        intent.putExtra("remedio", remedio);
        intent.putExtra("adiou", true);

        // The request code is the medicine's id minus one; FLAG_CANCEL_CURRENT cancels an earlier
        // pending broadcast with the same code before making the new one.
        alarmIntent = PendingIntent.getBroadcast(contexto, remedio.getID() - 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);


        // RTC_WAKEUP wakes the device at that wall-clock time; minutos is converted to
        // milliseconds.
        alarm.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis() + (minutos * 60 * 1000), alarmIntent);
    }

    @Override
    public void onPause() {
        // The banner is paused only for non-premium users, matching the resume and destroy calls.
        if (!isPremium)
            if (ad != null) {
                ad.pause();
            }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isPremium) {
            if (ad != null) {
                ad.resume();
            }
        } else {
            // Premium at resume means no interstitial may show on the next tap.
            mInterstitialAd = null;

        }

        // No view means no list to refresh.
        if (getView() == null)
            return;

        FloatingActionButton btn_add = getView().findViewById(R.id.imgAddRemedio);
        btn_add.setOnClickListener(this);

        // Reloaded on every resume so medicines added or changed on other screens appear.
        List<Remedio> newList = Remedio.getAllRemedio(getContext());

        // Status is 0 for active, 2 for suspended and 3 for finished (finished overrides
        // suspended); lower status sorts first, so active versus suspended gives -2 and the active
        // one comes first. Equal statuses are ordered by next notification time, which
        // takeNextNotificationTime computes before getDataEHora is read.
        Collections.sort(newList, new Comparator<Remedio>() {
            @Override
            public int compare(Remedio rem1, Remedio rem2) {
                rem1.takeNextNotificationTime();
                rem2.takeNextNotificationTime();
                int rem1Status = (rem1.isSuspender()) ? 2 : 0;
                int rem2Status = (rem2.isSuspender()) ? 2 : 0;

                rem1Status = (rem1.isFinalizado()) ? 3 : rem1Status;
                rem2Status = (rem2.isFinalizado()) ? 3 : rem2Status;

                int diferencaStatus = rem1Status - rem2Status;

                if (diferencaStatus == 0) {
                    //se os status forem iguais, ordena pelo proximo horario
                    return Long.compare(rem1.getDataEHora().getTimeInMillis(), rem2.getDataEHora().getTimeInMillis());
                } else {
                    return diferencaStatus;
                }

            }
        });

        // Clearing and refilling keeps the same instance that the adapter and the action-mode
        // handlers use.
        remedios.clear();
        remedios.addAll(newList);


        adapter.setNewData(remedios);

        // Shown only when there are medicines and "appAddRemedio" is still true (default true);
        // the labelled break stops at the first intent that resolves, so at most one dialog
        // appears.
        permissao:
        {
            boolean grant = SharedConstant.getConfigBoolean(contexto, "appAddRemedio", true);
            if (!newList.isEmpty() && grant) {
                for (Intent intent : SharedConstant.POWERMANAGER_INTENTS) {
                    if (contexto.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        showPermissionPicker(intent);
                        break permissao;
                    }
                }
            }
        }
    }

    /**
     * Cannot be cancelled and has only the grant button; tapping it opens the settings intent and
     * stores false so onResume does not ask again.
     */
    private void showPermissionPicker(final Intent intent) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(contexto, R.style.AlertDialogBlank)
                .setMessage(getString(R.string.app_permission_background))
                .setPositiveButton(getString(R.string.grant_permissions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent);
                        SharedConstant.updateConfig(contexto, "appAddRemedio", false);
                    }
                });
        AlertDialog dialog = alertDialog.setCancelable(false).show();
        // The button is only available after show, so its colour is set afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(contexto, R.color.pink));
    }

    @Override
    public void onDestroy() {
        // The banner is released only for non-premium users.
        if (!isPremium)
            if (ad != null) {
                ad.destroy();
            }
        super.onDestroy();
    }

    @Override
    public void OnClickItemListiner(View view, int position, ElementReciclerView element) {

        lastRemSelecionado = (Remedio) element;
        // The interstitial shows only when it exists and is loaded, the user is non-premium and
        // none has been shown; otherwise the medicine opens directly. After showing, the ad
        // listener opens it.
        if (mInterstitialAd != null && !isPremium && interstitialsExibidos == 0 && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            interstitialsExibidos++;
        } else {
            editRemedio(lastRemSelecionado, view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MeusRemediosActivity, or this cast throws ClassCastException.
        this.contexto = (MeusRemediosActivity) context;
    }

    @Override
    public void onDetach() {
        // Dropped so the fragment, retained across configuration changes, does not keep the old
        // activity.
        this.contexto = null;
        super.onDetach();
    }
}
