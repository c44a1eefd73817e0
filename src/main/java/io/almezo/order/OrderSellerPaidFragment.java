/*
 * Shows a seller one paid order and lets them either complete a self-pickup trade or ship the
 * order. On view creation it loads the order by the ID from its arguments, then that order's
 * products, into one RecyclerView adapter, and reveals the content only after both loads succeed.
 * The order's isSelfTake flag sets both the action button label and what a tap does: post the
 * order's deal number for checking, or open a dialog to pick a courier and enter a tracking
 * number. The courier list is fetched in onCreate, before any dialog can open. Each successful
 * outcome is handed to startIntent as an action string with the order ID.
 */
package io.almezo.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.models.Logistics;
import io.almezo.models.LogisticsList;
import io.almezo.models.Order;
import io.almezo.models.OrderProduct;
import io.almezo.models.OrderProductList;
import io.almezo.order.adapter.CourierCompanySpinnerAdapter;
import io.almezo.order.seller.OrderSellerPaidAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderSellerPaidFragment
        extends BaseFragment
        implements View.OnClickListener,
                ItemClickListener {

    public static final String TAG = "OrderSellerPaidFragment";

    /**
     * Stores the order ID under "OrderID" in the arguments Bundle, where onCreate reads it back.
     */
    public static OrderSellerPaidFragment newInstance(String orderID) {
        OrderSellerPaidFragment fragment = new OrderSellerPaidFragment();
        Bundle args = new Bundle();
        args.putString("OrderID", orderID);
        fragment.setArguments(args);
        return fragment;
    }

    // 获取标题
    @Override public String getTitle() {
        return "订单详情";
    }

    private String mOrderID;
    /**
     * Stays null until getOrder succeeds in getData, which also passes it to the adapter and uses
     * it to choose the action button label.
     */
    private Order mOrder;

    /**
     * One list instance is given to the adapter in onCreate and later cleared and refilled in
     * place, so notifyDataSetChanged is enough to show new products without replacing the adapter.
     */
    private ArrayList<OrderProduct> mProducts;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderID = getArguments().getString("OrderID");
        }
        // mList and the spinner adapter are created before getCourierCompany runs, so the async
        // callback fills the same list the spinner adapter already holds.
        mList = new ArrayList<>();
        companySpinnerAdapter = new CourierCompanySpinnerAdapter(getContext(),mList);
        getCourierCompany();

        mProducts = new ArrayList<>();
        // mOrder is still null at this point; the adapter gets the loaded order later through
        // setOrder in getData.
        mAdapter = new OrderSellerPaidAdapter(getContext(), mOrder, mProducts);
    }

    /**
     * Returns true after passing the back action to startIntent as the "io.almezo.order.back"
     * action.
     */
    @Override public boolean onBackClicked() {
        // 创建意图
        Intent intent = new Intent("io.almezo.order.back");
        startIntent(intent);
        return true;
    }

    /**
     * The order of steps matters: bindViews must come before attachListeners, which uses
     * mActionButton. getData runs last, so its callbacks find the views already bound.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_order_all, container,
                false);
        // 绑定视图
        bindViews(rootView);
        // 声明监听器
        attachListeners();
        // 获取数据
        this.getData();
        // 返回视图
        return rootView;
    }

    /**
     * Made visible only once both the order and its products have loaded.
     */
    private View mRealLayout;
    private RecyclerView mRecyclerView;
    private View        mActionLayout;
    private TextView    mActionButton;

    private LinearLayoutManager mLayoutManager;

    private OrderSellerPaidAdapter mAdapter;

    private String mNote;


    /**
     * 绑定视图
     *
     * @param rootView 父层容器
     */
    private void bindViews(View rootView) {
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mActionLayout = rootView.findViewById(R.id.action_layout);
        mActionButton = (TextView) rootView.findViewById(R.id.action_btn);
        mRealLayout = rootView.findViewById(R.id.real_layout);

        // 初始化视图
        setupViews();
    }

    /**
     * 初始化视图
     */
    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // mAdapter is built in onCreate, which runs before onCreateView, so it is already set
        // here.
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
    }

    /**
     * 声明监听器
     */
    private void attachListeners() {
        mActionButton.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        // With an empty or missing ID, nothing is requested and this code never makes mRealLayout
        // visible.
        if (!TextUtils.isEmpty(mOrderID)) {
            AlmezoVolleyClient.with(this).getOrder(mOrderID, new AlmezoApiHandler<Order>() {
                @Override public void onSuccess(int statusCode, Order response) {
                    mOrder = response;
                    mAdapter.setOrder(mOrder);
                    mAdapter.notifyDataSetChanged();

                    // The same isSelfTake flag decides the branch in onClick. For example, a
                    // self-pickup order shows 完成交易 and a tap checks the deal number.
                    if (mOrder != null) {
                        if (mOrder.isSelfTake) {
                            mActionButton.setText("完成交易");
                        } else {
                            mActionButton.setText("我要发货");
                        }
                    }

                    // Products are requested only after the order arrives. Either request failing
                    // shows the same toast and leaves the content hidden.
                    AlmezoVolleyClient.with(OrderSellerPaidFragment.this).getOrderProducts(mOrderID, new AlmezoApiHandler<OrderProductList>() {
                        @Override public void onSuccess(int statusCode, OrderProductList response) {
                            mProducts.clear();
                            mProducts.addAll(response.items);
                            mAdapter.notifyDataSetChanged();

                            mRealLayout.setVisibility(View.VISIBLE);
                        }

                        @Override public void onFailure(int statusCode, String response) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "订单加载失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override public void onFailure(int statusCode, String response) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "订单加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 获取快递公司数据
     */
    private void getCourierCompany(){
        // If this request fails, mList stays empty, mSelectedCourier is never set, and shipOrder
        // rejects every confirm with 请选择物流.
        AlmezoVolleyClient.with(this.getContext()).getCourierCompanyList(new AlmezoApiHandler<LogisticsList>() {
            @Override
            public void onSuccess(int statusCode, LogisticsList response) {
                mList.clear();
                mList.addAll(response.items);

                // A prompt entry with a null apiID is inserted at index 0, ahead of the server's
                // couriers, so it is the spinner's first item and shipOrder refuses it as a
                // choice.
                Logistics extra = new Logistics();
                extra.name = "请选择快递公司";
                extra.apiID = null;
                mList.add(0,extra);
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    @Override public void onClick(View v) {
        // 监听操作按钮（"完成交易"或"我要发货"）
        if (v.getId() == R.id.action_btn) {
            // Self-pickup path. The request body is a new Order whose dealNumber is copied from
            // the loaded order's enterDealNumber. A failure is reported as a wrong trade code.
            if (mOrder.isSelfTake) {
                Order post = new Order();
                post.dealNumber = mOrder.enterDealNumber;
                AlmezoVolleyClient.with(getActivity()).checkOrderDealNumber(mOrderID ,post, new AlmezoApiHandler<Order>() {
                    @Override public void onSuccess(int statusCode, Order response) {

                        // On success the result goes to startIntent as the "confirmed" action,
                        // carrying the order ID.
                        Intent intent = new Intent("io.almezo.order.seller.confirmed");
                        intent.putExtra("OrderID", mOrderID);

                        startIntent(intent);
                    }

                    @Override public void onFailure(int statusCode, String response) {
                        if (getActivity() != null) Toast.makeText(getActivity(), "请输入正确交易码", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // 弹出发货对话框
                shipDialog();
            }
        }

    }

    /**
     * This one adapter and its backing mList are reused by every ship dialog this fragment opens.
     */
    private CourierCompanySpinnerAdapter companySpinnerAdapter;
    private List<Logistics> mList ;
    private NumberPicker expressPicker;
    /**
     * Both selection fields are written only by the spinner listener in shipDialog. As fields,
     * they keep their values after a dialog closes.
     */
    private Logistics mSelectedCourier;
    private String mSelectedCourierName;


    /**
     * 弹出对话框
     */
    private void shipDialog() {
        // A new dialog is built on each tap, so its views are looked up from the dialog's own
        // content and not from the fragment's root view.
        final AppCompatDialog dialog = new AppCompatDialog(getContext());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_pick_courier);
        dialog.setCancelable(true);

        // "取消"按钮
        final View cancel = dialog.findViewById(R.id.cancel);
        // "确认"按钮
        final View confirm = dialog.findViewById(R.id.confirm);
        // "快递公司列表"Spinner
        final Spinner spnExpressList = (Spinner) dialog.findViewById(R.id.spn_express_list);
        // "扫描快递单号"按钮
        final ImageView scan = (ImageView)dialog.findViewById(R.id.scan) ;


        spnExpressList.setAdapter(companySpinnerAdapter);
        spnExpressList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen Logistics and its name separately; shipOrder checks apiID on
                // the first and compares the second against 无需物流.
                mSelectedCourier = (Logistics) parent.getItemAtPosition(position);
                mSelectedCourierName = ((Logistics)parent.getItemAtPosition(position)).name;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 监听按钮点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            // One listener serves all three views and dispatches by view id. The scan button only
            // shows a toast.
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    dialog.dismiss();
                }
                if (v.getId() == R.id.confirm) {
                    // The dialog is not dismissed here: shipOrder closes it only after the server
                    // accepts, so validation errors leave it open for correction.
                    shipOrder(dialog);
                }
                if (v.getId() == R.id.scan) {
                    Toast.makeText(getContext(), "扫码查询快递单号", Toast.LENGTH_SHORT).show();
                }
            }
        };

        cancel.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);
        scan.setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * 发货
     */
    private void shipOrder(final AppCompatDialog dialog){
        // Rejects both "nothing selected yet" and the prompt entry, which is the only item built
        // here with a null apiID.
        if (mSelectedCourier == null ||  mSelectedCourier.apiID == null) {
            Toast.makeText(getContext(), "请选择物流", Toast.LENGTH_SHORT).show();
        } else {
            final Order payload = new Order();
            payload.courierCompany = mSelectedCourier;
            EditText express_code_et = (EditText) dialog.findViewById(R.id.express_code_et);
            // Only the courier named 无需物流 may be sent with an empty tracking number. For example,
            // choosing it with a blank field sends courierNumber "", while any other courier with
            // a blank field shows 订单号不能为空 and sends nothing.
            if (!mSelectedCourierName.equals("无需物流") && TextUtils.isEmpty(express_code_et.getText().toString())){
                Toast.makeText(getActivity(),"订单号不能为空",Toast.LENGTH_SHORT).show();
            }else {
                payload.courierNumber = express_code_et.getText().toString();
                AlmezoVolleyClient.with(OrderSellerPaidFragment.this).editOrderCourier(mOrderID, payload, new AlmezoApiHandler<Order>() {
                    @Override
                    public void onSuccess(int statusCode, Order response) {
                        // The context check skips the toast when the fragment is no longer
                        // attached, but the dialog is still dismissed and startIntent still runs.
                        if (getContext() != null) Toast.makeText(getContext(), "发货成功", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();

                        Intent intent = new Intent("io.almezo.order.seller.shipped");
                        intent.putExtra("OrderID", mOrderID);
                        startIntent(intent);
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        if (getContext() != null) Toast.makeText(getContext(), "发货失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the row button with id address_edit_btn reacts; it passes the order's telephone as
        // the "Phone" extra.
        if (view.getId() == R.id.address_edit_btn) {
            Intent intent = new Intent("io.almezo.order.phone");
            intent.putExtra("Phone", mOrder.telephone);
            startIntent(intent);
        }
    }
}
