/*
 * Shows a five-star review dialog with a free-text box and passes a three-level score and the text
 * to a delegate. Tapping star n selects stars 1 to n through setStarsSelected, which also derives
 * mScore and the label under the stars from the highest selected star. The dialog opens with all
 * five stars selected, so the score starts at 1 unless the user lowers it. Confirm hands the
 * current score and text to the delegate and closes; cancel just closes.
 */
package io.almezo.chat;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.common.ReviewDialogDelegate;

public class ReviewDialogFragment extends DialogFragment implements View.OnClickListener {
	private ReviewDialogDelegate mDelegate;

	private ImageView mStar1;
	private ImageView mStar2;
	private ImageView mStar3;
	private ImageView mStar4;
    private ImageView mStar5;

	private TextView mReviewText;
	private EditText mReviewContent;
	private View mCancelButton;
	private View mConfirmButton;

    private ColorStateList mGoodColor;
    private ColorStateList mAverageColor;
    private ColorStateList mBadColor;

	/**
	 * Holds 1, 0 or -1, not the number of stars.
	 */
	private int mScore;

    public ReviewDialogFragment() {
        mScore = 1;
    }

	public static ReviewDialogFragment newInstance() {
		ReviewDialogFragment fragment = new ReviewDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Optional; without a delegate, confirm still closes the dialog but sends nothing.
	 */
	public void setDelegate(ReviewDialogDelegate listener) {
		mDelegate = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        mGoodColor = getResources().getColorStateList(R.color.color_ic_star_good);
        mAverageColor = getResources().getColorStateList(R.color.color_ic_star_average);
        mBadColor = getResources().getColorStateList(R.color.color_ic_star_bad);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_review, container,
				false);

		mStar1 = (ImageView) rootView.findViewById(R.id.star_1);
		mStar2 = (ImageView) rootView.findViewById(R.id.star_2);
		mStar3 = (ImageView) rootView.findViewById(R.id.star_3);
		mStar4 = (ImageView) rootView.findViewById(R.id.star_4);
        mStar5 = (ImageView) rootView.findViewById(R.id.star_5);

		mReviewText = (TextView) rootView.findViewById(R.id.review_text);
		mReviewContent = (EditText) rootView.findViewById(R.id.review_content);
		mCancelButton = rootView.findViewById(R.id.cancel_button);
		mConfirmButton = rootView.findViewById(R.id.confirm_button);

		mStar1.setOnClickListener(this);
		mStar2.setOnClickListener(this);
		mStar3.setOnClickListener(this);
		mStar4.setOnClickListener(this);
        mStar5.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);

        // Must run after mReviewText is looked up, since setStarsSelected writes the label; it
        // also sets the starting score to 1.
        setStarsSelected(true, true, true, true, true);
		return rootView;
	}

	private void setStarsSelected(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5) {
		mStar1.setSelected(b1);
		mStar2.setSelected(b2);
		mStar3.setSelected(b3);
		mStar4.setSelected(b4);
        mStar5.setSelected(b5);

        // Only the upper flags decide the score: with stars 1 to 3 selected, b4 and b5 are false
        // and b3 is true, giving 0 and the middle label, while star 1 alone falls through to -1.
        if(b5 || b4) {
            mScore = 1;
            mReviewText.setTextColor(Color.parseColor("#21AA8E"));
            mReviewText.setText("不错");
        } else if(b3 || b2) {
            mScore = 0;
            mReviewText.setTextColor(Color.parseColor("#999999"));
            mReviewText.setText("一般");
        } else {
            mScore = -1;
            mReviewText.setTextColor(Color.parseColor("#ff3300"));
            mReviewText.setText("欠缺");
        }
	}

	@Override
	public void onClick(View view) {
		// The checks are independent, but a view has a single id, so at most one branch runs per
		// click.
		if (view.getId() == R.id.star_1) {
            setStarsSelected(true, false, false, false, false);
		}

		if (view.getId() == R.id.star_2) {
            setStarsSelected(true, true, false, false, false);
		}

        if (view.getId() == R.id.star_3) {
            setStarsSelected(true, true, true, false, false);
        }

        if (view.getId() == R.id.star_4) {
            setStarsSelected(true, true, true, true, false);
        }

        if (view.getId() == R.id.star_5) {
            setStarsSelected(true, true, true, true, true);
        }

		if (view.getId() == R.id.cancel_button) {
			dismiss();
		}

		if (view.getId() == R.id.confirm_button) {
			if (mDelegate != null) {
				// The text is passed untrimmed and may be empty; the score is whatever the last
				// star tap left.
				mDelegate.ReviewSend(mScore, mReviewContent.getText()
						.toString());
			}
			dismiss();
		}
	}
}
