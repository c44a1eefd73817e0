package io.almezo.apply.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.almezo.apply.R;
import io.almezo.models.Category;

import java.util.List;

/**
 * Spinner adapter of shop categories. A row shows the category's display name, or its name when
 * it has none; getItem gives the Category of a row.
 */
public class CategorySpinnerAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<Category> mList;

    public CategorySpinnerAdapter(Activity activity, List<Category> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Category getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, R.layout.my_spinner);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_list_item_1);
    }

    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        View view = convertView;
        // A recycled view is reused only when it was inflated from the same layout.
        if (view == null || !Integer.valueOf(layout).equals(view.getTag())) {
            view = LayoutInflater.from(mActivity).inflate(layout, parent, false);
            view.setTag(layout);
        }
        TextView text = (TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.text1));
        Category category = getItem(position);
        text.setText(category.displayName != null ? category.displayName : category.name);
        return view;
    }
}
