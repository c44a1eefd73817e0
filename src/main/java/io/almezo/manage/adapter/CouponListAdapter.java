/*
 * Shows coupons in a RecyclerView with two row layouts: coupons that are available and not expired
 * get the valid layout, and all others get the lost layout. serializeType walks the shared coupon
 * list and records one view type per position in a parallel list. getItemViewType and
 * onBindViewHolder then read that list by position. serializeType must be rerun after the list
 * changes and before the RecyclerView lays out. setItemClickListener must come before holders are
 * created, because each holder keeps the listener it was built with.
 */
package io.almezo.manage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.manage.R;
import io.almezo.manage.coupon.ShopCouponLoseViewHolder;
import io.almezo.manage.coupon.ShopCouponViewHolder;
import io.almezo.models.Coupon;

import java.util.ArrayList;

public class CouponListAdapter extends RecyclerView.Adapter {

    private static final int TYPE_VALID = 0;
    private static final int TYPE_INVALID = 1;

    private Context mContext;
    private ArrayList<Coupon> mList;
    /**
     * One view type per coupon, in the same order as mList; it is filled only by serializeType.
     */
    private ArrayList<Integer> mTypeList;
    private ItemClickListener mListener;

    /**
     * Keeps the caller's list by reference, so edits made to it later show up here once
     * serializeType is rerun.
     */
    public CouponListAdapter(Context context, ArrayList<Coupon> list) {
        mContext = context;
        mTypeList = new ArrayList<>();
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case TYPE_VALID:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_manage_coupon, parent, false);
                holder = new ShopCouponViewHolder(view, mListener);
                break;
            case TYPE_INVALID:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_manage_coupon_lose, parent, false);
                holder = new ShopCouponLoseViewHolder(view, mListener);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Example: a coupon with isAvailable true and isExpired false yields TYPE_VALID, while one
     * that is available but expired yields TYPE_INVALID.
     */
    public void serializeType() {
        mTypeList.clear();
        for (int i = 0; i < mList.size(); i++) {
            Coupon c = mList.get(i);
            if (c.isAvailable && !c.isExpired) {
                mTypeList.add(TYPE_VALID);
            } else {
                mTypeList.add(TYPE_INVALID);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mTypeList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Coupon coupon = mList.get(position);
        switch (mTypeList.get(position)) {
            case TYPE_VALID: {
                ShopCouponViewHolder scVH = (ShopCouponViewHolder) holder;
                scVH.bind(mContext, coupon);
                break;
            }
            case TYPE_INVALID: {
                ShopCouponLoseViewHolder sclVH = (ShopCouponLoseViewHolder) holder;
                sclVH.bind(mContext, coupon);
                break;
            }
            default:
                break;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
