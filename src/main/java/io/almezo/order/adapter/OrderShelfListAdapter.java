/*
 * Lists shelves by name in a BaseAdapter and highlights the shelf whose position equals the public
 * SelectedItem. The caller sets SelectedItem and then refreshes the list. getView reads
 * SelectedItem on every call to choose each row's colors and border.
 */
package io.almezo.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.almezo.models.Shelf;
import io.almezo.order.R;

import java.util.ArrayList;

public class OrderShelfListAdapter extends BaseAdapter {

    private static final String TAG = "ShowShelfListAdapter";

    private Context mContext;
    ArrayList<Shelf> mArray;
    /**
     * -1 highlights no shelf, because positions start at 0.
     */
    public int SelectedItem = -1;

    public OrderShelfListAdapter(Context c, ArrayList<Shelf> ShelfList) {
        mContext = c;
        this.mArray = ShelfList;
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    @Override
    public Shelf getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row's look is
        // built from scratch.
        View row = inflater.inflate(R.layout.item_order_shelf, parent, false);

        SelectorItemViewHolder viewHolder = new SelectorItemViewHolder();
        viewHolder.all = row;
        viewHolder.text = (TextView) row.findViewById(R.id.text);
        viewHolder.border = row.findViewById(R.id.border);
        row.setTag(viewHolder);

        // The selected row gets a white background, the highlight text color and a visible border.
        // All other rows get a gray background, gray text and an INVISIBLE border, which still
        // takes up its layout space.
        if (position == SelectedItem) {
            viewHolder.all.setBackgroundColor(Color.parseColor("#ffffff"));
            viewHolder.text.setTextColor(Color.parseColor("#21AA8E"));
            viewHolder.border.setVisibility(View.VISIBLE);
        } else {
            viewHolder.all.setBackgroundColor(Color.parseColor("#efeff4"));
            viewHolder.text.setTextColor(Color.parseColor("#aaaaaa"));
            viewHolder.border.setVisibility(View.INVISIBLE);
        }

        viewHolder.text.setText(getItem(position).name);
        return row;
    }

    static class SelectorItemViewHolder {
        View all;
        View border;
        TextView text;
    }
}
