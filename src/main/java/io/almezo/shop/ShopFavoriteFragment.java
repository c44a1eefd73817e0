/*
 * Shows the logged-in user's favourite shops in a RecyclerView and lets the user refresh, reorder,
 * move a shop to the top, or remove it. On resume the list is filled from the local
 * ShopPreferenceDao, with each preference resolved to a Shop through DataStore. An empty local
 * table falls back to a server fetch, which replaces the list and stores each preference locally.
 * mList is the adapter's data source and is shared with every callback. The top and remove actions
 * post to the server first and change the list and local store only when a non-null result comes
 * back. The hosting activity receives login, search and attach events through FragmentListener.
 */
package io.almezo.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.FragmentListener;
import io.almezo.common.ItemClickListener;
import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.data.ShopPreferenceDao;
import io.almezo.models.Shop;
import io.almezo.models.ShopPreference;
import io.almezo.models.ShopPreferenceList;
import io.almezo.shop.order.PostFavOrderTask;
import io.almezo.shop.shared.ShopClickListener;
import io.almezo.shop.shared.ShopListAdapter;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link io.almezo.common.FragmentListener} interface
 * to handle interaction events.
 * Use the {@link ShopFavoriteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopFavoriteFragment extends Fragment{
    public static final String TAG = "ShopFavoriteFragment";
    private FragmentListener mListener;
    /**
     * True while the list is in reorder mode; onPrepareOptionsMenu uses it to choose which menu
     * items to show.
     */
    private boolean mIsReordering;

    //Local Storage
    private ShopPreferenceDao mShopPreferenceDao;

    //For GetJson
    private ArrayList<Shop> mList;           //Data Source

    //For RecyclerView
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Built in onCreate over mList, so that same list instance must be kept; mList is cleared and
     * refilled, never reassigned.
     */
    private ShopListAdapter mAdapter;

    private View mNotLoggedInView;
    private ImageButton login;

    /**
     * The arguments bundle is empty, and the fragment reads no arguments.
     */
    public static ShopFavoriteFragment newInstance() {
        ShopFavoriteFragment fragment = new ShopFavoriteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public ShopFavoriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShopPreferenceDao = new ShopPreferenceDao(getActivity());
        mList = new ArrayList<>();
        mAdapter = new ShopListAdapter(mList,getActivity());
        mAdapter.SetItemClickListener(new ItemClickListener() {
            // Created while onCreate runs, which comes after onAttach has set mListener, so
            // ShopClickListener captures the attached activity's listener.
            ItemClickListener listener = new ShopClickListener(mListener, mAdapter);
            @Override
            public void onItemClick(View v, int position) {
                // Clicks that arrive during a layout pass or on a removed row report NO_POSITION;
                // they are ignored so mList.get is never called with -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The shared shop handler runs for every click first, and the two checks below add
                // this screen's own top and remove actions.
                listener.onItemClick(v, position);
                if (v.getId() == R.id.shop_toTop){
                    MoveToTop(position);
                }
                if (v.getId() == R.id.shop_fav_remove_layout){
                    RemoveFavorite(position);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop_favorites, container, false);
        setHasOptionsMenu(true);

        mNotLoggedInView = rootView.findViewById(R.id.notlogin);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fav_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });

        login = (ImageButton)rootView.findViewById(R.id.login_bt);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction("Login", null);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        if (mListener != null) {
            mListener.onFragmentResumed(TAG, null);
        }

        // Login state is checked again on every resume, so a user who logs in elsewhere and comes
        // back has the prompt hidden and the list loaded.
        if (AppState.IsLoggedIn) {
            mNotLoggedInView.setVisibility(View.GONE);
            LoadFromDb();
        } else {
            mNotLoggedInView.setVisibility(View.VISIBLE);
        }
    }

    //Should not be used in Refresh!
    private void LoadFromDb() {
        if (AppState.IsLoggedIn) {
            // Cleared before reading so that repeated resumes do not append duplicates of shops
            // already shown.
            mList.clear();
            mAdapter.mIsNotFirst = false;
            ArrayList<ShopPreference> list = mShopPreferenceDao.GetAll(AppState.Username);
            // An empty local table, for example on the first login, triggers a server fetch, which
            // fills mList in its own callback.
            if (list.size() == 0) {
                Refresh();
            } else {
                for (ShopPreference follow : list) {
                    Log.v(TAG, follow.ShopID + "," + follow.UserID);
                    Shop s = DataStore.from(getActivity()).GetShop(follow.ShopID);
                    // A preference whose shop is not found in DataStore is skipped, so the list
                    // can be shorter than the stored preferences.
                    if (s != null) {
                        mList.add(s);
                    }
                }
        /*inform the list view that it's changed (the data has been changed)*/
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    private void Refresh() {

        if (AppState.IsLoggedIn) {
            mAdapter.mIsNotFirst = false;
            GetJsonTask<ShopPreferenceList> mGetJsonTask = new GetJsonTask<>(ShopPreferenceList.class);
            mGetJsonTask.setAsyncTaskListener(new AsyncTaskListener<ShopPreferenceList>() {
                @Override
                public void onPostExecute(ShopPreferenceList result) {
                    if (result == null) {
                        Log.e(TAG, "Get Data Failed");
                    } else {
                        // The server result replaces the whole list, and each preference is
                        // written locally so that the next LoadFromDb can read it without a
                        // network call.
                        mList.clear();
                        for (int i = 0; i < result.items.size(); i++) {
                            ShopPreference model = result.items.get(i);

                            Shop shop = model.shop;
                            DataStore.from(getActivity()).StoreShopPreference(model);

                            mList.add(shop);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                    // Runs on both success and failure so the swipe spinner always stops.
                    mRefreshLayout.setRefreshing(false);
                }
            });
            // The expand and select parameters ask the server to embed each shop together with its
            // logo and cover assets.
            mGetJsonTask.execute(AppState.BASE_URL + "shop/fav?expand=shop,shop.logoAsset,shop.coverAsset&select=*,shop.*,shop.logoAsset.*,shop.coverAsset.*");
        } else {
            // A swipe while logged out only ends the spinner.
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentListener; a failed cast is rethrown with the activity
        // named in the message.
        try {
            mListener = (FragmentListener) activity;
            mListener.onFragmentAttached("ShopsFragment");
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i(TAG,"OnHiddenChanged: " + hidden);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_shop_favorite, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Submitting a query hands the term to the activity as a "Term" extra with the "Search"
        // interaction. Text changes return false, so the SearchView keeps its default handling.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("搜索 店铺名/阡陌商号/关键字");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.i("QuerySubmit", query + "[]");
                Intent intent = new Intent();
                intent.putExtra("Term", query);
                mListener.onFragmentInteraction("Search", intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("QueryChange", newText + "[]");
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Item positions follow the order in menu_shop_favorite. Normally the first two items are
        // shown and the third is hidden, and reorder mode swaps that.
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
        boolean res = false;

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_reorder) {

            // Reorder mode needs a login; without one the activity is asked to show a login dialog
            // and the item is reported as not handled.
            if (!AppState.IsLoggedIn) {
                mListener.onFragmentInteraction("LoginDialog", null);
            } else {
                res = true;
                //when reordering, can't refresh.
                getActivity().supportInvalidateOptionsMenu();
                mIsReordering = true;
                mAdapter.setIsReordering(true);
                mAdapter.notifyDataSetChanged();
                mRefreshLayout.setEnabled(false);
            }
        } else {
            if (id == R.id.action_done) {
                //quit reorder mode
                mIsReordering = false;
                mAdapter.setIsReordering(false);
                mAdapter.notifyDataSetChanged();
                getActivity().supportInvalidateOptionsMenu();
                mRefreshLayout.setEnabled(true);
            }
            // Every item except reorder reaches this line, including done after it leaves reorder
            // mode, so the superclass decides the returned value.
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void MoveToTop(final int position) {
        final Shop shop = mList.get(position);
        // A shop that is already first needs no request.
        if (position != 0) {
            PostFavOrderTask postOrder = new PostFavOrderTask(shop.apiId);
            postOrder.setAsyncListener(new AsyncTaskListener<ShopPreference>() {
                @Override
                public void onPostExecute(ShopPreference result) {
                    if (result == null) {
                        // getActivity returns null if the fragment was detached while the request
                        // ran, and the toast is skipped in that case.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "出问题了，请重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                        Log.e(TAG, "Error 置顶");
                    } else {
                        Log.v(TAG, result + "[]" + result.order);
                        DataStore.from(getActivity()).StoreShopPreference(result);
                        // The shop is found again in the current list. For example, index 3
                        // puts the shop at index 0 and shifts items 0..2 to 1..3.
                        int from = mList.indexOf(shop);
                        if (from >= 0) {
                            mList.remove(from);
                            mList.add(0, shop);
                            mAdapter.notifyItemMoved(from, 0);
                        }
                        // Scrolls to the top even when the shop is no longer in the list.
                        mLayoutManager.scrollToPosition(0);
                    }
                }
            });
            postOrder.execute();
        }
    }

    private void RemoveFavorite(final int position){
        // The shop is captured now because the position may point to a different row by the time
        // the reply arrives.
        final Shop shop = mList.get(position);
        PostFavStateChangeTask task = new PostFavStateChangeTask();
        task.setPostExecuteListener(new AsyncTaskListener<ShopPreference>() {
            @Override
            public void onPostExecute(ShopPreference result) {
                if (result == null) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "操作失败，请检查网络重试",
                                Toast.LENGTH_SHORT).show();
                    }
                    Log.e(TAG, "Error Delete Fav");
                } else {
                    // The local preference is deleted only after the server returns a result, so a
                    // failed request leaves the stored favourite in place.
                    DataStore.from(getActivity()).DeleteShopPreference(AppState.Username,shop.apiId);
                    // The shop is looked up again instead of reusing position, since a refresh or
                    // another removal may have shifted the indexes; if it is gone, nothing is
                    // removed.
                    int index = mList.indexOf(shop);
                    if (index >= 0) {
                        mList.remove(index);
                        mAdapter.notifyItemRemoved(index);
                    }
                }
            }
        });

        // The two arguments become the task's request URL and the shop's apiId, in that order.
        task.execute(AppState.BASE_URL + "shop/fav/cancel", shop.apiId);
    }

}
