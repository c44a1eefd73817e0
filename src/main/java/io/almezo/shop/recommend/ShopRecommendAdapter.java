/*
 * Flattens a list of categories and their shops into one sectioned RecyclerView list laid out by
 * SuperSLIM. initLookup walks the categories and gives each position a view type, the category or
 * shop it shows, and the position of its section header. getItemViewType, onBindViewHolder,
 * getShop and getCategory all read these sparse maps. One extra row after the mapped positions is
 * the TYPE_MORE footer. In reordering mode only the headers are mapped, and setIsReordering
 * rebuilds the maps and sends the matching change notifications.
 */
package io.almezo.shop.recommend;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Category;
import io.almezo.models.Shop;
import io.almezo.shop.R;
import io.almezo.shop.shared.ShopAdapter;
import io.almezo.shop.shared.ShopHeaderViewHolder;
import io.almezo.shop.shared.ShopViewHolder;
import io.almezo.shop.viewholders.MoreSectionViewHolder;
import io.almezo.shop.viewholders.ShopPlaceholderViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRecommendAdapter extends RecyclerView.Adapter implements ShopAdapter {
    public View.OnClickListener listener;
    public Activity mActivity;
    public ItemClickListener mItemClickListener;
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_SHOP = 2;
    private static final int TYPE_MORE = 3;
    private static final int TYPE_ADD = 4;
    private static final int TYPE_PLACEHOLDER = 9;

    /**
     * These are held by reference, not copied; after the caller changes them, reinitialize must
     * run before any notify call.
     */
    private ArrayList<Category> mCategories;
    /**
     * Keyed by category apiId; every category in mCategories needs a non-null list here, or
     * initLookup and setIsReordering fail on the size call.
     */
    private HashMap<String, ArrayList<Shop>> mShops;

    /**
     * Position-keyed maps built by initLookup: the header's category, the shop, the view type and
     * the section header position for each row.
     */
    private SparseArray<Category> mCategoryLookup;
    private SparseArray<Shop> mShopLookup;
    private SparseIntArray mViewTypeLookup;
    private SparseIntArray mHeadPositionLookup;

    private boolean mIsNotFirst;
    /**
     * initLookup reads this to decide whether shop and placeholder rows exist, and binding reads
     * it to restyle headers and the footer.
     */
    private boolean mIsReordering;

    public ShopRecommendAdapter(ArrayList<Category> categories, HashMap<String, ArrayList<Shop>> shops, Activity activity) {
        mActivity = activity;
        mCategories = categories;
        mShops = shops;
        mCategoryLookup = new SparseArray<>();
        mShopLookup = new SparseArray<>();
        mViewTypeLookup = new SparseIntArray();
        mHeadPositionLookup = new SparseIntArray();

        initLookup();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, which sits at position mViewTypeLookup.size(). For example,
        // category A with 2 shops and B with none gives 5 mapped rows plus the footer, 6 in all.
        return mViewTypeLookup.size() + 1;
    }

    public void setIsReordering(boolean isReordering) {
        // The flag is stored before reinitialize because initLookup reads it to decide which rows
        // to build.
        mIsReordering = isReordering;
        if (mIsReordering) {
            int prevCount = mViewTypeLookup.size();
            ArrayList<Integer> itemToRemove = new ArrayList<>();
            for (int i = 0; i < mCategories.size(); i++) {
                Category cat = mCategories.get(i);
                ArrayList<Shop> shops = mShops.get(cat.apiId);
                for (int j = 0; j < shops.size(); j++) {
                    itemToRemove.add(i+1);
                }
                if (shops.size() == 0) {
                    itemToRemove.add(i+1);
                }
            }

            // Entering reorder mode leaves only the header rows, so the footer moves to position
            // mCategories.size().
            reinitialize();
            for (Integer i : itemToRemove) {
                notifyItemRemoved(i);
            }

            notifyItemRangeChanged(0, mCategories.size());
            notifyItemChanged(mCategories.size());
        } else {

            ArrayList<Integer> itemToAdd = new ArrayList<>();
            for (int i = 0; i < mCategories.size(); i++) {
                Category cat = mCategories.get(i);
                ArrayList<Shop> shops = mShops.get(cat.apiId);
                for (int j = 0; j < shops.size(); j++) {
                    itemToAdd.add(i+1);
                }
            }

            // After the rebuild, every shop and placeholder row is reported as inserted and every
            // header as changed, so the header styling switches back.
            reinitialize();
            for (int i = 0; i < mViewTypeLookup.size(); i++) {
                if (getItemViewType(i) == TYPE_SHOP || getItemViewType(i) == TYPE_PLACEHOLDER) {
                    notifyItemInserted(i);
                }

                if (getItemViewType(i) == TYPE_CATEGORY) {
                    notifyItemChanged(i);
                }
            }

            notifyItemChanged(mViewTypeLookup.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just after the mapped rows is the footer; all others take their stored
        // type.
        return position == mViewTypeLookup.size()
                ? TYPE_MORE
                : mViewTypeLookup.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Each row gets SuperSLIM linear-section params, and setFirstPosition ties it to its
        // section's header position.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(holder.itemView.getLayoutParams());

        lp.setSlm(LinearSLM.ID);

        switch (getItemViewType(position)) {
            case TYPE_CATEGORY:
                ShopHeaderViewHolder sectionVH = (ShopHeaderViewHolder) holder;
                Category category = mCategoryLookup.get(position);
                sectionVH.Bind(category, mActivity);
                // In reorder mode a header shows the to-top control instead of the more link, with
                // a white background and a dark title.
                if (mIsReordering) {
                    sectionVH.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    sectionVH.MoreTV.setVisibility(View.GONE);
                    sectionVH.ToTop.setVisibility(View.VISIBLE);
                    sectionVH.SectionTitle.setTextColor(Color.parseColor("#333333"));
                } else {
                    sectionVH.itemView.setBackgroundColor(Color.parseColor("#f0f0f6"));
                    sectionVH.MoreTV.setVisibility(View.VISIBLE);
                    sectionVH.ToTop.setVisibility(View.GONE);
                    sectionVH.SectionTitle.setTextColor(Color.parseColor("#21AA8E"));
                }

                // A header starts its own section.
                lp.setFirstPosition(position);
                lp.headerDisplay = 0x11;
                lp.isHeader = true;
                holder.itemView.setLayoutParams(lp);
                break;
            case TYPE_SHOP:
                ShopViewHolder shopVH = (ShopViewHolder) holder;
                Shop shop = mShopLookup.get(position);
                shopVH.Bind(shop, mActivity);
                // A shop row points to its category header so SuperSLIM groups it under that
                // header.
                lp.setFirstPosition(mHeadPositionLookup.get(position));
                holder.itemView.setLayoutParams(lp);

                break;
            case TYPE_PLACEHOLDER:
                ShopPlaceholderViewHolder phVH = (ShopPlaceholderViewHolder) holder;
                // A placeholder has no category of its own; it borrows the one mapped at its
                // header position.
                Category category2 = mCategoryLookup.get(mHeadPositionLookup.get(position));
                phVH.Bind(category2, mActivity);
                lp.setFirstPosition(mHeadPositionLookup.get(position));
                lp.isHeader = false;
                holder.itemView.setLayoutParams(lp);
                break;
            case TYPE_MORE:
                MoreSectionViewHolder moreVH = (MoreSectionViewHolder) holder;
                // The footer label switches with the reordering flag.
                if (mIsReordering) {
                    moreVH.MoreButton.setText("修改类别");
                } else {
                    moreVH.MoreButton.setText("查看更多类别");
                }

                lp.setFirstPosition(position);
                lp.isHeader = true;
                holder.itemView.setLayoutParams(lp);
                break;
        }
    }

    /**
     * Each view type inflates its own layout. mItemClickListener is passed in at creation, so it
     * must be set before any holder is created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;
        switch (viewType) {
            case TYPE_CATEGORY:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shop_section, parent, false);
                vh = new ShopHeaderViewHolder(v, mItemClickListener);
                break;
            case TYPE_SHOP:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shop, parent, false);
                vh = new ShopViewHolder(v, mItemClickListener);
                break;
            case TYPE_MORE:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_more_section, parent, false);
                vh = new MoreSectionViewHolder(v, mItemClickListener);
                break;
            case TYPE_PLACEHOLDER:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shop_placeholder, parent, false);
                vh = new ShopPlaceholderViewHolder(v, mItemClickListener);
                break;
        }

        return vh;
    }

    /**
     * Clearing first matters because initLookup only adds entries; otherwise stale positions from
     * a longer previous list would stay mapped.
     */
    public void reinitialize() {
        mCategoryLookup.clear();
        mShopLookup.clear();
        mViewTypeLookup.clear();
        mHeadPositionLookup.clear();
        initLookup();
    }

    /**
     * Each category takes one header row. Outside reordering, the header is followed by one row
     * per shop, or by a single placeholder when the category has no shops. For example, A with 2
     * shops and B with none maps 0 to header A, 1 and 2 to shops, 3 to header B and 4 to a
     * placeholder; while reordering, only 0 (A) and 1 (B) are mapped.
     */
    private void initLookup() {
        int index = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            Category category = mCategories.get(i);
            mViewTypeLookup.put(index, TYPE_CATEGORY);
            mCategoryLookup.put(index, category);
            int headPos = index;
            mHeadPositionLookup.put(index, headPos);
            index++;
            if (!mIsReordering) {
                ArrayList<Shop> shops = mShops.get(category.apiId);
                for (int j = 0; j < shops.size(); j++) {
                    Shop shop = shops.get(j);
                    mViewTypeLookup.put(index, TYPE_SHOP);
                    mShopLookup.put(index, shop);
                    mHeadPositionLookup.put(index, headPos);
                    index++;
                }

                if (shops.size() == 0) {
                    mViewTypeLookup.put(index, TYPE_PLACEHOLDER);
                    mHeadPositionLookup.put(index, headPos);
                    index++;
                }
            }
        }
    }

    /**
     * Set this before the first onCreateViewHolder so every holder receives it.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }


    /**
     * Returns null for any position that is not a shop row.
     */
    @Override
    public Shop getShop(int position) {
        return mShopLookup.get(position);
    }

    /**
     * Returns null for positions other than headers, placeholders included.
     */
    @Override
    public Category getCategory(int position) {
        return mCategoryLookup.get(position);
    }
}
