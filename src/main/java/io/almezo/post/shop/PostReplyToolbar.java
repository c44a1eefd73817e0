/*
 * Provides a reply bar with a text field, an emoji panel toggle and a send button, and hands
 * trimmed, non-empty text to a delegate. Clicks, focus changes and editor actions all run through
 * onFocusChange, onPhraseToggleClicked and the send paths. Together these keep the keyboard, the
 * emoji container and the toggle's selected/activated flags in step. The code always sets or
 * clears the toggle's two flags together, so they act as one "emoji panel open" state. Until
 * setDelegate is called, sent text only goes to the log, and the host activity must implement
 * FragmentListener.
 */
package io.almezo.post.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import io.almezo.common.FragmentListener;
import io.almezo.post.R;

public class PostReplyToolbar extends Fragment
        implements
        View.OnClickListener,
        TextView.OnEditorActionListener,
        View.OnFocusChangeListener,
        AdapterView.OnItemClickListener,

        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    public final static String TAG = "PostReplyToolbar";
    /**
     * Callback that receives text from the send button, the IME send action or the Enter key,
     * already trimmed and never empty.
     */
    public interface PostReplyToolbarDelegate {
        void sendTextMessage(String text);
    }

    private ImageView mPhraseToggle;
    private EditText mInputText;
    private ViewGroup mEmojiContainer;

    private Button msendButton;

    private ViewGroup mRootView;
    private ViewGroup mParentView;

    /**
     * The default delegate only logs the text, so sending works before a host is wired up but
     * reaches nothing until setDelegate replaces it.
     */
    private PostReplyToolbarDelegate mDelegate = new PostReplyToolbarDelegate() {
        @Override
        public void sendTextMessage(String text) {
            Log.i("ChatDelegate", "sendTextMessage: " + text);
        }

    };
    private FragmentListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // main layout
        mRootView = (ViewGroup) inflater.inflate(R.layout.part_postreply_toolbar, container, false);

        Log.i(TAG, "Container: " + container);
        // binding widgets
        mPhraseToggle =  (ImageView)mRootView.findViewById(R.id.input_emoj);
        mInputText =  (EditText)mRootView.findViewById(R.id.input_content);
        mEmojiContainer = (ViewGroup) mRootView.findViewById(R.id.emoji_container);

        msendButton = (Button) mRootView.findViewById(R.id.input_send);

        mInputText.setOnClickListener(this);
        mPhraseToggle.setOnClickListener(this);

        msendButton.setOnClickListener(this);

        // The focus listener is what switches between keyboard and emoji panel when the field
        // gains or loses focus.
        mInputText.setOnFocusChangeListener(this);


        // action bindings
        mInputText.setOnEditorActionListener(this);




        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Takes the enclosing fragment's root view on every resume, so this toolbar is meant to be
        // hosted as a child fragment.
        mParentView = (ViewGroup) getParentFragment().getView();

    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // The emoji grid edits the same input field as the keyboard, so emoji and typed text share
        // one message.
        EmojiconsFragment.backspace(mInputText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mInputText, emojicon);

    }

    @Override
    public void onClick(View v) {



        // A click on an already focused field fires no focus change, so onFocusChange is called
        // directly to bring the keyboard back and close the emoji panel.
        if (v.getId() == R.id.input_content) {
            Log.i(TAG, "Input Text Clicked");

            onFocusChange(v, true);
        }

        if (v.getId() == R.id.input_emoj) {
            onPhraseToggleClicked(v);
        }

        if (v.getId() == R.id.input_send) {
            onSendClicked();
        }

    }



    public void showKeyboard() {
        // ADJUST_RESIZE lets the window resize for the keyboard while it is shown; hideKeyboard
        // switches back to ADJUST_PAN.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputText, 0);
    }


    public void hideKeyboard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);

    }

    /**
     * Collapses keyboard, emoji panel and toggle flags, then runs the lost-focus path on the
     * fragment's root view, which hides the keyboard again and restores the hint.
     */
    public void hideToolbar() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);


        mEmojiContainer.setVisibility(View.GONE);

        mPhraseToggle.setSelected(false);
        mPhraseToggle.setActivated(false);
        onFocusChange(getView(), false);

    }



    /**
     * Both flags false means the panel is closed, so the click opens it. Both true means it is
     * open, so the click goes back to the keyboard through onFocusChange, which clears the flags.
     * A mix of the two flags, which this class never sets, only makes the field visible.
     */
    private void onPhraseToggleClicked(View view) {
        boolean selected = view.isSelected();
        boolean activated = view.isActivated();



        mInputText.setVisibility(View.VISIBLE);
        if (!selected && !activated) {

            // Focus is requested before the panel is shown. If this fires the focus listener,
            // which shows the keyboard and hides the panel, the next lines undo that.
            mInputText.requestFocus();
            hideKeyboard();

            mEmojiContainer.setVisibility(View.VISIBLE);

            mPhraseToggle.setActivated(true);
            mPhraseToggle.setSelected(true);

        } else if (selected && activated) {
            mInputText.requestFocus();

            onFocusChange(mInputText, true);

        }

    }

    private void onSendClicked() {
        // With no delegate the method returns before reading or clearing the field, so the typed
        // text stays.
        if (mDelegate == null) { return; }

        String text = mInputText.getText().toString().trim();
        // The field is cleared even when the trimmed text is empty; for input "  " the spaces are
        // dropped and nothing is sent.
        mInputText.setText("");
        if (text.length() == 0) { return; }

        mDelegate.sendTextMessage(text);
        // The emoji panel closes only after a text has actually been sent.
        mEmojiContainer.setVisibility(View.GONE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView textView = (TextView) view;
        String text = (String)textView.getText();
        // The tapped row's text replaces the field's content rather than being appended.
        mInputText.setText(text);

    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i(TAG, "HasFocus: " + hasFocus);
        Log.i(TAG, "HasFocusWhat?:" + v.getId());

        // Both branches hide the emoji panel; gaining focus also clears the toggle flags, so the
        // next toggle click opens the panel again.
        if (hasFocus) {
            showKeyboard();
            mEmojiContainer.setVisibility(View.GONE);


            mPhraseToggle.setSelected(false);
            mPhraseToggle.setActivated(false);

        } else {
            hideKeyboard();
            mEmojiContainer.setVisibility(View.GONE);


            mInputText.setHint("说点什么吧");

        }

    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.i(TAG, "actionId: " + actionId + " @ " + event);

        // The send action is handled first; if its text is empty, the method falls through to the
        // Enter key check instead of returning.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String text = v.getText().toString().trim();

            mInputText.setText("");


            if (text.length() > 0) {
                if (mDelegate!= null) {
                    mDelegate.sendTextMessage(text);
                }

                // Returning true marks the action handled even when no delegate is set; false lets
                // the system apply its default, as for empty input.
                return true;
            }

        }



        // event is null for many IME actions, so only a real Enter key-down counts as a send here;
        // key-up events end in false.
        if (event != null  && event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String text = v.getText().toString().trim();

                mInputText.setText("");


                if (text.length() > 0) {
                    if (mDelegate!= null) {
                        mDelegate.sendTextMessage(text);
                    }

                    return true;
                }
            }
        }

        return false;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement FragmentListener, or attaching fails with a
            // ClassCastException that names the activity.
            mListener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to the old activity.
        mListener = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // activity result
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode + " @ " + data);

        super.onActivityResult(requestCode, resultCode, data);
    }





    /**
     * Replaces the default logging delegate; passing null makes the send button do nothing and
     * editor sends only clear the field.
     */
    public void setDelegate(PostReplyToolbarDelegate delegate) {
        mDelegate = delegate;
    }
}
