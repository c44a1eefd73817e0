/*
 * Lets the user pick one of their saved addresses, edit its detail, receiver and telephone, and
 * send it as a name card. onCreateView loads the addresses for AppState.Username from DataStore
 * into a spinner, and choosing an entry makes it mAddress and copies its fields into the three
 * edit texts. A shared text watcher runs UpdateAll on every change, which writes the trimmed text
 * back into mAddress and enables confirm only when all three fields are non-empty. Confirm pushes
 * mAddress to the server; only on success is it stored locally, handed to the listener and the
 * dialog closed.
 */
package io.almezo.chat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Address;

import java.util.ArrayList;
import java.util.List;

public class NameCardDialogFragment extends DialogFragment {
	public static final String TAG = "NameCardDialogFragment";

	public interface NameCardListener {
		void NameCardSend(Address address);
	}

	private NameCardListener mNameCardListener;
	private Spinner mAddressSpinner;
	private View mCancelButton;
	private View mConfirmButton;
	private EditText mDetailEditText;
	private EditText mReceiverEditText;
	private EditText mTelephoneEditText;

	/**
	 * The list entry currently selected, not a copy, so edits written into it also change the
	 * matching entry in mAddressList.
	 */
	private Address mAddress;
	private Address mNewAddress;

	private ArrayList<Address> mAddressList;
	private int mSelected;

	public NameCardDialogFragment() {
		mSelected = 0;
	}

	public static NameCardDialogFragment newInstance() {
		NameCardDialogFragment fragment = new NameCardDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Must be set before confirm is pressed, since with no listener the confirm click does
	 * nothing.
	 */
	public void setNameCardListener(NameCardListener listener) {
		mNameCardListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
		}

		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dialog_namecard, container,
				false);

		mAddressSpinner = (Spinner) rootView
				.findViewById(R.id.address_spinner);
		// Spinner positions match this list's indices because the label list below is built from
		// it in the same order.
		mAddressList = DataStore.from(getActivity()).GetAllAddressForUsername(
				AppState.Username);
		mDetailEditText = (EditText) rootView.findViewById(R.id.address_detail);
		mReceiverEditText = (EditText) rootView.findViewById(R.id.receiver);
		mTelephoneEditText = (EditText) rootView.findViewById(R.id.telephone);

		// Spinner Data
		List<String> list = new ArrayList<String>();
		for (Address address : mAddressList) {
			list.add(address.address);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAddressSpinner.setAdapter(dataAdapter);
		mAddressSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						mSelected = position;

						mAddress = mAddressList.get(position);

						// The values are copied out before any setText because each setText fires
						// the watcher, and UpdateAll then overwrites all of mAddress from the edit
						// texts while two of them still show the previous address; only after the
						// third setText do all three fields match this entry again, trimmed.
						final String mAddressValue = mAddress.address;
						final String mReceiverValue = mAddress.receiver;
						final String mTelephoneValue = mAddress.telephone;

						mDetailEditText.setText(mAddressValue);
						mReceiverEditText.setText(mReceiverValue);
						mTelephoneEditText.setText(mTelephoneValue);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// getContext() is null once the fragment is detached, so the toast is
						// skipped then.
						if (getContext() != null) {
							Toast.makeText(getContext(),
									"Nothing Selected: ",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		mCancelButton = rootView.findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mConfirmButton = rootView.findViewById(R.id.confirm_button);
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNameCardListener != null && mAddress != null) {
					// The server record is addressed by apiID and sent the edited mAddress;
					// nothing is stored locally until the server reports success.
					AlmezoVolleyClient.with(getActivity()).updateAddress(mAddress.apiID, mAddress, new AlmezoApiHandler<Address>() {
						@Override
						public void onSuccess(int statusCode, Address response) {
							// The object stored is the locally edited mAddress, not the response
							// body.
							DataStore.from(getActivity()).StoreAddress(mAddress);

							mNameCardListener.NameCardSend(mAddress);
							dismiss();
						}

						@Override
						public void onFailure(int statusCode, String response) {
							// On failure the dialog stays open, so the user can retry with the
							// same edits.
							if (getContext() != null) {
								Toast.makeText(getContext(), "网络错误，请重试",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				UpdateAll();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		mTelephoneEditText.addTextChangedListener(watcher);
		mReceiverEditText.addTextChangedListener(watcher);
		mDetailEditText.addTextChangedListener(watcher);

		return rootView;
	}

	/**
	 * With nothing selected, confirm is disabled and nothing is written. Whitespace-only input
	 * counts as empty after trim, so a receiver of two spaces disables confirm.
	 */
	private void UpdateAll() {
		if (mAddress == null) {
			mConfirmButton.setEnabled(false);
			return;
		}
		mAddress.address = mDetailEditText.getText().toString().trim();
		mAddress.receiver = mReceiverEditText.getText().toString().trim();
		mAddress.telephone = mTelephoneEditText.getText().toString().trim();

		if (mAddress.address.length() == 0 || mAddress.receiver.length() == 0
				|| mAddress.telephone.length() == 0) {
			mConfirmButton.setEnabled(false);
		} else {
			mConfirmButton.setEnabled(true);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Log.i("Dialog", "Canceled");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		Log.i("Dialog", "Dismissed");
	}
}
