/*
 * Builds a dialog listing intervals by which the user can postpone one medicine. onCreateDialog
 * reloads the medicine from the id that newAdiar stored in the arguments. It puts a 5 entry ahead
 * of the inherited intervals. When the medicine is found, it drops entries above 60 and entries
 * not shorter than the medicine's own interval. A tap on an interval reports the medicine id and
 * the interval value to mIntervalListener, then dismisses the dialog.
 */
package com.valnodor.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.valnodor.R;
import com.valnodor.basicas.Remedio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import list.AdapterReciclerViewGeneric;
import list.ElementReciclerView;

public class AdiarDialog extends IntervaloDialog{

    List<ElementReciclerView> list;
    List<ElementReciclerView> list_aux;
    public static final String ARG_REMEDIO = "remedio";
    private Remedio remedio;

    /**
     * Only the medicine id goes into the arguments, and onCreateDialog loads the medicine again
     * from it.
     */
    public static AdiarDialog newAdiar(Remedio remedio) {
        AdiarDialog frag = new AdiarDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_REMEDIO, remedio.getID());
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(getArguments() != null){
            // A missing id reads as 0. Any null result from getRemedio skips both the filtering
            // below and the report on click.
            int remedio_id = getArguments().getInt(ARG_REMEDIO, 0);
            remedio = Remedio.getRemedio(getActivity(), remedio_id);

        }


        LayoutInflater inflater = getActivity().getLayoutInflater();

        list = new ArrayList<>(intervalos.length);
        // The 5 entry is added first, so it heads the list ahead of the inherited intervals.
        list.add(new Intervalos(5L, R.string.cinco_minutos));
        Collections.addAll(list, intervalos);

        list_aux = new ArrayList<>(5);

        if(remedio != null){
            // Walks backward so each removal shifts only entries already checked. With a medicine
            // interval of 30, an entry of 90 fails the first test, 30 and 45 fail the second, and
            // 5 stays.
            for(int i=list.size()-1; i>=0; i--){
                if(list.get(i) instanceof Intervalos){
                    Intervalos inter = (Intervalos) list.get(i);
                    Log.v("inter", "inter: "+inter.getValue());
                    Log.v("inter", "remedio - intervalo:" + remedio.getIntervalo());
                    if(inter.getValue() > 60){
                        list.remove(i);
                    }
                    else if(inter.getValue() >= remedio.getIntervalo()){
                        list.remove(i);
                    }
                }
            }
        }

        View dialogAux = inflater.inflate(R.layout.recicler_view, (ViewGroup) getView(), false);
        final RecyclerView recyclerView = dialogAux.findViewById(R.id.recycler_view);
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calculateFullHeight();
            }

            protected void calculateFullHeight() {
                // Waits until every item has a laid-out child. Before that, the sum would cover
                // only part of the list and size the parent too small.
                if(list.size() > recyclerView.getChildCount()){
                    return;
                }
                // In this vertical list each child is one row, so the total is the full list
                // height.
                int height = 0;
                for(int i=0; i<recyclerView.getChildCount(); i++){
                    View tmp = recyclerView.getChildAt(i);
                    height += tmp.getHeight();
                }

                try{
                    // The RecyclerView's direct parent gets the height, not the RecyclerView
                    // itself.
                    View v = (View) recyclerView.getParent();

                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    // Already this tall: resizing again would lay the list out again, endlessly.
                    if (params.height == height) return;
                    params.height = height;
                    v.setLayoutParams(params);


                }catch (Exception e){
                    // keep the default height if the parent can't be resized
                }
            }}
        );
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapterReciclerViewGeneric = new AdapterReciclerViewGeneric(getActivity(), list, this, null);
        recyclerView.setAdapter(adapterReciclerViewGeneric);

        View title = inflater.inflate(R.layout.dialog_title, recyclerView, false);
        TextView t = title.findViewById(R.id.text);
        t.setText(R.string.text_adiar_remedio);


        builder
                .setCustomTitle(title)
                .setView(dialogAux);

        dialog = builder.create();
        return dialog;
    }


    @Override
    public void OnClickItemListiner(View view, int position, ElementReciclerView element){

        // Taps on any other element type are ignored and leave the dialog open.
        if(element instanceof Intervalos){
            Intervalos inter = (Intervalos) element;
            // Without a medicine (no arguments, or one deleted since) there is nothing to postpone.
            if (remedio != null)
                mIntervalListener.onMinsDialogClick(AdiarDialog.this, remedio.getID(), inter.getValue());
            // Every interval tap ends in dismissal, even when there was no medicine to report.
            adapterReciclerViewGeneric.setOnClickItemListiner(null);
            dialog.dismiss();
        }
    }
}
