/*
 * Shows a dialog that edits the current user's shop introduction, prefilled from the shop stored
 * in DataStore. Submit sends the server a Shop carrying only href and the new text, then closes
 * the dialog at once without waiting for the reply. A successful reply writes the text into the
 * stored shop and calls onDialogSubmit, while a failure or the cancel button calls onDialogCancel.
 */
package io.almezo.manage;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Shop;
import io.almezo.models.User;

public class ChangeIntroDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * The host sets this through setDialogListener; it is optional, and every call checks it for
     * null.
     */
    public interface DialogListener {
        public void onDialogSubmit(DialogFragment dialog);
        public void onDialogCancel(DialogFragment dialog);
    }
    private User mUser;
    private Shop mShop;
    private View mSubmitButton;
    private View mCancelButton;
    private DialogListener mListener;
    private EditText bulletin;

    public static ChangeIntroDialogFragment newInstance() {
        ChangeIntroDialogFragment fragment = new ChangeIntroDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogListener(DialogListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.dialog_change_intro, container, false);

        // The user and shop are read afresh each time the view is built, so the editor starts from
        // the stored introduction.
        mUser = DataStore.from(this).GetUser(AppState.Username);
        mShop = mUser.shop;
        // Must run before the dialog's content is shown; it removes the title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mCancelButton = rootView.findViewById(R.id.cancel_btn);
        mSubmitButton = rootView.findViewById(R.id.submit_btn);
        bulletin = (EditText) rootView.findViewById(R.id.et1);
        // A null introduction is shown as empty, and the cursor is placed at the end of the text.
        bulletin.setText(mShop.introduction == null ? "" : mShop.introduction);
        bulletin.setSelection(bulletin.getText().length());

        mSubmitButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.submit_btn) {
            // Only href, which identifies the shop, and the new text are filled in; the other Shop
            // fields keep their defaults.
            Shop payload = new Shop();
            payload.href = mShop.href;
            payload.introduction = bulletin.getText().toString();
            AlmezoVolleyClient.with(getActivity()).update(payload, new AlmezoApiHandler<Shop>() {
                @Override
                public void onSuccess(int statusCode, Shop response) {
                    // The stored shop is changed only after the server accepts the update, read
                    // again so that changes made since the dialog opened (home visits) stay.
                    mShop = DataStore.from(getActivity()).GetUser(AppState.Username).shop;
                    mShop.introduction = bulletin.getText().toString();
                    DataStore.from(getActivity()).StoreShop(mShop);
                    if( mListener != null) {
                        mListener.onDialogSubmit(ChangeIntroDialogFragment.this);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if( mListener != null) {
                        mListener.onDialogCancel(ChangeIntroDialogFragment.this);
                    }
                }
            });
            // The dialog closes right after the request is queued, so both callbacks run after it
            // is gone and only the listener learns the outcome.
            dismiss();
        }

        if (v.getId() == R.id.cancel_btn) {
            if( mListener != null) {
                mListener.onDialogCancel(ChangeIntroDialogFragment.this);
            }
            dismiss();
        }
    }
}
