/*
 * Lets the user choose a recharge amount for one shop and start the recharge. onCreate reads the
 * shop ID and asks for the shop, to show whether paying from the balance can be combined with shop
 * discounts. onCreateView binds the views and loads the shop's prepaid options into a list.
 * Tapping a row records its position in both the adapter and mPosition. The recharge action then
 * creates an order for that option and sends its ID with ACTION_PREPAID, while the protocol action
 * opens a web page through ACTION_WEB.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.models.Prepaid;
import io.almezo.models.PrepaidList;
import io.almezo.models.Shop;
import io.almezo.order.adapter.PrepaidListAdapter;

import java.util.ArrayList;

public class OrderPrepaidFragment extends BaseFragment implements ItemClickListener,View.OnClickListener{
    public static final String TAG = "OrderPrepaidFragment";

    public static final String PREPAID_PROTOCOL = "http://www.shop-app.example/czxy_user.html";


    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private PrepaidListAdapter mAdapter;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Prepaid> mList;
    private String ShopID;

    private View mActionPrepaid;
    private View mActionProtocol;
    private TextView mIsUseDiscount;

    /**
     * Set by the scroll listener and never reset in this class.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Reset by DoRefesh and set once a load returns fewer than 10 options.
     */
    private boolean mNoMoreItems = false;

    /**
     * Holds the index into mList of the chosen option, with -1 meaning nothing is chosen yet.
     * onClick refuses to recharge while it is below 0.
     */
    private int mPosition = -1;

    public static OrderPrepaidFragment newInstance(String shopID) {
        OrderPrepaidFragment fragment = new OrderPrepaidFragment();
        Bundle args = new Bundle();
        args.putString(OrderFragment.ARG_SHOP_ID,shopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "会员充值";
    }

    public OrderPrepaidFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no null check here, unlike the pay-success fragment, so this expects to be
        // created through newInstance.
        ShopID = getArguments().getString(OrderFragment.ARG_SHOP_ID);
        mList = new ArrayList<>();
        getData();
    }

    private void getData(){
        // The request starts from onCreate, before onCreateView binds mIsUseDiscount. The callback
        // writes to that view when the response arrives.
        AlmezoVolleyClient.with(getContext()).getShop(ShopID, new AlmezoApiHandler<Shop>() {
            @Override
            public void onSuccess(int statusCode, Shop response) {
                // The shop's isUseDiscount flag picks which of the two notices is shown.
                if(response.isUseDiscount){
                    mIsUseDiscount.setText("余额支付能同时享受店铺优惠活动");
                }else {
                    mIsUseDiscount.setText("余额支付不能同时享受店铺优惠活动");
                }
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_order_prepaid, container, false);
        BindView(rootView);
        InitView();
        // Loads the options after InitView, so the adapter already wraps mList when the response
        // fills it.
        DoRefesh();

        return rootView;
    }

    private void BindView(View view){
        mActionPrepaid = view.findViewById(R.id.action_prepaid);
        mActionProtocol = view.findViewById(R.id.action_protocol);
        mIsUseDiscount = (TextView) view.findViewById(R.id.is_double_discount);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
    }

    private void InitView(){
        mActionPrepaid.setOnClickListener(this);
        mActionProtocol.setOnClickListener(this);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter gets the same mList that DoRefesh refills, so notifyDataSetChanged is enough
        // to show new data.
        mAdapter = new PrepaidListAdapter(getContext(), mList);

        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                Log.v(TAG, "Scroll " + lastVisibleItem + "/" + totalItemCount);

                if (lastVisibleItem >= totalItemCount - 2 && !mIsLoadingMore && !mNoMoreItems) {
                    mIsLoadingMore = true;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mAdapter.SetItemClickListener(this);
    }

    private void DoRefesh() {
        mNoMoreItems = false;
        AlmezoVolleyClient
                .with(OrderPrepaidFragment.this)
                .getShopPrepaidList(ShopID, 999, new AlmezoApiHandler<PrepaidList>() {
                    @Override
                    public void onSuccess(int statusCode,PrepaidList response) {
                        // An empty response returns early, which keeps any options already shown.
                        if(response.items.size() == 0)
                            return;

                        mList.clear();
                        mList.addAll(response.items);
                        mAdapter.notifyDataSetChanged();
                        // A page of fewer than 10 options sets mNoMoreItems. For example, 7
                        // options are shown and mark the list as complete, while 10 or more leave
                        // the flag false.
                        if(response.items.size() < 10)
                            mNoMoreItems = true;
                    }

                    @Override
                    public void onFailure(int statusCode,String response) {
                        showNetworkToast();
                    }
                });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(View view, int position) {
        if(view.getId() == R.id.item_layout){
            // The adapter gets the index to mark the chosen row, and notifyDataSetChanged redraws
            // the rows so the marking changes.
            mAdapter.SetIndex(position);
            mPosition = position;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.action_prepaid){
            if (mPosition < 0) {
                Toast.makeText(getContext(), "请先选择一个充值面额", Toast.LENGTH_SHORT).show();
                return;
            }

            // mPosition comes from the adapter's row index, so it points into the same mList that
            // the adapter shows.
            Prepaid p =  mList.get(mPosition);
            // On success, the returned Order's apiID is sent as ARG_ORDER_ID with ACTION_PREPAID.
            AlmezoVolleyClient.with(getContext()).actionPrepaid(ShopID, p.apiID, new AlmezoApiHandler<Order>() {
                @Override
                public void onSuccess(int statusCode, Order response) {
                    Intent intent = new Intent(OrderFragment.ACTION_PREPAID);
                    intent.putExtra(OrderFragment.ARG_ORDER_ID, response.apiID);
                    startIntent(intent);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    // The fragment may have been detached before the failure arrives, so the toast
                    // is shown only while a context is available.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "充值失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // This is a separate if rather than an else, but the two IDs differ, so one click runs at
        // most one branch.
        if(v.getId() == R.id.action_protocol){
            Intent intent = new Intent(OrderFragment.ACTION_WEB);
            // The page address goes in the "href" extra that travels with ACTION_WEB.
            intent.putExtra("href", PREPAID_PROTOCOL);
            startIntent(intent);
        }
    }
}
