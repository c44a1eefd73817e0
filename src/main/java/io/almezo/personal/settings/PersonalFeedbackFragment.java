/*
 * Shows a feedback screen with a text field and a commit menu item. Choosing commit shows a
 * thank-you toast and pops this fragment off the activity's back stack, returning to the previous
 * screen.
 */
package io.almezo.personal.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.common.BaseFragment;
import io.almezo.personal.R;

public class PersonalFeedbackFragment extends BaseFragment {
    public static final String TAG ="PersonalFeedbackFragment";

    @Override
    public String getTitle() {
        return "意见反馈";
    }

    public static PersonalFeedbackFragment newInstance(){
        PersonalFeedbackFragment fragment = new PersonalFeedbackFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private EditText setDetailsContent;//内容输入


    public PersonalFeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called for this fragment and the commit item
        // appears in the toolbar.
        setHasOptionsMenu(true);

        View setDetails = inflater.inflate(R.layout.fragment_personal_feedback, container, false);
        // Inflate the layout for this fragment
        setDetailsContent = (EditText) setDetails.findViewById(R.id.setDetialsContent);
        setDetailsContent.getText().toString().trim();
        return setDetails;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal_feedback, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_commit) {

                Toast.makeText(getContext(), "提交成功，感谢您的支持！", Toast.LENGTH_SHORT).show();
                // Pops the top back-stack entry. getActivity must not be null here, which holds
                // while the menu is attached.
                getActivity().getSupportFragmentManager().popBackStack();
        }
        // Calls through to super for every item, including commit, so the method returns whatever
        // the base class returns.
        return super.onOptionsItemSelected(item);
    }
}
