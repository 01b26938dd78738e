/*
 * Shows a list of Remedio objects as RecyclerView rows and adds a multi-select mode run through an
 * action mode started from the given toolbar. A long press on a row hides the toolbar, starts the
 * action mode with the supplied callback and selects that row. While any row is selected, plain
 * clicks toggle selection instead of reaching the click listener. Selection is held in a
 * SparseBooleanArray keyed by adapter position, which onBindViewHolder reads to set each row's
 * activated state. A badge button on each row opens a dialog whose two buttons update the item,
 * save it and redraw the row.
 */
package list;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valnodor.R;
import com.valnodor.basicas.Remedio;
import com.viewCirculo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The type Adapter recicler view generic mult select v2.
 */
public class AdapterReciclerViewGenericMultSelectV2 extends RecyclerView.Adapter<AdapterReciclerViewGenericMultSelectV2.MyHolder> {
    private Toolbar toolbar;
    /**
     * Non-null while multi-select mode is active. RecyclerListener checks it so only one action
     * mode runs at a time, and clearSelections resets it to null.
     */
    ActionMode actionMode;
    private ActionMode.Callback callback;
    private RecyclerListener recyclerListener;
    /**
     * Only selected positions are stored, because deselection deletes the key instead of storing
     * false, so size() is the selected count.
     */
    private SparseBooleanArray selectedItems;
    private List<Remedio> remedios;
    private AppCompatActivity context;


    /**
     * Instantiates a new Adapter recicler view generic mult select v2.
     *
     * @param context  context view that is using that recyclerview
     * @param toolbar  toolbar that will be used to apply MultSelected.
     * @param list     the list of the remedios to be displayed.
     * @param listiner the listiner to be called in a normal Clique
     * @param callback the callback to be called in mult select
     */
    public AdapterReciclerViewGenericMultSelectV2(AppCompatActivity context , Toolbar toolbar, List<Remedio> list, AdapterReciclerViewGeneric.OnClickItemListiner listiner,
                                                  ActionMode.Callback callback) {
        super();
        this.context = context;
        this.callback = callback;
        this.toolbar = toolbar;
        this.remedios = list;
        recyclerListener = new RecyclerListener();
        selectedItems = new SparseBooleanArray();
        // Row clicks reach the outside listener only through this helper, which first decides
        // whether the click belongs to selection.
        this.recyclerListener.listiner = listiner;

    }

    /**
     * Returns true when the position becomes selected and false when it is deselected: position 3
     * unselected gives put and true, a second call gives delete and false. notifyItemChanged
     * rebinds the row so its activated state follows.
     */
    private boolean toggleSelection(int pos) {
        boolean mode = false;
        if (this.selectedItems.get(pos, false)) {
            this.selectedItems.delete(pos);
        } else {
            this.selectedItems.put(pos, true);
            mode = true;
        }
        this.notifyItemChanged(pos);
        return mode;
    }

    /**
     * Sets new data.
     *
     * @param remedios the remedios
     */
    public void setNewData(List<Remedio> remedios) {
        this.remedios = remedios;
        // Every row is rebound. The list is held by reference and selectedItems is not changed
        // here.
        this.notifyDataSetChanged();
    }

    /**
     * Clear selections.
     */
    public void clearSelections() {
        // Precondition: an action mode must have been started, since finish() is called on
        // actionMode. Setting it to null lets the next long press start a new one, and the full
        // rebind clears the activated look on all rows.
        selectedItems.clear();
        actionMode.finish();
        actionMode = null;
        toolbar.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }

