/*
 * Binds a list of Prepaid items into PrepaidViewHolder rows and marks at most one of them as
 * selected: the row whose position matches mPosition.
 */
package io.almezo.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Prepaid;
import io.almezo.order.R;
import io.almezo.order.shared.PrepaidViewHolder;

import java.util.ArrayList;

public class PrepaidListAdapter extends RecyclerView.Adapter<PrepaidViewHolder> {

    private Context mContext;
    private ArrayList<Prepaid> mList;
    private ItemClickListener mListener;
    /**
     * -1 selects no row. SetIndex changes this value, but rows change only when they are bound
     * again, so callers must refresh after calling it.
     */
    private int mPosition = -1;

    public PrepaidListAdapter(Context context, ArrayList<Prepaid> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public PrepaidViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_prepaid, parent, false);
        // The listener is captured here, so SetItemClickListener must be called before the holders
        // are created.
        return new PrepaidViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(PrepaidViewHolder holder, int position) {

        Prepaid prepaid = mList.get(position);

        // Only the selected index binds with true; for example, after SetIndex(2) only position 2
        // is drawn as selected.
        if (mPosition == position) {
            holder.bind(prepaid, true);
        } else {
            holder.bind(prepaid, false);
        }

    }

    public void SetIndex(int index) {
        this.mPosition = index;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void SetItemClickListener(ItemClickListener listener) {
        this.mListener = listener;
    }
}
