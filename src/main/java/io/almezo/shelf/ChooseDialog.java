/*
 * Shows a transparent-styled dialog that offers four publish choices, and closes when its close
 * button or background is tapped. The constructor inflates the layout, sizes the window and
 * registers the dialog as click listener for all six views. onCreate then loads the signed-in user
 * and their shop from the local DataStore. onClick dismisses the dialog and passes an
 * action-string Intent to the calling fragment's startIntent. A sale publish is refused with a
 * toast when the shop has no Alipay account.
 */
package io.almezo.shelf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.Shop;
import io.almezo.models.User;

public class ChooseDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Fragment that launches the chosen screen; when it is null, publish taps leave the dialog
     * open and start nothing.
     */
    private BaseFragment mCallingFrag;

    private View mBgView;
    private View mCloseButton;
    private View mPublishProductButton;
    private View mPublishServiceButton;
    private View mPublishSaleButton;
    private View mPublishScanButton;

    private User mUser;
    /**
     * Read by the sale branch of onClick. It is set from the stored user in onCreate, so it holds
     * whatever shop record was cached locally.
     */
    private Shop mShop;

    public ChooseDialog(Context context, BaseFragment callingFrag) {
        super(context, R.style.TransparentDialog);

        setContentView(R.layout.dialog_product_choose);
        WindowManager.LayoutParams lay = getWindow().getAttributes();

        // Sets the window's x offset to the display width; setParams then overwrites the height
        // and width of the same attribute object.
        int width= getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lay.x = width;
        lay.y = 0;
        setParams(lay);

        mCallingFrag = callingFrag;

        mBgView = findViewById(R.id.background);
        mCloseButton = findViewById(R.id.close_btn);
        mPublishProductButton = findViewById(R.id.publish_product_btn);
        mPublishServiceButton = findViewById(R.id.publish_service_btn);
        mPublishScanButton = findViewById(R.id.publish_scan_btn);
        mPublishSaleButton = findViewById(R.id.publish_sale_btn);

        mBgView.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mPublishProductButton.setOnClickListener(this);
        mPublishServiceButton.setOnClickListener(this);
        mPublishScanButton.setOnClickListener(this);
        mPublishSaleButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so mShop is already set by the time any button can be
        // tapped; the user is looked up by the name held in AppState.
        mUser = DataStore.from(getContext()).GetUser(AppState.Username);
        mShop = mUser.shop;

        super.onCreate(savedInstanceState);
    }

    private void getShop() {
        AlmezoVolleyClient.with(getContext()).getShop(mShop.apiId,
                new AlmezoApiHandler<Shop>() {
                    @Override
                    public void onSuccess(int statusCode, Shop response) {
                        mShop = response;
                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                    }
                });
    }

    @Override
    public void create() {
        super.create();
    }

    /**
     * Fills lay with the full screen width and with the screen height minus the top of the visible
     * frame. For example, a 1920-pixel-high display whose visible frame starts at 60 gives a
     * height of 1860.
     */
    private void setParams(WindowManager.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    @Override
    public void onClick(android.view.View v) {
        // The checks are separate ifs, but each one compares against a different view id, so a
        // single tap matches at most one branch.
        if (v.getId() == R.id.close_btn) {
            this.dismiss();
        }
        if(v.getId() == R.id.background) {
            this.dismiss();
        }
        if (v.getId() == R.id.publish_product_btn && mCallingFrag != null) {
            this.dismiss();
            Intent intent = new Intent("io.almezo.shelf.add.product");
            mCallingFrag.startIntent(intent);
        }
        if (v.getId() == R.id.publish_service_btn && mCallingFrag != null) {
            this.dismiss();
            Intent intent = new Intent("io.almezo.shelf.add.service");
            mCallingFrag.startIntent(intent);
        }
        if (v.getId() == R.id.publish_sale_btn && mCallingFrag != null) {
            // The dialog is dismissed before the account check, so it closes even when the sale
            // screen is refused.
            this.dismiss();
            if (TextUtils.isEmpty(mShop.alipayAccount)) {
                Toast.makeText(getContext(), "请先绑定支付宝帐户,再发布特卖商品", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent("io.almezo.shelf.add.saleProduct");
            mCallingFrag.startIntent(intent);
        }
        if (v.getId() == R.id.publish_scan_btn) {
            Log.i("TAG","c");
            if (mCallingFrag != null) {
                this.dismiss();
                Intent intent = new Intent("io.almezo.shelf.multi.scan");
                mCallingFrag.startIntent(intent);
            }
        }
    }
}
