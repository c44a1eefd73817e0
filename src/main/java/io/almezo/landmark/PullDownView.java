package io.almezo.landmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header and a "more" footer, built in code. Pulling the list down
 * from its top past a threshold and releasing calls OnPullDownListener.onRefresh; a tap on the
 * footer calls onMore. The header is the list's first row even when hidden, so item positions
 * given by the list run one ahead of the adapter's indices.
 */
public class PullDownView extends LinearLayout {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    /* 下拉超过该距离（dp，按拖动距离的一半计）松开即刷新 */
    private static final int REFRESH_DISTANCE_DP = 60;

    private OnPullDownListener mListener;
    private ListView mListView;
    private TextView mHeaderText;
    private TextView mFooterText;

    private boolean mHeaderHidden;
    private boolean mFooterHidden;

    private float mDownY = -1;
    private int mRefreshDistance;

    public PullDownView(Context context) {
        super(context);
        init(context);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        int padding = dp(12);
        mRefreshDistance = dp(REFRESH_DISTANCE_DP);

        mListView = new ListView(context);

        /* 头部：放在容器里，隐藏时容器高度为0，但仍占据列表的第一行 */
        FrameLayout header = new FrameLayout(context);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setPadding(padding, 0, padding, 0);
        mHeaderText.setText("下拉刷新");
        mHeaderText.setVisibility(View.GONE);
        header.addView(mHeaderText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mListView.addHeaderView(header, null, false);

        FrameLayout footer = new FrameLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setText("加载更多");
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mFooterHidden) {
                    mListener.onMore();
                }
            }
        });
        footer.addView(mFooterText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mListView.addFooterView(footer, null, false);

        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handlePull(event);
            }
        });

        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mListener = listener;
    }

    /**
     * Turns pull-to-refresh off. The header row stays in the list with no height.
     */
    public void setHideHeader() {
        mHeaderHidden = true;
        resetHeader();
    }

    /**
     * Turns "more" off. The footer row stays in the list with no height.
     */
    public void setHideFooter() {
        mFooterHidden = true;
        mFooterText.setVisibility(View.GONE);
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Tracks a downward drag that starts with the list at its top; the header grows with half the
     * drag. Returns false so the list still scrolls and clicks as usual.
     */
    private boolean handlePull(MotionEvent event) {
        if (mHeaderHidden) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = isAtTop() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE: {
                if (mDownY < 0 && isAtTop()) {
                    mDownY = event.getY();
                }
                if (mDownY >= 0) {
                    int pulled = (int) ((event.getY() - mDownY) / 2);
                    if (pulled > 0) {
                        setHeaderHeight(pulled);
                        mHeaderText.setText(pulled >= mRefreshDistance ? "松开刷新" : "下拉刷新");
                    } else {
                        resetHeader();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                boolean refresh = mDownY >= 0 && (event.getY() - mDownY) / 2 >= mRefreshDistance;
                mDownY = -1;
                resetHeader();
                if (refresh && mListener != null) {
                    mListener.onRefresh();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                resetHeader();
                break;
        }
        return false;
    }

    private boolean isAtTop() {
        if (mListView.getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = mListView.getChildAt(0);
        return first == null || first.getTop() >= mListView.getPaddingTop();
    }

    private void setHeaderHeight(int height) {
        mHeaderText.getLayoutParams().height = height;
        mHeaderText.setVisibility(View.VISIBLE);
        mHeaderText.requestLayout();
    }

    private void resetHeader() {
        mHeaderText.getLayoutParams().height = 0;
        mHeaderText.setVisibility(View.GONE);
        mHeaderText.requestLayout();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
