/*
 * Shows a refund-request dialog for one order. The user picks a reason from a fixed spinner list
 * and edits an amount prefilled with the order price. Confirm sends the request through
 * AlmezoVolleyClient. On success the owning fragment is refreshed and, if pop was requested, an
 * intent chosen by the returned status is started before the dialog closes. Confirm is disabled
 * while a request runs and re-enabled on each way out: a parse failure, an amount over the limit,
 * success or failure.
 */
package io.almezo.order.shared;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Order;
import io.almezo.order.R;

public class RefunDialog {

    /**
     * Spinner entries; the chosen label text, not its index, is sent as the refund reason.
     */
    String[] mRefundReasons = {"退运费", "收到商品破损", "商品错发/漏发", "商品需要维修", "发票问题", "收到商品不符","我不想要了","商品质量问题","未按约定时间发货","假冒品牌"};
    /**
     * Set by the spinner's selection callback and null until that callback fires.
     */
    String mSelectedReason;
    private Context mContext;
    private BaseFragment mFragment;
    private Order mOrder;
    /**
     * When true, a successful request also starts a screen matching the new refund status.
     */
    private boolean mShouldPop;
    /**
     * Kept as a field so both the click handler and the network callbacks can enable and disable
     * it.
     */
    private View confirm;

    public RefunDialog(final Context context, Order order, BaseFragment fragment, boolean pop) {
        mContext = context;
        mOrder = order;
        mFragment = fragment;
        mShouldPop = pop;
    }

    /**
     * Each call builds a new dialog, so the widgets and listeners below belong to that dialog
     * alone.
     */
    public void Show() {
        final AppCompatDialog dialog = new AppCompatDialog(mContext);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_drawback_reason_piker);
        dialog.setCancelable(true);
        View cancel = dialog.findViewById(R.id.cancel);
        this.confirm = dialog.findViewById(R.id.confirm);
        final Spinner spn_drawback_reason = (Spinner) dialog.findViewById(R.id.spn_drawback_reason);
        final EditText drawback_sum = (EditText) dialog.findViewById(R.id.drawback_sum);
        TextView refun_max = (TextView) dialog.findViewById(R.id.refun_max);
        ArrayAdapter madapter = new ArrayAdapter(mContext, R.layout.my_spinner, mRefundReasons);
        //设置下拉的样式
        madapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spn_drawback_reason.setAdapter(madapter);
        refun_max.setText("退款金额上限为" + mOrder.price + "元");
        // Prefills the largest allowed amount and puts the cursor after it, ready for editing.
        drawback_sum.setText("" + mOrder.price);
        drawback_sum.setSelection(drawback_sum.getText().length());
        spn_drawback_reason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedReason = parent.getItemAtPosition(position).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    dialog.dismiss();
                }
                if (v.getId() == R.id.confirm) {
                    // Disabled first so another tap cannot send a second request while this one is
                    // pending.
                    confirm.setEnabled(false);
                    // An empty or malformed amount is ignored instead of crashing
                    double refundPrice;
                    try {
                        // For example "12.5" parses to 12.5, while empty text or "abc" throws and
                        // the dialog stays open with confirm enabled again.
                        refundPrice = Double.parseDouble(drawback_sum.getText().toString());
                    } catch (NumberFormatException e) {
                        confirm.setEnabled(true);
                        return;
                    }
                    // The limit is inclusive: with price 30, an amount of 30 is sent and 30.01 is
                    // rejected with a toast.
                    if(refundPrice <= mOrder.price){
                        // A new Order carries only the reason and amount; the target order is
                        // given by its apiID in the call.
                        Order post = new Order();
                        post.refundReason=mSelectedReason;
                        post.refundPrice = refundPrice;
                        AlmezoVolleyClient.with(mContext).cationRefund(mOrder.apiID, post, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                // Calls onResume directly so the fragment reloads its data.
                                mFragment.onResume();
                                confirm.setEnabled(true);
                                // The three status checks are separate; a status that matches none
                                // of them starts no screen.
                                if (mShouldPop) {
                                    if (response.status.equals("Refunding")) {
                                        Intent intent = new Intent("io.almezo.order.buyer.refunding");
                                        intent.putExtra("OrderID", response.apiID);
                                        mFragment.startIntent(intent);
                                    }
                                    if (response.status.equals("RefundApplication")) {
                                        Intent intent = new Intent("io.almezo.order.buyer.refundApplication");
                                        intent.putExtra("OrderID", response.apiID);
                                        mFragment.startIntent(intent);
                                    }
                                    if (response.status.equals("RefundFinish")) {
                                        Intent intent = new Intent("io.almezo.order.buyer.refundFinished");
                                        intent.putExtra("OrderID", response.apiID);
                                        mFragment.startIntent(intent);
                                    }
                                }
                                // Runs only on success; on failure the dialog stays open so the
                                // user can try again.
                                dialog.dismiss();
                            }
                            @Override
                            public void onFailure(int statusCode, String error) {
                                confirm.setEnabled(true);
                            }
                        });
                    }else{
                        Toast.makeText(mContext,"退款金额不能大于总金额",Toast.LENGTH_SHORT).show();
                        confirm.setEnabled(true);
                    }
                }
            }
        };
        cancel.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);
        dialog.show();
    }
}
