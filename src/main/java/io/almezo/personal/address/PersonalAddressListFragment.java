/*
 * Lists the user's delivery addresses and shows the default one in a header. Each onResume calls
 * LoadFromApi, which fetches the list from the server, writes every item to DataStore, then calls
 * LoadFromDb. LoadFromDb rebuilds mList from AddressDao for the current username and refreshes the
 * header and adapter. Row clicks either forward an edit request to the host, or post a delete or
 * set-default request for that address. Only when the server answers do those requests update the
 * local store and the list. mList is the list handed to the adapter, so every change to it is
 * followed by a notify call.
 */
package io.almezo.personal.address;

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

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.async.GetJsonTask;
import io.almezo.data.AddressDao;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.AddressList;
import io.almezo.personal.R;

import java.util.ArrayList;

/**
 * {@link Fragment} subclass.
 */
public class PersonalAddressListFragment extends BaseFragment {
    public static final String TAG = "PersonalAddressListFragment";
    /**
     * Action keys passed to the host through mListener, for the add menu item and the per-row edit
     * button.
     */
    public static final String ADD_ADDRESS = "PersonalAddAddress";
    public static final String EDIT_ADDRESS = "PersonalEditAddress";
    private SwipeRefreshLayout mAllPostsSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PersonalAddressAdapter mAdapter;
    /**
     * Backing list given to the adapter. LoadFromDb and the request callbacks change it in place,
     * then notify the adapter.
     */
    private ArrayList<Address> mList;
    private AddressDao dao;
    private PersonalAddressPostTask mTask;
    private Address mDefaultAddress;
    private TextView DefaultFull;
    private TextView DefaultReceiver;
    private TextView DefaultPhone;
    private TextView Delete;
    private TextView SetDefault;

