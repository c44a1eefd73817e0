package io.almezo.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of items shown by name, one text each, for spinners and list dialogs. The list is held by
 * reference and read on every call, so items added to it later show the next time it draws;
 * getItem gives the item of a row.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mList;
    private final int mLayout;

    /** The rows use the layout given; a spinner's drop-down rows use the framework's list row. */
    protected NameListAdapter(Context context, List<T> list, int layout) {
        mContext = context;
        mList = list;
        mLayout = layout;
    }

    /** The text of an item's row. */
    protected abstract String nameOf(T item);

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, mLayout);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_list_item_1);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        // A recycled view is reused only when it was inflated from the same layout.
        if (view == null || !Integer.valueOf(layout).equals(view.getTag())) {
            view = LayoutInflater.from(mContext).inflate(layout, parent, false);
            view.setTag(layout);
        }
        TextView text = (TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.text1));
        text.setText(nameOf(getItem(position)));
        return view;
    }
}
