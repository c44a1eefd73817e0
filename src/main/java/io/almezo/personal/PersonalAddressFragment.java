/*
 * Lists the current user's addresses, shows the default address in a header, and lets the user
 * edit, delete, add or choose a default. onResume fetches the addresses from the API, stores each
 * one through DataStore and then reloads the list from the local AddressDao, so the rows always
 * come from local storage. Row clicks are dispatched by the clicked view's id. Edit and add are
 * handed to the host through mListener with an Intent. Delete and set-default call the API and
 * then update local storage, mList and the adapter together.
 */
package io.almezo.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.ItemClickListener;
import io.almezo.data.AddressDao;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.AddressList;
import io.almezo.personal.address.PersonalAddressAdapter;
import io.almezo.personal.address.PersonalAddressItemTouchListener;

import java.util.ArrayList;

public class PersonalAddressFragment extends BaseFragment {

    public static final String TAG = "PersonalAddressFragment";
    public static final String EDIT_ADDRESS = "PersonalEditAddress";
    public static final String ADD_ADDRESS = "PersonalAddAddress";

    private SwipeRefreshLayout mAllPostsSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    @Override
    public String getTitle() {
        return "选择地址";
    }

    private PersonalAddressAdapter mAdapter;
    /**
     * Same list object the adapter was built with; it is only cleared and refilled, never
     * replaced, so adapter notifications stay valid.
     */
    private ArrayList<Address> mList;

    private TextView DefaultFull;
    private TextView DefaultReceiver;
    private TextView DefaultPhone;

    private TextView SetDefault;
    private TextView Delete;

    //设置默认地址后是否需要返回上一页面
    private boolean mNeedPopBack;

    /**
     * NeedPopBack is read in onCreate.
     */
    public static PersonalAddressFragment newInstance(boolean NeedPopBack) {
        PersonalAddressFragment fragment = new PersonalAddressFragment();
        Bundle args = new Bundle();
        args.putBoolean("NeedPopBack", NeedPopBack);
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Local store read by LoadFromDb; writes in this class go through DataStore instead.
     */
    private AddressDao dao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNeedPopBack = getArguments().getBoolean("NeedPopBack");
        }

        // List and adapter are created once per fragment instance, so a repeated onCreate on the
        // same instance keeps the rows it already holds.
        if (mList == null) {
            mList = new ArrayList<>();
            mAdapter = new PersonalAddressAdapter(mList, getActivity());
        }

        dao = new AddressDao(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_personal_address_list, container, false);

        setHasOptionsMenu(true);

        DefaultReceiver = (TextView) rootView.findViewById(R.id.default_receiver);
        DefaultFull = (TextView) rootView.findViewById(R.id.default_full);
        DefaultPhone = (TextView) rootView.findViewById(R.id.default_phone);

        mAllPostsSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // A pull to refresh reads local storage first and asks the API only when that gives no
        // rows. LoadFromDb already stops the spinner, and the API path stops it at once instead of
        // waiting for the reply.
        mAllPostsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadFromDb();
                if (mList.size() == 0) {
                    LoadFromApi();
                    mAllPostsSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.address_list);

