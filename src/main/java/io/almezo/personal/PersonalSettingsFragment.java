/*
 * Shows the settings screen with a feedback row and a logout button, and handles both clicks
 * itself. Feedback is reported to the inherited mListener under the FEEDBACK tag, while logout
 * builds an Intent with PersonalFragment.ACTION_LOGOUT and passes it to startIntent.
 */
package io.almezo.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.almezo.common.BaseFragment;

public class PersonalSettingsFragment extends BaseFragment
        implements View.OnClickListener {
    public static final String TAG = "PersonalSettingsFragment";
    /**
     * Tag passed to onFragmentInteraction so the listener can tell that the feedback row was
     * tapped.
     */
    public static final String FEEDBACK = "PersonalFeedback";
    private View mLogoutButton;
    private LinearLayout mAdviseFeedback;
    public String getTitle() { return "设置"; }

    public static PersonalSettingsFragment newInstance() {
        PersonalSettingsFragment fragment = new PersonalSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_settings, container, false);
        // The cast requires feedback_btn to be a LinearLayout in the layout; otherwise it throws
        // ClassCastException.
        mAdviseFeedback = (LinearLayout)rootView.findViewById(R.id.feedback_btn);
        mLogoutButton=rootView.findViewById(R.id.logout_btn);

        mAdviseFeedback.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);
        return rootView;
    }


    public void onClick(View v) {
        if(v.getId() == R.id.feedback_btn){
            // mListener is inherited from BaseFragment, and no extra data is sent with the tag.
            mListener.onFragmentInteraction(FEEDBACK, null);
        }

        if (v.getId() == R.id.logout_btn) {
            Intent intent = new Intent(PersonalFragment.ACTION_LOGOUT);
            startIntent(intent);
        }
    }
}
