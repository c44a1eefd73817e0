/*
 * Turns a click on a shop row into a named navigation request sent to the FragmentListener, with
 * the shop id or phone number carried in an Intent. The clicked view's id picks the request, and
 * the shop is fetched from the ShopAdapter by row position.
 */
package io.almezo.shop.shared;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.almezo.common.AppState;
import io.almezo.common.FragmentListener;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Shop;
import io.almezo.shop.R;

public class ShopClickListener implements ItemClickListener {
    public static final String TAG = ShopClickListener.class.getSimpleName();
    private FragmentListener mListener;
    private ShopAdapter mAdapter;

    public ShopClickListener(FragmentListener listener, ShopAdapter adapter) {
        mListener = listener;
        mAdapter = adapter;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Clicks on rows that are gone or not yet laid out report NO_POSITION and are dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Shop shop = mAdapter.getShop(position);
        mAdapter.getCategory(position);

        // Action button: an unclaimed shop is reached by map or phone, a claimed one by chat.
        if (view.getId() == R.id.shop_action) {
            if (shop.status.equals("Unclaimed")) {
                // A number made only of spaces counts as missing, so "  " leads to the map.
                if (shop.telephone == null || shop.telephone.trim().equals("")) {
                    Intent i = new Intent();
                    i.putExtra("ShopID", shop.apiId);
                    mListener.onFragmentInteraction("Map", i);
                } else {
                    Intent i = new Intent();
                    i.putExtra("Number", shop.telephone.trim());
                    mListener.onFragmentInteraction("Phone", i);
                }
            } else {
                // Chat needs a signed-in user; otherwise the login dialog is requested with no
                // intent.
                if (AppState.IsLoggedIn) {
                    Intent intent = new Intent();
                    intent.putExtra("ShopID", shop.apiId);
                    intent.putExtra("UpState", "BACK");
                    mListener.onFragmentInteraction("NewChat", intent);
                } else {
                    mListener.onFragmentInteraction("LoginDialog", null);
                }
            }
        }
        if (view.getId() == R.id.shop_item) {
            if (shop != null) {
                Intent intent = new Intent();
                intent.putExtra("ShopID", shop.apiId);
                mListener.onFragmentInteraction("ShopDetail", intent);
            }
        }

        // A tap on the shop image opens the shop's posts, while a tap on the row opens its
        // details.
        if (view.getId() == R.id.shop_image_layout) {
            if (shop != null) {
                Intent intent = new Intent();
                intent.putExtra("ShopID", shop.apiId);
                mListener.onFragmentInteraction("ShopPosts", intent);
            }
        }
    }
}
