/*
 * Shows one chat conversation as a scrolling list of messages, keeps it in step with the server
 * and sends new messages typed or picked in a child ChatToolbar. newInstance turns launch extras
 * into arguments; onCreate loads the Conversation and its newest 15 stored messages into
 * messageArray, the list the MessageAdapter renders; onCreateView wires the RecyclerView,
 * pull-to-refresh paging and the toolbar's ChatToolbarHandler. ChatToolbarHandler shows each
 * outgoing message at once as "Unsent", uploads any file, review or link it needs, then posts it
 * and copies the server's reply onto the same object. ChatMessageItemListener turns taps on
 * messages into intents, photo views, audio playback through one shared AudioPlayer, or order
 * screens chosen by order status. Between onResume and onPause two BroadcastReceivers append
 * incoming messages and update read states; both, like getMessages, call mToolbarDelegate, which
 * exists only after onCreateView has run.
 */
package io.almezo.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.async.UploadAssetTask;
import io.almezo.chat.voice.AudioPlayer;
import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.common.BaseFragment;
import io.almezo.common.ReviewDialogDelegate;
import io.almezo.common.async.LoadAudioTask;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.Asset;
import io.almezo.models.Conversation;
import io.almezo.models.Link;
import io.almezo.models.Message;
import io.almezo.models.MessageList;
import io.almezo.models.Order;
import io.almezo.models.Product;
import io.almezo.models.Review;
import io.almezo.models.Shop;
import io.almezo.models.User;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ReviewDialogDelegate so a submitted review arrives in ReviewSend, which sends it
 * through the toolbar delegate like any other outgoing message.
 */
public class ChatFragment extends BaseFragment implements ReviewDialogDelegate {
    public static final String TAG = "ChatFragment";
    public static final String NAMESPACE = "io.almezo.chat";

    /**
     * Intent actions handed to startIntent when the user pays, submits, opens a photo, a shop or
     * the review dialog; each string is NAMESPACE plus a suffix, so these values are what any
     * matching intent filter must use.
     */
    public static final String ACTION_PAY = NAMESPACE + ".order.pay";
    public static final String ACTION_TAKE_OUT_PAY = NAMESPACE + ".takeout.pay";
    public static final String ACTION_SUBMIT = NAMESPACE + ".order.submit";
    public static final String ACTION_SHOW_PHOTO_BIG = NAMESPACE + ".show.photo.big";
    public static final String ACTION_SHOW_PHOTO_LOCAL = NAMESPACE + ".show.photo.local";
    public static final String ACTION_SHOP_DETAIL = NAMESPACE + ".shop.detail";
    public static final String ACTION_REVIEW_DIALOG = NAMESPACE + ".review.dialog";

    /**
     * One action per order status, raised when an order message is tapped and the current user is
     * the conversation's user; the switch in ChatMessageItemListener maps status strings such as
     * "Ship" to these.
     */
    public static final String ACTION_BUYER_CREATED = NAMESPACE + ".order.buyer.created";
    public static final String ACTION_BUYER_CANCELED = NAMESPACE + ".order.buyer.canceled";
    public static final String ACTION_BUYER_PAID = NAMESPACE + ".order.buyer.paid";
    public static final String ACTION_BUYER_SHIPPED = NAMESPACE + ".order.buyer.shipped";
    public static final String ACTION_BUYER_CONFIRMED = NAMESPACE + ".order.buyer.confirmed";
    public static final String ACTION_BUYER_REFUND_APPLICATION = NAMESPACE + ".order.buyer.refundApplication";
    public static final String ACTION_BUYER_REFUNDING = NAMESPACE + ".order.buyer.refunding";
    public static final String ACTION_BUYER_REFUND_FINISHED = NAMESPACE + ".order.buyer.refundFinished";
    public static final String ACTION_BUYER_REVIEWED = NAMESPACE + ".order.buyer.reviewed";

    /**
     * Seller counterparts of the buyer actions, chosen for the same statuses when the current user
     * is not the conversation's user.
     */
    public static final String ACTION_SELLER_CREATED = NAMESPACE + ".order.seller.created";
    public static final String ACTION_SELLER_CANCELED = NAMESPACE + ".order.seller.canceled";
    public static final String ACTION_SELLER_PAID = NAMESPACE + ".order.seller.paid";
    public static final String ACTION_SELLER_SHIPPED = NAMESPACE + ".order.seller.shipped";
    public static final String ACTION_SELLER_CONFIRMED = NAMESPACE + ".order.seller.confirmed";
    public static final String ACTION_SELLER_REFUND_APPLICATION = NAMESPACE + ".order.seller.refundApplication";
    public static final String ACTION_SELLER_REFUNDING = NAMESPACE + ".order.seller.refunding";
    public static final String ACTION_SELLER_REFUND_FINISHED = NAMESPACE + ".order.seller.refundFinished";
    public static final String ACTION_SELLER_REVIEWED = NAMESPACE + ".order.seller.reviewed";

    /**
     * Argument keys for this fragment's Bundle; note that newInstance reads the launch intent
     * under different extra names ("ID", "UpState", "ProductID") and stores them under these keys.
     */
    private static final String ARG_ID = "ConversationId";
    private static final String ARG_UPSTATE = "UpState";
    private static final String ARG_PRODUCT = "ProductID";
    /**
     * Extra set to true on shop-detail intents opened from this chat.
     */
    public static final String ARG_INCHAR = "InChat";
    public static final String ARG_TITLE = "title";

