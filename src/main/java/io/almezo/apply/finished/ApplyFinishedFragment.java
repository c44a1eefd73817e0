/*
 * Shows the final confirmation screen after an application is submitted. While building its view
 * it hides the options menu and tells the host, through mListener, to disable back navigation, so
 * its one button is the way to leave. That button finishes the whole activity with a
 * slide-out-to-bottom animation.
 */
package io.almezo.apply.finished;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.almezo.apply.R;
import io.almezo.common.BaseFragment;

/**
 * Shown once the application has been submitted; closes the activity on confirm.
 */
public class ApplyFinishedFragment extends BaseFragment {

    public static final String TAG = ApplyFinishedFragment.class.getSimpleName();

    private Button mButtonBack;

    public ApplyFinishedFragment() {

    }

    public static ApplyFinishedFragment newInstance(){
        ApplyFinishedFragment fragment = new ApplyFinishedFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Menu hiding and the "DisableBack" message run before the layout is inflated, so they are
        // in effect as soon as the view appears; mListener must already be set by the base class
        // or this throws.
        setHasOptionsMenu(false);
        setMenuVisibility(false);
        mListener.onFragmentInteraction("DisableBack", null);

        View layout = inflater.inflate(R.layout.fragment_apply_finished, container, false);

        mButtonBack = (Button) layout.findViewById(R.id.btn_finished);

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity closes the whole apply flow, not just this fragment;
                // overridePendingTransition must follow finish() to replace the exit animation
                // with the bottom slide.
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.abc_slide_out_bottom);
            }
        });

        return layout;
    }

}
