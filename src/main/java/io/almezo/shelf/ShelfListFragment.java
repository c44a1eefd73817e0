/*
 * Shows the current shop's shelf groups in a divided vertical list and lets the user add, rename,
 * delete and move a group to the top. The shop id is read once in onCreate from DataStore's user
 * for AppState.Username, and the server calls use it or a shelf's apiID. The whole list is fetched
 * again on every resume. Each edit instead applies the server's reply to mList in place and
 * notifies the adapter. Row taps arrive in onItemClick and are routed by the id of the tapped
 * view.
 */
package io.almezo.shelf;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.DataStore;
import io.almezo.models.Shelf;
import io.almezo.models.ShelfList;
import io.almezo.models.User;
import io.almezo.shelf.shelfList.ShelfListAdapter;

import java.util.ArrayList;

public class ShelfListFragment extends BaseFragment implements ItemClickListener {

    public static final String TAG = "ShelfListFragment";

    private RecyclerView mRecyclerView;

    private ShelfListAdapter mAdapter;

    private LinearLayoutManager mLayoutManager;

    private ArrayList<Shelf> mList;

    /**
     * Set once in onCreate and used for the load and add requests.
     */
    private String mShopID;

    @Override
    public boolean isEmbedded() {
        return true;
    }

    public static ShelfListFragment newInstance() {
        ShelfListFragment f = new ShelfListFragment();

        Bundle args = new Bundle();
        // No arguments atm.
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = DataStore.from(getActivity()).GetUser(AppState.Username);
        mShopID = user.ShopID;

        mList = new ArrayList<>();

        // The adapter is built with mList itself, so every later change to mList must be followed
        // by an adapter notification.
        mAdapter = new ShelfListAdapter(getContext(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shelf_list, container, false);

        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        this.mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);

        setupViews();
    }

    private void setupViews() {
        this.mLayoutManager = new LinearLayoutManager(getActivity());
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        this.mRecyclerView.setAdapter(this.mAdapter);
    }

    private void attachListeners() {
        this.mAdapter.setItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getData();
    }

