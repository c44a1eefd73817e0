/*
 * Shows the signed-in account's open conversations in a swipeable list. The list is backed by the
 * local database and the server API. A refresh asks the API for the latest conversations and, on
 * success, rebuilds the list from the database through reloadFromDb. That rebuild keeps only
 * conversations still open for the side the account takes, either as the conversation's user or as
 * its shop. While resumed, a broadcast receiver reloads the list on incoming messages. Row clicks
 * either delete a conversation on the server and locally, or open the chat screen at most once per
 * second.
 */
package io.almezo.conversation;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoClient;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.common.BaseFragment;
import io.almezo.common.DividerItemDecoration;
import io.almezo.common.ItemClickListener;
import io.almezo.data.ConversationDao;
import io.almezo.data.DataStore;
import io.almezo.data.DbHelper;
import io.almezo.models.Conversation;
import io.almezo.models.ConversationList;

import java.util.ArrayList;
import java.util.Date;

public class ConversationListFragment
        extends BaseFragment
        implements ItemClickListener {

    public final static String TAG = "ConversationListFragment";
    public final static String NAMESPACE = "io.almezo.conversation";

    public static final String ACTION_CHAT = NAMESPACE + ".chat";

    private View mEmptyView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;

    private ConversationListAdapter mAdapter;
    /**
     * The same instance is handed to the adapter, so it is only changed in place with clear, add
     * and remove.
     */
    private ArrayList<Conversation> mConversationList = new ArrayList<>();

    private ConversationDao mConversationDao;

    /**
     * Time of the last accepted chat-open click, used for the one-second debounce.
     */
    private Date mLastClickTime;

    private BroadcastReceiver mBroadcastReceiver =
            new MessageBroadcastReceiver();

    /**
     * Readable database opened on each reload and closed at its end. The lifecycle callbacks close
     * it again.
     */
    private SQLiteDatabase db;

    private ProgressDialog mProgressDialog;

    public static ConversationListFragment newInstance() {
        ConversationListFragment fragment = new ConversationListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return "消息";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLastClickTime = new Date();

        mConversationDao = new ConversationDao(getActivity());

        // Created just before the adapter so that both share this list.
        mConversationList = new ArrayList<>();
        mAdapter = new ConversationListAdapter(getContext(), mConversationList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_conversation_list,
                container, false);

        // bindViews also sets up the RecyclerView. It must run before attachListeners, which uses
        // the views it binds.
        bindViews(rootView);
        attachListeners();

        return rootView;
    }

    private void bindViews(View rootView) {
        mEmptyView = rootView.findViewById(R.id.empty_view);
        mSwipeRefreshLayout =
                (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.conversation_list);

        setupViews();
    }

    private void setupViews() {
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void attachListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Refresh();
                    }
                });
        mAdapter.setItemClickListener(this);
        // The touch listener casts the list's parent to SwipeRefreshLayout, so the layout must
        // keep the list directly inside it.
        mRecyclerView.addOnItemTouchListener(
                new ConversationItemTouchListener(getActivity(), mRecyclerView));
    }

    /**
     * Rebuilds the list from the database. If the fragment has no activity, the list is cleared
     * but not refilled, and the empty view keeps its state.
     */
    private void reloadFromDb() {
        mConversationList.clear();

        if (AppState.IsLoggedIn) {
            if (getActivity() != null) {
                ArrayList<Conversation> dbData = mConversationDao.GetAll();
                DbHelper dbHelper = new DbHelper(getActivity());
                db = dbHelper.getReadableDatabase();
                for (int i = 0; i < dbData.size(); i++) {
                    Conversation conv = dbData.get(i);
                    // Rows lacking href, API id or last update are skipped, and every row is
                    // skipped when there is no current user.
                    if (conv.href == null)
                        continue;
                    if (conv.ApiID == null)
                        continue;
                    if (conv.lastUpdate == null)
                        continue;
                    if (AppState.User == null)
                        continue;

                    // Conversations under the user's name stay while InProgress or ShopTerminated.
                    // Those under the user's shop stay while InProgress or UserTerminated.
                    if (conv.UserID != null && conv.UserID.equals(AppState.User.username)) {
                        if (conv.status.equals("InProgress") ||
                                conv.status.equals("ShopTerminated")) {
                            // Each kept row is read again by its API id without messages. The last
                            // argument is false for the user side and true for the shop side.
                            Conversation dbConv = DataStore.from(this)
                                    .NewGetConversationNoMessage(db, conv.ApiID, false);
                            mConversationList.add(dbConv);
                        }
                    } else if (conv.ShopID != null &&
                            conv.ShopID.equals(AppState.User.ShopID)) {
                        if (conv.status.equals("InProgress") ||
                                conv.status.equals("UserTerminated")) {
                            Conversation dbConv = DataStore.from(this)
                                    .NewGetConversationNoMessage(db, conv.ApiID, true);
                            mConversationList.add(dbConv);
                        }
                    }
                }
                db.close();
                if (mConversationList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // Runs on every path, including logged out, so the adapter redraws and the refresh spinner
        // stops.
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void Refresh() {
        if (!AppState.IsLoggedIn) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The dialog is indeterminate and cancelable. It is kept in mProgressDialog so onPause can
        // dismiss it.
        final ProgressDialog myDialog = ProgressDialog.show(getActivity(),
                "请稍等...",
                "消息加载中...", true);
        mProgressDialog = myDialog;
        myDialog.setCancelable(true);

        // The request starts from a separate thread. Both callbacks dismiss the dialog, and only
        // success rebuilds the list.
        Thread t1 = new Thread() {
            public void run() {
                AlmezoVolleyClient.with(getActivity())
                        .getLatestConversations(
                                new AlmezoApiHandler<ConversationList>() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                            ConversationList response) {
                                        reloadFromDb();
                                        myDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                            String response) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        myDialog.dismiss();
                                    }
                                });
            }
        };
        t1.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so message broadcasts reload the list only
        // while the fragment is resumed.
        getActivity().registerReceiver(mBroadcastReceiver,
                new IntentFilter("io.almezo.gotMessage"));
        // Shows stored data at once, then Refresh fetches from the server.
        reloadFromDb();
        Refresh();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        if (db != null)
            db.close();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (db != null)
            db.close();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (db != null)
            db.close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(View v, final int position) {
        // Taken before the request. The list may be rebuilt while it runs, so success searches for
        // the row again.
        final Conversation model = mAdapter.getItem(position);
        if (v.getId() == R.id.item_delete) {
            AlmezoClient.with(this)
                    .deleteConversation(model.ApiID,
                            new AlmezoApiHandler<Conversation>() {
                                @Override
                                public void onSuccess(int statusCode, Conversation response) {
                                    int index = -1;
                                    for (int i = 0; i < mConversationList.size(); i++) {
                                        Conversation c = mConversationList.get(i);
                                        // Matches by reference or by equal API id, so a row
                                        // re-read from the database still counts as the deleted
                                        // one.
                                        if (c == model || (c.ApiID != null && c.ApiID.equals(model.ApiID))) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    // The local row is deleted by its local ID even when it is no
                                    // longer listed.
                                    mConversationDao.Delete(model.ID);
                                    // Only a row still present is removed and animated out.
                                    if (index >= 0) {
                                        mConversationList.remove(index);
                                        mAdapter.notifyItemRemoved(index);
                                    }
                                    if (mConversationList.size() == 0) {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        mEmptyView.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    showNetworkToast();
                                }
                            });
        } else if (v.getId() == R.id.click_container) {
            Date now = new Date();
            // Clicks within 1000 ms of the last accepted one are dropped. If one is accepted at 0
            // ms, a click at 600 ms is ignored and one at 1200 ms opens the chat. mLastClickTime
            // starts at onCreate, so a click in the first second is also dropped.
            if (now.getTime() - mLastClickTime.getTime() < 1000) {
                return;
            } else {
                mLastClickTime = now;
            }
            Intent intent = new Intent(ACTION_CHAT);
            // The chat screen receives the conversation's API id under the extra "ID".
            intent.putExtra("ID", model.ApiID);
            startIntent(intent);
        }
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are read, yet any message triggers a full reload.
            String messageID = intent.getStringExtra("MessageID");
            String conversationHref = intent.getStringExtra("ConversationHref");
            reloadFromDb();
        }
    }
}
