/*
 * Turns an array of strings into selector rows, each with a label plus an optional icon, highlight
 * and check mark. The constructor picks where icons and selection state come from: a parallel icon
 * array or a parallel list of category items. getView reads the public fields SelectedItem,
 * HasIcon and ChangeBackground, so a change shows when rows are next drawn.
 */
package io.almezo.shop.shared;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.shop.R;
import io.almezo.shop.category.SelectCategoryFragment;

import java.util.ArrayList;

public class MySelectorAdapter extends ArrayAdapter<String> {

    private static final String TAG = MySelectorAdapter.class.getSimpleName();
    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted.
     */
    public int SelectedItem = -1;
    public boolean HasIcon = false;
    public boolean ChangeBackground = false;
    private boolean isChanged = false;

    private ImageView imageView;
    /**
     * Drawable ids, indexed the same way as the values array.
     */
    private int[] mIcons;
    /**
     * Category items indexed the same way as the values array, each giving an icon and a selected
     * flag for its row.
     */
    private ArrayList<SelectCategoryFragment.Item> mItems;

    public MySelectorAdapter(Context context, String[] values) {
        super(context, 0, values);
    }
    public MySelectorAdapter(Context context, String[] values, int[] icon) {
        super(context, 0, values);
        mIcons = icon;
    }
    public MySelectorAdapter(Context context, String[] values, ArrayList<SelectCategoryFragment.Item> items) {
        super(context, 0, values);
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        final View rowView = inflater.inflate(R.layout.item_selector_item_simple, parent, false);
        SelectorItemViewHolder viewHolder = new SelectorItemViewHolder();
        viewHolder.all = rowView;
        viewHolder.icon = (ImageView) rowView.findViewById(R.id.icon);
        viewHolder.text = (TextView) rowView.findViewById(R.id.text);
        viewHolder.border = rowView.findViewById(R.id.border);
        viewHolder.imageview = (ImageView) rowView.findViewById(R.id.imageView);
        rowView.setTag(viewHolder);

        if (HasIcon) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            // The length checks let the arrays be shorter than the values; rows past their end
            // keep the layout's icon.
            if (mIcons != null && mIcons.length > position) {
                viewHolder.icon.setImageResource(mIcons[position]);
            }
            // When both sources cover a row, the item's icon wins because it is set last.
            if (mItems != null && mItems.size() > position) {
                viewHolder.icon.setImageResource(mItems.get(position).Icon);
            }
        }
        // Background mode hides the border and shades the selected row a lighter grey than the
        // rest.
        if (ChangeBackground) {
            viewHolder.border.setVisibility(View.INVISIBLE);
            if (position == SelectedItem) {
                viewHolder.all.setBackgroundColor(Color.rgb(246,246,246));
            } else {
                viewHolder.all.setBackgroundColor(Color.rgb(222,222,222));
            }
        }

        // The selected row gets teal text and a teal border in either mode.
        if (position == SelectedItem) {
            viewHolder.text.setTextColor(Color.rgb(0, 150, 136));
            viewHolder.border.setBackgroundColor(Color.rgb(0, 150, 136));
        }
        viewHolder.text.setText(getItem(position));
        // Rows covered by mItems show a check mark for the item's selection.
        if (mItems != null && mItems.size() > position) {
            viewHolder.imageview.setVisibility(View.VISIBLE);
            viewHolder.imageview.setImageResource(mItems.get(position).isSelected
                    ? R.drawable.icon_selected : R.drawable.icon_unselected);
        }
        return rowView;
    }

    static class SelectorItemViewHolder {
        View all;
        TextView text;
        View border;
        View border2;
        ImageView icon;
        ImageView imageview;
        GridView grid;
    }


}
