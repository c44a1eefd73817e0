/*
 * Feeds a list of coupons into a RecyclerView. Each row is inflated from the buyer coupon layout
 * and wrapped in a PersonalCouponViewHolder that carries the click listener. That holder's bind
 * then fills the row, using the adapter's context.
 */
package io.almezo.personal.coupons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Coupon;
import io.almezo.personal.R;

import java.util.ArrayList;

public class PersonalCouponListAdapter extends RecyclerView.Adapter {

    private ArrayList<Coupon> mList;
    private ItemClickListener mListener;
    private Context mContext;

    public PersonalCouponListAdapter(Context context, ArrayList<Coupon> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_personal_coupon_buyer, parent, false);
        // The listener is handed over only when a holder is created, so setItemClickListener must
        // be called before rows are first laid out. Holders made earlier keep whatever listener
        // was set then, possibly null.
        RecyclerView.ViewHolder holder = new PersonalCouponViewHolder(view, mListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Coupon coupon = mList.get(position);
        PersonalCouponViewHolder scVH = (PersonalCouponViewHolder) holder;

        scVH.bind(mContext, coupon);
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
