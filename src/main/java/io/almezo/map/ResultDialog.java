/*
 * Shows a full-width dialog telling whether a coupon was claimed, picking one of two layouts, and
 * closes it when its background view is tapped.
 */
package io.almezo.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ResultDialog extends Dialog implements View.OnClickListener {

    private View mBgView;

    /**
     * @param isSuccess true:领取优惠券成功   false:领取优惠券失败
     */
    public ResultDialog(Context context, boolean isSuccess) {
        super(context, R.style.TransparentDialog);
        if (isSuccess) {
            setContentView(R.layout.dialog_getcoupon_success);
        } else {
            setContentView(R.layout.dialog_getcoupon_failed);
        }

        // The window's attributes object is edited in place: x is set to the display width, y to
        // 0, and setParams then sets the window's size.
        WindowManager.LayoutParams lay = getWindow().getAttributes();

        final int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lay.x = width;
        lay.y = 0;
        setParams(lay);

        mBgView = findViewById(R.id.background);
        mBgView.setOnClickListener(this);
    }

    /**
     * 正确设置屏幕对齐的参数
     */
    private void setParams(WindowManager.LayoutParams lay) {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(
                dm);
        final Rect rect = new Rect();
        final View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // Height is the screen height minus the top of the visible frame, for example 1920 - 72 =
        // 1848 pixels. Width is the full screen width.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.background) {
            dismiss();
        }
    }
}