        // Row size does not depend on adapter contents, so the RecyclerView can skip relayout when
        // items change.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnItemTouchListener(
                new PersonalAddressItemTouchListener(getActivity(), mRecyclerView));

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // The position is captured at click time; the delete callback finds the row again by id.
                final Address address = mAdapter.getItem(position);

                // Separate checks by view id; each clicked view matches at most one of the three
                // branches.
                if (view.getId() == R.id.edit_address) {
                    Intent intent = new Intent();
                    intent.putExtra("AddressID", address.apiID);
                    mListener.onFragmentInteraction(EDIT_ADDRESS, intent);
                }

                if (view.getId() == R.id.item_delete) {

                    // The default address cannot be deleted; a toast is shown and no request is
                    // sent.
                    if (address.isDefault) {
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "默认地址无法删除", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    AlmezoVolleyClient.with(PersonalAddressFragment.this).deleteAddress(address.apiID, new AlmezoApiHandler<Address>() {
                        @Override
                        public void onSuccess(int statusCode, Address response) {
                            // After the server confirms, the address is removed from local storage
                            // and then from the visible list.
                            DataStore.from(getActivity()).DeleteAddress(address);
                            for (int i = 0; i < mList.size(); i++) {
                                // Ids are compared as strings through String.valueOf, so a null id
                                // on either side compares as the text "null" instead of throwing.
                                if (String.valueOf(mList.get(i).apiID).equals(String.valueOf(address.apiID))) {
                                    mList.remove(i);
                                    // Uses the index found by the search, which can differ from
                                    // the clicked position if rows changed while the request ran.
                                    mAdapter.notifyItemRemoved(i);
                                    break;
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                if (view.getId() == R.id.click_container) {

                    AlmezoVolleyClient.with(PersonalAddressFragment.this).setDefaultAddress(address.apiID,

                            new AlmezoApiHandler<Address>() {

                                @Override
                                public void onSuccess(int statusCode, Address response) {

                                    // Clears isDefault on every row that had it and stores each
                                    // one, so after the loop only the chosen address is marked
                                    // default locally.
                                    for (Address temp : mList) {

                                        if (temp.isDefault) {
                                            temp.isDefault = false;
                                            DataStore.from(getActivity()).StoreAddress(temp);
                                        }

                                    }

                                    address.isDefault = true;
                                    // Persists the new default before the header is updated from
                                    // it.
                                    DataStore.from(getActivity()).StoreAddress(address);


                                    DefaultReceiver.setText(address.receiver != null ? address.receiver : "收货人未填写");
                                    DefaultPhone.setText(address.telephone);
                                    DefaultFull.setText(address.address != null ? address.address : "详细地址未填写");

                                    // A full refresh, because both the old default row and the new
                                    // one changed.
                                    mAdapter.notifyDataSetChanged();

                                    if (mNeedPopBack) {
                                        getFragmentManager().popBackStack();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    if (getContext() != null) {
                                        Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }

        });

        return rootView;

    }

    private void LoadFromDb() {

        // Reads by AppState.User.username, while the API calls in this class use
        // AppState.Username.
        ArrayList<Address> list = dao.GetAllByUserID(AppState.User.username);

        // Cleared in place so the adapter keeps pointing at the same list.
        mList.clear();

        for (Address address :

                list) {
            Log.v(TAG, "Address: " + address.address);

            // The header shows the last default address met in the loop. If no address is default,
            // the header keeps its earlier text.
            if (address.isDefault) {
                DefaultReceiver.setText(address.receiver != null ? address.receiver : "收货人未填写");
                DefaultPhone.setText(address.telephone);
                DefaultFull.setText(address.address != null ? address.address : "详细地址未填写");

            }

            mList.add(address);
        }

        mAdapter.notifyDataSetChanged();
        // Stops the refresh spinner even when the load was started by onResume.
        mAllPostsSwipeRefreshLayout.setRefreshing(false);

    }

    private void LoadFromApi() {

        AlmezoVolleyClient.with(this).getUserAddresses(AppState.Username, new AlmezoApiHandler<AddressList>() {
            @Override
            public void onSuccess(int statusCode, AddressList response) {


                // Every returned address is stored locally first; the visible list is then rebuilt
                // only from storage.
                for (Address address : response.items
                        ) {
                    DataStore.from(getActivity()).StoreAddress(address);
                }

                LoadFromDb();
            }

            // A failed fetch is ignored and the list keeps its current content.
            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so changes saved on the edit screen appear after
        // returning to this list.
        LoadFromApi();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_personal_address_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adding an address is delegated to the host; this fragment only signals ADD_ADDRESS with
        // an empty Intent.
        if (item.getItemId() == R.id.action_add_address) {
            Intent intent = new Intent();
            mListener.onFragmentInteraction(ADD_ADDRESS, intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
