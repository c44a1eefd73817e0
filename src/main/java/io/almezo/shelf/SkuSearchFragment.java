/*
 * A SKU search screen, shown without the toolbar, lists results in a RecyclerView. The Enter key
 * or the search button starts a search from offset 0. Scrolling near the end asks for the next
 * page, at an offset equal to the number of items already loaded. Results go into one list that
 * the fragment shares with the adapter, and a request counter makes sure only the newest response
 * changes that list. Tapping a result pops the back stack and hands the chosen Sku to the
 * registered listener.
 */
package io.almezo.shelf;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.data.DataStore;
import io.almezo.models.Sku;
import io.almezo.models.SkuList;
import io.almezo.models.User;
import io.almezo.shelf.search.SkuSearchAdapter;
import io.almezo.shelf.search.SkuSearchListener;

import java.util.ArrayList;

public class SkuSearchFragment extends BaseFragment implements ItemClickListener,
        View.OnClickListener {

    /**
     * Used as the log tag in getData.
     */
    public static final String TAG = "SkuSearchFragment";

    @Override
    public boolean shouldShowToolbar() {
        return false;
    }

    public static SkuSearchFragment newInstance(String query) {
        SkuSearchFragment fragment = new SkuSearchFragment();
        // The query is kept in the field and in the arguments bundle, so a recreated fragment keeps it.
        fragment.mQuery = query;
        Bundle args = new Bundle();
        args.putString("Query", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shop id of the stored user for AppState.Username, read once in onCreate.
     */
    private String mShopID;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged. It is never replaced.
     */
    private ArrayList<Sku> mList;
    private SkuSearchAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View mBackButton;
    private EditText mSearchBox;
    private View mSearchButton;
    private LinearLayoutManager mLayoutManager;
    /**
     * True from the start of a request until that request's own response or failure. It blocks
     * next-page loads but not refreshes.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Each request captures the incremented value, and its callbacks compare it with this field.
     */
    private int mRequestSeq = 0;
    /**
     * Set when a page comes back empty. It stops scroll-triggered loads until the next refresh
     * clears it.
     */
    private boolean mNoMoreItems = false;
    private String mQuery;
    private SkuSearchListener mSkuSearchListener;

    public SkuSearchFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle that newInstance sets, because getArguments() is dereferenced
        // directly.
        mQuery = getArguments().getString("Query");
        // A stored user record for the current username must exist, because its ShopID is read
        // without a check.
        User saved = DataStore.from(getActivity()).GetUser(AppState.Username);
        mShopID = saved.ShopID;
        mList = new ArrayList<>();
        // List and adapter are created once per fragment instance, so they outlive a recreated
        // view, and onCreateView attaches the same adapter again.
        mAdapter = new SkuSearchAdapter(getContext(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sku_search, container, false);
        // bindViews also runs setupViews, so the RecyclerView has its layout manager and adapter
        // before the listeners are attached.
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.list);
        mBackButton = rootView.findViewById(R.id.back_btn);
        mSearchBox = (EditText) rootView.findViewById(R.id.search_field);
        mSearchButton = rootView.findViewById(R.id.search_btn);
        setupViews();
    }

    private void setupViews() {
        // Kept in a field because the scroll listener reads the last visible position from it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        mBackButton.setOnClickListener(this);

        mSearchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key code is checked, not the action. A second Enter event starts a
                // new refresh that supersedes the pending one.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    //do search business here
                    mQuery = mSearchBox.getText().toString().trim();
                    getData(true);
                    KeyboardUtil.hideKeyboard(getActivity());
                }
                // Returning false leaves the key event to the EditText as well.
                return false;
            }
        });

        mSearchButton.setOnClickListener(this);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // With 20 items, positions 0 to 19, the next page is requested once position 18 is
                // visible, since 18 >= 20 - 2.
                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    getData(false);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reruns the current query from offset 0 and replaces the loaded pages. With
        // no query yet, getData returns at once.
        getData(true);
    }

    /**
     * A refresh starts at offset 0 and clears the end-of-results flag. Otherwise the offset is the
     * number already loaded, so with 20 loaded it requests offset 20. A null or blank query, or
     * a next-page request while another is pending, returns with nothing changed. A refresh
     * supersedes any pending request, whose response is then ignored.
     */
    private void getData(final boolean forceRefresh) {
        Log.i(TAG, "Get Data: " + mQuery);
        if (mQuery == null || mQuery.trim().length() == 0 || (mIsLoadingMore && !forceRefresh)) {
            return;
        }
        // A later refresh raises mRequestSeq, so this callback sees a mismatch and returns. It
        // then leaves mIsLoadingMore alone, because that flag now belongs to the newer request.
        final int requestSeq = ++mRequestSeq;
        if (forceRefresh) {
            mNoMoreItems = false;
        }
        mIsLoadingMore = true;
        int offset = mList.size();
        if (forceRefresh) {
            offset = 0;
        }
        AlmezoVolleyClient.with(this).searchSku(mQuery, offset, new AlmezoApiHandler<SkuList>() {
            @Override
            public void onSuccess(int statusCode, SkuList response) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                mIsLoadingMore = false;
                if (forceRefresh) {
                    // The list is cleared only when the response arrives, so old results stay
                    // visible until the refresh answers.
                    mList.clear();
                }
                // An empty page marks the end of results. On a refresh it also leaves the list
                // empty.
                if (response.items.size() != 0) {
                    mList.addAll(response.items);
                } else {
                    mNoMoreItems = true;
                }
                // A refresh always redraws, so an empty refresh still removes old rows. An empty
                // next page changes nothing, so no redraw is needed.
                if (forceRefresh || response.items.size() != 0) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // Only the flag is cleared. The list and mNoMoreItems stay as they were, so a
                // later scroll retries the same offset.
                mIsLoadingMore = false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (view.getId() == R.id.search_btn) {
            //do search business here
            mQuery = mSearchBox.getText().toString().trim();
            getData(true);
            KeyboardUtil.hideKeyboard(getActivity());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The holder reports NO_POSITION when its row is no longer bound to an adapter position.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With no listener registered, taps on results are ignored.
        if (view.getId() == R.id.sku_item && mSkuSearchListener != null) {
            Sku selected = mList.get(position);
            // The item is read before popBackStack, which only queues the pop. The listener
            // therefore runs before the fragment is actually removed.
            getActivity().getSupportFragmentManager().popBackStack();
            mSkuSearchListener.onSkuSelected(selected);
        }
    }

    /**
     * The host must call this for selections to be delivered.
     */
    public void setSearchListener(SkuSearchListener searchListener) {
        mSkuSearchListener = searchListener;
    }
}
