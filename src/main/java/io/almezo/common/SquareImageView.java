/*
 * An ImageView that keeps the width its parent gives it and sets its height from that width and an
 * x:y ratio. The default ratio of 1:1 makes it square.
 */
package io.almezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: square unless setAspectRatio(x, y) is given.
 */
public class SquareImageView extends ImageView {

    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setAspectRatio(int x, int y) {
        mAspectRatioX = x;
        mAspectRatioY = y;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, so the width below is the one the parent's spec allows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height is width × y / x. For example, width 300 with setAspectRatio(4, 3) gives 300
        // × 3 / 4 = 225.
        int height = (int) ((double) width * mAspectRatioY / mAspectRatioX);
        setMeasuredDimension(width, height);
    }
}
