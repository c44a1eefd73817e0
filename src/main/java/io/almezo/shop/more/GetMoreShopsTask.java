/*
 * Fetches one page of shops near a landmark, optionally filtered by category, and caches each
 * returned shop in the DataStore. Callers configure the task either through with(context) and the
 * chained setters or through the three-argument constructor, then execute it. doInBackground turns
 * the set fields into a query string and hands the URL to the GetJsonTask base, which produces the
 * ShopList.
 */
package io.almezo.shop.more;

import android.content.Context;
import android.text.TextUtils;

import io.almezo.common.AppState;
import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;

import java.util.ArrayList;

public class GetMoreShopsTask extends GetJsonTask<ShopList> {
    private int mOffset;
    private int mRange;
    private int mOrder;
    private String mLandmarkID;
    private String mCategoryName;
    /**
     * These defaults are non-null, so every request asks for the logo and cover assets.
     */
    private String mExpand = "logoAsset,coverAsset";
    private String mSelect = "*,logoAsset.*,coverAsset.*";
    private Context mContext;

    public GetMoreShopsTask(Context context) {
        super(ShopList.class);
        mContext = context;
    }

    public GetMoreShopsTask(Context context, String landmarkID, String categoryName) {
        super(ShopList.class);
        mContext = context;
        mLandmarkID = landmarkID;
        mCategoryName = categoryName;
    }

    public static GetMoreShopsTask with(Context context) {
        return new GetMoreShopsTask(context);
    }

    public GetMoreShopsTask near(String landmarkID) {
        mLandmarkID = landmarkID;
        return this;
    }

    public GetMoreShopsTask category(String categoryName) {
        mCategoryName = categoryName;
        return this;
    }

    public GetMoreShopsTask offset(int offset) {
        mOffset = offset;
        return this;
    }

    public GetMoreShopsTask range(int range) {
        mRange = range;
        return this;
    }

    public GetMoreShopsTask order(int order) {
        mOrder = order;
        return this;
    }

    @Override
    protected ShopList doInBackground(String... strings) {
        // Without a landmark there is no URL to build, so the task yields null.
        if (mLandmarkID == null)
            return null;

        String url = AppState.BASE_URL + "landmark/" + mLandmarkID + "/shops?";
        // A parameter is appended only when it is set, so a zero offset, range or order and a null
        // category are left out. For example, near("L1").range(5).offset(20) gives
        // landmark/L1/shops?range=5&expand=logoAsset,coverAsset&select=*,logoAsset.*,coverAsset.*&offset=20
        // after BASE_URL.
        ArrayList<String> params = new ArrayList<String>();
        if (mCategoryName != null) {
            params.add("category=" + android.net.Uri.encode(mCategoryName));
        }

        if (mRange > 0) {
            params.add("range=" + mRange);
        }

        if (mOrder > 0) {
            params.add("order=" + mOrder);
        }


        if (mExpand != null) {
            params.add("expand=" + mExpand);
        }

        if (mSelect != null) {
            params.add("select=" + mSelect);
        }

        if (mOffset > 0) {
            params.add("offset=" + mOffset);
        }

        url = url + TextUtils.join("&", params);
        ShopList result = super.doInBackground(url);
        // A failed fetch returns null and caches nothing.
        if (result == null) {
            return result;
        }

        // Caching runs on the background thread, before the result reaches the UI.
        for (int i = 0; i < result.items.size(); i++) {
            Shop shop = result.items.get(i);
            DataStore.from(mContext).StoreShop(shop);
        }

        return result;
    }
}
