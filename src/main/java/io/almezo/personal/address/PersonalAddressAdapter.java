/*
 * Binds a list of Address models into rows of item_personal_address. The listener given to
 * setItemClickListener is handed to each view holder when it is created, so holders created before
 * it is set keep a null listener and ignore clicks.
 */
package io.almezo.personal.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Address;
import io.almezo.personal.R;

import java.util.ArrayList;

public class PersonalAddressAdapter extends RecyclerView.Adapter<PersonalAddressViewHolder> {
    private Context mContext;
    private ItemClickListener mItemClickListener;
    private ArrayList<Address> mData;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * show up at the next bind.
     */
    public PersonalAddressAdapter(ArrayList<Address> data, Context context) {
        mContext = context;
        mData = data;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Reads the backing list directly; an out-of-range position throws IndexOutOfBoundsException.
     */
    public Address getItem(int position) {
        return mData.get(position);
    }

    @Override
    public PersonalAddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_personal_address, parent, false);
        PersonalAddressViewHolder viewHolder = new PersonalAddressViewHolder(view, mItemClickListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PersonalAddressViewHolder holder, int position) {
        Address model = mData.get(position);
        // A null receiver or address is shown as the placeholder text "未填写", while the telephone
        // is set as given.
        holder.AddressName.setText(model.receiver != null ? model.receiver : "未填写");
        holder.AddressPhone.setText(model.telephone);
        holder.AddressFull.setText(model.address != null ? model.address : "未填写");
        // The default badge is toggled both ways because recycled holders may still show it from
        // an earlier row.
        if(model.isDefault)
            holder.IsDefault.setVisibility(View.VISIBLE);
        else
            holder.IsDefault.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
