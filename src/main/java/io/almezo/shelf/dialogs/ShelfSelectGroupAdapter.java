package io.almezo.shelf.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.almezo.models.Shelf;

import java.util.ArrayList;

/**
 * Rows of the shop's shelf groups, one name each, for the group picker dialog. getItem gives the
 * Shelf of a row.
 */
public class ShelfSelectGroupAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<Shelf> mList;

    /**
     * The list is kept by reference, not copied.
     */
    public ShelfSelectGroupAdapter(Activity activity, ArrayList<Shelf> shelfList) {
        mActivity = activity;
        mList = shelfList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Shelf getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView text = (TextView) row.findViewById(android.R.id.text1);
        text.setText(getItem(position).name);
        return row;
    }
}
