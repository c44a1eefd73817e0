/*
 * Shows a full-width guide dialog in a transparent style that closes when its background view is
 * tapped.
 */
package io.almezo.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**充值引导对话框**/
public class PrepaidGuideDialog extends Dialog implements View.OnClickListener{
    private View mBgView; //隐藏区域，点击可以关闭对话框

    public PrepaidGuideDialog(Context context){
        super(context,R.style.TransparentDialog);
        setContentView(R.layout.dialog_prepaid_guide);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        int width_device = getWindow().getWindowManager().getDefaultDisplay()
                .getWidth();
        // Offsets the window horizontally by the full display width and pins it to the top.
        lay.x = width_device;
        lay.y = 0;
        setParams(lay);

        mBgView = findViewById(R.id.background);
        mBgView.setOnClickListener(this);
    }

    private void setParams(WindowManager.LayoutParams lay)  //用于设置对话框窗口的大小，默认为充满整个屏幕
    {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // The height leaves out the area above the visible frame: a 1920-pixel screen with a frame
        // top of 72 gives 1848.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels ;
    }

    @Override
    public void onClick(View v) {
        // Only the background view has this listener, but the id check keeps any other view from
        // dismissing the dialog.
        if(v.getId() == R.id.background){
            this.dismiss();
        }
    }
}
