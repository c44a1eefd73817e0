/*
 * Shows a full-width coupon result dialog, using a success or failure layout chosen at
 * construction, and closes it when the background view is tapped.
 */
package io.almezo.shop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ResultDialog extends Dialog implements View.OnClickListener {


    private View mBgView;

    public ResultDialog(Context context, boolean isSuccess) {
        super(context, R.style.TransparentDialog);

        if (isSuccess){
            setContentView(R.layout.dialog_getcoupon_success);
        }else{
            setContentView(R.layout.dialog_getcoupon_failed);
        }

        WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        int width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // x is set to the display width and y to 0. setParams then sizes the window to the full
        // display width, and to the display height minus the top of the visible frame, so it fills
        // the area below that top edge.
        lay.x = width;
        lay.y = 0;
        setParams(lay);

        mBgView = (View) findViewById(R.id.background);
        mBgView.setOnClickListener(this);

    }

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
    public void onClick(View v) {
        if (v.getId() == R.id.background) {
            dismiss();
        }
    }


}