    public static PersonalAddressListFragment newInstance() {
        PersonalAddressListFragment fragment = new PersonalAddressListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PersonalAddressListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per instance. The adapter receives this list here and is attached to the
        // RecyclerView later, in onCreateView.
        if (mList == null) {
            mList = new ArrayList<Address>();
            mAdapter = new PersonalAddressAdapter(mList, getActivity());
        }
        dao = new AddressDao(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_personal_address_list, container, false);

        setHasOptionsMenu(true);
        DefaultReceiver = (TextView) rootView.findViewById(R.id.default_receiver);
        DefaultFull = (TextView) rootView.findViewById(R.id.default_full);
        DefaultPhone = (TextView) rootView.findViewById(R.id.default_phone);
        //swipeRefreshlayout 设置
        mAllPostsSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mAllPostsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh first reloads the local store. The server is queried only when the store
                // holds no addresses. The spinner is stopped at once because LoadFromApi runs
                // asynchronously and calls LoadFromDb again when it finishes.
                LoadFromDb();
                if (mList.size() == 0) {
                    LoadFromApi();
                    mAllPostsSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.address_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.addOnItemTouchListener(new PersonalAddressItemTouchListener(getActivity(), mRecyclerView));
        mRecyclerView.setAdapter(mAdapter);

        //编辑地址 点击事件
        mAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Final so the request callbacks below can still use this address after the click
                // handler has returned.
                final Address address = mAdapter.getItem(position);
                if (view.getId() == R.id.edit_address) {
                    Intent intent = new Intent();
                    intent.putExtra("AddressID", address.apiID);
                    mListener.onFragmentInteraction(EDIT_ADDRESS, intent);

                }
                if (view.getId() == R.id.item_delete) {
                    //默认地址不能删除
                    if (address.isDefault == true) {
                        Toast.makeText(getActivity(), "默认地址无法删除", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The body carries only the delete flag. Which address to delete is given by
                    // the id in the URL.
                    Address deleteAddress = new Address();
                    deleteAddress.isDelete = true;
                    mTask = new PersonalAddressPostTask(deleteAddress);
                    mTask.setToken(AppState.Token);
                    mTask.setPostExecuteListener(new AsyncTaskListener<Address>() {
                        @Override
                        public void onPostExecute(Address result) {
                            if (result == null) {
                                if (getActivity() != null) Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "操作失败，请重试");
                            } else {
                                // Only after the server accepts is the address removed from the
                                // store, the list and the adapter, in that order. The position is
                                // looked up again by address id when the response arrives.
                                DataStore.from(getActivity()).DeleteAddress(address);
                                int current = -1;
                                for (int i = 0; i < mList.size(); i++) {
                                    if (String.valueOf(mList.get(i).apiID).equals(String.valueOf(address.apiID))) {
                                        current = i;
                                        break;
                                    }
                                }
                                if (current >= 0) {
                                    mList.remove(current);
                                    mAdapter.notifyItemRemoved(current);
                                }
                            }
                        }
                    });
                    mTask.execute(AppState.BASE_URL + "address/" + address.apiID);
                }
                if (view.getId() == R.id.click_container) {
                    // Same pattern as delete: the body sets only isDefault, and the target id is
                    // in the URL.
                    Address defaultAddress = new Address();
                    defaultAddress.isDefault = true;
                    mTask = new PersonalAddressPostTask(defaultAddress);
                    mTask.setToken(AppState.Token);
                    mTask.setPostExecuteListener(new AsyncTaskListener<Address>() {
                        @Override
                        public void onPostExecute(Address result) {
                            if (result == null) {
                                if (getActivity() != null) Toast.makeText(getActivity(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
                                Log.e(TAG, "操作失败，请重试");
                            } else {
                                // Once the server accepts, each address in the list that is marked
                                // default is cleared and saved. Then the clicked one is marked and
                                // saved, so the flag moves to it instead of being added to it.
                                for (Address mAddress : mList) {
                                    if (mAddress.isDefault == true) {
                                        mAddress.isDefault = false;
                                        DataStore.from(getActivity()).StoreAddress(mAddress);
                                    }
                                }

                                address.isDefault = true;
                                DataStore.from(getActivity()).StoreAddress(address);

                                // The header shows placeholder text when the receiver or the
                                // detailed address is null. The phone is shown as it is.
                                DefaultReceiver.setText(address.receiver != null ? address.receiver : "收货人未填写");
                                DefaultPhone.setText(address.telephone);
                                DefaultFull.setText(address.address != null ? address.address : "详细地址未填写");
                                // A full refresh, since both the old default row and the new one
                                // may change.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    mTask.execute(AppState.BASE_URL + "address/" + address.apiID);
                }
            }


        });
        return rootView;
    }

    /**
     * Replaces mList with every stored address for the current username and notifies the adapter.
     * The header shows the last address read that is marked default; if none is, the header keeps
     * its previous text. The refresh spinner is stopped at the end.
     */
    private void LoadFromDb() {
        ArrayList<Address> dbAddress = dao.GetAllByUserID(AppState.User.username);
        mList.clear();
        for (Address mAddress : dbAddress) {
            Log.v(TAG, "Address: " + mAddress.address);
            if (mAddress.isDefault == true) {
                DefaultReceiver.setText(mAddress.receiver != null ? mAddress.receiver : "收货人未填写");
                DefaultPhone.setText(mAddress.telephone);
                DefaultFull.setText(mAddress.address != null ? mAddress.address : "详细地址未填写");
            }
            mList.add(mAddress);
        }
        mAdapter.notifyDataSetChanged();
        mAllPostsSwipeRefreshLayout.setRefreshing(false);
    }

    private void LoadFromApi() {
        // The list on screen comes from the local store after each item is written, not straight
        // from the server's reply.
        GetJsonTask<AddressList> task = new GetJsonTask<AddressList>(AddressList.class);
        task.setAsyncTaskListener(new AsyncTaskListener<AddressList>() {
            @Override
            public void onPostExecute(AddressList result) {
                for (Address mAddress : result.items) {
                    DataStore.from(getActivity()).StoreAddress(mAddress);
                }
                LoadFromDb();
            }
        });
        task.execute(AppState.BASE_URL + "user/" + AppState.Username + "/addresses?expand=user,landmark&select=*,user.*,landmark.*");
    }

    /**
     * Each resume fetches from the server, so returning from the add or edit form reloads the
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadFromApi();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_personal_address_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The add action sends the host an intent with no AddressID, which the edit form treats as
     * creating a new address.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_address) {
            Intent intent = new Intent();
            mListener.onFragmentInteraction(ADD_ADDRESS, intent);

        }

        return super.onOptionsItemSelected(item);
    }
}
