package io.almezo.takeout;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.models.NewRecommendShop;

import java.util.ArrayList;

/**
 * Rows of take-out shops for TakeOutGroupFragment, one TakeOutShopViewHolder per entry of the
 * list it is given; row position maps straight to an index in that list.
 */
public class TakeOutGroupAdapter extends RecyclerView.Adapter<TakeOutShopViewHolder> {
    // Kept by reference: the fragment fills and clears it, then notifies.
    private ArrayList<NewRecommendShop> mList;
    private Fragment mFragment;
    private ItemClickListener mItemClickListener;

    public TakeOutGroupAdapter(Fragment fragment, ArrayList<NewRecommendShop> list) {
        mFragment = fragment;
        mList = list;
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public TakeOutShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_discovery_shop, parent, false);
        return new TakeOutShopViewHolder(view, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(TakeOutShopViewHolder holder, int position) {
        /* 图片按Fragment所在的Activity加载 */
        holder.Bind(mList.get(position), mFragment.getActivity());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
