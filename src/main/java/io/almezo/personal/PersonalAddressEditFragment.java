/*
 * Lets the user enter a receiver, phone number, detailed address and short address name, either
 * blank for a new address or prefilled from a locally stored one. An address id in the arguments
 * chooses edit mode: onCreate looks the address up in DataStore, onCreateView binds the four
 * fields, and initData copies the stored values into them. Selecting a menu item checks the fields
 * in order. It then adds or updates the address through the API client, stores the result locally,
 * makes it the default with a second request, stores that reply and pops the back stack. onPause
 * clears focus and hides the soft keyboard.
 */
package io.almezo.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.CommunityEntity;
import io.almezo.models.Landmark;

public class PersonalAddressEditFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "PersonalAddressEditFragment";
    public static final String SELECT_LANDMARK = "SelectLandmark";

    @Override
    public String getTitle() {
        return "编辑地址";
    }

    private LinearLayout editAddress;

    private Button mBtnConfirm;

    /**
     * Stays null in add mode, or when DataStore has no address for the id; initData then leaves
     * every field empty.
     */
    private Address mAddress;

    /**
     * Null means add mode. After a successful add it takes the new id, so a later save from this
     * screen goes through updateAddress instead of adding a second address.
     */
    private String mApiId;

    /**
     * Request code that onActivityResult matches before reading the picker's extras.
     */
    private int SELETE_COMMUNITY_REQUEST = 1201;

    private Landmark mLandmark;

    private TextView landmarkID;

    /**
     * Puts an empty bundle so getArguments() in onCreate is non-null; getString then returns null
     * and the fragment opens in add mode.
     */
    public static PersonalAddressEditFragment newInstance() {
        PersonalAddressEditFragment fragment = new PersonalAddressEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens in edit mode for the address with this API id.
     */
    public static PersonalAddressEditFragment newInstance(String apiID) {
        PersonalAddressEditFragment fragment = new PersonalAddressEditFragment();
        Bundle args = new Bundle();

        args.putString("AddressID", apiID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on both factory methods having set an arguments bundle.
        mApiId = getArguments().getString("AddressID");

        if (mApiId != null) {

            mAddress = DataStore.from(getActivity()).GetAddress(mApiId);
        }

    }

    private EditText user;
    private EditText phone;
    private EditText address;
    private EditText addressShort;
    /**
     * Rebuilt on every menu selection, even when validation fails and nothing is sent.
     */
    private Address postAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_personal_address_edit, container, false);

        setHasOptionsMenu(true);

        user = (EditText) rootView.findViewById(R.id.user_et);
        phone = (EditText) rootView.findViewById(R.id.phone_et);
        address = (EditText) rootView.findViewById(R.id.address_et);
        addressShort = (EditText) rootView.findViewById(R.id.short_add_et);

        // Must run after the four findViewById calls, because initData writes into those fields.
        initData();

        return rootView;
    }

    public void initData() {

        if (mAddress != null) {

            user.setText(mAddress.receiver);
            phone.setText(mAddress.telephone);
            address.setText(mAddress.address);
            addressShort.setText(mAddress.addressName);
        }

    }

    /**
     * Filled from a picker result; a cancelled pick keeps whatever an earlier pick set.
     */
    private CommunityEntity communityEntity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with this request code and RESULT_OK is read; any other result is ignored.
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

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal_address_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Fields are checked in this order and only the first failing one shows its toast, so an
        // empty receiver hides a bad phone number. No request is sent unless all four checks pass.
        postAddress = new Address();
        if (user.getText().toString().trim().equals("")) {
            // The toast is shown only while the fragment has a context.
            if (getContext() != null) {
                Toast.makeText(getContext(), "请输入收货人", Toast.LENGTH_SHORT).show();
            }
        } else if (phone.getText().toString().trim().equals("") || phone.getText().length() != 11) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
            }
        } else if (address.getText().toString().trim().equals("")) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请输入详细地址", Toast.LENGTH_SHORT).show();
            }
        } else if (addressShort.getText().toString().trim().equals("")) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请输入地址简称", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The untrimmed texts are sent; trimming was used only for the emptiness checks.
            postAddress.receiver = user.getText().toString();
            postAddress.telephone = phone.getText().toString();
            postAddress.address = address.getText().toString();
            postAddress.addressName = addressShort.getText().toString();

            if (mApiId == null) {

                // A new address is created under the username held in AppState.
                AlmezoVolleyClient.with(this).addAddress(AppState.Username, postAddress, new AlmezoApiHandler<Address>() {
                    @Override
                    public void onSuccess(int statusCode, Address response) {

                        // Tags the reply with the current username before it is written to local
                        // storage.
                        response.UserID = AppState.Username;
                        DataStore.from(getActivity()).StoreAddress(response);
                        mApiId = response.apiID;

                        // The saved address is always made the default. If this call fails, an
                        // error is shown and the screen stays open, while the address is already
                        // stored locally and a later save updates it.
                        AlmezoVolleyClient.with(getActivity()).setDefaultAddress(response.apiID, new AlmezoApiHandler<Address>() {
                            @Override
                            public void onSuccess(int statusCode, Address response) {
                                // Stores the address as returned by the set-default request.
                                DataStore.from(getActivity()).StoreAddress(response);

                                // The screen closes only after both the save and the set-default
                                // request have succeeded.
                                getActivity().getSupportFragmentManager().popBackStack();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {

                        if (getContext() != null) {
                            Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                // Edit path: the same two-step chain as adding, but the first request updates the
                // address with id mApiId.
                AlmezoVolleyClient.with(this).updateAddress(mApiId, postAddress, new AlmezoApiHandler<Address>() {
                    @Override
                    public void onSuccess(int statusCode, Address response) {

                        response.UserID = AppState.Username;
                        DataStore.from(getActivity()).StoreAddress(response);

                        // As in the add path, a failure here leaves the updated address stored
                        // locally and keeps the screen open.
                        AlmezoVolleyClient.with(getActivity()).setDefaultAddress(response.apiID, new AlmezoApiHandler<Address>() {
                            @Override
                            public void onSuccess(int statusCode, Address response) {
                                DataStore.from(getActivity()).StoreAddress(response);

                                getActivity().getSupportFragmentManager().popBackStack();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFailure(int statusCode, String response) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        // Returns the superclass result whatever the validation outcome, because the requests
        // finish asynchronously.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops focus from all four fields and asks the input method to hide
        // the keyboard for each field's window token.
        hideImm();
    }

    private void hideImm() {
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
