/*
 * Shows one prepaid top-up option with a selected or unselected mark and an optional description
 * in brackets. Taps on the item layout go to the listener with the holder's adapter position; the
 * caller decides which option is selected.
 */
package io.almezo.order.shared;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Prepaid;
import io.almezo.order.R;

public class PrepaidViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView Content;
    private TextView Description;
    private View Item;
    private ItemClickListener mListener;
    private ImageView IsSelectImg;

    public PrepaidViewHolder(View itemView,ItemClickListener listener) {
        super(itemView);
        Content = (TextView) itemView.findViewById(R.id.content);
        Description = (TextView) itemView.findViewById(R.id.description);
        Item = itemView.findViewById(R.id.item_layout);
        IsSelectImg = (ImageView) itemView.findViewById(R.id.is_select);
        // Only the inner item layout gets the click listener, so taps elsewhere in the row do
        // nothing.
        Item.setOnClickListener(this);
        mListener=listener;
    }

    public void bind(Prepaid prepaid,boolean isSelect) {
        if(prepaid!=null){
            // Puts the top-up amount and then the bonus amount into one label, e.g. price 100 and
            // appendPrice 20 appear in that order.
            Content.setText("充值"+prepaid.price+"元，送"+prepaid.appendPrice+"元");
            if(isSelect){
                IsSelectImg.setImageResource(R.drawable.icon_selected);
            }
            else {
                IsSelectImg.setImageResource(R.drawable.icon_unselected);
            }
            // Only null hides the line; any other description is wrapped in parentheses and shown.
            if(prepaid.description==null){
                Description.setVisibility(View.GONE);
            }
            else {
                Description.setText("("+prepaid.description+")");
                Description.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if(mListener!=null){
            mListener.onItemClick(v,this.getAdapterPosition());
        }
    }
}
