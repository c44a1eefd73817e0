package io.almezo.shop.shared;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Category;
import io.almezo.shop.R;

/**
 * Section header of a category (layout item_shop_section): its title, a "more" button and, while
 * reordering, a "to top" button. Taps on the buttons go to the listener with the adapter position.
 */
public class ShopHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView SectionTitle;
    public TextView MoreTV;
    public View ToTop;
    public ItemClickListener mListener;

    public ShopHeaderViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        mListener = listener;

        SectionTitle = (TextView) itemView.findViewById(R.id.section_title);
        MoreTV = (TextView) itemView.findViewById(R.id.more_btn);
        ToTop = itemView.findViewById(R.id.section_to_top);

        MoreTV.setOnClickListener(this);
        ToTop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Shows the category's display name, or its name when it has none.
     */
    public void Bind(Category category, Activity activity) {
        if (category != null) {
            SectionTitle.setText(category.displayName != null ? category.displayName : category.name);
        }
    }
}
