/*
 * Final screen of the application flow: a submission notice whose only button closes the whole
 * activity. While building its view it removes the options menu and sends "DisableBack" to the
 * listener, which ApplyDelegate handles by hiding the up button.
 */
package io.almezo.apply;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.almezo.common.BaseFragment;

/**
 * 申请完成，等候消息。
 */
public class ApplyFinishedFragment extends BaseFragment {

    public static final String TAG = "ApplyFinishedFragment";

    private Button mButtonBack;

    public static ApplyFinishedFragment newInstance() {
        ApplyFinishedFragment fragment = new ApplyFinishedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ApplyFinishedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(false);
        setMenuVisibility(false);
        // mListener comes from BaseFragment; this call assumes it is already set when the view is
        // created.
        mListener.onFragmentInteraction("DisableBack", null);

        View layout = inflater.inflate(R.layout.fragment_apply_finished, container, false);

        mButtonBack = (Button) layout.findViewById(R.id.btn_finished);

        mButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity ends the whole flow at once instead of popping back
                // through the form screens.
                getActivity().finish();
                // Called after finish so the closing activity slides out downward with no enter
                // animation.
                getActivity().overridePendingTransition(0, R.anim.abc_slide_out_bottom);
            }
        });

        return layout;
    }
}
