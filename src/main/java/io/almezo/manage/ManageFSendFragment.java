/*
 * Sends a message written by the shop to its audience: one text field and a send button. onClick
 * trims the text, refuses empty input, and posts it as a Review's content for mShopID. The button
 * is disabled while a send is pending and re-enabled on empty input or failure. On success the
 * fragment leaves the back stack. onPause hides the soft keyboard.
 */
package io.almezo.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.BaseFragment;
import io.almezo.common.KeyboardUtil;
import io.almezo.models.Review;

public class ManageFSendFragment
    extends BaseFragment implements View.OnClickListener {

    // Log
    public static final String TAG = "ManageFSendFragment";
    private String mShopID;

    // Controls
    private View FsendBtn;
    private EditText ContentEt;

    @Override
    public String getTitle() {
        return "群发消息";
    }

    public static ManageFSendFragment
    newInstance(String ShopID) {
        ManageFSendFragment fragment = new ManageFSendFragment();
        Bundle args = new Bundle();
        args.putString("ShopID", ShopID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shop id comes from the arguments bundle that newInstance fills.
        mShopID = (String)getArguments().get("ShopID");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage_fsend, container, false);
        bindView(rootView);
        attachListeners();
        return rootView;
    }

    private void
    bindView(View rootView) {
        FsendBtn = rootView.findViewById(R.id.action_fsend);
        ContentEt = (EditText) rootView.findViewById(R.id.fsend_content);
    }

    private void
    attachListeners() {
        FsendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.action_fsend) {
            // Disabled first, so repeated taps cannot send the message twice while the request is
            // pending.
            FsendBtn.setEnabled(false);
            String s = ContentEt.getText().toString().trim();
            // Whitespace-only input trims to empty and is refused without a request.
            if (!s.isEmpty()) {

                Review r = new Review();
                r.content = s;

                AlmezoVolleyClient.with(getContext())
                    .FsendMessage(mShopID, r, new AlmezoApiHandler<Review>() {
                        @Override
                        public void onSuccess(int statusCode, Review response) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                                // Checked against getActivity() because the reply may arrive after
                                // the fragment has been detached. On success, the fragment pops
                                // itself off the back stack.
                                getFragmentManager().popBackStack();
                            }

                        }
                        @Override
                        public void onFailure(int statusCode, String response) {

                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
                                // Re-enabled only after a failure, so the user can retry.
                                FsendBtn.setEnabled(true);
                            }
                        }
                    });
            } else {
                Toast.makeText(getActivity(), "内容不能为空", Toast.LENGTH_SHORT).show();
                FsendBtn.setEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the fragment stops being in the foreground, so it is not left
        // open over the next screen.
        KeyboardUtil.hideKeyboard(getActivity());
        super.onPause();
    }
}
