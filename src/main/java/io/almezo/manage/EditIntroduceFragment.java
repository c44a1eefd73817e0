/*
 * Dialog for editing the shop's introduction text. onCreateView loads the shop of the user named
 * in AppState.Username and shows its introduction with the cursor at the end. Submit sends a Shop
 * holding only the shop's href and the new text through AlmezoClient.update. On success the local
 * shop is updated and stored before DialogListener.onSubmit is called; on failure onCancel is
 * called. Both buttons close the dialog at once, so the listener learns the outcome after the
 * dialog is gone.
 */
package io.almezo.manage;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Shop;
import io.almezo.models.User;

public class EditIntroduceFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Callbacks for the code that opened the dialog: onSubmit after the server accepts the text,
     * onCancel on failure or when cancel is pressed.
     */
    public interface DialogListener {
        public void onSubmit();
        public void onCancel();
    }

    private Shop mShop;
    private User mUser;

    private EditText bulletin;
    private DialogListener mListener;

    public static EditIntroduceFragment newInstance(DialogListener listener) {
        EditIntroduceFragment fragment = new EditIntroduceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Kept in a field, not in the arguments, so a fragment the system recreates has no
        // listener and the null checks below skip it.
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.popup_edit_bulletin, container, false);
        mUser = DataStore.from(this).GetUser(AppState.Username);
        mShop = mUser.shop;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button cancel = (Button) rootView.findViewById(R.id.cancel);
        Button submit = (Button) rootView.findViewById(R.id.submit);
        bulletin = (EditText) rootView.findViewById(R.id.et1);
        // A null introduction shows as an empty field.
        bulletin.setText(mShop.introduction == null ? "" : mShop.introduction);
        bulletin.setSelection(bulletin.getText().length());

        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.submit) {
            Shop payload = new Shop();
            // href identifies the shop to update; the introduction is the only changed value sent.
            payload.href = mShop.href;
            payload.introduction = bulletin.getText().toString();

            AlmezoClient.with(getActivity()).update(payload, new AlmezoApiHandler<Shop>() {
                @Override
                public void onSuccess(int statusCode, Shop response) {
                    Log.i("TEST", "Success: " + statusCode);
                    // Rereads the field rather than using the response, so the stored text is what
                    // was typed.
                    mShop.introduction = bulletin.getText().toString();
                    DataStore.from(getActivity()).StoreShop(mShop);
                    if (mListener != null) {
                        mListener.onSubmit();
                    }
                }

                @Override
                public void onFailure(int statusCode, String responseText) {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            });

           // Closes before the server answers; the callbacks above run later.
           dismiss();
        }
        if (v.getId() == R.id.cancel) {
            if (mListener != null) {
                mListener.onCancel();
            }
            dismiss();
        }
    }
}
