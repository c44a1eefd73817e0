/*
 * Shows one shop privilege rule as text in a list row. Taps on the row's delete view are forwarded
 * to a listener together with the row's adapter position.
 */
package io.almezo.manage.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.models.Privilege;

public class ManagePrivilegeItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public static final String TAG = "ManagePrivilegeItemViewHolder";
    public TextView PrivilegeContent;
    public TextView Delete;

    public ItemClickListener mListener;

    public ManagePrivilegeItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;
        PrivilegeContent = (TextView) itemView.findViewById(R.id.privilege_content);
        Delete = (TextView) itemView.findViewById(R.id.item_delete);
        // Only the delete view gets the click listener, so the view passed to onItemClick is
        // always that delete view.
        Delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * A null privilege leaves the text unchanged.
     */
    public void bind(Context context, Privilege privilege) {
        if (privilege != null) {
            // A percent rule takes precedence over a per-order rule. When neither percent nor
            // minPrice is positive, the text is cleared.
            if (privilege.percent > 0) {
                // The numbers are concatenated as they are, without formatting. For example, a
                // total of 500 and a percent of 8 put 500 and 8 straight into the cumulative-spend
                // text.
                PrivilegeContent.setText("累计消费满" + privilege.total + "，打" + privilege.percent + "折");
            } else if (privilege.minPrice > 0) {
                PrivilegeContent.setText("每单消费满" + privilege.minPrice + "，减" + privilege.discount);
            } else {
                PrivilegeContent.setText("");
            }
        }
    }
}
