/*
 * Feeds a RecyclerView a fixed list of seven rows for the search recommendation screen.
 * getItemViewType maps positions 0 to 4 to the head, category, advert, text and shop row types.
 * onCreateViewHolder inflates the matching layout and wraps it in its view holder, handing each
 * one the shared click listener. Positions 5 and 6 fall to type 0 and get a bare empty view. The
 * listener must be set before rows are created, because it is copied into each holder at creation.
 */
package io.almezo.search.result;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.ItemClickListener;
import io.almezo.search.R;
import io.almezo.search.viewholders.SearchRecommendAdvViewHolder;
import io.almezo.search.viewholders.SearchRecommendCategoryViewHolder;
import io.almezo.search.viewholders.SearchRecommendHeadViewHolder;
import io.almezo.search.viewholders.SearchRecommendShopViewHolder;
import io.almezo.search.viewholders.SearchRecommendTextViewHolder;

public class RecommendAdapter extends RecyclerView.Adapter{

    public static final String TAG = "RecommendAdapter";

    /**
     * Type codes start at 1 so that 0 stays free for the empty fallback row that getItemViewType
     * returns.
     */
    private static final int RECOMMEND_HEAD = 1;
    private static final int RECOMMEND_CATEGORY = 2;
    private static final int RECOMMEND_ADV = 3;
    private static final int RECOMMEND_TEXT = 4;
    private static final int RECOMMEND_SHOP = 5;

    /**
     * Passed into every holder when it is created, so a later setItemClickListener call does not
     * reach holders that already exist.
     */
    private ItemClickListener mItemClickListener;
    /**
     * Used to build the fallback blank view and handed to the advert holder, which needs it to
     * create indicator dot views.
     */
    private Context mContext;

    public RecommendAdapter(Context context) {
        super();
        mContext = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v ;
        RecyclerView.ViewHolder vh;
        switch (viewType){
            case RECOMMEND_HEAD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommend_head, parent, false);
                vh = new SearchRecommendHeadViewHolder(v, mItemClickListener);
                break;
            case RECOMMEND_CATEGORY:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommend_category, parent, false);
                vh = new SearchRecommendCategoryViewHolder(v, mItemClickListener);
                break;
            case RECOMMEND_ADV:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommend_adv, parent, false);
                // Only the advert holder takes the adapter context in addition to the view and
                // listener.
                vh = new SearchRecommendAdvViewHolder(v, mItemClickListener, mContext);
                break;
            case RECOMMEND_TEXT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommend_text, parent, false);
                vh = new SearchRecommendTextViewHolder(v, mItemClickListener);
                break;
            case RECOMMEND_SHOP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_recommend_shop, parent, false);
                vh = new SearchRecommendShopViewHolder(v, mItemClickListener);
                break;
            default:
                // Type 0 (positions 5 and 6) lands here; RecyclerView.ViewHolder is abstract, so
                // an empty anonymous subclass wraps a plain View.
                v = new View(mContext);
                vh = new RecyclerView.ViewHolder(v) {

                };
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        // Each cast relies on onCreateViewHolder having built the holder for the same type code,
        // and a mismatch would throw ClassCastException. Type 0 matches no case and is left as it
        // is.
        switch (getItemViewType(position)){
            case RECOMMEND_HEAD:
                SearchRecommendHeadViewHolder shopHeaderVH = (SearchRecommendHeadViewHolder) recyclerViewHolder;
                break;
            case RECOMMEND_CATEGORY:
                SearchRecommendCategoryViewHolder categoryVH = (SearchRecommendCategoryViewHolder) recyclerViewHolder;
                break;
            case RECOMMEND_ADV:
                SearchRecommendAdvViewHolder advVH = (SearchRecommendAdvViewHolder) recyclerViewHolder;
                break;
            case RECOMMEND_TEXT:
                SearchRecommendTextViewHolder textVH = (SearchRecommendTextViewHolder) recyclerViewHolder;
                break;
            case RECOMMEND_SHOP:
                SearchRecommendShopViewHolder shopVH = (SearchRecommendShopViewHolder) recyclerViewHolder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed rather than taken from data, so rows 5 and 6 exist even though only
        // five types are mapped.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Positions map one to one: 0 gives 1, 1 gives 2, and so on up to 4, which gives 5. Any
        // other position, including 5 and 6, gives 0.
        if (position == 0) {
            type = RECOMMEND_HEAD;
        } else if (position == 1) {
            type = RECOMMEND_CATEGORY;
        } else if (position == 2) {
            type = RECOMMEND_ADV;
        } else if(position == 3){
            type = RECOMMEND_TEXT;
        }else if(position == 4){
            type = RECOMMEND_SHOP;
        } else
            type = 0;
        return type;
    }
}