    /**
     * Extra keys put on the intents this fragment raises: the shop id, a remote or local photo
     * location, and an order's apiID.
     */
    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_REMOTE_URL = "RemoteUrl";
    public static final String ARG_LOCALPATH = "LocalPath";
    public static final String ARG_ORDER_ID = "OrderID";

    PtrFrameLayout ptrFrame;

    /**
     * Product waiting to be offered in a send dialog; onResume shows the dialog once and then
     * clears this, and sendProduct sets it when the caller is not already in the chat.
     */
    private String mProductID;

    private String mConversationId;

    /**
     * Loaded from DataStore in onCreate, then replaced by the server's copy in getMessages; almost
     * every method reads it, so onCreate must run first.
     */
    private Conversation mConversation;
    private String mUpState;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ChatToolbar mChatToolbar;
    private MessageAdapter mAdapter;

    private View mRootView;
    /**
     * True when the logged-in username equals the conversation's UserID; it decides which messages
     * count as the other party's, hides the first menu item when false, and picks buyer or seller
     * order screens.
     */
    private boolean mIsUser;
    /**
     * Oldest message first, newest last; MessageAdapter holds this same list, so every change here
     * must be followed by a notify call on mAdapter or the screen and the data drift apart.
     */
    private ArrayList<Message> messageArray;


    /**
     * Created in onCreateView; remains null until then, so callbacks that call AddMessage or
     * sendProduct depend on the view having been built.
     */
    private ChatToolbarHandler mToolbarDelegate;

    /**
     * Registered in onResume and unregistered in onPause; one carries new-message notices, the
     * other read receipts for messages this side sent.
     */
    private BroadcastReceiver mMessageReceiver = new MessageBroadcastReceiver();
    private BroadcastReceiver mUpdateReadReceiver = new UpdateReadBroadcastReceiver();
    /** Whether the receivers are registered: onResume runs again when a screen over the chat closes. */
    private boolean mReceiving;

    /**
     * Single player for voice messages; mAudioPlayingPosition is the adapter position being
     * played, or -1 when nothing plays, and mAudioPlayingView is that row's view whose play and
     * pause icons are swapped.
     */
    private AudioPlayer mAudioPlayer;
    private View mAudioPlayingView;
    private int mAudioPlayingPosition = -1;

    /**
     * Prints a price with one or two decimals and at least one integer digit, e.g. 12 becomes
     * "12.0" and 3.456 becomes "3.46".
     */
    private DecimalFormat df = new DecimalFormat("##0.0#");

    /**
     * A public no-argument constructor lets the framework recreate the fragment; state comes from
     * the arguments set in newInstance.
     */
    public ChatFragment() {
        // Empty constructor!
    }

