/*
 * Runs the chat input bar as a child fragment with a text field, toggles that switch between the
 * keyboard, a hold-to-talk voice button, an emoji panel and an extras panel, and actions for
 * gallery, camera, name card, shelf and takeout payment. Every outgoing text, picture, address or
 * voice clip goes through the ChatToolbarDelegate, which only logs until setDelegate replaces it.
 * Navigation goes through the host activity's FragmentListener or the parent ChatFragment. The
 * parent fragment must have a view by the first onResume, because the recording overlays are moved
 * into it then. The camera file path and URI are saved in the instance state so a photo taken
 * while the fragment was recreated can still be sent.
 */
package io.almezo.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import io.almezo.chat.voice.AudioRecorder;
import io.almezo.common.FragmentListener;
import io.almezo.common.ImgUtil;
import io.almezo.models.Address;
import io.almezo.models.Conversation;
import io.almezo.models.Shop;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ChatToolbar extends Fragment implements View.OnClickListener,
                                                      TextView.OnEditorActionListener,
                                                      View.OnFocusChangeListener,
                                                      View.OnTouchListener,
                                                      AdapterView.OnItemClickListener,
                                                      NameCardDialogFragment.NameCardListener,
                                                      EmojiconGridFragment.OnEmojiconClickedListener,
                                                      EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Request codes checked in onActivityResult; the gallery code travels inside the listener
     * intent, and the camera code is used with the parent fragment's startActivityForResult.
     */
    public static final int RC_GALLERY = 101;
    public static final int RC_CAMERA = 102;

    public static final String TAG = "ChatToolbar";

    /**
     * Must hold a conversation with a shop before the shelf or pay buttons are tapped, since both
     * read shop.apiId from it.
     */
    public Conversation mConversation;

    private ViewGroup mRootView;
    private ViewGroup mParentView;

    private ImageView mVoiceToggle;
    private ImageView mExtraToggle;
    private ImageView mPhraseToggle;
    private View mCardButton;

    private EditText mInputText;
    private ViewGroup mExtraContainer;
    private ViewGroup mEmojiContainer;

    private View mActinPay;

    private View mPhotoButton;
    private View mCameraButton;
    private View mShelfButton;

    private Button mVoiceButton;
    private View mVoiceRecordingView;
    private View mVoiceCancelView;
    /**
     * A fresh recorder is made on each ACTION_DOWN and stopped on ACTION_UP or ACTION_CANCEL.
     */
    private AudioRecorder mAudioRecorder;

    private FragmentListener mListener;

    /**
     * Default delegate that only logs, so send calls work before setDelegate is called.
     */
    private ChatToolbarDelegate mDelegate = new ChatToolbarDelegate() {
        @Override
        public void sendTextMessage(String text) {
            Log.i("ChatDelegate", "sendTextMessage: " + text);
        }

        @Override
        public void sendPicture(String path) {
            Log.i("ChatDelegate", "sendPicture: " + path);
        }

        @Override
        public void sendAddress(Address address) {
            Log.i("ChatDelegate", "sendAddress: " + address);
        }

        @Override
        public void sendVoice(String path) {
            Log.i("ChatDelegate", "sendVoice: " + path);
        }
    };

    /**
     * Guards onResume so the overlays are moved only once; a second move would re-add views that
     * already have a parent, which Android rejects.
     */
    private boolean mHasModifiedView = false;

    /**
     * Output target of the current camera capture, read back when RC_CAMERA returns.
     */
    private String mCameraFile;
    private Uri mCameraUri;

    /**
     * Y positions relative to the voice button; only the end position decides whether a release
     * cancels.
     */
    private int mVoiceTouchStart;
    private int mVoiceTouchEnd;
    /**
     * Press start time, used on release to reject recordings shorter than one second.
     */
    private long mVoiceDownTime;
    /**
     * Random .3gp file under external storage; deleted again when the recording is cancelled.
     */
    private String mVoicePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target when the fragment is recreated while the camera app is open,
        // so the RC_CAMERA result still has a path.
        if (savedInstanceState != null) {
            mCameraFile = savedInstanceState.getString("CameraFile");
            mCameraUri = savedInstanceState.getParcelable("CameraUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CameraFile", mCameraFile);
        outState.putParcelable("CameraUri", mCameraUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.part_chat_toolbar, container, false);
        Log.i(TAG, "Container: " + container);

        mVoiceToggle = (ImageView) mRootView.findViewById(R.id.voice_toggle);
        mExtraToggle = (ImageView) mRootView.findViewById(R.id.extra_toggle);
        mPhraseToggle = (ImageView) mRootView.findViewById(R.id.phrase_toggle);

        mInputText = (EditText) mRootView.findViewById(R.id.input_text);
        mVoiceButton = (Button) mRootView.findViewById(R.id.voice_button);

        mExtraContainer = (ViewGroup) mRootView.findViewById(R.id.extra_container);
        mEmojiContainer = (ViewGroup) mRootView.findViewById(R.id.emoji_container);

        mActinPay = mRootView.findViewById(R.id.action_pay);

        mPhotoButton = mRootView.findViewById(R.id.photo_button);
        mCameraButton = mRootView.findViewById(R.id.camera_button);
        mCardButton = mRootView.findViewById(R.id.card_button);
        mShelfButton = mRootView.findViewById(R.id.shelf_button);

        mVoiceRecordingView = mRootView.findViewById(R.id.voice_recording);
        mVoiceCancelView = mRootView.findViewById(R.id.voice_cancel);

        mInputText.setOnClickListener(this);
        mVoiceToggle.setOnClickListener(this);
        mExtraToggle.setOnClickListener(this);
        mPhraseToggle.setOnClickListener(this);
        mPhotoButton.setOnClickListener(this);
        mCameraButton.setOnClickListener(this);
        mCardButton.setOnClickListener(this);
        mShelfButton.setOnClickListener(this);
        mActinPay.setOnClickListener(this);

        mVoiceButton.setOnTouchListener(this);

        mInputText.setOnFocusChangeListener(this);
        mInputText.setOnEditorActionListener(this);

        return mRootView;

    }

    /**
     * Shows or removes the takeout pay action; GONE also frees its layout space.
     */
    public void ShouldShowTakeOutBT(boolean should){
        if(should){
            mActinPay.setVisibility(View.VISIBLE);
        }
        else
            mActinPay.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mHasModifiedView) {
            mHasModifiedView = true;
            // Move the recording overlays into the parent fragment's layout so they can be centered on screen
            mRootView.removeView(mVoiceRecordingView);
            mRootView.removeView(mVoiceCancelView);
            // The parent fragment's view receives the overlays, and the casts below assume the
            // overlays carry RelativeLayout params.
            mParentView = (ViewGroup) getParentFragment().getView();

            mParentView.addView(mVoiceRecordingView);
            mParentView.addView(mVoiceCancelView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVoiceRecordingView.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mVoiceRecordingView.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mVoiceCancelView.getLayoutParams();
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            mVoiceCancelView.setLayoutParams(params2);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mInputText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mInputText, emojicon);
    }

    /**
     * Separate if checks, not else-if; each id matches at most one branch, so only one action runs
     * per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_text) {
            Log.i(TAG, "Input Text Clicked");
            // A tap on the input text is handled as if it had gained focus, so the keyboard
            // reopens and any panels close even when it already had focus.
            onFocusChange(v, true);
        }
        if (v.getId() == R.id.voice_toggle) {
            onVoiceToggleClicked(v);
        }
        if (v.getId() == R.id.extra_toggle) {
            onExtraToggleClicked(v);
        }
        if (v.getId() == R.id.phrase_toggle) {
            onPhraseToggleClicked(v);
        }
        if (v.getId() == R.id.photo_button) {
            onPhotoClicked();
        }
        if (v.getId() == R.id.camera_button) {
            onCameraClicked();
        }
        if(v.getId() == R.id.card_button){
            onCardButtonClicked();
        }
        if(v.getId() == R.id.shelf_button){
            onShelfButtonClicked();
        }
        // Compares against the pay view's own id and hands the pay intent, carrying the shop id,
        // to the parent, which must be a ChatFragment.
        if(v.getId() == mActinPay.getId()){
            Shop shop = mConversation.shop;
            Intent intent = new Intent("io.almezo.chat.takeout.pay");
            intent.putExtra("ShopID", shop.apiId);
            ((ChatFragment)getParentFragment()).startIntent(intent);
        }
    }

    /**
     * Asks the host activity to show the shop's commodities, marking the request as coming from
     * chat.
     */
    private void onShelfButtonClicked(){
        Shop shop = mConversation.shop;
        Intent intent = new Intent();
        intent.putExtra("ShopID", shop.apiId);
        intent.putExtra("InChat", "Chat");
        mListener.onFragmentInteraction("ShowCommodity", intent);
    }

    /**
     * Adds the name card dialog with this fragment as its listener, so a chosen address comes back
     * through NameCardSend.
     */
    private void onCardButtonClicked() {
        FragmentManager mgr = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();
        NameCardDialogFragment frag = NameCardDialogFragment.newInstance();
        frag.setNameCardListener(this);
        trans.add(frag, "NameCardDialogFragment");
        trans.commit();
    }

    /**
     * Switches the window to resize mode so the layout shrinks above the keyboard instead of
     * panning.
     */
    public void showKeyboard() {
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
     * Resets the bar to its plain state: keyboard hidden, both panels and the voice button hidden,
     * the text field shown and all toggles cleared.
     */
    public void hideToolbar() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
        mEmojiContainer.setVisibility(View.GONE);
        mExtraContainer.setVisibility(View.GONE);
        mVoiceButton.setVisibility(View.GONE);
        mInputText.setVisibility(View.VISIBLE);
        mVoiceToggle.setSelected(false);
        mPhraseToggle.setSelected(false);
        mPhraseToggle.setActivated(false);
        mExtraToggle.setSelected(false);
    }

    ////////////////////////////////////////////////////////////////////
    ///////// Toggle Click ///////////////////////////////////////////
    //////////////////////////////////////////////////////////////////

    private void onVoiceToggleClicked(View view) {
        // The toggle's state before the click decides the mode: unselected switches to the voice
        // button, selected switches back to the text field; the other toggles are cleared either
        // way.
        boolean selected = view.isSelected();
        mVoiceButton.setVisibility(selected ? View.GONE : View.VISIBLE);
        mInputText.setVisibility(selected ? View.VISIBLE : View.GONE);

        mEmojiContainer.setVisibility(View.GONE);
        mExtraContainer.setVisibility(View.GONE);

        mVoiceToggle.setSelected(!selected);
        mPhraseToggle.setSelected(false);
        mPhraseToggle.setActivated(false);
        mExtraToggle.setSelected(false);

        // Entering a panel mode requests focus for the root instead of the input; going back to
        // typing requests the input's focus, which fires onFocusChange and reopens the keyboard.
        if (!selected) {
            mRootView.requestFocus();
        }
        else {
            mInputText.requestFocus();
        }
    }

    private void onExtraToggleClicked(View view) {
        boolean selected = view.isSelected();
        mVoiceButton.setVisibility(View.GONE);
        mInputText.setVisibility(View.VISIBLE);

        mEmojiContainer.setVisibility(View.GONE);
        mExtraContainer.setVisibility(selected ? View.GONE : View.VISIBLE);

        mVoiceToggle.setSelected(false);
        mPhraseToggle.setSelected(false);
        mPhraseToggle.setActivated(false);
        mExtraToggle.setSelected(!selected);

        if (!selected) {
            mRootView.requestFocus();
        }
        else {
            mInputText.requestFocus();
        }
    }

    /**
     * Selected and activated are set and cleared together here and in onFocusChange, so the pair
     * means the emoji panel is open.
     */
    private void onPhraseToggleClicked(View view) {
        boolean selected = view.isSelected();
        boolean activated = view.isActivated();

        mVoiceButton.setVisibility(View.GONE);
        mInputText.setVisibility(View.VISIBLE);

        mExtraContainer.setVisibility(View.GONE);

        mVoiceToggle.setSelected(false);
        mExtraToggle.setSelected(false);

        // Both clear: opening the emoji panel. The input takes focus but the keyboard is hidden,
        // so the emoji grid edits the caret position.
        if (!selected && !activated) {
            mInputText.requestFocus();
            hideKeyboard();
            mEmojiContainer.setVisibility(View.VISIBLE);
            mPhraseToggle.setActivated(true);
            mPhraseToggle.setSelected(true);
        }
        else if (selected && activated) {
            mInputText.requestFocus();
            onFocusChange(mInputText, true);
        }
    }

    /**
     * Clears the field even when the trimmed text is empty and sends only non-empty text, for
     * example "  hi " is sent as "hi".
     */
    private void onSendClicked() {
        if (mDelegate != null) {
            String text = mInputText.getText().toString().trim();
            mInputText.setText("");
            if (text.length() != 0) {
                mDelegate.sendTextMessage(text);
            }
        }
    }

    /**
     * Requests a gallery pick limited to one image; the parent fragment is passed along with the
     * request code.
     */
    private void onPhotoClicked() {
        Intent intent = new Intent();
        intent.putExtra("Limit", 1);
        intent.putExtra("RequestCode", RC_GALLERY);
        mListener.onFragmentInteraction("Gallery", getParentFragment(), intent);
    }

    private void onCameraClicked() {
        // Needs mounted external storage; otherwise only a toast is shown, and only while attached
        // to a context.
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picDir.exists()) {
                picDir.mkdirs();
            }

            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The millisecond timestamp makes each capture a new file name in the public Pictures
            // folder.
            File file = new File(picDir, "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            mCameraFile = file.getPath();
            mCameraUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            // Path and URI are stored before launching, because the camera result carries no path
            // back.
            getParentFragment().startActivityForResult(openCameraIntent, RC_CAMERA);
        }
        else {
            if (getContext() != null) {
                Toast.makeText(getContext(), "没有储存卡", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Replaces the whole input text with the tapped phrase instead of inserting it at the
        // caret.
        String text = (String) ((TextView) view).getText();
        mInputText.setText(text);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.i(TAG, "HasFocus: " + hasFocus);
        if (hasFocus) {
            showKeyboard();
            mExtraContainer.setVisibility(View.GONE);
            mEmojiContainer.setVisibility(View.GONE);
            mVoiceToggle.setSelected(false);
            mPhraseToggle.setSelected(false);
            mPhraseToggle.setActivated(false);
            mExtraToggle.setSelected(false);
        }
        else {
            hideKeyboard();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.i(TAG, "actionId: "+ actionId + " @ " + event);
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String text = v.getText().toString().trim();
            mInputText.setText("");
            if (text.length() > 0) {
                if (mDelegate != null) {
                    mDelegate.sendTextMessage(text);
                }
                return true;
            }
        }
        // The event is null for soft-keyboard actions, so this branch only handles hardware key
        // events.
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String text = v.getText().toString().trim();
            mInputText.setText("");
            if (text.length() > 0) {
                if (mDelegate != null) {
                    mDelegate.sendTextMessage(text);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FragmentListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: "+ requestCode + ", " + resultCode + " @ " + data);
        super.onActivityResult(requestCode, resultCode, data);
        ImgUtil image = new ImgUtil(getActivity());

        switch (requestCode) {
            case RC_GALLERY: {
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns its selection under the "Images" extra; a missing list
                    // sends nothing.
                    ArrayList<String> paths = data.getStringArrayListExtra("Images");
                    if (paths != null) {
                        for (int i = 0; i < paths.size(); i ++) {
                            String path = image.getImgPath(paths.get(i));
                            if (mDelegate != null) {
                                mDelegate.sendPicture(path);
                            }
                        }
                    }
                }
                break;
            }
            case RC_CAMERA: {
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "Camera Took Image: " + mCameraFile);
                    // Broadcasts a media scan so the new photo shows up in the system gallery.
                    AddToGallery(mCameraUri);

                    String newPath = image.getImgPath(mCameraFile);
                    if (mDelegate != null) {
                        mDelegate.sendPicture(newPath);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void AddToGallery(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    @Override
    public void NameCardSend(Address address) {
        if (mDelegate != null) {
            mDelegate.sendAddress(address);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.voice_button) {
            // f is the drag-height factor and second the minimum duration in milliseconds.
            int f = 2;
            boolean cancel = false;
            int second = 1000;
            boolean rtn = false;
            int height = v.getHeight();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mVoiceRecordingView.setVisibility(View.VISIBLE);
                    mVoiceTouchStart = (int) event.getY();
                    mVoiceDownTime = System.currentTimeMillis();
                    mVoiceButton.setText("松开 结束");
                    // The voice file name is a random UUID, so repeated presses never overwrite
                    // each other.
                    mVoicePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + UUID.randomUUID() + ".3gp";
                    mAudioRecorder = new AudioRecorder(mVoicePath);
                    mAudioRecorder.start();
                    rtn = true;
                    break;
                case MotionEvent.ACTION_UP:
                    mVoiceRecordingView.setVisibility(View.GONE);
                    mVoiceCancelView.setVisibility(View.GONE);
                    mVoiceButton.setText("按住 说话");
                    mVoiceTouchEnd = (int) event.getY();
                    // Releasing far above the button cancels the recording
                    if (0 - mVoiceTouchEnd > height * f) {
                        cancel = true;
                    }
                    // Holding for less than 1000 ms also cancels and shows a toast, even if the
                    // finger stayed on the button.
                    if (System.currentTimeMillis() - mVoiceDownTime < second) {
                        cancel = true;
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The recorder is stopped on cancel too; a cancelled recording is deleted
                    // instead of sent.
                    mAudioRecorder.stop();
                    if (!cancel) {
                        if (mDelegate != null) {
                            mDelegate.sendVoice(mVoicePath);
                        }
                    }
                    else {
                        new File(mVoicePath).delete();
                    }
                    rtn = true;
                    break;
                // A cancelled gesture always discards the recording, whatever its length.
                case MotionEvent.ACTION_CANCEL:
                    mVoiceRecordingView.setVisibility(View.GONE);
                    mVoiceCancelView.setVisibility(View.GONE);
                    mVoiceButton.setText("按住 说话");
                    mAudioRecorder.stop();
                    new File(mVoicePath).delete();
                    rtn = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    mVoiceTouchEnd = (int) event.getY();
                    // Y is negative above the button; with height 100 and f 2, dragging to y =
                    // -250 gives 250 > 200, which shows the cancel overlay.
                    if (0 - mVoiceTouchEnd > height * f) {
                        mVoiceCancelView.setVisibility(View.VISIBLE);
                        mVoiceRecordingView.setVisibility(View.GONE);
                    }
                    else {
                        mVoiceCancelView.setVisibility(View.GONE);
                        mVoiceRecordingView.setVisibility(View.VISIBLE);
                    }
                    rtn = true;
                    break;
            }
            return rtn;
        }
        return false;
    }

    /**
     * Receives everything the toolbar produces; voice and picture values are file paths.
     */
    public interface ChatToolbarDelegate {
        void sendTextMessage(String text);
        void sendPicture(String path);
        void sendAddress(Address address);

        void sendVoice(String path);
    }

    /**
     * Replaces the logging default; every send path checks mDelegate for null, so passing null
     * silently drops messages.
     */
    public void setDelegate(ChatToolbarDelegate delegate) {
        mDelegate = delegate;
    }

}
