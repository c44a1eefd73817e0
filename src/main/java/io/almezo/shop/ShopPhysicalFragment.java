/*
 * Shows recommended shops grouped by category sections in a pull-to-refresh list, and lets a
 * logged-in user move a category to the top or switch the list into reorder mode. On resume it
 * rebuilds the category and shop collections from the local DataStore; if they hold no shops it
 * calls Refresh, which downloads sections for AppState.LandmarkID, writes them to the DataStore
 * and then reloads from it. The adapter is built once in onCreate over the same list and map that
 * loadFromDb later clears and refills, so those two collections must be mutated in place and never
 * reassigned. Button and search events go to the host activity through FragmentListener.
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

public class ShopPhysicalFragment extends Fragment {

    public static final String TAG = "ShopPhysicalFragment";

    /**
     * Host activity set in onAttach and cleared in onDetach; click and menu handlers call it
     * without a null check.
     */
    private FragmentListener mListener;
    private ShopRecommendAdapter mAdapter;
    /**
     * Category order here is the section order the adapter shows, and a click position is used as
     * an index into it.
     */
    private ArrayList<Category> mCategoryList;
    /**
     * Shops per section, keyed by the category's apiId as filled in loadFromDb.
     */
    private HashMap<String, ArrayList<Shop>> mShopList;
    private LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private View mLoadingView;
    /**
     * True between the reorder and done menu actions; it picks which menu items show, which event
     * the more-section button sends, and whether pull-to-refresh is enabled.
     */
    private boolean mIsReordering;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The arguments bundle is empty; the instance reads nothing from it.
     */
    public static ShopPhysicalFragment newInstance() {
        ShopPhysicalFragment fragment = new ShopPhysicalFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ShopPhysicalFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryList = new ArrayList<Category>();
        mShopList = new HashMap<String, ArrayList<Shop>>();
        // The adapter keeps these two collection instances, which is why loadFromDb clears and
        // refills them instead of creating new ones.
        mAdapter = new ShopRecommendAdapter(mCategoryList, mShopList, getActivity());
        mAdapter.setItemClickListener(new ItemClickListener() {

            // Built when the adapter listener is created, so it captures mListener as it was at
            // onCreate, after onAttach has run.
            ItemClickListener listener = new ShopClickListener(mListener, mAdapter);

            @Override
            public void onItemClick(View v, int position) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The shared listener sees every click first; the checks below then act only on
                // specific view ids.
                listener.onItemClick(v, position);
                if (v.getId() == R.id.section_to_top) {
                    Log.e(TAG, "Top: " + position);
                    // Moving the first category to the top would change nothing, so no task is
                    // started.
                    if (position == 0) return;  // Already at Top
                    Category category = mCategoryList.get(position);
                    TopCategoryTask task = new TopCategoryTask(category, getActivity());
                    task.setAsyncListener(new AsyncTaskListener<Boolean>() {
                        @Override
                        public void onPostExecute(Boolean result) {
                            // The task can finish after the fragment is detached; without an
                            // activity the list is left as is.
                            if (getActivity() == null) return;
                            if (result) {
                                // Moves the category from its old index to index 0, for example
                                // from 3 to 0, shifting the categories at 0 to 2 down by one.
                                mCategoryList.remove(position);
                                mCategoryList.add(0, category);

                                mAdapter.reinitialize();
                                mAdapter.notifyItemRemoved(position);
                                mAdapter.notifyItemInserted(0);
                                // With position 3, this covers three items starting at 1, the
                                // positions 1 to 3 whose contents shifted after the move.
                                mAdapter.notifyItemRangeChanged(1, position);
                            } else {
                                Toast.makeText(getActivity(), "出错了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    task.execute();
                } if (v.getId() == R.id.more_section_button) {
                    if (mIsReordering) {
                        mListener.onFragmentInteraction("SelectCategory", null);
                    } else {
                        mListener.onFragmentInteraction("MoreCategory", null);
                    }
                } if (v.getId() == R.id.shop_apply) {
                    // Applying is only stubbed with a toast for logged-in users; others are sent
                    // to the login dialog.
                    if (AppState.IsLoggedIn) {
                        Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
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
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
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
        // Tells the RecyclerView that adapter changes do not resize it, so it can skip a full
        // relayout.
        mRecyclerView.setHasFixedSize(true);
        // The section-aware LayoutManager from the superslim library, matching an adapter that
        // lays out categories as sections.
        mLayoutManager = new LayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Set the ItemDecoration for dividers
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);

        return rootView;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        if (mListener != null) {
            mListener.onFragmentResumed(TAG, null);
        }
        // loadFromDb hides the loading view when done, so it is shown again here if a network
        // refresh is still needed.
        loadFromDb();
        int count = 0;
        // Sums shops across all sections; with two categories holding 0 shops each the count is 0
        // and a fetch starts, while categories with no shops at all also count as empty.
        for (ArrayList<Shop> shops: mShopList.values()) {
            count += shops.size();
        }
        if (count == 0) {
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
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the FragmentListener so we can send events to the host
            mListener = (FragmentListener) activity;
            // Runs inside the try, so a host that is not a FragmentListener fails here with a
            // message naming the activity.
            mListener.onFragmentAttached(TAG);
        } catch (ClassCastException e) {
            // The Activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        Log.v(TAG, "onDetach");
        super.onDetach();
        // Cleared so the fragment does not keep the detached activity reachable.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shop_recommend, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Setting up query hint on SearchView
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("搜索 店铺名/阡陌商号/关键字");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                Log.i("QuerySubmit", query + "[]");
                Intent intent = new Intent();
                // The search term travels to the host as the "Term" extra of an otherwise empty
                // Intent under the "Search" event.
                intent.putExtra("Term", query);
                mListener.onFragmentInteraction("Search", intent);
                // Returning true marks the submit as handled, so the SearchView does not run its
                // default action.
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                Log.i("QueryChange", newText + "[]");
                // Typing alone does nothing beyond logging.
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Relies on the menu resource order: in normal mode the first two items show and the third
        // is hidden, and in reorder mode the reverse.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_reorder) {
            // Without a login the event opens the login dialog and the method returns false,
            // leaving reorder mode off.
            if (!AppState.IsLoggedIn) {
                mListener.onFragmentInteraction("LoginDialog", null);
            } else {
                mIsReordering = true;

                // Forces onPrepareOptionsMenu to run again so the menu swaps to the reorder items.
                getActivity().supportInvalidateOptionsMenu();

                mAdapter.setIsReordering(true);
                // Pull-to-refresh is turned off while reordering so a refresh cannot replace the
                // list mid-edit.
                mSwipeRefreshLayout.setEnabled(false);

                consumed = true;
            }
        } else {
            if (id == R.id.action_done) {
                mIsReordering = false;

                mAdapter.setIsReordering(false);
                getActivity().supportInvalidateOptionsMenu();
                mSwipeRefreshLayout.setEnabled(true);


                // Leaving reorder mode fetches the sections again from the server, after which
                // control still falls through to the superclass handler, whose result is returned.
                Refresh();
            }
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Rebuilds both collections from the DataStore for AppState.Username, keeping the stored
     * category order and each category's stored shop order.
     */
    private void loadFromDb() {
        mLoadingView.setVisibility(View.VISIBLE);
        mCategoryList.clear();
        mShopList.clear();

        ArrayList<RecommendCategory> recCatList = DataStore.from(getActivity()).GetRecommendCategories(AppState.Username);
        for(RecommendCategory recCat : recCatList) {
            Log.v(TAG, "Rec Cat - " + recCat.UserID + "," + recCat.CategoryID + "," + recCat.order);
            Category cat = DataStore.from(getActivity()).GetCategory(recCat.CategoryID);
            // A personal category gets neither a section nor a shop entry.
            if (!cat.isPersonal) {  // Personal categories are skipped
                mCategoryList.add(cat);

                ArrayList<RecommendShop> shopList = DataStore.from(getActivity())
                        .GetRecommendShops(AppState.Username,
                                AppState.LandmarkID, cat.apiId);
                ArrayList<Shop> shops = new ArrayList<Shop>();
                for (RecommendShop recShop : shopList) {
                    Shop shop = DataStore.from(getActivity()).GetShop(recShop.ShopID);
                    shops.add(shop);
                }
                mShopList.put(cat.apiId, shops);
            }
        }
        // Trigger list view refresh.
        mAdapter.reinitialize();
        mAdapter.notifyDataSetChanged();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Fetches the recommended sections for AppState.LandmarkID, stores them, then reloads from the
     * database. The swipe spinner is stopped whether or not the request succeeds.
     */
    public void Refresh() {
        Log.v(TAG, "Refresh LandID: " + AppState.LandmarkID);
        // Without a landmark there is nothing to request, so only the spinner is stopped.
        if (AppState.LandmarkID == null) {
            Log.e(TAG, "Empty LandmarkID");
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            GetJsonTask<ShopSectionList> task = new GetJsonTask<ShopSectionList>(ShopSectionList.class);
            task.setAsyncTaskListener(new AsyncTaskListener<ShopSectionList>() {
                @Override
                public void onPostExecute(ShopSectionList result) {
                    // A late response after detach is dropped without storing anything.
                    if (getActivity() == null) return;
                    if (result == null) {
                        Log.e(TAG, "Get JSON Failed");
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Store
                        for (int s = 0; s < result.items.size(); s++) {
                            ShopSection item = result.items.get(s);
                            // Category
                            String categoryHref = item.category.href;
                            // Each section's category is resolved by its href, and its server
                            // order is stored as the recommended order for this user.
                            Category c = DataStore.from(getActivity()).GetCategoryByHref(categoryHref);
                            DataStore.from(getActivity()).StoreRecommendCategory(AppState.Username, c, item.order);
                            // Shops
                            for (int t = 0; t < item.shops.size(); t++) {
                                Shop shop = item.shops.get(t);
                                DataStore.from(getActivity()).StoreShop(shop);
                                // The loop index t is stored as the shop's position within the
                                // category for this user and landmark.
                                DataStore.from(getActivity()).StoreRecommendShop(AppState.Username, AppState.LandmarkID, c, t, shop);
                            }
                        }
                        // Reloading from the database, not from the response, means personal
                        // categories are skipped here too and the list matches what was stored.
                        loadFromDb();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });

            // The expand and select parameters ask the server to embed the shops and their logo
            // and cover assets in each section, so one request fills the whole list.
            task.execute(AppState.BASE_URL
                    + "landmark/" + AppState.LandmarkID + "/recommend?expand=shops,shops.logoAsset,shops.coverAsset"
                    + "&select=*,shops.*,shops.logoAsset.*,shops.coverAsset.*"
            );
        }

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
     * Only logs; it reloads nothing, so a new landmark shows only after Refresh runs.
     */
    public void onLandmarkChanged() {
        Log.v(TAG, "onLandmarkChanged");
    }

}
