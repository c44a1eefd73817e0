/*
 * Shows a guide layout in a transparent dialog that is as wide as the display and as tall as the
 * space below the top of the visible display frame. A tap on the background view dismisses it.
 */
package io.almezo.shop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import io.almezo.common.BaseFragment;

public class VipGuideDialog extends Dialog implements View.OnClickListener{
    private BaseFragment mCallingFrag;
    private View mBgView;

    public VipGuideDialog(Context context, BaseFragment callingFrag) {
        super(context, R.style.TransparentDialog);
        this.setContentView(R.layout.dialog_vip_guide);

        // The window's attributes get x equal to the display width and y of 0 before setParams
        // fills in the size.
        WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        int width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lay.x = width;
        lay.y = 0;
        setParams(lay);
        mCallingFrag = callingFrag;

        mBgView = this.findViewById(R.id.background);
        mBgView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void create() {
        super.create();
    }

    private void setParams(WindowManager.LayoutParams lay){
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        View view = this.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);

        // Height leaves out the area above the visible frame; for example, a 1920-pixel display
        // with a frame top of 72 gives a 1848-pixel dialog.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.background){
            this.dismiss();
        }
    }
}
