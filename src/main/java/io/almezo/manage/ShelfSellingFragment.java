/*
 * Hosts the list of a shop's products on sale, with the shop chosen by an ID passed in the
 * arguments. onCreate reads that ID and loads the shop and the user's preference for it from
 * DataStore, and onCreateView sets up a vertical RecyclerView with dividers. The host activity
 * must implement FragmentListener; it is told when the fragment attaches and, on each resume or
 * re-show, whether the shop was found, after which the shop is read from DataStore again.
 */
package io.almezo.manage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.common.AppState;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.FragmentListener;
import io.almezo.data.DataStore;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;

/**
 * 店铺在售商品
 */
public class ShelfSellingFragment extends Fragment   {

    public static final String TAG = "ShelfSellingFragment";
    private FragmentListener mListener;



    private RecyclerView mRecyclerView;
    private ViewGroup mRootLayout;
    private String mShopID;
    private Shop mShop;

    private FragmentManager mFragmentManager;

    public static final String ARG_SHOP_NAME = "shopName";


    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param shopID ID of the shop to show.
     * @return A new instance of fragment ShelfSellingFragment.
     *
     */
    public static ShelfSellingFragment newInstance(String shopID) {
        // Stores the shop ID under "ShopID", the key that onCreate reads back; InChat is set to
        // false.
        ShelfSellingFragment fragment = new ShelfSellingFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", shopID);
        args.putBoolean("InChat", false);
        fragment.setArguments(args);
        return fragment;
    }
    public ShelfSellingFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Needs an attached activity, which is available here because onAttach runs before
        // onCreate.
        mFragmentManager = getActivity().getSupportFragmentManager();
        mShopID = getArguments().getString("ShopID");
        mShop = DataStore.from(getActivity()).GetShop(mShopID);
        ShopPreference pref = DataStore.from(getActivity()).GetShopPreference(AppState.Username, mShopID);
        // The preference is only logged, and a missing preference is skipped.
        if (pref != null) {
            Log.i("ShelfSellingFragment", "Pref: " + mShopID + "," + pref.ApiID);
        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootLayout = (ViewGroup) inflater.inflate(
                R.layout.fragment_shelf_sellingproducts, container, false);

        mRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.shelf_selling_products);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip relayout
        // for them.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        return mRootLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without FragmentListener fails at attach with a message naming the activity,
        // instead of a bare cast error.
        try {
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached(TAG);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();


        if (mListener != null) {
            Bundle bundle = new Bundle();
            // An empty Bundle tells the host that the shop was found in DataStore; null tells it
            // that it was not.
            if (mShop != null) {
                mListener.onFragmentResumed(TAG, bundle);
            } else {
                mListener.onFragmentResumed(TAG, null);
            }
        }

        // Runs after the host is notified, so the notification reflects the shop loaded earlier,
        // not the result of this refresh.
        RefreshShop();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.v(TAG, "onHiddenChanged: " + hidden);
        super.onHiddenChanged(hidden);
        // A fragment shown again through a hide/show transaction gets no onResume call, so this
        // replays it to notify the host and refresh the shop.
        if (!hidden) {
            onResume();
        }
    }

    private void RefreshShop() {

        // Re-reads the shop so that changes saved elsewhere are picked up on the next resume.
        mShop = DataStore.from(getActivity()).GetShop(mShopID);
        DataStore.from(getActivity()).GetShopPreference(AppState.Username, mShopID);

    }



}
