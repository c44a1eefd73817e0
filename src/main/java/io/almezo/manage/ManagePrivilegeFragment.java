/*
 * Shows a shop's privileges in a list and lets the manager add or delete them. There are two
 * kinds: a percent kind, with a total and a percent between 0 and 10, and a discount kind, with a
 * minimum price and a positive amount. On each resume, getData takes the shop from the stored copy
 * of the logged-in user. It fetches that shop's privileges into mList, and then upView enables the
 * add buttons to match the first item. Each button opens a dialog that checks the input, posts a
 * new privilege and then refetches. A row's delete button removes the entry on the server and from
 * the local list.
 */
package io.almezo.manage;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.common.KeyboardUtil;
import io.almezo.data.DataStore;
import io.almezo.manage.adapter.ManagePrivilegeAdapter;
import io.almezo.models.Privilege;
import io.almezo.models.Privileges;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.util.ArrayList;

public class ManagePrivilegeFragment extends BaseFragment
        implements View.OnClickListener, ItemClickListener, TextWatcher {
    public static final String TAG = "ManagePrivilegeSetFragment";

    /**
     * Buttons that open the percent and discount dialogs; upView turns them on or off based on the
     * first loaded privilege.
     */
    private View Percent;
    private View Discount;

    private Shop mShop;
    private User mUser;
    /**
     * Created together with the field, so the same instance exists before initRecyclerView hands
     * it to the adapter; getData and the delete callback change its contents rather than replacing
     * it.
     */
    private ArrayList<Privilege> mList = new ArrayList<Privilege>();
    private RecyclerView mRecyclerView;
    private ManagePrivilegeAdapter mAdapter;

    @Override
    public String getTitle() {
        return "优惠设置";
    }

    /**
     * The bundle stays empty because the shop is not passed in: getData reads it from the stored
     * user instead.
     */
    public static ManagePrivilegeFragment newInstance() {
        ManagePrivilegeFragment fragment = new ManagePrivilegeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manage_privilege, container, false);
        // bindViews must run before attachListeners, because it creates mAdapter through
        // initRecyclerView and attachListeners then registers this fragment on that adapter.
        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        Percent = rootView.findViewById(R.id.percent);
        Discount = rootView.findViewById(R.id.discount);

        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.privilege_list);

        initRecyclerView();
    }

    private void initRecyclerView() {
        mAdapter = new ManagePrivilegeAdapter(getContext(), mList);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    private void attachListeners() {
        Percent.setOnClickListener(this);
        Discount.setOnClickListener(this);
        mAdapter.setItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; the add dialogs also call onResume after a successful post so
        // the list and button states are fetched again.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any keyboard left open by the dialog input fields when the fragment leaves the
        // screen.
        KeyboardUtil.hideKeyboard(getActivity());
    }

    private void getData(){
        // The user is looked up by the name in AppState.User, and that user's shop apiId selects
        // which privileges the request returns.
        mUser = DataStore.from(getActivity()).GetUser(AppState.User.username);
        mShop = mUser.shop;

        AlmezoVolleyClient.with(getActivity()).getShopPrivileges(mShop.apiId, new AlmezoApiHandler<Privileges>(){
            @Override
            public void onSuccess(int statusCode, final Privileges response) {
                // The contents are swapped inside the existing list object, and then the adapter
                // and the enabled state of the buttons are refreshed.
                mList.clear();
                mList.addAll(response.items);
                mAdapter.notifyDataSetChanged();
                upView();
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    // Only one kind of privilege (percent or discount) may exist at a time
    private void upView(){
        // Only the first item is checked. Example: if it has percent 8, Percent is enabled and
        // Discount disabled. If it has neither percent nor discount above zero, both buttons keep
        // their current state. An empty list enables both.
        if (mList.size() > 0){
            Privilege p = mList.get(0);
            if (p.percent > 0){
                Percent.setEnabled(true);
                Discount.setEnabled(false);
            }else if (p.discount > 0)   {
                Percent.setEnabled(false);
                Discount.setEnabled(true);
            }
        }else {
            Percent.setEnabled(true);
            Discount.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Percent dialog: both of its fields use this fragment as TextWatcher, so afterTextChanged
        // limits each to one decimal place while typing.
        if (v.getId() == Percent.getId()){
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_percent);
            dialog.setCancelable(true);

            final View cancel = dialog.findViewById(R.id.cancel_btn);
            final View confirm = dialog.findViewById(R.id.confirm_btn);
            final EditText total_et = (EditText)dialog.findViewById(R.id.total_et);
            final EditText percent_et = (EditText)dialog.findViewById(R.id.percent_et);
            percent_et.addTextChangedListener(this);
            total_et.addTextChangedListener(this);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in a fixed order: total present, percent present, both parse,
                    // then percent range. Each failure shows its own toast and leaves the dialog
                    // open for correction.
                    if (total_et.getText() != null && !TextUtils.isEmpty(total_et.getText().toString())){
                        if (percent_et.getText() != null && !TextUtils.isEmpty(percent_et.getText().toString())){
                            double percent;
                            double total;
                            try {
                                percent = Double.parseDouble(percent_et.getText().toString());
                                total = Double.parseDouble(total_et.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), "请输入0到10之间的数字", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The range is open at both ends: 9.5 is accepted, while 0 and 10 are
                            // both rejected; the total is not range-checked.
                            if (percent > 0 && percent < 10) {
                                // Disabled so repeated taps cannot post twice while the request is
                                // pending; only the failure path turns it back on, since on
                                // success the dialog is dismissed.
                                confirm.setEnabled(false);
                                Privilege post = new Privilege();
                                post.total = total;
                                post.percent = percent;
                                AlmezoVolleyClient.with(getActivity())
                                        .addShopPrivilege(mShop.apiId, post, new AlmezoApiHandler<Privilege>() {
                                    @Override
                                    public void onSuccess(int statusCode, Privilege response) {
                                        // The response can arrive after the fragment has lost its
                                        // activity, so the toast is shown only when one is still
                                        // attached.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                                        }
                                        // Calls onResume to run getData again, so the new entry
                                        // and the button states come from the server's list.
                                        onResume();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {
                                        confirm.setEnabled(true);
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "添加失败，请重试", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }else {
                                Toast.makeText(getActivity(), "请输入0到10之间的数字", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), "请输入折扣", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity(), "请输入总消费金额", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.show();
        }

        // The discount dialog follows the same steps as the percent one, but the entered total is
        // stored as minPrice and the amount only has to be above zero, with no upper limit.
        if (v.getId() == Discount.getId()){
            final AppCompatDialog dialog = new AppCompatDialog(getContext());
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_discount);
            dialog.setCancelable(true);

            final View cancel = dialog.findViewById(R.id.cancel_btn);
            final View confirm = dialog.findViewById(R.id.confirm_btn);
            final EditText total_et = (EditText)dialog.findViewById(R.id.total_et);
            final EditText discount_et = (EditText)dialog.findViewById(R.id.discount_et);
            discount_et.addTextChangedListener(this);
            total_et.addTextChangedListener(this);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (total_et.getText() != null && !TextUtils.isEmpty(total_et.getText().toString())){
                        if (discount_et.getText() != null && !TextUtils.isEmpty(discount_et.getText().toString())){
                            double discount;
                            double total;
                            try {
                                discount = Double.parseDouble(discount_et.getText().toString());
                                total = Double.parseDouble(total_et.getText().toString());
                            } catch (NumberFormatException e) {
                                // Parse failure and a non-positive amount share this message and
                                // both keep the dialog open.
                                Toast.makeText(getActivity(), "请输入正确优惠金额", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (discount > 0){
                                confirm.setEnabled(false);
                                Privilege post = new Privilege();
                                post.minPrice = total;
                                post.discount = discount;
                                AlmezoVolleyClient.with(getActivity())
                                        .addShopPrivilege(mShop.apiId, post, new AlmezoApiHandler<Privilege>() {
                                            @Override
                                            public void onSuccess(int statusCode, Privilege response) {
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT).show();
                                                }
                                                onResume();
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, String response) {
                                                confirm.setEnabled(true);
                                                if (getActivity() != null) {
                                                    Toast.makeText(getActivity(), "添加失败，请重试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }else{
                                Toast.makeText(getActivity(), "请输入正确优惠金额", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(getActivity(), "请输入优惠金额", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getActivity(), "请输入每单消费金额", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onItemClick(final View view, final int position) {
        // When the row's adapter position is unknown, nothing is deleted.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (view.getId() == R.id.item_delete){
            // The tapped delete view stays disabled until the request finishes, whether it
            // succeeds or fails, so the same entry is not sent twice.
            view.setEnabled(false);
            final Privilege privilege = mAdapter.getPrivilege(position);
            // The server is told which privilege to remove by its ApiID, together with the object
            // itself.
            AlmezoVolleyClient.with(getActivity()).deleteShopPrivilege(privilege.ApiID, privilege, new AlmezoApiHandler<Privilege>(){
                @Override
                public void onSuccess(int statusCode, Privilege response) {
                    view.setEnabled(true);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                    // The entry is removed locally by the object captured at click time instead
                    // of being refetched. When the list becomes empty, upView re-enables both
                    // buttons.
                    mList.remove(privilege);
                    mAdapter.notifyDataSetChanged();
                    upView();
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    view.setEnabled(true);
                }
            });
        }

    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // Keep at most one digit after the decimal point
    @Override
    public void afterTextChanged(Editable edt) {
        String temp = edt.toString();
        int posDot = temp.indexOf(".");
        // Example: "12.34" has its dot at index 2 with two digits after it, so the character at
        // index 4 is deleted, leaving "12.3". Changing the Editable here calls this method again,
        // so a pasted "1.234" is trimmed one digit per call until it becomes "1.2". A dot at index
        // 0, as in ".55", is left untouched.
        if (posDot > 0 && (temp.length() - posDot - 1) > 1)
        {
            edt.delete(posDot + 2, posDot + 3);
        }
    }
}