    private void getData() {
        AlmezoVolleyClient.with(this).getShopShelfs(mShopID, new AlmezoApiHandler<ShelfList>() {
            @Override
            public void onSuccess(int statusCode, ShelfList response) {
                // The list is replaced in place, since the adapter holds this same object.
                mList.clear();
                mList.addAll(response.items);
                mAdapter.notifyDataSetChanged();
            }

            // On failure the list keeps its previous contents and a toast says so.
            @Override
            public void onFailure(int statusCode, String response) {
                if (getContext() != null) Toast.makeText(getContext(), "获取数据失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Taps on rows that are being removed or rebound report NO_POSITION and are ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A view has only one id, so at most one of these branches runs per tap.
        if (view.getId() == R.id.item_add_shelf) {
            addGroup(view);
        }

        if (view.getId() == R.id.item_shelf) {
            editGroup(position);
        }

        if (view.getId() == R.id.delete) {
            // The delete button is disabled until the server replies; failure re-enables it, so a
            // double tap can't send two deletes.
            view.setEnabled(false);
            deleteGroup(view, position);
        }

        if (view.getId() == R.id.up) {
            moveToTop(position);
        }
    }

    /**
     * Opens an untitled dialog for the group name. Empty or whitespace-only input is rejected with
     * a toast and the dialog stays open. Otherwise a Shelf with only that name is posted for
     * mShopID. On success the server's Shelf is appended at the end of the list and the dialog
     * closes; on failure the dialog stays open for a retry.
     */
    private void addGroup(final View view) {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_shelf_add_group);
        dialog.setCancelable(true);

        final EditText editText = (EditText) dialog.findViewById(R.id.et1);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        Button set = (Button) dialog.findViewById(R.id.submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        set.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming makes "   " count as empty.
                String s = editText.getText().toString().trim();
                if (s.equals("")) {
                    if (getContext() != null) Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {

                    Shelf param = new Shelf();
                    param.name = s;
                    AlmezoVolleyClient.with(ShelfListFragment.this).addShelf(mShopID, param, new AlmezoApiHandler<Shelf>() {
                        @Override
                        public void onSuccess(int statusCode, Shelf response) {
                            if (getContext() != null) Toast.makeText(getContext(), "添加成功", Toast.LENGTH_SHORT).show();

                            mList.add(response);
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            showNetworkToast();
                            view.setEnabled(true);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * The shelf and its apiID are captured when the dialog opens, so the request and the update
     * both target that shelf even if the list changes while the dialog is open.
     */
    private void editGroup(int position) {
        final Shelf shelf = mList.get(position);
        final String SelectShelfID = shelf.apiID;

        final AppCompatDialog dialog = new AppCompatDialog(getActivity());
        dialog.setContentView(R.layout.dialog_shelf_edit_group);
        dialog.setTitle("修改分组");
        Button submit = (Button) dialog.findViewById(R.id.submit);//提交按钮
        Button cancle = (Button) dialog.findViewById(R.id.cancel);//取消按钮
        final EditText editText = (EditText) dialog.findViewById(R.id.et1);//输入框

        // The field starts with the current name.
        editText.setText(shelf.name);//把以前的值填进去

        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /*修改对应信息*/
                String s = editText.getText().toString().trim();
                if (s.equals("")) {
                    if (getContext() != null) Toast.makeText(getContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                } else {

                    Shelf param = new Shelf();
                    param.name = s;
                    AlmezoVolleyClient.with(ShelfListFragment.this).modifyShelf(SelectShelfID, param, new AlmezoApiHandler<Shelf>() {
                        @Override
                        public void onSuccess(int statusCode, Shelf response) {
                            if (getContext() != null) Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();

                            // Only the captured object's name is changed, and it is set to the
                            // name the server returned, not to the typed text.
                            shelf.name = response.name;
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {
                            // On failure the dialog stays open with the edited text.
                            showNetworkToast();
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Deletes the shelf at the tapped position and, on success, removes it from the list with a
     * single-row removal animation.
     */
    private void deleteGroup(final View view, final int position) {
        final Shelf shelf = mList.get(position);
        String id = shelf.apiID;
        // This call goes through AlmezoClient with a full URL, BASE_URL plus "shelf/" plus the
        // apiID, unlike the other calls.
        String targetUrl = AppState.BASE_URL + "shelf/" + id;
        AlmezoClient.with(getActivity()).deleteShelf(targetUrl, new AlmezoApiHandler<Shelf>() {
            @Override
            public void onSuccess(int statusCode, Shelf response) {
                // The shelf is looked up again by id, since the list may have been reloaded or
                // shortened since delete was tapped.
                int i = indexOf(shelf);
                // If the shelf is no longer in the list, the row update is skipped and only the
                // success toast shows.
                if (i >= 0) {
                    mList.remove(i);
                    mAdapter.notifyItemRemoved(i);
                }
                if (getContext() != null) Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (getContext() != null) Toast.makeText(getContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
                view.setEnabled(true);
            }
        });
    }

    /** The position of the shelf with this one's id in mList, or -1. */
    private int indexOf(Shelf shelf) {
        for (int i = 0; i < mList.size(); i++) {
            if (String.valueOf(mList.get(i).apiID).equals(String.valueOf(shelf.apiID))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks the server to put the shelf first and then mirrors the move locally.
     */
    private void moveToTop(final int position) {
        final Shelf shelf = mList.get(position);

        // A shelf already at position 0 sends no request.
        if (position != 0) {
            AlmezoVolleyClient.with(this).moveShelfTop(shelf.apiID, new AlmezoApiHandler<Shelf>() {
                @Override
                public void onSuccess(int statusCode, Shelf response) {
                    // Mirrors the move locally: moving position 3 shifts rows 0 to 2 down to 1 to
                    // 3 and puts the shelf at 0. The shelf is looked up again by id, since the list
                    // may have been reloaded since the tap. The list then scrolls so it is visible.
                    int i = indexOf(shelf);
                    if (i >= 0) {
                        Shelf moved = mList.remove(i);
                        mList.add(0, moved);
                        mAdapter.notifyItemMoved(i, 0);
                    }
                    // Scrolls even when the shelf was not found, so the top of the list is shown
                    // either way.
                    mLayoutManager.scrollToPosition(0);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    showNetworkToast();
                }
            });
        }
    }

}
