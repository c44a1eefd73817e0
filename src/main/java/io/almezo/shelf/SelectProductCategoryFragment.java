/*
 * Lets the user pick a product category in two steps. A two-column grid of top-level categories is
 * reloaded from the server on every resume. Tapping one hides that grid and shows a four-column
 * grid, filled with the sub-categories fetched for the tapped entry's categoryId. Back reverses
 * the swap and empties the second list. Tapping a level-three item pops this fragment off the back
 * stack and passes the category to the listener given to setCategoryListener.
 */
package io.almezo.shelf;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.ProductCategory;
import io.almezo.models.ProductCategoryList;
import io.almezo.shelf.category.SelectProductCategoryAdapter;
import io.almezo.shelf.category.SelectProductCategoryListener;

import java.util.ArrayList;

public class SelectProductCategoryFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "SelectProductCategoryFragment";

    private RecyclerView mRecyclerView;
    /**
     * Second-level grid. Exactly one of the two grids is visible at a time; onItemClick and
     * onBackClicked swap their visibility.
     */
    private RecyclerView mRecyclerView2;

    private SelectProductCategoryAdapter mAdapter;
    private SelectProductCategoryAdapter mAdapter2;

    private GridLayoutManager mLayoutManager, mLayoutManager2;

    /**
     * These lists are created once in onCreate and handed to the adapters, so every reload clears
     * and refills the same instances rather than replacing them.
     */
    private ArrayList<ProductCategory> mList, mList2;

    /**
     * May be null; level-three taps then change nothing.
     */
    private SelectProductCategoryListener mCategoryListener;

    public static SelectProductCategoryFragment newInstance() {
        SelectProductCategoryFragment f = new SelectProductCategoryFragment();

        Bundle args = new Bundle();
        // No arguments atm.
        f.setArguments(args);

        return f;
    }

    public void setCategoryListener(SelectProductCategoryListener l) {
        mCategoryListener = l;
    }

    @Override
    public String getTitle() {
        return "选择商品类别";
    }

    @Override
    public boolean onBackClicked() {
        // Returning true consumes the back press while the second grid is up. Only when the first
        // grid shows does the base class handle it.
        if (this.mRecyclerView2.getVisibility() == View.VISIBLE) {
            this.mRecyclerView2.setVisibility(View.GONE);
            this.mRecyclerView.setVisibility(View.VISIBLE);
            // The list is emptied before updateLookup, so the adapter's lookup is rebuilt for an
            // empty list and an old sub-category set can't flash on the next visit.
            this.mList2.clear();
            this.mAdapter2.updateLookup();
            this.mAdapter2.notifyDataSetChanged();
            return true;
        }

        return super.onBackClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mList = new ArrayList<>();
        mList2 = new ArrayList<>();

        // The two adapters differ only in their list and the last flag, false for the top-level
        // grid and true for the second.
        mAdapter = new SelectProductCategoryAdapter(getActivity(), mList, false);
        mAdapter2 = new SelectProductCategoryAdapter(getActivity(), mList2, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_select_product_category, container, false);

        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        this.mRecyclerView = (RecyclerView) rootView.findViewById(R.id.category_lv1_list);
        this.mRecyclerView2 = (RecyclerView) rootView.findViewById(R.id.category_lv2_list);

        setupViews();
    }

    private void setupViews() {
        this.mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new GridLayoutManager(getActivity(), 2);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setAdapter(this.mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        this.mRecyclerView.setItemAnimator(animator);

        this.mRecyclerView2.setHasFixedSize(true);
        this.mLayoutManager2 = new GridLayoutManager(getActivity(), 4);
        this.mRecyclerView2.setLayoutManager(this.mLayoutManager2);
        // With 4 spans, positions the adapter reports through getIsLv2 fill a whole row and the
        // others take one cell. For example, one such row followed by six items lays out as a
        // full-width row, then a row of four, then a row of two.
        this.mLayoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter2.getIsLv2(position) ? 4 : 1;
            }
        });
        this.mRecyclerView2.setAdapter(this.mAdapter2);
        RecyclerView.ItemAnimator animator2 = new DefaultItemAnimator();
        this.mRecyclerView2.setItemAnimator(animator2);
    }

    private void attachListeners() {
        this.mAdapter.setItemClickListener(this);
        this.mAdapter2.setItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getData(true);
    }

    private void getData(boolean forceRefresh) {
        AlmezoVolleyClient.with(this).getProductCategories(new AlmezoApiHandler<ProductCategoryList>() {
            @Override
            public void onSuccess(int statusCode, ProductCategoryList response) {
                // The list is refilled in place because the adapter holds this same list object.
                mList.clear();
                mList.addAll(response.items);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, String response) {
                // On failure the grid keeps whatever it showed before.
                showNetworkToast();
            }
        });
    }

    private void getDataLv2(int catID) {
        // The integer id is turned into a string by concatenation, so 42 is sent as "42".
        AlmezoVolleyClient.with(this).getProductSubCategories(catID + "", new AlmezoApiHandler<ProductCategoryList>() {
            @Override
            public void onSuccess(int statusCode, ProductCategoryList response) {
                mList2.clear();
                mList2.addAll(response.items);
                mAdapter2.updateLookup();
                mAdapter2.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int statusCode, String response) {
                showNetworkToast();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // The clicked view's id tells which grid the tap came from. Top-level positions index
        // mList directly.
        if (view.getId() == R.id.category_lv1_item) {
            ProductCategory item = this.mList.get(position);
            this.mRecyclerView.setVisibility(View.GONE);
            this.mRecyclerView2.setVisibility(View.VISIBLE);
            getDataLv2(item.categoryId);
        }

        if (view.getId() == R.id.category_lv3_item) {
            // The position is resolved by the adapter rather than by mList2. A null result, like a
            // missing listener, leaves the screen as it is.
            ProductCategory item = this.mAdapter2.getLv3Category(position);
            if (mCategoryListener != null && item != null) {
                // This fragment is popped first, and the listener then receives the chosen
                // category.
                getActivity().getSupportFragmentManager().popBackStack();
                mCategoryListener.onProductCategorySelected(item);
            }
        }
    }

}
