/*
 * Shows one row per scanned UPC, fills each row with SKU data fetched from the server, lets the
 * user delete rows or set a price, and then publishes the rows as products of the current user's
 * shop. mUpcs and mList are kept index-aligned: getData builds one placeholder Sku per UPC, and
 * deleting a row removes the same position from both lists. Submitting takes a copy of mList and
 * builds one Product per row on a background thread. A shared one-element counter lets the last
 * reply close the progress dialog and, if no request failed, pop two screens.
 */
package io.almezo.shelf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.TransitionHelper;
import io.almezo.data.DataStore;
import io.almezo.models.Asset;
import io.almezo.models.AssetList;
import io.almezo.models.Product;
import io.almezo.models.ProductCategory;
import io.almezo.models.Shop;
import io.almezo.models.Sku;
import io.almezo.shelf.multiScan.MultiScanResultAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Receives taps from the adapter's rows through onItemClick and from the two bottom buttons
 * through onClick.
 */
public class ShelfMultiScanResultFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

    public static final String TAG = "ShelfMultiScanResultFragment";

    private RecyclerView mRecyclerView;

    private LinearLayoutManager mLayoutManager;

    private View mProgressView;

    private MultiScanResultAdapter mAdapter;

    /**
     * Rows shown by the adapter. onCreate hands this same instance to the adapter, so it is
     * changed in place and each change needs only a notify call to appear.
     */
    private ArrayList<Sku> mList;

    private View mSubmitButton;

    /**
     * UPCs passed in at creation. Position i here matches row i of mList.
     */
    private ArrayList<String> mUpcs;

    private View mContinueButton;

    @Override
    public String getTitle() {
        return "批量发布商品";
    }

    /**
     * The list also goes into the arguments because onCreate reads it from there, which lets a
     * recreated fragment rebuild its rows. The direct field assignment is overwritten by that
     * read.
     */
    public static ShelfMultiScanResultFragment newInstance(ArrayList<String> upcs) {
        ShelfMultiScanResultFragment fragment = new ShelfMultiScanResultFragment();
        fragment.mUpcs = upcs;
        Bundle args = new Bundle();
        args.putStringArrayList("Upcs", upcs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpcs = getArguments().getStringArrayList("Upcs");
        mList = new ArrayList<>();
        mAdapter = new MultiScanResultAdapter(getActivity(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shelf_multi_scan_result, container, false);
        bindViews(rootView);
        attachListeners();
        return rootView;
    }

    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_list);
        mSubmitButton = rootView.findViewById(R.id.submit_btn);
        mContinueButton = rootView.findViewById(R.id.continue_btn);
        mProgressView = rootView.findViewById(R.id.progress_view);

        mProgressView.setVisibility(View.GONE);

        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    private void attachListeners() {
        mAdapter.setItemClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mContinueButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so rows are rebuilt from mUpcs and the SKU requests are sent
        // again. A price set in the dialog on an earlier row object does not carry over to the new
        // rows.
        getData(true);
    }

    private void getData(boolean forceRefresh) {
        // Show the raw UPCs first, then replace each entry once its SKU is loaded
        mList.clear();
        for (int i = 0; i < mUpcs.size(); i++) {
            Sku sku = new Sku();
            sku.name = mUpcs.get(i);
            mList.add(sku);
        }

        // Shows the placeholders before any request returns.
        mAdapter.notifyDataSetChanged();
        for (int i=0; i<mUpcs.size() ;i++){
            // Each request writes back to its own placeholder row, so responses arriving in any
            // order land on the right row. On failure the placeholder stays.
            final Sku placeholder = mList.get(i);
            AlmezoVolleyClient.with(this).getSkuByUpc(mUpcs.get(i), new AlmezoApiHandler<Sku>(){
                @Override
                public void onSuccess(int statusCode, Sku response) {
                    // Sku has no equals, so indexOf finds this very placeholder.
                    int j = mList.indexOf(placeholder);
                    if (j >= 0) {
                        // Replacing by index keeps the row's position, so the row for that UPC now
                        // shows the fetched SKU. If the placeholder was deleted or the list was
                        // rebuilt meanwhile, indexOf returns -1 and the reply is dropped.
                        mList.set(j, response);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.publish_bt) {
            Intent intent = new Intent("io.almezo.shelf.choose.publish");
            startIntent(intent);
        }

        if (v.getId() == R.id.continue_btn) {
            // Pops only this screen. A fully successful submit pops two.
            TransitionHelper.with(this).pop();

        }
        if (v.getId() == R.id.submit_btn) {
            if (mList.size()>0) {
                // Stays disabled until a failure or an exception re-enables it, so a second tap
                // cannot start a parallel upload.
                mSubmitButton.setEnabled(false);
                // A copy, so deleting rows during the upload does not change the loop's list or
                // its count.
                final ArrayList<Sku> items = new ArrayList<>(mList);
                // One-element arrays let the anonymous callbacks change shared values, since
                // captured locals must be final. With 3 rows, remaining starts at 3, and the third
                // reply, success or failure, brings it to 0.
                final int[] remaining = {items.size()};
                final boolean[] failed = {false};
                final ProgressDialog myDialog = ProgressDialog.show(getActivity(), "请稍等...", "上传商品中...", true);
                // Payloads are built off the main thread. Only the error path explicitly posts
                // back to the main looper.
                new Thread() {

                    @Override
                    public void run() {

                        try {

                            // Every row needs at least one image URL and a category. A missing one
                            // throws, which ends this loop, so later rows are not sent, and closes
                            // the dialog.
                            for (int i = 0; i < items.size(); i++) {
                                final int index = i;
                                Sku sku = items.get(i);
                                Product payload = new Product();
                                payload.name = sku.name;
                                payload.price = sku.price;
                                payload.originPrice = sku.listPrice;
                                // The SKU name doubles as the product description.
                                payload.description = sku.name;

                                payload.asset = null;
                                payload.assets = new AssetList();
                                payload.assets.items.clear();

                                // The first URL becomes the main asset, and URLs two to four
                                // become extra assets. With 5 URLs, asset gets URL 0, items get
                                // URLs 1, 2 and 3, and URL 4 is not sent.
                                payload.asset = new Asset();
                                payload.asset.remoteUrl = sku.imageUrls.get(0);

                                if (sku.imageUrls.size() > 1) {
                                    Asset asset1 = new Asset();
                                    asset1.remoteUrl = sku.imageUrls.get(1);
                                    payload.assets.items.add(asset1);

                                    if (sku.imageUrls.size() > 2) {
                                        Asset asset2 = new Asset();
                                        asset2.remoteUrl = sku.imageUrls.get(2);
                                        payload.assets.items.add(asset2);

                                        if (sku.imageUrls.size() > 3) {
                                            Asset asset3 = new Asset();
                                            asset3.remoteUrl = sku.imageUrls.get(3);
                                            payload.assets.items.add(asset3);
                                        }
                                    }
                                }

                                payload.productCategory = new ProductCategory();
                                payload.productCategory.entityID = sku.category.categoryId;

                                // The loop does not wait for replies, so several requests can be
                                // in flight and can answer in any order.
                                AlmezoVolleyClient.with(ShelfMultiScanResultFragment.this).addProduct(AppState.User.shop.apiId, payload, new AlmezoApiHandler<Product>() {
                                    @Override
                                    public void onSuccess(int statusCode, Product response) {
                                        Log.i("hehe", String.valueOf(index));
                                        Log.i("hehe2", String.valueOf(mList.size()-1));
                                        // The last reply closes the dialog; if all succeeded it leaves both scan screens
                                        remaining[0]--;
                                        if (remaining[0] == 0){
                                            myDialog.dismiss();

                                            if (!failed[0]) {
                                                TransitionHelper.with(ShelfMultiScanResultFragment.this).pop();
                                                TransitionHelper.with(ShelfMultiScanResultFragment.this).pop();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {

                                        // Marks the batch so the final reply does not pop screens.
                                        // The button and the toast come on every failure, even
                                        // before the last reply.
                                        failed[0] = true;
                                        remaining[0]--;
                                        if (remaining[0] == 0) {
                                            myDialog.dismiss();
                                        }
                                        mSubmitButton.setEnabled(true);
                                        showNetworkToast();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception is caught on the background thread, so the dialog and
                            // button changes are posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    myDialog.dismiss();
                                    mSubmitButton.setEnabled(true);
                                }
                            });
                        }

                    }
                }.start();
            }
        }

    }

    @Override
    public void onItemClick(View view, final int position) {
        // Skips taps whose adapter position is no longer valid.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (view.getId() == R.id.delete_btn) {
            // Both lists lose the same index, so they stay aligned for the next getData. A
            // response still in flight for this row then finds no placeholder and is ignored.
            mUpcs.remove(position);
            mList.remove(position);
            mAdapter.notifyDataSetChanged();
        }

        if (view.getId() == R.id.sku_item) {
            // Opens a price editor for this row. The new value is stored only in mList and is sent
            // on submit.
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_change_price);

            dialog.setCancelable(true);
            View.OnClickListener clickListener = null;

            final View cancel = dialog.findViewById(R.id.cancel_btn);
            final View confirm = dialog.findViewById(R.id.confirm_btn);
            final EditText Price = (EditText) dialog.findViewById(R.id.price);

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.cancel_btn) {
                        dialog.dismiss();
                    }
                    if (v.getId() == R.id.confirm_btn) {
                        String shopId = DataStore.from(getActivity()).GetUser(AppState.Username).shop.apiId;
                        Shop shop = new Shop();
                        // Blank input keeps the dialog open with an error and makes confirm
                        // unclickable until a price is typed.
                        if (!TextUtils.isEmpty(Price.getText().toString().trim())) {
                            Price.setClickable(true);
                            confirm.setBackgroundColor(Color.parseColor("#FF9F05"));
                            // A malformed price such as a lone "." is rejected instead of crashing.
                            double newPrice;
                            try {
                                newPrice = Double.valueOf(Price.getText().toString());
                            } catch (NumberFormatException e) {
                                Price.setError("请输入正确的价格");
                                return;
                            }
                            // new BigDecimal(double) keeps the double's exact binary value, and
                            // setScale(1, HALF_UP) rounds it to one decimal: 12.34 gives 12.3, and
                            // 9.96 gives 10.0.
                            BigDecimal decimalnewPrice = new BigDecimal(newPrice);
                            double newPriceChange = decimalnewPrice.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                            // Sets the price on whichever Sku is now at this position, whether a
                            // placeholder or a fetched one.
                            mList.get(position).price = newPriceChange;
                            mAdapter.notifyDataSetChanged();

                            Log.i("test", String.valueOf(newPriceChange));
                            dialog.dismiss();
                        } else {
                            Price.setError("价格不能为空!");
                            confirm.setBackgroundColor(Color.parseColor("#DBDBDB"));
                            confirm.setClickable(false);
                        }
                    }
                }
            };

            cancel.setOnClickListener(clickListener);
            confirm.setOnClickListener(clickListener);
            Price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Acts only when confirm was disabled by a blank submit, restoring the color
                    // used for a valid entry. Clearing the text again does not disable it.
                    if (!confirm.isClickable() && !TextUtils.isEmpty(s.toString().trim())) {
                        confirm.setClickable(true);
                        confirm.setBackgroundColor(Color.parseColor("#FF9F05"));
                    }
                }
            });

            dialog.show();
        }
    }
}
