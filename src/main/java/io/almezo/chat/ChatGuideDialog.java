/*
 * Shows a full-width guide overlay in a transparent dialog style, sized in setParams to span the
 * screen width and the height below the visible frame's top. It is offset horizontally by the
 * display width, and tapping the background view closes it.
 */
package io.almezo.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ChatGuideDialog extends Dialog implements View.OnClickListener {

    private View mBgView;

    public ChatGuideDialog(Context context){
        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_chat_guide);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lay.x = width;
        lay.y = 0;
        setParams(lay);
        mBgView = findViewById(R.id.background);
        mBgView.setOnClickListener(this);
    }

    private void setParams(WindowManager.LayoutParams lay) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect rect = new Rect();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // Subtracting the visible frame's top offset keeps the dialog below the status area, for
        // example 1920 - 72 = 1848 pixels on a 1920-pixel-tall screen.
        lay.height = dm.heightPixels - rect.top;
        lay.width = dm.widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.background) {
            this.dismiss();
        }
    }
}
