package list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows any list of ElementReciclerView: each row is inflated from the element's getXMLid() and
 * filled by its bindView.
 */
public class AdapterReciclerViewGeneric extends RecyclerView.Adapter<AdapterReciclerViewGeneric.MyHolder> {

    public interface OnClickItemListiner {
        void OnClickItemListiner(View view, int position, ElementReciclerView element);
    }

    public interface OnClickLongItemListiner {
        boolean OnClickLongItemListiner(View view, int position, ElementReciclerView element);
    }

    protected List<ElementReciclerView> list;
    private OnClickItemListiner onClickItemListiner;
    private OnClickLongItemListiner onClickLongItemListiner;

    public AdapterReciclerViewGeneric(Context context, List<ElementReciclerView> list,
                                      OnClickItemListiner onClickItemListiner,
                                      OnClickLongItemListiner onClickLongItemListiner) {
        this.list = list;
        this.onClickItemListiner = onClickItemListiner;
        this.onClickLongItemListiner = onClickLongItemListiner;
    }

    public void setOnClickItemListiner(OnClickItemListiner listiner) {
        this.onClickItemListiner = listiner;
    }

    public void setOnClickLongItemListiner(OnClickLongItemListiner listiner) {
        this.onClickLongItemListiner = listiner;
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getXMLid();
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder myHolder, int position) {
        list.get(position).bindView(myHolder.itemView, this, position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public MyHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0 && onClickItemListiner != null) {
                onClickItemListiner.OnClickItemListiner(v, position, list.get(position));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            return position >= 0 && onClickLongItemListiner != null
                    && onClickLongItemListiner.OnClickLongItemListiner(v, position, list.get(position));
        }
    }
}
