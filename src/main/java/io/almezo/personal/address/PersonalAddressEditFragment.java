/*
 * Form for creating or editing one delivery address. An AddressID argument selects edit mode:
 * onCreate loads that address and its landmark from the local DataStore, and initData copies them
 * into the fields built in onCreateView. Tapping the community row asks the host activity to run
 * landmark selection, and onActivityResult puts the chosen name in landmarkID's text and its id in
 * the view's tag. Choosing a menu item validates the fields, builds an Address and posts it. On
 * success the reply is stored locally and the fragment pops itself off the back stack.
 */
package io.almezo.personal.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.CommunityEntity;
import io.almezo.models.Landmark;
import io.almezo.personal.R;

/**
 * {@link Fragment} subclass.
 */
public class PersonalAddressEditFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "PersonalAddressEditFragment";
    /**
     * Action key passed to the host through mListener to request landmark selection.
     */
    public static final String SELECT_LANDMARK = "SelectLandmark";
    /**
     * The AddressID argument. Null means a new address is created; otherwise the stored address
     * with this id is edited and posted to its own URL.
     */
    private String mApiId;
    private LinearLayout editAddress;
    private Address mAddress;
    private Landmark mLandmark;
    private Button mBtnConfirm;
    private TextView landmarkID;
    private CommunityEntity communityEntity;
    private Address postAddress;
    private EditText address;
    private EditText addressShort;
    private EditText user;
    private EditText phone;
    /**
     * Sent with the landmark request. onActivityResult only handles results that carry this code
     * together with RESULT_OK.
     */
    private int SELETE_COMMUNITY_REQUEST = 1201;

    /**
     * Without an AddressID the form starts empty, and saving creates a new address.
     */
    public static PersonalAddressEditFragment newInstance() {
        PersonalAddressEditFragment fragment = new PersonalAddressEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static PersonalAddressEditFragment newInstance(String mApiID) {
        PersonalAddressEditFragment fragment = new PersonalAddressEditFragment();
        Bundle args = new Bundle();
        args.putString("AddressID", mApiID);
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalAddressEditFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null for instances made by either newInstance, since both attach a
        // Bundle.
        mApiId = getArguments().getString("AddressID");
        if (mApiId != null) {
            // Edit mode reads the address from the local DataStore rather than the server, and
            // keeps its landmark for initData.
            mAddress = DataStore.from(getActivity()).GetAddress(mApiId);
            mLandmark = mAddress.landmark;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_personal_address_edit, container, false);
        setHasOptionsMenu(true);
        editAddress = (LinearLayout) rootView.findViewById(R.id.community);
        user = (EditText) rootView.findViewById(R.id.user_et);
        phone = (EditText) rootView.findViewById(R.id.phone_et);
        address = (EditText) rootView.findViewById(R.id.address_et);
        addressShort = (EditText) rootView.findViewById(R.id.short_add_et);
        landmarkID = (TextView) rootView.findViewById(R.id.landmark_id);
        editAddress.setOnClickListener(this);

        initData();
        return rootView;
    }

    /**
     * Fills the fields only in edit mode. The landmark's apiID goes into the tag of landmarkID,
     * which validation and saving read as the chosen landmark.
     */
    public void initData() {
        //后台传数据过来 编辑操作
        if (mAddress != null) {
            user.setText(mAddress.receiver);
            phone.setText(mAddress.telephone);
            address.setText(mAddress.address);
            addressShort.setText(mAddress.addressName);
            landmarkID.setText(mLandmark.fullName);
            landmarkID.setTag(mLandmark.apiID);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shown landmark is replaced only when both name and id came back. Otherwise the
        // earlier choice, or no choice, stays in place.
        if (requestCode == SELETE_COMMUNITY_REQUEST && resultCode == Activity.RESULT_OK) {
            String LandmarkName = data.getStringExtra("LandmarkName");
            String LandmarkHref = data.getStringExtra("LandmarkHref");
            String LandmarkID = data.getStringExtra("LandmarkID");
            String landmarkFullAddress = data.getStringExtra("LandmarkFullAddress");

            communityEntity = new CommunityEntity();
            communityEntity.id = LandmarkID;
            communityEntity.href = LandmarkHref;
            communityEntity.fullName = LandmarkName;
            communityEntity.fullAddress = landmarkFullAddress;

            if (LandmarkName != null && LandmarkID != null) {
                landmarkID.setText(LandmarkName);
                landmarkID.setTag(LandmarkID);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_personal_address_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Runs for any item of this menu, whatever its id. Fields are checked in order, and the first
     * failure shows a toast and sends nothing. The phone length is taken from the untrimmed text,
     * so "123 4567 890" has 12 characters and is rejected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        postAddress = new Address();

        if (user.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "请输入收货人", Toast.LENGTH_SHORT).show();
        } else if (phone.getText().toString().trim().equals("")
                || phone.getText().length() != 11) {
            Toast.makeText(getActivity(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
        } else if (address.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "请输入详细地址", Toast.LENGTH_SHORT).show();
        } else if (addressShort.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "请输入地址简称", Toast.LENGTH_SHORT).show();
        } else if (landmarkID.getTag() == null) {
            Toast.makeText(getActivity(), "请选择小区", Toast.LENGTH_SHORT).show();
        } else {
            postAddress.receiver = user.getText().toString();
            postAddress.telephone = phone.getText().toString();
            postAddress.address = address.getText().toString();
            postAddress.addressName = addressShort.getText().toString();

            // Only the landmark id is sent. It comes from the tag, set either by initData or by
            // the picker result.
            Landmark landmark = new Landmark();
            landmark.apiID = landmarkID.getTag().toString();

            postAddress.landmark = landmark;
            postAddress.LandmarkID = landmark.apiID;

            PersonalAddressPostTask task = new PersonalAddressPostTask(postAddress);
            task.setToken(AppState.Token);
            task.setPostExecuteListener(new AsyncTaskListener<Address>() {
                @Override
                public void onPostExecute(Address result) {
                    super.onPostExecute(result);
                    // The reply can arrive after the fragment has been detached. In that case
                    // nothing is stored and the back stack is left alone.
                    if (getActivity() == null) {
                        return;
                    }
                    if (result != null) {
                        // Before the server's reply is stored locally, it is stamped with the
                        // landmark id just sent and the current username.
                        result.LandmarkID=postAddress.LandmarkID;
                        result.UserID=AppState.Username;
                        Log.v(TAG, "Result : " + result.landmark+result.landmark.href);
                        DataStore.from(getActivity()).StoreAddress(result);
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // New addresses are posted to the user's address collection. Edits are posted to
            // address/ plus the id from the arguments.
            if (mApiId == null) {
                //新增
                task.execute(AppState.BASE_URL + "user/" + AppState.Username + "/addresses");
            } else {
                //编辑
                task.execute(AppState.BASE_URL + "address/" + mApiId);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The row does not open a picker itself. It asks the host with SELECT_LANDMARK and an
        // intent carrying the request code, and the choice comes back through onActivityResult.
        if (v.getId() == R.id.community) {
            Intent intent = new Intent();
            intent.putExtra("RequestCode", SELETE_COMMUNITY_REQUEST);
            mListener.onFragmentInteraction(SELECT_LANDMARK, this, intent);

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        //hide keyboard
        hideImm();
    }

    /**
     * Clears focus from all four fields and hides the soft keyboard for each of their windows, so
     * it does not stay open after the form is paused.
     */
    private void hideImm() {
        //hide keyboard
        user.clearFocus();
        address.clearFocus();
        addressShort.clearFocus();
        phone.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(addressShort.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
    }
}