    /**
     * Gets selected item count.
     *
     * @return selectedItems.size selected items
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Get selected items list.
     *
     * @return List<Integer>  the selected items
     */
    public List<Integer> getSelectedItems() {
        // Keys are copied out and sorted in descending order by the rhs - lhs comparator, so keys
        // 1, 4, 2 give [4, 2, 1]. Removing list entries in that order leaves the positions still
        // to be removed unchanged.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        Collections.sort(items, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs - lhs;
            }
        });
        return items;
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        Log.v("selectad", "" + selectedItems.get(position, false));
        // Positions absent from the array default to false, so unselected rows are never
        // activated.
        holder.itemView.setActivated(selectedItems.get(position, false));


        Remedio remedio = remedios.get(position);

        // A positive colour id gives the transparent icon tinted with that colour using MULTIPLY.
        // Otherwise the item's image is loaded and turned into a circle.
        if (remedio.getColorid() > 0) {
            holder.corEscolhida.setImageResource(R.drawable.icone_transparente);
            holder.corEscolhida.setColorFilter(ContextCompat.getColor(context, remedio.getColorid()), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            try {
                Bitmap imagem = remedio.getImagem(context);
                Bitmap circulo = Remedio.getCircleBitmap(context, imagem);
                imagem.recycle();
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), circulo);
                holder.corEscolhida.setImageDrawable(drawable);
            } catch (Exception e) {
                // Any failure loading or cropping the image falls back to the tinted icon, in
                // this row only.
                holder.corEscolhida.setColorid(R.color.transparent);
                holder.corEscolhida.setImageResource(R.drawable.icone_transparente);
            }
        }

        holder.nomeRemedio.setText(remedio.getNome());

        // Both branches set visibility because holders are reused, and a badge left visible from
        // an earlier row would otherwise remain.
        if (remedio.getPendencia() > 0) {
            holder.notificacoesLayout.setVisibility(View.VISIBLE);
            holder.notificacoesPendentes.setVisibility(View.VISIBLE);
            holder.notificacoesPendentes.setText(String.valueOf(remedio.getPendencia()));
        } else {
            holder.notificacoesLayout.setVisibility(View.GONE);
            holder.notificacoesPendentes.setVisibility(View.GONE);
        }
        // Finished takes precedence over suspended, and only an active item shows its next date
        // and time.
        if (remedio.isFinalizado()) {
            holder.estadoAtual.setText(context.getResources().getString(R.string.meus_remedios_row_finalizado));
        } else {
            if (remedio.isSuspender()) {
                holder.estadoAtual.setText(context.getResources().getString(R.string.meus_remedios_row_suspenso));
            } else {
                // The date uses the device locale's MEDIUM format, and the hour and minute are
                // formatted by adjustTimeString.
                String data = context.getResources().getString(R.string.meus_remedios_row_proximo) + " " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(remedio.getDataEHora().getTimeInMillis())) + " " + remedio.adjustTimeString(remedio.getDataEHora().get(Calendar.HOUR_OF_DAY), remedio.getDataEHora().get(Calendar.MINUTE));
                holder.estadoAtual.setText(data);
            }
        }

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meus_remedios_fragment_row, parent, false);
        return new MyHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one.
        return remedios == null ? 0 : remedios.size();
    }

    /**
     * Caches the row's views and serves as the click and long-click listener for both the row and
     * its badge button.
     */
    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private viewCirculo corEscolhida;
        private TextView nomeRemedio;
        private TextView notificacoesPendentes;
        private ImageButton notificacoesLayout;
        private TextView estadoAtual;
        private View viewLayout;

        /**
         * Instantiates a new My holder.
         *
         * @param itemView the item view
         */
        MyHolder(View itemView) {
            super(itemView);
            viewLayout = itemView;
            corEscolhida = itemView.findViewById(R.id.corEscolhidaRemedio);
            nomeRemedio = itemView.findViewById(R.id.nomeDoRemedio);
            notificacoesPendentes = itemView.findViewById(R.id.notificacoesPendentesRemedio);
            notificacoesLayout = itemView.findViewById(R.id.notificacoesLayout);
            estadoAtual = itemView.findViewById(R.id.estadoAtual);

            // The badge and the row share one listener, and onClick tells them apart by view id.
            notificacoesLayout.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() != notificacoesLayout.getId()) {
                // getAdapterPosition is negative when the holder has no current position, and such
                // clicks are dropped.
                if (getAdapterPosition() >= 0) {
                    if (recyclerListener != null)
                        recyclerListener.OnClickItemListener(v, getAdapterPosition(), remedios.get(getAdapterPosition()));
                }
            } else {

                // The dialog is built on each badge click. Both buttons read the adapter position
                // when pressed, not when the dialog opened.
                final Dialog dialog = new Dialog(context);
                View viewDialog = context.getLayoutInflater().inflate(R.layout.dialog_confirmar_tomou_remedio, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(viewDialog);

                Button tomei = viewDialog.findViewById(R.id.tomeiRemedio);
                Button adiar = viewDialog.findViewById(R.id.adiarRemedio);


                tomei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is updated, the dialog closed, the change saved and then the
                        // row rebound so the new pending count shows.
                        Remedio remedio = remedios.get(getAdapterPosition());
                        remedio.refreshTomeiPending();

                        dialog.dismiss();
                        remedio.save(context);
                        notifyItemChanged(getAdapterPosition());

                    }
                });

                adiar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Remedio remedio = remedios.get(getAdapterPosition());
                        dialog.dismiss();
                        // Unlike the other button, this update takes the context.
                        remedio.refreshAdiarPending(context);
                        remedio.save(context);
                        notifyItemChanged(getAdapterPosition());

                    }
                });

                dialog.show();
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Only a row, not its badge, can start selection. It returns true only when a new
            // action mode was started, so a long press during an active mode is left unhandled.
            return v.getId() != notificacoesLayout.getId() && recyclerListener != null && recyclerListener.OnClickLongItemListener(getAdapterPosition());
        }
    }

    /**
     * Chooses between toggling selection and passing the click to the outside listener, and starts
     * the action mode.
     */
    private class RecyclerListener {
        AdapterReciclerViewGeneric.OnClickItemListiner listiner;

        boolean OnClickLongItemListener(int position) {

            // An action mode is already running, so the long press starts nothing and selects
            // nothing.
            if (actionMode != null) {

                return false;
            }
            // toggleSelection runs as an argument before onItemCheckedStateChanged is called, so
            // the callback sees the updated selection. The id passed is always 0.
            toolbar.setVisibility(View.GONE);
            actionMode = toolbar.startActionMode(callback);
            if (callback instanceof AbsListView.MultiChoiceModeListener)
                ((AbsListView.MultiChoiceModeListener) callback).onItemCheckedStateChanged(actionMode, position, 0, toggleSelection(position));
            else
                toggleSelection(position);
            return true;

        }

        void OnClickItemListener(View v, int position, Remedio remedio) {
            Log.v("hi", "" + getSelectedItemCount());

            // A non-empty selection means multi-select mode, so the click toggles the row.
            // Deselecting the last row here does not finish the action mode, and later clicks go
            // to the listener again.
            if (getSelectedItemCount() > 0) {

                if (callback instanceof AbsListView.MultiChoiceModeListener)
                    ((AbsListView.MultiChoiceModeListener) callback).onItemCheckedStateChanged(actionMode, position, 0, toggleSelection(position));
                else
                    toggleSelection(position);

            } else {
                if (listiner != null)
                    listiner.OnClickItemListiner(v, position, remedio);

            }

        }
    }

}
