/*
 * Shows recommended shops grouped into category sections for the current user and landmark,
 * reading them from the local DataStore and refreshing them from the server. onResume rebuilds the
 * lists from the database and, if they hold no shops, calls Refresh, which downloads the
 * landmark's recommendations, stores the categories and shops, then rebuilds from the database
 * again. The category list and shop map are handed to the adapter once in onCreate, so they are
 * cleared and refilled in place, and each change is followed by reinitialize and a notify call. A
 * reorder flag switches the options menu, the adapter's mode, swipe-to-refresh and what the
 * more-section button asks the host to do. Clicks either move a category to the top through a
 * background task or are forwarded to the hosting activity as named interactions.
 */
package io.almezo.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tonicartos.superslim.LayoutManager;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.FragmentListener;
import io.almezo.common.ItemClickListener;
import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Category;
import io.almezo.models.RecommendCategory;
import io.almezo.models.RecommendShop;
import io.almezo.models.Shop;
import io.almezo.models.ShopSection;
import io.almezo.models.ShopSectionList;
import io.almezo.shop.category.TopCategoryTask;
import io.almezo.shop.recommend.ShopRecommendAdapter;
import io.almezo.shop.shared.ShopClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopVirtualFragment extends Fragment {

    public static final String TAG = "ShopVirtualFragment";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mLoadingView;

    /**
     * Shared by reference with mAdapter, so it must never be reassigned; its order is the
     * on-screen section order.
     */
    private ArrayList<Category> mCategoryList;
    /**
     * Shops for each shown category, keyed by the category's apiId.
     */
    private HashMap<String, ArrayList<Shop>> mShopList;
    private ShopRecommendAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private FragmentListener mListener;
    /**
     * Set by the reorder and done menu actions; read when the menu is prepared and when the
     * more-section button is clicked.
     */
    private boolean mIsReordering;

    public static ShopVirtualFragment newInstance() {
        ShopVirtualFragment fragment = new ShopVirtualFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public ShopVirtualFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryList = new ArrayList<>();
        mShopList = new HashMap<>();
        mAdapter = new ShopRecommendAdapter(mCategoryList, mShopList, getActivity());
        mAdapter.setItemClickListener(new ItemClickListener() {
            // Built when this listener is created in onCreate, which runs after onAttach, so it
            // receives the mListener set there.
            ItemClickListener listener = new ShopClickListener(mListener, mAdapter);

            @Override
            public void onItemClick(View view, final int position) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The shared shop click handling runs for every click first; the view id checks
                // below add this fragment's own actions.
                listener.onItemClick(view, position);

                if (view.getId() == R.id.section_to_top) {
                    Log.e(TAG, "Top: " + position);
                    // The category at position 0 is already at the top, so no task is started.
                    if (position == 0) return;

                    // The adapter position is used directly as the index into mCategoryList.
                    final Category category = mCategoryList.get(position);

                    TopCategoryTask task = new TopCategoryTask(category, getActivity());

                    task.setAsyncListener(new AsyncTaskListener<Boolean>() {
                        @Override
                        public void onPostExecute(Boolean result) {
                            // The task can finish after the fragment has left its activity; the
                            // lists and views are then left alone.
                            if (getActivity() == null) return;
                            if (result) {
                                // Moving from position 3, for example: index 3 is removed and put
                                // at 0, the old items 0 to 2 shift to 1 to 3, and the range change
                                // below starts at 1 and covers 3 items, exactly the shifted ones.
                                mCategoryList.remove(position);
                                mCategoryList.add(0, category);
                                // The adapter rebuilds from the lists before it is told what
                                // moved.
                                mAdapter.reinitialize();
                                mAdapter.notifyItemRemoved(position);
                                mAdapter.notifyItemInserted(0);
                                mAdapter.notifyItemRangeChanged(1, position);
                            } else {
                                Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    task.execute();
                }

                if (view.getId() == R.id.more_section_button) {
                    // The same button asks the host to select categories while reordering and to
                    // show more categories otherwise.
                    if (mIsReordering) {
                        mListener.onFragmentInteraction("SelectCategory", null);
                    } else {
                        mListener.onFragmentInteraction("MoreCategory", null);
                    }
                }

                if (view.getId() == R.id.shop_apply) {
                    // Applying needs a login; otherwise the host is asked to show the login
                    // dialog.
                    if (AppState.IsLoggedIn) {
                        mListener.onFragmentInteraction("Apply", null);
                    } else {
                        mListener.onFragmentInteraction("LoginDialog", null);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_shop_recommend, container, false);

        // Without this the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });

        mLoadingView = rootView.findViewById(R.id.loading);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.shop_list);
        mRecyclerView.setHasFixedSize(true);
        // A sectioned layout manager, so each category can show as a section of shops.
        mRecyclerView.setLayoutManager(new LayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);

        return rootView;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        if (mListener != null)
            mListener.onFragmentResumed(TAG, null);

        // The lists are rebuilt from the database on every resume, so changes stored while the
        // fragment was paused show up.
        loadFromDb();
        int size = 0;

        for (ArrayList<Shop> shops : mShopList.values()) {
            size += shops.size();
        }

        // A total of zero shops over all categories means nothing is stored yet; loadFromDb has
        // already hidden the loading view, so it is shown again while the server is asked.
        if (size == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            Refresh();
        }
    }

    @Override
    public void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach");
        super.onAttach(activity);
        try {
            // A host that is not a FragmentListener fails here with a message naming it.
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached(TAG);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "onDetach");
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are chosen by index, so this depends on the order in the menu file: the first two
        // show outside reorder mode and the third only during it.
        if (!mIsReordering) {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(false);
        } else {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shop_recommend, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("搜索 店铺名/阡陌商号/关键字");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                Log.i("QuerySubmit", s + "[]");
                Intent extra = new Intent();
                extra.putExtra("Term", s);
                // The submitted text goes to the host in a "Term" extra under the "Search"
                // interaction.
                mListener.onFragmentInteraction("Search", extra);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.i("QueryChange", s + "[]");
                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.action_reorder) {
            // Reordering needs a login; the menu and adapter stay as they are.
            if (!AppState.IsLoggedIn) {
                mListener.onFragmentInteraction("LoginDialog", null);
                return false;
            }
            // The flag is set before the menu is invalidated because onPrepareOptionsMenu reads
            // it.
            mIsReordering = true;
            getActivity().supportInvalidateOptionsMenu();
            mAdapter.setIsReordering(true);
            // Pull-to-refresh is turned off so a refresh cannot rebuild the lists during
            // reordering.
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        if (itemId == R.id.action_done) {
            mIsReordering = false;
            mAdapter.setIsReordering(false);
            getActivity().supportInvalidateOptionsMenu();
            mSwipeRefreshLayout.setEnabled(true);
        }

        // The done action has no early return and also reaches the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Reads are synchronous on the calling thread. Categories come in the order the DataStore
     * returns for the user, and shops keep the order of their stored recommendations.
     */
    private void loadFromDb() {
        mLoadingView.setVisibility(View.VISIBLE);
        mCategoryList.clear();
        mShopList.clear();

        ArrayList<RecommendCategory> recommendCats = DataStore.from(getActivity())
                .GetRecommendCategories(AppState.Username);

        for (RecommendCategory recCat : recommendCats) {
            Log.v(TAG, "Rec Cat - " + recCat.UserID + "," + recCat.CategoryID + "," + recCat.order);

            Category category = DataStore.from(getActivity()).GetCategory(recCat.CategoryID);
            // Categories not flagged personal are left out, and their shops are never read.
            if (category.isPersonal) {
                mCategoryList.add(category);
                ArrayList<RecommendShop> recShops = DataStore.from(getActivity())
                        .GetRecommendShops(AppState.Username, AppState.LandmarkID, category.apiId);

                ArrayList<Shop> shops = new ArrayList<Shop>();
                for (RecommendShop recShop : recShops) {
                    Log.v(TAG, "Rec Shop - " + recShop.shopOrder + "," + recShop.UserID + "," + recShop.LandmarkID + "," + recShop.CategoryID
                            + " @ " + recShop.ShopID);
                    Shop shop = DataStore.from(getActivity()).GetShop(recShop.ShopID);
                    Log.v(TAG, "Rec Shop Real - " + shop);
                    shops.add(shop);
                }

                mShopList.put(category.apiId, shops);
            }
        }

        // The whole list is rebuilt, so a full data set change is signalled rather than per-item
        // changes.
        mAdapter.reinitialize();
        mAdapter.notifyDataSetChanged();
        mLoadingView.setVisibility(View.GONE);
    }

    public void Refresh() {
        Log.v(TAG, "Refresh LandID: " + AppState.LandmarkID);

        // Without a landmark nothing is fetched; the spinner and loading view are cleared so the
        // screen does not stay in a loading state.
        if (AppState.LandmarkID == null) {
            Log.e(TAG, "Empty LandmarkID");
            mSwipeRefreshLayout.setRefreshing(false);
            mLoadingView.setVisibility(View.GONE);
            return;
        }

        GetJsonTask<ShopSectionList> task = new GetJsonTask<ShopSectionList>(ShopSectionList.class);

        task.setAsyncTaskListener(new AsyncTaskListener<ShopSectionList>() {
            @Override
            public void onPostExecute(ShopSectionList result) {
                if (getActivity() == null) return;
                // A null result means the request or parsing failed; stored data is left as it
                // was.
                if (result == null) {
                    Log.e(TAG, "Get JSON Failed");
                    mSwipeRefreshLayout.setRefreshing(false);
                    mLoadingView.setVisibility(View.GONE);
                    return;
                } else {
                    for (int i = 0; i < result.items.size(); i++) {
                        ShopSection model = result.items.get(i);

                        // Each section's category is resolved from its href and stored with the
                        // section's order for this user.
                        Category category = DataStore.from(getActivity()).GetCategoryByHref(model.category.href);
                        DataStore.from(getActivity()).StoreRecommendCategory(AppState.Username, category, model.order);

                        Log.v(TAG, "Category: " + category.apiId + "," + category.displayName);

                        for (int j = 0; j < model.shops.size(); j++) {
                            Shop shop = model.shops.get(j);

                            Log.v(TAG, "Storing Shop " + shop + "," + shop.apiId);
                            DataStore.from(getActivity()).StoreShop(shop);
                            // The loop index j is stored as the shop's position within its
                            // category for this user and landmark.
                            DataStore.from(getActivity()).StoreRecommendShop(AppState.Username
                                    , AppState.LandmarkID, category, j, shop);
                        }
                    }

                    // The view is rebuilt from what was just stored, and loadFromDb hides the
                    // loading view.
                    loadFromDb();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // The request expands each shop with its logo and cover assets, so one response carries
        // everything stored above.
        task.execute(AppState.BASE_URL + "landmark/"
                + AppState.LandmarkID + "/recommend?expand=shops,shops.logoAsset,shops.coverAsset&select=*,shops.*,shops.logoAsset.*,shops.coverAsset.*");
    }


    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");

        super.onDestroy();
    }



    /**
     * Only logs; the lists and views are not changed here.
     */
    public void onLandmarkChanged() {
        Log.v(TAG, "onLandmarkChanged");
    }
}
