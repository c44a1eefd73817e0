package io.almezo.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.almezo.models.Logistics;
import io.almezo.order.R;

import java.util.List;

/**
 * Spinner adapter of courier companies. The list is held by reference and read on every call, so
 * couriers added to it after construction show up the next time the spinner draws.
 */
public class CourierCompanySpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private List<Logistics> mList;

    public CourierCompanySpinnerAdapter(Context context, List<Logistics> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Logistics getItem(int position) {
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
            view = LayoutInflater.from(mContext).inflate(layout, parent, false);
            view.setTag(layout);
        }
        TextView text = (TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.text1));
        text.setText(getItem(position).name);
        return view;
    }
}
