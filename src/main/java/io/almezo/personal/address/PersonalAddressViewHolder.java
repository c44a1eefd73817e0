/*
 * Holds the views of one address row and forwards clicks on the edit, delete, container and
 * click-container views to the ItemClickListener, together with the holder's current position. The
 * receiver tells the actions apart by the clicked view's id, and a null listener makes clicks do
 * nothing. The container found here is the same view that PersonalAddressItemTouchListener moves
 * by its margins, so the item layout must declare it as a LinearLayout.
 */
package io.almezo.personal.address;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.personal.R;

public class PersonalAddressViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private ItemClickListener mItemClickListener;
    public LinearLayout relativeLayout;
    public View ClickContainer;
    public TextView IsDefault;

    public View ItemEdit;
    public TextView ItemDelete;
    public TextView Delete;
    public TextView AddressName;
    public TextView AddressPhone;
    public TextView AddressFull;


    public PersonalAddressViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mItemClickListener = listener;
        // The cast requires the item layout's container to be a LinearLayout.
        relativeLayout = (LinearLayout)itemView.findViewById(R.id.container);
        ClickContainer = itemView.findViewById(R.id.click_container);
        IsDefault = (TextView)itemView.findViewById(R.id.isDefault);
        ItemEdit = itemView.findViewById(R.id.edit_address);
        ItemDelete = (TextView)itemView.findViewById(R.id.item_delete);
        AddressName = (TextView)itemView.findViewById(R.id.address_name);
        AddressPhone = (TextView)itemView.findViewById(R.id.address_phone);
        AddressFull = (TextView)itemView.findViewById(R.id.address_full);

        // All four views share this holder as their listener, so one onClick handles edit, delete
        // and row taps.
        ItemEdit.setOnClickListener(this);
        ItemDelete.setOnClickListener(this);
        relativeLayout.setOnClickListener(this);
        ClickContainer.setOnClickListener(this);

    }

    public void onClick(View v) {
        if (mItemClickListener != null) {
            // The position is read at click time, so it follows the holder after the list changes
            // rather than the position it was bound at.
            mItemClickListener.onItemClick(v, getPosition());
        }
    }
}