    /**
     * Copies the three launch extras into a new argument Bundle; an absent extra is stored as
     * null, and a null product id means no product dialog is shown on resume.
     */
    public static ChatFragment newInstance(Intent intent) {
        ChatFragment fragment = new ChatFragment();

        Bundle args = new Bundle();

        String id = intent.getStringExtra("ID");
        String upState = intent.getStringExtra("UpState");
        String productID = intent.getStringExtra("ProductID");

        args.putString(ARG_ID, id);
        args.putString(ARG_UPSTATE, upState);
        args.putString(ARG_PRODUCT, productID);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Names the other party: the shop's name when the current user is the conversation's user,
     * otherwise the initiating user's nickname, falling back to the username when the nickname is
     * null.
     */
    @Override
    public String getTitle() {
        String name;

        if (mConversation.UserID.equals(AppState.Username)) {
            Shop shop = mConversation.shop;
            name = shop.name;
        } else {
            User user = mConversation.initiatedBy;
            if (user.nickname != null) {
                name = user.nickname;
            } else {
                name = user.username;
            }
        }

        return name;
    }

    /**
     * Order matters here: the conversation must be loaded before mIsUser and the adapter are
     * built, and messages are copied into messageArray before the view is created so the first
     * layout already has them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mConversationId = getArguments().getString(ARG_ID);
        mUpState = getArguments().getString(ARG_UPSTATE);
        mProductID = getArguments().getString(ARG_PRODUCT);

        // Looks the conversation up by the id from the arguments; everything below dereferences
        // the result.
        mConversation = DataStore.from(getActivity()).GetConversation(mConversationId);

        mIsUser = mConversation.UserID.equals(AppState.Username);

        messageArray = new ArrayList<Message>();

        mAdapter = new MessageAdapter(
                mConversation, messageArray, getActivity());

        // Each fetched message is inserted at index 0, so messageArray ends up in the reverse of
        // the order DataStore returns, e.g. a returned [c, b, a] becomes [a, b, c].
        ArrayList<Message> messages = DataStore.from(getActivity()).getMessages(mConversationId, 15);

        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            messageArray.add(0, message); // Insert at beginning
        }

        mAudioPlayer = new AudioPlayer();
        // When playback ends, the playing row's icons go back to "play" and the position resets to
        // -1, so the next tap on any audio row starts playback instead of stopping it.
        mAudioPlayer.setListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.v(TAG, "Audio Completed");
                if (mAudioPlayingView != null) {
                    mAudioPlayingView.findViewById(R.id.audio_icon_play).setVisibility(View.VISIBLE);
                    mAudioPlayingView.findViewById(R.id.audio_icon_pause).setVisibility(View.GONE);
                }

                mAudioPlayingPosition = -1;
            }
        });

        // Shown from onCreate so the guide appears when the chat first opens.
        showChatGuideDialog();

        // Local read states are updated first, then the server is told the conversation was read.
        markOtherMessagesAsRead();
        notifyMessagesHasRead();
    }

    /**
     * Shows the chat guide at most once per install for logged-in users: the flag defaults to
     * true, and after the first showing it is committed as false so later calls skip the dialog.
     */
    public void showChatGuideDialog() {
        if (!AppState.IsLoggedIn) return;

        SharedPreferences sp = getActivity().getSharedPreferences("QM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        boolean shouldShow = sp.getBoolean("ShouldChatGuide", true);
        if (shouldShow) {
            ChatGuideDialog dialog = new ChatGuideDialog(getActivity());
            dialog.show();

            editor.putBoolean("ShouldChatGuide", false);
            editor.commit();
        }
    }

    /**
     * Fetches the conversation by its href, then that conversation's messages, storing each
     * message in DataStore and appending it to the list; failures in either request leave the
     * screen as it was. Messages of the three order types first fetch their order's price and are
     * stored and appended inside that callback, on success or failure alike, so they reach the
     * list in the order the responses arrive, not the server's order.
     */
    public void getMessages() {
        if (mConversation != null) {
            AlmezoVolleyClient.with(getContext()).getConversationByHref(mConversation.href, new AlmezoApiHandler<Conversation>() {
                @Override
                public void onSuccess(int statusCode, Conversation response) {
                    // The server's copy lacks the local ids (transient) that sending reads.
                    response.UserID = mConversation.UserID;
                    response.ShopID = mConversation.ShopID;
                    mConversation = response;
                    AlmezoVolleyClient.with(getContext()).getMessages(mConversation, false, new AlmezoApiHandler<MessageList>() {
                        @Override
                        public void onSuccess(int statusCode, MessageList response) {
                            Log.i("07-6", mConversation.lastUpdateTime.toString());
                            // The refreshed conversation is stored before its messages so
                            // StoreMessage receives the current conversation object.
                            DataStore.from(getContext()).StoreConversation(mConversation);
                            Log.i("nb1", response.items.size() + "");
                            for (final Message msg : response.items) {
                                Log.i("nb2", "price");
                                if (msg.messageType.equals("OrderPay") || msg.messageType.equals("OrderTakeout") || msg.messageType.equals("OrderGroupBuy")) {
                                    Log.i("nb3", "price");
                                    AlmezoVolleyClient.with(getContext()).getOrderPriceByHref(msg.content, msg, mConversation, new AlmezoApiHandler<Order>() {
                                        @Override
                                        public void onSuccess(int statusCode, Order response) {
                                            Log.i("nb4", "price");
                                            // The fetched price is copied onto the message before
                                            // storing, so the stored and displayed copy carry the
                                            // order's price; on failure the message is kept
                                            // without it.
                                            msg.price = response.price;
                                            DataStore.from(getContext()).StoreMessage(msg, mConversation);
                                            Log.i("nb5", "price");
                                            mToolbarDelegate.AddMessage(msg);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, String response1) {
                                            DataStore.from(getContext()).StoreMessage(msg, mConversation);
                                            mToolbarDelegate.AddMessage(msg);
                                        }
                                    });
                                } else {
                                    DataStore.from(getContext()).StoreMessage(msg, mConversation);
                                    mToolbarDelegate.AddMessage(msg);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {

                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
            Log.i("nb0", "000");
        }
    }

    /**
     * Marks the other party's messages ("Received" or "Sent") as "Read", first in the DataStore
     * rows and then in messageArray, so the list shown and the stored data agree; messages in
     * other states such as "Unsent" are left alone. The full adapter refresh redraws every row's
     * status.
     */
    private void markOtherMessagesAsRead() {
        ArrayList<Message> msgs = DataStore.from(getActivity()).GetMessages(mConversationId);
        for (Message message : msgs) {
            if (message.isFromUser != mIsUser) {
                if (message.messageStatus.equals("Received") || message.messageStatus.equals("Sent")) {
                    message.messageStatus = "Read";
                    DataStore.from(getActivity()).UpdateMessage(message);
                }
            }
        }

        for (Message message : messageArray) {
            if (message.isFromUser != mIsUser) {
                if (message.messageStatus.equals("Received") || message.messageStatus.equals("Sent")) {
                    message.messageStatus = "Read";
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of markOtherMessagesAsRead for this side's own messages, called when a read receipt
     * for this conversation arrives; it touches the same two places, DataStore and messageArray,
     * with the same status rule.
     */
    private void markSelfMessagesAsRead() {
        ArrayList<Message> msgs = DataStore.from(getActivity()).GetMessages(mConversationId);
        for (Message message : msgs) {
            if (message.isFromUser == mIsUser) {
                if (message.messageStatus.equals("Received") || message.messageStatus.equals("Sent")) {
                    message.messageStatus = "Read";
                    DataStore.from(getActivity()).UpdateMessage(message);
                }
            }
        }

        for (Message message : messageArray) {
            if (message.isFromUser == mIsUser) {
                if (message.messageStatus.equals("Received") || message.messageStatus.equals("Sent")) {
                    message.messageStatus = "Read";
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Tells the server the conversation has been read; both the success and failure responses are
     * ignored.
     */
    private void notifyMessagesHasRead() {
        AlmezoVolleyClient.with(this).notifyConversationRead(mConversation.href, new AlmezoApiHandler<Conversation>() {
            @Override
            public void onSuccess(int statusCode, Conversation response) {

            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    /**
     * Reuses the adapter built in onCreate, so a recreated view shows the same messageArray; the
     * toolbar delegate is created last, after the child ChatToolbar has the conversation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Log.v(TAG, "onCreateView");
        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.chat_list);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        ptrFrame = (PtrClassicFrameLayout) mRootView.findViewById(R.id.store_house_ptr_frame);
        // Pull-to-refresh pages older messages from DataStore synchronously, so the refresh
        // indicator can be closed straight after.
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadMoreMessages();
                ptrFrame.refreshComplete();
            }
        });

        setUpListeners();

        mRecyclerView.requestFocus();
        // Starts at the newest message, which is the last item.
        if (mAdapter.getItemCount() > 0)
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

        // The toolbar is a child fragment declared in fragment_chat; it gets the conversation and
        // whether the shop's isVisit flag allows the take-out button before its delegate is set.
        mChatToolbar = (ChatToolbar) getChildFragmentManager().findFragmentById(R.id.chat_toolbar);
        mChatToolbar.mConversation = mConversation;
        mChatToolbar.ShouldShowTakeOutBT(mConversation.shop.isVisit);

        mToolbarDelegate = new ChatToolbarHandler();
        mChatToolbar.setDelegate(mToolbarDelegate);

        return mRootView;
    }

    /**
     * Loads up to 15 messages older than the oldest one shown, or the newest 15 when the list is
     * empty, and prepends them. Example: the list holds [d, e] and DataStore returns [c, b, a];
     * inserting each at index 0 gives [a, b, c, d, e], and the adapter is told that 3 items were
     * inserted from position 0. When nothing older exists the list and adapter are left unchanged.
     */
    private void loadMoreMessages() {
        Message first = null;
        if (messageArray.size() > 0) {
            first = messageArray.get(0);
        }

        ArrayList<Message> messages;

        if (first == null) {
            messages = DataStore.from(getActivity()).getMessages(mConversationId, 15);
        } else {
            messages = DataStore.from(getActivity()).getMessagesEarlierThan(mConversationId, first.time, 15);
        }

        if (messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                messageArray.add(0, message); // Insert at beginning
            }

            mAdapter.notifyItemRangeInserted(0, messages.size());
        }
    }

    /**
     * Registers the adapter's item listener plus two list listeners: one keeps the newest message
     * visible when the list's height changes, the other closes the toolbar panel when a touch
     * ends.
     */
    private void setUpListeners() {
        mAdapter.setMessageItemListener(new ChatMessageItemListener());

        mRecyclerView.addOnLayoutChangeListener(
                new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(
                            View view, int left, int top, int right, int bottom,
                            int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        Log.i(TAG, "Recycler Layout Change: " + left + "," + top + "," + right + "," + bottom + " -> "
                                + oldLeft + "," + oldTop + "," + oldRight + "," + oldBottom);

                        // Only a change in the bottom edge, such as the list shrinking when the
                        // keyboard opens, triggers the scroll; a left, right or top change alone
                        // does not.
                        if (bottom != oldBottom && mAdapter.getItemCount() > 0) {
                            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                        }
                    }
                });

        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRecyclerView.requestFocus();
                    mChatToolbar.hideToolbar();
                }

                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // and delivers item clicks.
                return false;
            }
        });
    }

    /**
     * Hands each activity result to every child fragment, such as the ChatToolbar, and then to the
     * default handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode + " @ " + data);

        List<Fragment> fragments = getChildFragmentManager().getFragments();

        for (Fragment fragment :
                fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the menu's first item when the current user is not the conversation's user; it relies
     * on the item to hide being first in menu_chat.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!mIsUser) {
            MenuItem item = menu.getItem(0);
            item.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Opening shop details passes the conversation's ShopID and marks the request as coming from a
     * chat; the superclass result is returned even for this item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_shop_detail) {
            Intent intent = new Intent(ACTION_SHOP_DETAIL);
            intent.putExtra(ARG_SHOP_ID, mConversation.ShopID);
            intent.putExtra(ARG_INCHAR, true);
            startIntent(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each resume refetches the conversation and messages from the server, registers the receivers
     * if they are not already registered, and shows a pending product dialog once.
     */
    @Override
    public void onResume() {
        super.onResume();

        this.getMessages();

        if (!mReceiving) {
            getActivity().registerReceiver(mMessageReceiver, new IntentFilter("io.almezo.gotMessage"));
            getActivity().registerReceiver(mUpdateReadReceiver, new IntentFilter("io.almezo.qianmoandroid.updateReadMessage"));
            mReceiving = true;
        }

        if (mProductID != null) {
            displayProductDialog(mProductID);
            // Cleared so the dialog is not shown again on the next resume.
            mProductID = null;
        }
    }

    /**
     * Fetches the product and shows a confirmation dialog with its name, description if any,
     * formatted price plus a unit suffix, and image if it has an asset; confirming sends it with
     * "Chat" so sendProduct posts it at once. If the fetch fails, no dialog appears.
     */
    private void displayProductDialog(final String productID) {
        AlmezoVolleyClient.with(getActivity()).getProduct(productID, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, final Product response) {
                final AppCompatDialog dialog = new AppCompatDialog(getActivity());
                dialog.setContentView(R.layout.dialog_send_product);

                ImageView image = (ImageView) dialog.findViewById(R.id.product_image);
                TextView name = (TextView) dialog.findViewById(R.id.product_name);
                TextView price = (TextView) dialog.findViewById(R.id.product_price);
                TextView desc = (TextView) dialog.findViewById(R.id.product_description);
                View cancel = dialog.findViewById(R.id.cancel_button);
                View confirm = dialog.findViewById(R.id.confirm_button);

                name.setText(response.name);

                if (response.description != null) {
                    desc.setText(response.description);
                }

                price.setText(df.format(response.price) + " 元");

                if (response.asset != null) {
                    // Loads the asset's remote URL with a pictureType query parameter appended.
                    Glide.with(getActivity()).load(response.asset.remoteUrl + "?pictureType=Source").into(image);
                }

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        sendProduct(productID, "Chat");
                    }
                });

                dialog.show();
            }

            @Override
            public void onFailure(int statusCode, String response) {

            }
        });
    }

    /**
     * Unregisters both receivers and clears the flag, so the next onResume registers them again.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver);
        getActivity().unregisterReceiver(mUpdateReadReceiver);
        mReceiving = false;
    }

    /**
     * Stops playback only if something is playing, so leaving the chat does not leave a voice
     * message running.
     */
    @Override
    public void onDestroy() {
        if (mAudioPlayingPosition != -1) {
            mAudioPlayer.stop();
            mAudioPlayingPosition = -1;
        }
        super.onDestroy();
    }

    /**
     * Callback with the dialog's score and text; the Review is built here and sent by the
     * delegate, which creates it on the server and then posts a message pointing at it.
     */
    @Override
    public void ReviewSend(int score, String content) {
        final Review review = new Review();
        review.score = score;
        review.content = content;

        mToolbarDelegate.sendReview(review);
    }


    /**
     * inChat equal to "Chat" sends the product now through the toolbar delegate; any other value,
     * including null, stores the id so onResume offers it in a dialog. Example: sendProduct("42",
     * null) sets mProductID to "42", and the next onResume fetches product 42 and shows the
     * dialog.
     */
    public void sendProduct(String productID, String inChat) {
        Log.i(TAG, "sendProduct " + productID + " @ " + inChat);
        if (inChat != null && inChat.equals("Chat")) {
            mToolbarDelegate.sendProduct(productID);
        } else {
            mProductID = productID;
        }
    }

    /**
     * Each send method builds the message through preSendMessage, which shows it at once, then
     * brings its content to the server: text, address and product messages are posted directly,
     * pictures and voice are uploaded first, and reviews are created first.
     */
    private class ChatToolbarHandler implements ChatToolbar.ChatToolbarDelegate {
        @Override
        public void sendTextMessage(String text) {
            Message message = preSendMessage("Text", text);
            postMessage(message);
        }

        /**
         * The local file path is shown immediately; the message is posted only after the upload
         * returns the asset's href.
         */
        @Override
        public void sendPicture(String path) {
            Message message = preSendMessage("Picture", path);
            uploadAsset(path, message);
        }

        @Override
        public void sendVoice(String path) {
            Message message = preSendMessage("Audio", path);
            uploadAsset(path, message);
        }

        /**
         * The address travels as its href in the message content.
         */
        @Override
        public void sendAddress(Address address) {
            Message message = preSendMessage("Card", address.href);
            postMessage(message);
        }

        /**
         * preSendMessage has no case for "Review", so the content stays unset until postReview
         * fills it with the created review's href.
         */
        public void sendReview(final Review review) {
            Message message = preSendMessage("Review", "review");
            postReview(review, message);
        }

        /**
         * The message content is the product's URL built from BASE_URL, e.g. BASE_URL +
         * "product/42" for id 42.
         */
        public void sendProduct(String productID) {
            String href = AppState.BASE_URL + "product/" + productID;
            Message message = preSendMessage("Product", href);
            postMessage(message);
        }

        /**
         * Builds an "Unsent" message dated now, appends it to the end of messageArray and scrolls
         * to it before any network call, so the user sees it immediately. Only "Text", "Card" and
         * "Product" put the argument in content; "Picture" and "Audio" put it in localAssetPath;
         * any other type ignores it. The returned object stays in the list, so later callbacks
         * that change its fields show up after the next adapter refresh.
         */
        private Message preSendMessage(String type, Object content) {
            Message message = new Message();
            message.messageType = type;
            message.messageStatus = "Unsent";
            message.time = new Date();
            // Whether this side is the conversation's user, the same rule as mIsUser.
            message.isFromUser = mConversation.UserID.equals(AppState.Username);

            if (type.equals("Text")) {
                message.content = (String) content;
            }
            if (type.equals("Picture")) {
                message.localAssetPath = (String) content;
            }
            if (type.equals("Audio")) {
                message.localAssetPath = (String) content;
            }
            if (type.equals("Card")) {
                message.content = (String) content;
            }
            if(type.equals("Product")){
                message.content = (String)content;
            }


            messageArray.add(message);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);

            return message;
        }

        /**
         * Returns without uploading when the path has no file, which leaves the message in the
         * list as "Unsent". The upload URL's fileType is the message type, "Picture" or "Audio";
         * when the task finishes, the asset's href and remote URL are copied onto the message
         * before it is posted.
         */
        private void uploadAsset(final String file, final Message message) {
            File myFile = new File(file);
            if (!myFile.exists()) {
                return;
            }

            UploadAssetTask task = new UploadAssetTask(AppState.BASE_URL + "upload?fileType=" + message.messageType, file);
            task.setPostExecuteListener(new AsyncTaskListener<Asset>() {
                @Override
                public void onPostExecute(Asset result) {
                    message.content = result.href;
                    message.remoteAssetUrl = result.remoteUrl;

                    postMessage(message);
                }
            });
            task.execute();
        }

        /**
         * Posts the message and copies the server's side, direction, id, href and status onto the
         * same object that is already listed, then redraws; on failure nothing changes and the
         * message keeps its "Unsent" status.
         */
        private void postMessage(final Message message) {
            AlmezoVolleyClient.with(getActivity()).postMessage(mConversation, message,
                    new AlmezoApiHandler<Message>() {
                        @Override
                        public void onSuccess(int statusCode, Message response) {
                            message.isFromUser = response.isFromUser;
                            message.apiID = response.apiID;
                            message.href = response.href;
                            message.messageStatus = response.messageStatus;
                            mAdapter.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {

                        }
                    });
        }

        /**
         * Creates the review for the conversation's shop and only then posts the message, whose
         * content becomes the review's href.
         */
        private void postReview(final Review review, final Message message) {
            String shopID = mConversation.ShopID;
            AlmezoVolleyClient.with(getActivity()).postReview(shopID, review, new AlmezoApiHandler<Review>() {
                @Override
                public void onSuccess(int statusCode, Review response) {
                    message.content = response.href;
                    postMessage(message);
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }

        /**
         * Builds a "Link" message with the same direction rule as preSendMessage, but stores it in
         * DataStore before it has content and appends it through AddMessage, then creates the link
         * on the server.
         */
        private void SendLinkMessage(final Link link) {
            Log.i(TAG, "Send Link");
            final Message message = new Message();
            message.messageType = "Link";
            message.messageStatus = "Unsent";
            message.time = new Date();

            if (mConversation.UserID.equals(AppState.Username)) {
                message.isFromUser = true;
            } else {
                message.isFromUser = false;
            }

            DataStore.from(getActivity()).StoreMessage(message, mConversation);

            AddMessage(message);

            UploadLink(link, message);
        }

        /**
         * Creates the link on the server, puts the returned href into the message content and
         * posts it; on failure the message keeps its "Unsent" status with no content.
         */
        private void UploadLink(final Link link, final Message message) {
            AlmezoVolleyClient.with(ChatFragment.this).createLink(link, new AlmezoApiHandler<Link>() {
                @Override
                public void onSuccess(int statusCode, Link response) {
                    Log.i(TAG, "Link Result: " + response.apiID);
                    message.content = response.href;
                    postMessage(message);
                }

                @Override
                public void onFailure(int statusCode, String response) {

                }
            });
        }

        /**
         * Appends to the end and scrolls to it; getMessages and the new-message receiver both add
         * messages this way, so messages land in the order they arrive.
         */
        public void AddMessage(Message msg) {
            Log.i("nb", msg.apiID);
            messageArray.add(msg);
            mAdapter.notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    /**
     * Routes a tap by the id of the view that was tapped; the phone button is handled before the
     * position is read, every other id uses the message at that position.
     */
    private class ChatMessageItemListener implements MessageItemListener {
        @Override
        public void onItemClick(final View view, final int position) {
            // ACTION_DIAL opens the dialer with the shop's number filled in; it does not place the
            // call.
            if (view.getId() == R.id.text_phone) {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + mConversation.shop.telephone)
                );
                getActivity().startActivity(intent);
            } else {
                final Message message = messageArray.get(position);

                // Tapping the avatar on a message not from the user side opens the shop's details.
                if (view.getId() == R.id.user_image && !message.isFromUser) {
                    Intent intent = new Intent(ACTION_SHOP_DETAIL);
                    intent.putExtra(ARG_SHOP_ID, mConversation.ShopID);
                    intent.putExtra(ARG_INCHAR, true);
                    startIntent(intent);
                }

                // Prefers the local file of a just-sent photo, then an asset already attached to
                // the message; otherwise it fetches the asset from the href in content, stores it,
                // attaches it to the message and saves the message, so the next tap can use the
                // attached asset without another fetch.
                if (view.getId() == R.id.message_photo) {
                    if (message.localAssetPath != null) {
                        Intent intent = new Intent(ACTION_SHOW_PHOTO_LOCAL);
                        intent.putExtra(ARG_LOCALPATH, message.localAssetPath);
                        startIntent(intent);
                    } else {
                        if (message.asset != null) {
                            Intent intent = new Intent(ACTION_SHOW_PHOTO_BIG);
                            intent.putExtra(ARG_REMOTE_URL, message.asset.remoteUrl);
                            startIntent(intent);
                        } else {
                            AlmezoVolleyClient.with(ChatFragment.this).getAssetByHref(messageArray.get(position).content, new AlmezoApiHandler<Asset>() {
                                @Override
                                public void onSuccess(int statusCode, Asset response) {
                                    DataStore.from(getActivity()).StoreAsset(response);
                                    Log.i("Downloading", "Got Asset Download Url: " + response.remoteUrl);
                                    message.asset = response;
                                    DataStore.from(getActivity()).UpdateMessage(message);

                                    Intent intent = new Intent(ACTION_SHOW_PHOTO_BIG);
                                    intent.putExtra(ARG_REMOTE_URL, message.asset.remoteUrl);
                                    startIntent(intent);
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {

                                }
                            });
                        }
                    }

                }

                // The previous row's icons are reset first so at most one row shows "pause".
                // Tapping the playing row stops it and sets the position to -1; tapping another
                // row records it and plays from the local file, from the attached asset through
                // LoadAudioTask, or after fetching the asset by the href in content. Example: with
                // row 3 playing, tapping 3 stops it, while tapping 5 sets the position to 5 and
                // starts row 5.
                if (view.getId() == R.id.audio_layout) {
                    if (mAudioPlayingView != null) {
                        mAudioPlayingView.findViewById(R.id.audio_icon_pause).setVisibility(View.GONE);
                        mAudioPlayingView.findViewById(R.id.audio_icon_play).setVisibility(View.VISIBLE);
                    }

                    if (position == mAudioPlayingPosition) {
                        // Same

                        mAudioPlayer.stop();
                        mAudioPlayingPosition = -1;

                    } else {
                        // Different
                        mAudioPlayingPosition = position;
                        mAudioPlayingView = view;

                        if (message.localAssetPath != null) {
                            // Use Local
                            mAudioPlayer.setSource(message.localAssetPath);
                            mAudioPlayer.start();
                            view.findViewById(R.id.audio_icon_play).setVisibility(View.GONE);
                            view.findViewById(R.id.audio_icon_pause).setVisibility(View.VISIBLE);
                        } else {
                            if (message.asset != null) {
                                // LoadAudioTask turns the asset into a path that the player can
                                // use as its source; icons switch to "pause" only once playback
                                // starts.
                                LoadAudioTask task = new LoadAudioTask(getActivity());
                                task.setAsyncListener(new AsyncTaskListener<String>() {
                                    @Override
                                    public void onPostExecute(String result) {
                                        mAudioPlayer.setSource(result);
                                        mAudioPlayer.start();
                                        view.findViewById(R.id.audio_icon_play).setVisibility(View.GONE);
                                        view.findViewById(R.id.audio_icon_pause).setVisibility(View.VISIBLE);
                                    }
                                });
                                task.execute(message.asset);
                            } else {
                                // Load from Remote
                                AlmezoVolleyClient.with(ChatFragment.this).getAssetByHref(messageArray.get(position).content, new AlmezoApiHandler<Asset>() {
                                    @Override
                                    public void onSuccess(int statusCode, Asset response) {
                                        DataStore.from(getActivity()).StoreAsset(response);
                                        Log.i("Downloading", "Got Asset Download Url: " + response.remoteUrl);

                                        LoadAudioTask task = new LoadAudioTask(getActivity());
                                        task.setAsyncListener(new AsyncTaskListener<String>() {
                                            @Override
                                            public void onPostExecute(String result) {
                                                mAudioPlayer.setSource(result);
                                                mAudioPlayer.start();
                                                view.findViewById(R.id.audio_icon_play).setVisibility(View.GONE);
                                                view.findViewById(R.id.audio_icon_pause).setVisibility(View.VISIBLE);
                                            }
                                        });
                                        task.execute(response);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String response) {

                                    }
                                });
                            }
                        }
                    }
                }

                // Closes the toolbar panel before raising the review dialog action.
                if (view.getId() == R.id.message_review) {
                    mChatToolbar.hideToolbar();
                    Intent intent = new Intent(ACTION_REVIEW_DIALOG);
                    startIntent(intent);
                }

                // Passes the link's URL from the message content to the fragment listener under
                // "Web".
                if (view.getId() == R.id.link_layout) {
                    Intent intent = new Intent();
                    intent.putExtra("Url", message.content);
                    mListener.onFragmentInteraction("Web", intent);
                }

                // The message content is the order's href; the order is fetched and its status
                // picks a screen, buyer screens when the current user is the conversation's user
                // and seller screens otherwise. Example: status "Ship" for that user raises
                // ACTION_BUYER_SHIPPED with the order's apiID under ARG_ORDER_ID. A status
                // matching no case, or a failed fetch, opens nothing.
                if (view.getId() == R.id.layout2) {
                    String orderHref = message.content;
                    Log.i("mConversationId", mConversation.ApiID);
                    if (mConversation.UserID.equals(AppState.Username)) {
                        AlmezoVolleyClient.with(getActivity()).getOrderByHref(orderHref, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                String orderType = response.status;

                                switch (orderType) {
                                    case "Create":
                                        Intent intent1 = new Intent(ACTION_BUYER_CREATED);
                                        intent1.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent1);
                                        break;
                                    case "Cancel":
                                        Intent intent2 = new Intent(ACTION_BUYER_CANCELED);
                                        intent2.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent2);
                                        break;
                                    case "Pay":
                                        Intent intent3 = new Intent(ACTION_BUYER_PAID);
                                        intent3.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent3);
                                        break;
                                    case "Ship":
                                        Intent intent4 = new Intent(ACTION_BUYER_SHIPPED);
                                        intent4.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent4);
                                        break;
                                    case "Confirm":
                                        Intent intent5 = new Intent(ACTION_BUYER_CONFIRMED);
                                        intent5.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent5);
                                        break;
                                    case "RefundApplication":
                                        Intent intent6 = new Intent(ACTION_BUYER_REFUND_APPLICATION);
                                        intent6.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent6);
                                        break;
                                    case "Refunding":
                                        Intent intent7 = new Intent(ACTION_BUYER_REFUNDING);
                                        intent7.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent7);
                                        break;
                                    case "RefundFinish":
                                        Intent intent8 = new Intent(ACTION_BUYER_REFUND_FINISHED);
                                        intent8.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent8);
                                        break;
                                    case "Review":
                                        Intent intent9 = new Intent(ACTION_BUYER_REVIEWED);
                                        intent9.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent9);
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                            }
                        });

                    } else {

                        AlmezoVolleyClient.with(getActivity()).getOrderByHref(orderHref, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                String orderType = response.status;

                                switch (orderType) {
                                    case "Create":
                                        Intent intent1 = new Intent(ACTION_SELLER_CREATED);
                                        intent1.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent1);
                                        break;
                                    case "Cancel":
                                        Intent intent2 = new Intent(ACTION_SELLER_CANCELED);
                                        intent2.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent2);
                                        break;
                                    case "Pay":
                                        Intent intent3 = new Intent(ACTION_SELLER_PAID);
                                        intent3.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent3);
                                        break;
                                    case "Ship":
                                        Intent intent4 = new Intent(ACTION_SELLER_SHIPPED);
                                        intent4.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent4);
                                        break;
                                    case "Confirm":
                                        Intent intent5 = new Intent(ACTION_SELLER_CONFIRMED);
                                        intent5.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent5);
                                        break;
                                    case "RefundApplication":
                                        Intent intent6 = new Intent(ACTION_SELLER_REFUND_APPLICATION);
                                        intent6.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent6);
                                        break;
                                    case "Refunding":
                                        Intent intent7 = new Intent(ACTION_SELLER_REFUNDING);
                                        intent7.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent7);
                                        break;
                                    case "RefundFinish":
                                        Intent intent8 = new Intent(ACTION_SELLER_REFUND_FINISHED);
                                        intent8.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent8);
                                        break;
                                    case "Review":
                                        Intent intent9 = new Intent(ACTION_SELLER_REVIEWED);
                                        intent9.putExtra(ARG_ORDER_ID, response.apiID);
                                        startIntent(intent9);
                                        break;
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {

                            }
                        });
                    }

                }
            }
        }


        /**
         * Returning false leaves long presses unhandled here.
         */
        @Override
        public boolean onItemLongPress(View view, int position) {
            return false;
        }
    }

    /**
     * Handles new-message notices whose ConversationHref matches this conversation; the message is
     * read from DataStore by its MessageID, so it must have been stored before the notice was
     * sent, and an id with no stored message is ignored. Each accepted message is appended, the
     * other party's messages are marked read and the server is told.
     */
    private class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String messageID = intent.getStringExtra("MessageID");
            String convHref = intent.getStringExtra("ConversationHref");

            Log.d("myReceiver", "Got message: " + messageID + "," + convHref);

            if (convHref != null && convHref.equals(mConversation.href)) {
                final Message msg = DataStore.from(context).GetMessage(messageID);
                if (msg != null) {
                    // The three order types fetch their order so the price can be shown; the
                    // message is appended whether or not the fetch succeeds, only after it
                    // returns.
                    if (msg.messageType.equals("OrderPay")) {
                        AlmezoVolleyClient.with(getContext()).getOrderByHref(msg.content, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                msg.price = response.price;

                                mToolbarDelegate.AddMessage(msg);
                                markOtherMessagesAsRead();
                                notifyMessagesHasRead();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mToolbarDelegate.AddMessage(msg);
                                markOtherMessagesAsRead();
                                notifyMessagesHasRead();
                            }
                        });
                    }
                    Log.i("nb", msg.messageType);
                    if (msg.messageType.equals("OrderTakeout")) {
                        Log.i("nb", "2");
                        AlmezoVolleyClient.with(getContext()).getOrderByHref(msg.content, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                msg.price = response.price;
                                mToolbarDelegate.AddMessage(msg);
                                markOtherMessagesAsRead();
                                notifyMessagesHasRead();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mToolbarDelegate.AddMessage(msg);
                                markOtherMessagesAsRead();
                                notifyMessagesHasRead();
                            }
                        });
                    }
                    if (msg.messageType.equals("OrderGroupBuy")) {
                        AlmezoVolleyClient.with(getContext()).getOrderByHref(msg.content, new AlmezoApiHandler<Order>() {
                            @Override
                            public void onSuccess(int statusCode, Order response) {
                                msg.price = response.price;
                                mToolbarDelegate.AddMessage(msg);
                                markOtherMessagesAsRead();
                                notifyMessagesHasRead();
                            }

                            @Override
                            public void onFailure(int statusCode, String response) {
                                mToolbarDelegate.AddMessage(msg);
                                markOtherMessagesAsRead();
                                notifyMessagesHasRead();
                            }
                        });
                    }
                    // Every other type is appended right away; together with the three checks
                    // above, each message is handled by exactly one branch.
                    if (!msg.messageType.equals("OrderPay") && !msg.messageType.equals("OrderTakeout") && !msg.messageType.equals("OrderGroupBuy")) {
                        mToolbarDelegate.AddMessage(msg);
                        markOtherMessagesAsRead();
                        notifyMessagesHasRead();
                    }

                }

            } else {
                // A notice for another conversation, or with no href, is only logged.
                Log.e(TAG, "Receive Message Error: " + convHref + "," + mConversation.href);
            }


        }
    }

    /**
     * Read receipt for this side's own messages: when the href matches this conversation they are
     * marked "Read" locally; other conversations' receipts are ignored.
     */
    private class UpdateReadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("testchatFragment", "update");
            String convHref = intent.getStringExtra("ConversationHref");

            if (convHref != null && convHref.equals(mConversation.href)) {
                Log.d(TAG, "Got update receiver message: " + convHref);
                markSelfMessagesAsRead();
            }
        }
    }

}
