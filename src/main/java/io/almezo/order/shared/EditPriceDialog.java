package io.almezo.order.shared;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.models.Order;
import io.almezo.order.R;

/**
 * Builds and shows the dialog in which the seller changes the price of a created order. Confirm
 * posts the new price, then refreshes the fragment.
 */
public class EditPriceDialog {

    private Context mContext;
    private BaseFragment mFragment;
    private Order mOrder;
    private View confirm;

    public EditPriceDialog(final Context context, Order order, BaseFragment fragment) {
        mContext = context;
        mOrder = order;
        mFragment = fragment;
    }

    public void Show() {
        // The order is loaded asynchronously, so there is nothing to edit before it arrives.
        if (mOrder == null) {
            return;
        }
        final AppCompatDialog dialog = new AppCompatDialog(mContext);
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_price);
        dialog.setCancelable(true);
        View cancel = dialog.findViewById(R.id.cancel_btn);
        this.confirm = dialog.findViewById(R.id.confirm_btn);
        final EditText price = (EditText) dialog.findViewById(R.id.price);
        // The price starts as the current order price, with the cursor placed at the end.
        price.setText("" + mOrder.price);
        price.setSelection(price.getText().length());
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and confirm share this listener and are told apart by view id.
                if (v.getId() == R.id.cancel_btn) {
                    dialog.dismiss();
                }
                if (v.getId() == R.id.confirm_btn) {
                    if (TextUtils.isEmpty(price.getText().toString().trim())) {
                        price.setError("价格不能为空!");
                        return;
                    }
                    // An empty or malformed price is ignored instead of crashing
                    double newPrice;
                    try {
                        newPrice = Double.parseDouble(price.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        price.setError("请输入正确的价格");
                        return;
                    }
                    if (newPrice <= 0) {
                        price.setError("请输入正确的价格");
                        return;
                    }
                    // Confirm stays disabled while a request is in flight, so repeated taps cannot
                    // post twice. Every exit path turns it back on.
                    confirm.setEnabled(false);
                    Order post = new Order();
                    post.price = newPrice;
                    AlmezoVolleyClient.with(mContext).editOrderPrice(mOrder.apiID, post, new AlmezoApiHandler<Order>() {
                        @Override
                        public void onSuccess(int statusCode, Order response) {
                            confirm.setEnabled(true);
                            Toast.makeText(mContext, "修改价格成功", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            // onResume is called directly so the fragment reloads the order.
                            mFragment.onResume();
                        }

                        @Override
                        public void onFailure(int statusCode, String error) {
                            // The dialog stays open so the seller can retry.
                            confirm.setEnabled(true);
                            Toast.makeText(mContext, "修改价格失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        cancel.setOnClickListener(clickListener);
        confirm.setOnClickListener(clickListener);
        dialog.show();
    }
}
