/*
 * Dialog that sets the shop number for the user's shop. onCreateView loads the user and shop from
 * DataStore by the user name passed to newInstance. A text watcher checks the entry as it is typed
 * and enables submit only when the first character isn't a digit and the length is at least 8.
 * Submit posts a Shop holding only the new number to the shop's API address. On success the local
 * shop is updated and stored, the caller's TextView shows the number and the dialog closes; a null
 * result restores the form with an error prompt. The host activity must implement
 * FragmentListener.
 */
package io.almezo.manage;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.FragmentListener;
import io.almezo.data.DataStore;
import io.almezo.manage.async.PostEditPersonalShopTask;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.util.ArrayList;

public class ApplyQmNumFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "ApplyQmNumFragment";

    private String userName;
    private Shop mShop;
    private User mUser;

    private Button cancel;
    private Button submit;
    private EditText qmNum;
    private TextView applyQmNum;
    private TextView prompt;
    /**
     * True while a submit is pending, so the watcher ignores edits and can't re-enable submit;
     * reset when the server rejects the number.
     */
    private boolean isSubmit;
    /**
     * Last text seen by the watcher; submit sends this value and the success path stores it.
     */
    private String str;
    private PostEditPersonalShopTask upTask;
    private FragmentListener mListener;

    private TextWatcher textListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(!isSubmit) {
                Log.i(TAG, "Text Changed:" + qmNum.getText().toString());
                str = qmNum.getText().toString();
                // An empty field resets the hint text and disables the submit button.
                if (str.length() == 0) {
                    prompt.setText("以英文开头的8-20个数字和字母的组合");
                    submit.setEnabled(false);
                } else {
                    if (str.length() != 0) {
                        String theFirstStr = "" + str.charAt(0);
                        Log.i(TAG, "theFirstStr:"+theFirstStr);

                        // numList holds the strings "0" to "9". A leading digit shows the
                        // letter-first prompt and disables the submit button.
                        if (numList.contains(theFirstStr)) {
                            prompt.setText("必须以英文字母开头");
                            submit.setEnabled(false);
                        } else {
                            Log.i(TAG, "length:"+str.length());

                            // Example: "a1234567" has 8 characters and enables submit; "a123456"
                            // keeps it disabled.
                            if (str.length() >= 8) {
                                submit.setEnabled(true);
                            }
                            else{
                                submit.setEnabled(false);
                            }

                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    /**
     * Filled in onCreate and read by the watcher to spot a leading digit.
     */
    private ArrayList<String> numList = new ArrayList<>();

    public static ApplyQmNumFragment newInstance(String param1, TextView param2) {
        ApplyQmNumFragment fragment = new ApplyQmNumFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // A view can't be saved with the arguments, so it is held in a field. A fragment that the
        // system recreates has none.
        fragment.applyQmNum = param2;
        fragment.setArguments(args);
        return fragment;
    }

    public ApplyQmNumFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString(ARG_PARAM1);
        }
        // Builds the ten single-digit strings, "0" to "9".
        for(int i=0;i<=9;i++){
            numList.add(""+i);
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "Username: " + userName);
        // Requires a stored user for userName that has a shop: mShop supplies the API id for the
        // request and receives the new number on success.
        mUser = DataStore.from(getActivity().getBaseContext()).GetUser(userName);
        mShop = mUser.shop;
        Log.i(TAG, "ShopID: " + mUser.ShopID + "," + mShop.apiId);
        View rootView = inflater.inflate(R.layout.popup_apply_qmnum, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        cancel = (Button) rootView.findViewById(R.id.cancel);
        submit = (Button) rootView.findViewById(R.id.submit);
        qmNum = (EditText) rootView.findViewById(R.id.et1);
        prompt = (TextView) rootView.findViewById(R.id.prompt);


        qmNum.addTextChangedListener(textListener);

        cancel.setOnClickListener(listener);
        submit.setOnClickListener(listener);
        return rootView;
    }

    /**
     * Reports the name "OrderEntryDialogFragment" to the host when a listener is attached; the uri
     * argument isn't used.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentAttached("OrderEntryDialogFragment");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement FragmentListener; otherwise attaching fails with a
        // ClassCastException naming the activity.
        try {
            mListener = (FragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(v.getId()==R.id.submit) {
                // The button is disabled and the watcher frozen before the request, so edits
                // during the wait can't turn submit back on.
                submit.setEnabled(false);
                isSubmit = true;
                // Only the number is set on the posted Shop; the shop to change is chosen by its
                // apiId in the URL.
                Shop postShop = new Shop();
                postShop.almeZoNumber = str;
                upTask = new PostEditPersonalShopTask(postShop);
                upTask.setPostExecuteListener(new AsyncTaskListener<Shop>() {
                    @Override
                    public void onPostExecute(Shop result) {
                        super.onPostExecute(result);
                        // A null result is treated as the number being taken, the prompt shown
                        // below.
                        if (result != null) {
                            mShop.almeZoNumber = str;
                            DataStore.from(getActivity()).StoreShop(mShop);
                            Log.i(TAG, "QMNum:" + mShop.almeZoNumber);
                            if (applyQmNum != null) {
                                applyQmNum.setText(str);
                                applyQmNum.setTextColor(Color.BLACK);
                            }
                            // Closing runs through this fragment's cancel and dismiss overrides,
                            // which log and pass the dialog on to DialogFragment.
                            onCancel(getDialog());
                            onDismiss(getDialog());
                            if (getActivity() != null) Toast.makeText(getActivity(), "阡陌号申请成功！", Toast.LENGTH_SHORT).show();

                        } else {
                            isSubmit = false;
                            prompt.setText("商号已存在");
                            submit.setEnabled(true);
                            qmNum.addTextChangedListener(textListener);
                        }
                    }
                });
                upTask.execute(AppState.BASE_URL + "shop/" + mShop.apiId);
            }
            // Cancel closes the same way as a successful submit, without sending anything.
            if(v.getId()==R.id.cancel) {
                onCancel(getDialog());
                onDismiss(getDialog());
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        Log.i("ImageDialog", "Canceled");
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.i("ImageDialog", "Dismissed");
    }
}
