/*
 * Adapts a list of privileges to a RecyclerView with one row layout, passing the click listener
 * into each new holder and binding each privilege together with the stored context. getPrivilege
 * lets a click handler map the position it receives back to the privilege in the same list the
 * rows were bound from.
 */
package io.almezo.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.manage.viewholder.ManagePrivilegeItemViewHolder;
import io.almezo.models.Privilege;

import java.util.ArrayList;

public class ManagePrivilegeAdapter extends RecyclerView.Adapter<ManagePrivilegeItemViewHolder> {

    private Context mContext;
    private ArrayList<Privilege> mList;
    private ItemClickListener mItemClickListener;

    public ManagePrivilegeAdapter(Context context, ArrayList<Privilege> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public ManagePrivilegeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_manage_privilege, parent, false);
        return new ManagePrivilegeItemViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(ManagePrivilegeItemViewHolder holder, int position) {
        Privilege privilege = mList.get(position);
        holder.bind(mContext, privilege);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public Privilege getPrivilege(int position) {
        return mList.get(position);
    }

    /**
     * Only holders created after this call receive the listener, so set it before the list is
     * first laid out.
     */
    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }
}
