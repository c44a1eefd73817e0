/*
 * Lists the shops of the current landmark so the user can claim one, or start a new physical shop.
 * onCreate builds the shared list, ID set and adapter once, then calls initData, which starts a
 * GetLandmarkShopListTask whose result is merged into mList without duplicate IDs. The scroll
 * listener calls initData again when the last item is visible, using the list size as the paging
 * offset. Picking another landmark comes back through onActivityResult, which clears the list,
 * bumps mLoadGeneration so late replies from the old landmark are dropped, and loads again.
 */
package io.almezo.apply.physical;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import io.almezo.apply.R;
import io.almezo.apply.adapter.ShopBindListAdapter;
import io.almezo.apply.ayync.GetLandmarkShopListTask;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.models.Shop;
import io.almezo.models.ShopList;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Lists the shops of a landmark so the user can claim one or create a new one.
 */
public class ApplyClaimFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = ApplyClaimFragment.class.getSimpleName();

    private View entityShopMain;

    private RecyclerView nearshop_recyclerview;
    private SearchView search_ll;

    private TextView communityChange;
    private Button btn_newEntityConfirm;

    private LinearLayoutManager mLayoutManager;

    private ArrayList<Shop> mList;
    /**
     * Holds the apiId of every shop in mList so that a shop returned again on a later page is not
     * added twice.
     */
    private HashSet<String> loadedIDs;
    private ShopBindListAdapter mBindShopAdapter;
    private ItemClickListener mItemClickListener;
    private String mCommunityID;

    /**
     * Doubles as the paging offset in the request URL; it is refreshed from mList.size() on each
     * scroll and reset to 0 when the landmark changes.
     */
    private int totalItemCount;
    private boolean mIsLoadingMore = false;
    /**
     * Increased on each landmark change; each request captures the value it started with and
     * ignores its result if the value has moved on.
     */
    private int mLoadGeneration = 0;

    private ImageButton bt_back;

    public ApplyClaimFragment() { }

    public static ApplyClaimFragment newInstance() {
        ApplyClaimFragment fragment = new ApplyClaimFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Building the list, adapter and click listener only when mList is null keeps the loaded
        // data if onCreate runs again on the same instance.
        if (mList == null) {
            mList = new ArrayList<>();
            loadedIDs = new HashSet<>();
            mBindShopAdapter = new ShopBindListAdapter(mList, getActivity());

            mItemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Log.i(TAG, "" + view.getId());

                    BaseFragment newFrag = null;
                    // The position comes from the adapter's click callback, so the shop is read
                    // from the adapter rather than from mList directly.
                    Shop shop = mBindShopAdapter.getShop(position);

                    if (view.getId() == R.id.shop_item) {// shop_item
                        newFrag = ApplyPhysicalFragment.newInstance(shop);
                    }

                    if (newFrag != null) {
                        TransitionHelper.with(getActivity()).push(newFrag).into(R.id.container);
                    }
                }
            };

            // The landmark starts as the global AppState value; only onActivityResult replaces it
            // later.
            mCommunityID = AppState.LandmarkID;
        }
        // Runs on every onCreate, with the offset totalItemCount currently holds, which is 0 on
        // first creation.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        entityShopMain = inflater.inflate(R.layout.fragment_apply_claim, container, false);
        innitViews();

        return entityShopMain;
    }

    private void innitViews() {
        nearshop_recyclerview = (RecyclerView) entityShopMain.findViewById(R.id.nearshop_recyclerview);
        nearshop_recyclerview.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        nearshop_recyclerview.setLayoutManager(mLayoutManager);
        nearshop_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mBindShopAdapter.SetItemClickListener(mItemClickListener);
        nearshop_recyclerview.setAdapter(mBindShopAdapter);

        // load the next page once the last item becomes visible
        nearshop_recyclerview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView,int dx,int dy) {

                // Example: with 20 shops loaded, the last visible position 19 meets 19 >= 20 - 1,
                // so initData asks for offset=20; while that request is pending, further scrolls
                // are skipped by the flag.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                totalItemCount = mList.size();

                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);
                // Fires once the last loaded shop is visible. mIsLoadingMore blocks repeat
                // requests while one is pending. It is reset when the current request finishes,
                // whether or not it returned items.
                if (lastVisibleItem >= totalItemCount - 1 && !mIsLoadingMore) {
                    mIsLoadingMore = true;
                    initData();
                }

                super.onScrolled(recyclerView,dx,dy);
            }
        });

        search_ll = (SearchView) entityShopMain.findViewById(R.id.search_ll);
        search_ll.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        communityChange = (TextView) entityShopMain.findViewById(R.id.communityChange);
        communityChange.setOnClickListener(this);

        btn_newEntityConfirm = (Button) entityShopMain.findViewById(R.id.btn_newEntityConfirm);
        btn_newEntityConfirm.setOnClickListener(this);
    }

    private void initData() {
        Log.v(TAG, "ComuID:" + mCommunityID);
        GetLandmarkShopListTask task = new GetLandmarkShopListTask();
        // The generation is copied into a final local so the callback can compare it against the
        // field when the result arrives.
        final int generation = mLoadGeneration;
        task.setPostExecuteListener(new AsyncTaskListener<ShopList>() {
            @Override
            public void onPostExecute(ShopList result) {
                super.onPostExecute(result);
                // A result from before a landmark change returns here without touching the list or
                // the loading flag.
                if (generation != mLoadGeneration) {
                    return;
                }
                mIsLoadingMore = false;

                // A null result or a null item list leaves the list and adapter untouched; each
                // new shop is added only if its apiId is not yet in loadedIDs.
                if (result != null && result.items != null) {
                    for (int i = 0; i < result.items.size(); i++) {
                        Shop shop = result.items.get(i);
                        String id = shop.apiId;
                        if (!loadedIDs.contains(id)) {
                            mList.add(shop);
                            loadedIDs.add(id);
                        }
                    }
                    mBindShopAdapter.notifyDataSetChanged();
                }
            }
        });
        // Requests shops of mCommunityID with their logo asset expanded, starting at the offset
        // held in totalItemCount.
        task.execute(AppState.BASE_URL + "landmark/" + mCommunityID + "/shops?expand=" + "LogoAsset&select=*,LogoAsset.*,LogoAsset.href.*&offset=" + totalItemCount);
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "" + v.getId());
        if (v.getId() == R.id.communityChange) {//communityChange
            // Asks the host, through mListener, to open landmark selection; the chosen landmark
            // comes back in onActivityResult.
            mListener.onFragmentAttached("SelectLandmark");
        }
        if (v.getId() == R.id.btn_newEntityConfirm) {//btn_newEntityConfirm
            BaseFragment frag = ApplyPhysicalFragment.newInstance();
            // With no shop argument, the physical application fragment starts a new shop instead
            // of claiming a listed one.
            TransitionHelper.with(getActivity().getSupportFragmentManager()).push(frag).into(R.id.container);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 12300 with RESULT_OK; it then empties the list, IDs and offset
        // before the new landmark's first page is requested.
        if (requestCode == 12300 && resultCode == Activity.RESULT_OK) {
            mList.clear();
            loadedIDs.clear();
            totalItemCount = 0;
            // Bumping the generation before initData makes any reply still in flight for the old
            // landmark be ignored.
            mLoadGeneration++;
            mCommunityID = data.getStringExtra("LandmarkID");
            initData();
        }
    }
}
