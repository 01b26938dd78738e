/*
 * Adds multi-selection to the generic recycler adapter. The caller's click listener is wrapped in
 * an inner listener that is installed for both taps and long presses. A long press starts an
 * action mode on the toolbar, hides the toolbar and toggles the pressed item. While any item is
 * selected, taps toggle items instead of reaching the caller. Selection is kept by adapter
 * position and drawn as the activated state in onBindViewHolder. clearSelections ends the mode and
 * restores the toolbar.
 */
package list;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterReciclerViewGenericMultSelect extends AdapterReciclerViewGeneric {

    private Listiner listiner;
    /**
     * Selected adapter positions; a position counts as selected only while its key is present.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Non-null only between a long press that starts selection and clearSelections.
     */
    ActionMode actionMode;
    private AppCompatActivity activity;
    private ActionMode.Callback callback;
    private Toolbar toolbar;
    public AdapterReciclerViewGenericMultSelect(AppCompatActivity activity, Toolbar toolbar, List<ElementReciclerView> list, OnClickItemListiner listiner,ActionMode.Callback callback) {
        // Passes null listeners to the parent, then installs the internal listener for both taps
        // and long presses.
        super(activity, list,null,null);
        this.activity = activity;
        this.callback = callback;
        this.toolbar = toolbar;
        this.listiner = new Listiner();
        this.selectedItems = new SparseBooleanArray();
        this.listiner.listiner = listiner;
        super.setOnClickItemListiner(this.listiner);
        super.setOnClickLongItemListiner(this.listiner);

    }
    @Override
    public void setOnClickItemListiner(OnClickItemListiner listiner) {
        // Replaces only the delegate, so the selection-aware wrapper stays installed.
        this.listiner.listiner = listiner;
    }

    @Override
    public void setOnClickLongItemListiner(OnClickLongItemListiner listiner) {

    }

    /**
     * Flips the state of one position and returns the new state. The item is rebound so its
     * activated state is redrawn.
     */
    private boolean toggleSelection(int pos) {
        boolean selecionado;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            selecionado=false;
        }
        else {
            selectedItems.put(pos, true);
            selecionado=true;
        }
        notifyItemChanged(pos);
        return selecionado;
    }
    /**
     * Requires an active action mode, because it calls actionMode.finish() without a null check.
     */
    public void clearSelections() {
        selectedItems.clear();
        actionMode.finish();
        actionMode = null;
        toolbar.setVisibility(View.VISIBLE);
        notifyDataSetChanged();
    }
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }

        // Sorts in descending order, so removing the positions in this order keeps the lower
        // positions still to be removed valid.
        Collections.sort(items, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return rhs - lhs;
            }
        });
        return items;
    }
    @Override
    public void onBindViewHolder(MyHolder myHolder, int i) {
        Log.v("selectad",""+selectedItems.get(i, false));
        // Set before the parent binds, so the row reflects the current selection on each bind.
        myHolder.itemView.setActivated(selectedItems.get(i, false));
        super.onBindViewHolder(myHolder,i);
    }

    private class Listiner implements OnClickItemListiner,OnClickLongItemListiner {
        OnClickItemListiner listiner;
        @Override
        public void OnClickItemListiner(View view, int position, ElementReciclerView data) {
            Log.v("hi",""+getSelectedItemCount());
            if (getSelectedItemCount() > 0) {
                // If the callback also implements MultiChoiceModeListener, it is told the new
                // checked state with id 0; toggleSelection runs first, as the argument.
                if(callback instanceof AbsListView.MultiChoiceModeListener){
                    ((AbsListView.MultiChoiceModeListener) callback).onItemCheckedStateChanged(actionMode, position, 0, toggleSelection(position));

                }else{
                    toggleSelection(position);
                }
            }else if(listiner != null){
                listiner.OnClickItemListiner(view,position,data);
            }
        }

        @Override
        public boolean OnClickLongItemListiner(View v, int pos, ElementReciclerView element) {
            // A long press during an active selection is not consumed and does not start a second
            // mode.
            if(actionMode != null){
                return false;
            }

            actionMode = toolbar.startActionMode(callback);
            toolbar.setVisibility(View.GONE);

            if(callback instanceof AbsListView.MultiChoiceModeListener){
                ((AbsListView.MultiChoiceModeListener) callback).onItemCheckedStateChanged(actionMode, pos, 0, toggleSelection(pos));

            }else{
                toggleSelection(pos);
            }
            return true;
        }
    }
}
