/*
 * Shows a delivery contact (receiver, phone, address) in a list row and sends clicks to the shared
 * listener with the adapter position. There are two bind overloads. One takes an Address and makes
 * the whole container tappable with a chevron shown. The other takes an Order and only sets the
 * edit button's label.
 */
package io.almezo.order.submit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Address;
import io.almezo.models.Order;
import io.almezo.order.R;

public class OrderSubmitAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private TextView mReceiver;
    public TextView mPhone;
    private TextView mAddress;
    public TextView mEditButton;
    public View mChevron;
    public View mContainer;
    private ItemClickListener mListener;

    public OrderSubmitAddressViewHolder(View view,ItemClickListener listener) {
        super(view);
        mListener=listener;
        mReceiver = (TextView) view.findViewById(R.id.receiver_txt);
        mPhone = (TextView) view.findViewById(R.id.phone_txt);
        mAddress = (TextView) view.findViewById(R.id.address_txt);
        mEditButton = (TextView) view.findViewById(R.id.address_edit_btn);
        mChevron = view.findViewById(R.id.address_chevron_right);
        mContainer = view.findViewById(R.id.address_btn);
        // At first only the edit button listens; the container becomes clickable once the Address
        // overload of bind runs.
        mEditButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(mListener!=null){
            Log.i("OrderSubmitAddress","联系商家 Click");
            mListener.onItemClick(v,getAdapterPosition());
        }
    }

    /**
     * Hides the edit button and shows the chevron, so tapping the container takes the button's
     * place; a null address leaves the previous text showing.
     */
    public void bind(Context ctx, Address address) {
        mEditButton.setVisibility(View.GONE);
        mChevron.setVisibility(View.VISIBLE);
        mContainer.setOnClickListener(this);
        if (address != null) {
            mReceiver.setText(address.receiver);
            mPhone.setText(address.telephone);
            mAddress.setText(address.address);
        }
    }

    /**
     * Changes no visibility or listeners, so what shows depends on the layout's defaults or on an
     * earlier bind.
     */
    public void bind(Context ctx, Order order,String text) {
        mEditButton.setText(text);
        if (order != null) {
            mReceiver.setText(order.receiver);
            mPhone.setText(order.telephone);
            mAddress.setText(order.address);
        }
    }


}
