/*
 * Adapts a list of Fans records to a RecyclerView with one row layout, giving each new holder the
 * click listener and binding each record with the stored context. getUser returns the user held by
 * the record at a position, for callers that react to a row click.
 */
package io.almezo.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.manage.vip.ShopVipViewHolder;
import io.almezo.models.Fans;
import io.almezo.models.User;

import java.util.ArrayList;

public class VipListAdapter extends RecyclerView.Adapter<ShopVipViewHolder> {

    private Context mContext;
    private ArrayList<Fans> mList;
    private ItemClickListener mListener;

    public VipListAdapter(Context context, ArrayList<Fans> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ShopVipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_vip, parent, false);
        return new ShopVipViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(ShopVipViewHolder holder, int position) {
        Fans fans = mList.get(position);
        holder.bind(mContext, fans);
    }

    /**
     * Takes effect only for holders created after the call, since onCreateViewHolder passes the
     * listener in at that point.
     */
    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, and returns whatever the
     * record's user field holds.
     */
    public User getUser(int position) {
        return mList.get(position).user;
    }

}
