/*
 * Offers a fixed list of notification intervals and reports the one the user taps to the host
 * activity. The intervals live in an array of Intervalos, each holding a length in minutes and a
 * label string. onCreateDialog copies that array into a list for AdapterReciclerViewGeneric inside
 * a RecyclerView. A layout listener grows the list's parent to fit every row, and a tap reaches
 * OnClickItemListiner, which passes the label and the minutes to the IntervalDialogListener set in
 * onAttach. The static stringIdDoIntervalo reads the same table, so one table serves both the list
 * and label lookup.
 */
package com.valnodor.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnodor.ValnoDorApplication;
import com.valnodor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import list.AdapterReciclerViewGeneric;
import list.ElementReciclerView;

public class IntervaloDialog extends  DialogFragment implements AdapterReciclerViewGeneric.OnClickItemListiner {
	
	// Our Activity must implement this interface
	public interface IntervalDialogListener {
		void onMinsDialogClick(DialogFragment fragment, int stringID, long value);
	}
	
	protected IntervalDialogListener mIntervalListener;
	
	/**
	 * Values are minutes. For example 1440 is one day (24 × 60), 10080 is 7 × 1440, 21600 is 15 ×
	 * 1440, 30240 is 21 × 1440 and 43200 is 30 × 1440. The array order is the order shown in the
	 * list.
	 */
	Intervalos intervalos[] = new Intervalos[] {
			new Intervalos(15, R.string.quinze_mins), new Intervalos(30, R.string.trinta_mins), new Intervalos(45, R.string.quarenta_e_cinco_minutos),
		    new Intervalos(60, R.string.uma_hr), new Intervalos(120, R.string.duas_hrs), new Intervalos(180, R.string.tres_hrs),
		    new Intervalos(240, R.string.quatro_hrs), new Intervalos(360, R.string.seis_hrs), new Intervalos(480, R.string.oito_hrs),
		    new Intervalos(600, R.string.dez_hrs), new Intervalos(720, R.string.doze_hrs), new Intervalos(1440, R.string.um_dia),
		    new Intervalos(10080, R.string.uma_semana), new Intervalos(21600, R.string.quinze_dias), new Intervalos(30240, R.string.vinte_um_dias),
		    new Intervalos(43200, R.string.um_mes)
		};
	
	/**
	 * One row of the list, giving the adapter its layout and binding its label.
	 */
	protected class Intervalos implements ElementReciclerView{
		private long value;
		private int stringID;
		
		public long getValue(){
			return value;
		}
		
		public int getStringID(){
			return stringID;
		}
		
		public Intervalos(long value, int stringID){
			this.value = value;
			this.stringID = stringID;
		}
		
		@Override
		public int getID() {
			// Every entry returns the same ID, 0, so the ID does not tell entries apart; the click
			// handler uses the element itself.
			return 0;
		}

		@Override
		public int getXMLid() {
			return R.layout.dialog_intervalo_item;
		}

		@Override
		public void bindView(View view, AdapterReciclerViewGeneric adapter, int position) {
			TextView tv = view.findViewById(R.id.text);
			// If the row layout has no R.id.text view, the row stays blank instead of throwing.
			if(tv != null){
				tv.setText(stringID);
			}
		}
	}
	
	protected View view;
	protected AdapterReciclerViewGeneric adapterReciclerViewGeneric;
	protected Dialog dialog;
	public static IntervaloDialog newInstance(){
		return new IntervaloDialog();
	}

	/**
	 * The string of the entry of this many minutes; any other value gets the month's, as
	 * VisualizarRemedioActivity.textoIntervalo.
	 */
	public static int stringIdDoIntervalo(long minutos){
		// A throwaway instance is created only to reach the instance array, which is then scanned
		// in order. For example, 120 finds the two-hour entry, while 90 matches nothing and falls
		// through to the one-month label.
		for(Intervalos intervalo : new IntervaloDialog().intervalos){
			if(intervalo.getValue() == minutos){
				return intervalo.getStringID();
			}
		}
		return R.string.um_mes;
	}
	@Override
	public void onStart() {
		// Each time the dialog starts, a screen view is sent through the application's analytics
		// tracker; the application must be a ValnoDorApplication or the cast fails.
		super.onStart();
		// Get tracker.
		Tracker t = ((ValnoDorApplication) getActivity().getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("Tela Escolher IntervaloDialog");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void OnClickItemListiner(View view, int posicao, ElementReciclerView elementReciclerView) {
		// Only Intervalos elements are handled, and clicks on anything else are ignored.
		if(elementReciclerView instanceof Intervalos) {
			Intervalos intervalos = (Intervalos)elementReciclerView;
			mIntervalListener.onMinsDialogClick(IntervaloDialog.this, intervalos.getStringID(), intervalos.getValue());
			// The fragment is detached from the adapter's clicks before the dialog closes, so a
			// second tap during dismissal is not forwarded as well.
			adapterReciclerViewGeneric.setOnClickItemListiner(null);
			dialog.dismiss();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The adapter takes a List, so the array is copied into a list presized to its 16 entries.
		final List<ElementReciclerView> list = new ArrayList<ElementReciclerView>(intervalos.length);
		Collections.addAll(list, intervalos);

		view = inflater.inflate(R.layout.recicler_view, (ViewGroup) getView(), false);
		final RecyclerView v = view.findViewById(R.id.recycler_view);
		// The listener stays registered, so calculateFullHeight runs again on every layout pass of
		// the RecyclerView.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				calculateFullHeight();
			}
			// Sizes the list's parent to the summed height of all items once every item is laid out
			protected void calculateFullHeight(){
				// Until the RecyclerView has as many child views as there are entries, the sum of
				// heights would be too small, so the method waits for a later pass.
				if (list.size() > v.getChildCount()){
					return;
				}
				int height = 0;
				for(int i=0;i< v.getChildCount();i++){
					// For example, 16 rows of 48 px each give a height of 768 px.
					height += v.getChildAt(i).getHeight();
				}
				try{
					View parent = (View)v.getParent();
					ViewGroup.LayoutParams params = parent.getLayoutParams();
					// Already this tall: resizing again would lay the list out again, endlessly.
					if (params.height == height) return;
					params.height = height;
					parent.setLayoutParams(params);
				}catch (Exception e){}

			}
		});
		v.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapterReciclerViewGeneric = new AdapterReciclerViewGeneric(getActivity(), list, this, null);
		v.setAdapter(adapterReciclerViewGeneric);


		// The title view is inflated with the RecyclerView as its parent only to get layout
		// params; it is not attached, because the builder places it as the custom title.
		View cv = inflater.inflate(R.layout.dialog_title, v, false);
		((TextView) cv.findViewById(R.id.text)).setText(R.string.intervalo_entre_notificacoes);
		builder.setCustomTitle(cv);
		builder.setView(view);
		dialog = builder.create();
		return dialog;
	}
	
	
	
	
	@Override
	public void onPause() {
		// The dialog is null if onCreateDialog never ran; dismiss() also removes the fragment.
		if(dialog != null) {
			dialog.dismiss();
		}
		dismiss();
		super.onPause();
	}





	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When inflated into an activity, register the container activity as the listener
		try {
			// The host activity must implement IntervalDialogListener, or the cast fails and is
			// rethrown with a message.
			mIntervalListener = (IntervalDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement CoresDialogListener");
		}
	}

}
