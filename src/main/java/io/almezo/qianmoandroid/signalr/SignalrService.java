/*
 * Runs a foreground service that keeps one SignalR hub connection open, authenticated by a token
 * from shared preferences, and turns hub calls into stored messages, broadcasts and notifications.
 * Each start request runs startSignalR. It keeps the current connection when the token is
 * unchanged, closes it when the token changed, and otherwise builds a new connection with a bearer
 * header, a "chatHub" subscription and lifecycle callbacks. For receiveMessage, a chain of
 * asynchronous fetches loads the message, then its conversation, and for order types the order; it
 * stores them with DataStore and broadcasts. It then posts a full notification or a sound-only
 * one, depending on whether the process is in the foreground. mConn and mDisconnectExpected are
 * shared by onDestroy, startSignalR and the closed callback, and they decide whether a dropped
 * connection is restarted after a growing delay.
 */
package io.almezo.qianmoandroid.signalr;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.JsonElement;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;
import io.almezo.models.Message;
import io.almezo.models.Order;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.qianmoandroid.splash.SplashActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.Credentials;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.Request;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class SignalrService extends Service {

    private static final String TAG = "SignalrService";

    private ConnectivityManager mConnMan;
    private NotificationManager mNotifyMan;
    /**
     * Proxy for the "chatHub" hub on the current connection; cleared whenever that connection is
     * torn down.
     */
    private HubProxy mChatHub;
    /**
     * Set true before every deliberate disconnect and false just before a new connection is built.
     * The closed callback reconnects only when this is not TRUE, so a null value counts as
     * unexpected.
     */
    private Boolean mDisconnectExpected;
    /**
     * Current hub connection, or null when none exists; startSignalR, onDestroy and the closed
     * callback each replace or clear it.
     */
    private HubConnection mConn;
    /**
     * Token the current connection was built with, assigned together with mConn, so it is set
     * whenever mConn is non-null.
     */
    private String mToken;
    /**
     * Tap action for every message notification, opening MainActivity; created once in onCreate.
     */
    private PendingIntent contentIntent;

    /**
     * Static counter raised before each full notification, so each gets a new id and does not
     * replace earlier ones; the first id used is 124.
     */
    private static int messageId = 123;

    /**
     * True only when this app's process is found and is not in the foreground. A missing process
     * entry counts as foreground.
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Reached when the process list is null or has no entry for this package, so callers treat
        // the app as foreground and post only the sound.
        return false;
    }

    /**
     * Shared by the hub connection and the transport. Drops Verbose entries and five fixed chatter
     * lines (the first two compared as-is, the last three after trimming), and writes everything
     * else at info level as "level @ message".
     */
    private Logger mLogger = new Logger() {
        @Override
        public void log(String message, LogLevel level) {

            if (!message.equals("serverSentEvents - Found new data: data: {}")
                    && !message.equals("serverSentEvents - Trigger onData: {}")
                    && !message.trim().equals("HubConnection - Received data:")
                    && !message.trim().equals("HubConnection - Processing message")
                    &&!message.trim().equals("HubConnection - Getting HubInvocation from message")
                    && level!= LogLevel.Verbose) {
                Log.i(TAG, level + " @ " + message);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means no client can bind to it.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        mConnMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNotifyMan = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        //SignalR related backend:
        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        // Tapping the ongoing service notification opens SplashActivity rather than MainActivity.
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);

        Notification noti = new Notification.Builder(this)
                .setContentTitle("阡陌消息推送服务")
                .setContentText("请保持推送服务在后台运行")
                .setSmallIcon(R.drawable.logo_notice_small)
                .setContentIntent(pendingintent)
                .setWhen(System.currentTimeMillis())
                .getNotification();
        // Marks the service as foreground under notification id 273, showing the fixed
        // notification built above for as long as the service runs.
        startForeground(273, noti);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Shared by both showNotification overloads, so every message notification opens the same
        // screen.
        contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent,
                0);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Each start request re-reads the token. A repeat start with the same token keeps the live
        // connection, so starting the service again after the token changes is what switches or
        // drops the connection.
        startSignalR();
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        mChatHub = null;
        // Marked expected before disconnecting, so the closed callback does not schedule a
        // reconnect once the service is gone.
        mDisconnectExpected = true;
        if (mConn != null) {
            mConn.disconnect();
        }
        mConn = null;

        // Tells any registered receiver that the service has been destroyed.
        Intent intent = new Intent("io.almezo.signalr.destroy");
        sendBroadcast(intent);
    }

    /**
     * Reconnect delay in milliseconds. The connected callback resets it to 5000, and each
     * unexpected close adds 1000 before scheduling, capped at 15000. Example: a drop after a good
     * connection waits 6000; further drops without reconnecting wait 7000, 8000 and so on, up to
     * 15000.
     */
    private int lastRetryTimeout = 5000;

    /**
     * Synchronized because both onStartCommand and the reconnect timer thread call it; the lock
     * stops two connections from being built at the same time.
     */
    private synchronized void startSignalR() {

        // Reads key "Token" from the private "QM" preferences; the result is null when the key is
        // absent.
        String token = this.getSharedPreferences("QM", Context.MODE_PRIVATE).getString("Token", null);
        Log.i(TAG, "Token: " + (token != null ? "set" : "none"));
        if (mConn != null) {
            Log.i(TAG, "Connection exists");
            // Same token as the live connection: nothing to do, and the existing callbacks and
            // retry state stay in place.
            if (mToken.equals(token)) {
                return;
            }else{
                Log.i(TAG, "Not the same token, restarting");

                mChatHub = null;
                // The old connection's close is marked expected so its closed callback does not
                // restart it with the outdated token.
                mDisconnectExpected = true;
                mConn.disconnect();
                mConn = null;

            }
        }

        // A null or empty token means no connection. Any previous connection was already closed
        // above, so the service stays running but idle until a later start finds a token.
        if (token == null || token.isEmpty()) {
            Log.i(TAG, "No Token: Terminating...");
            return;
        }

        Log.i(TAG, "Newing Connection");
        // Cleared before connecting so that later unexpected closes of this connection do trigger
        // reconnects.
        mDisconnectExpected = false;
        mToken = token;
        // Passes mLogger so all connection logging goes through the filter above.
        mConn = new HubConnection(AppState.BASE_URL, "", true, mLogger);

        // Final copy captured by the credentials callback, which keeps sending the token this
        // connection was built with even if preferences change later.
        final String userToken = token;

        // Adds the header "Authorization: bearer <token>" to every HTTP request this connection
        // makes.
        mConn.setCredentials(new Credentials() {
            @Override
            public void prepareRequest(Request request) {

                if (userToken != null) {
                    request.addHeader("Authorization", "bearer " + userToken);
                }
            }
        });

        mChatHub = mConn.createHubProxy("chatHub");
        // The client calls this object's public methods by name when the server invokes
        // sysMessage, receiveMessage or updateReadMessage on the hub.
        mChatHub.subscribe(new Object() {

            @SuppressWarnings("unused")
            public void sysMessage(String message) {
                Log.i("sysMesssage", message + "[]");
                // System messages always get a full text notification, whether or not the app is
                // in the foreground.
                showNotification(message);
            }

            @SuppressWarnings("unused")
            public void receiveMessage(String href) {
                Log.i(TAG, "receiveMessage: " + href);

                //Get message from href
                AlmezoVolleyClient.with(getApplicationContext()).getMessageByHref(href, new AlmezoApiHandler<Message>() {
                    @Override
                    public void onSuccess(int statusCode, final Message response) {

                        final Message message = response;

                        // The conversation is looked up through the href carried on the fetched
                        // message.
                        AlmezoVolleyClient.with(getApplicationContext()).getConversationByHref(response.conversation.href, new AlmezoApiHandler<Conversation>() {
                            @Override
                            public void onSuccess(int statusCode, final Conversation response) {

                                final Conversation conversation = response;

                                // For the two order types, the order's price is copied onto the
                                // message and the message is stored again when the order arrives.
                                // That fetch is asynchronous, so the store, broadcast and
                                // notification below run first without the price.
                                if (message.messageType.equals("OrderTakeout")) {
                                    AlmezoVolleyClient.with(getApplicationContext()).getOrderByHref(message.content, new AlmezoApiHandler<Order>() {
                                        @Override
                                        public void onSuccess(int i, Order response) {
                                            message.price = response.price;
                                            DataStore.from(getApplicationContext()).StoreMessage(message, conversation);
                                        }

                                        @Override
                                        public void onFailure(int i, String s) {

                                        }
                                    });
                                } else if (message.messageType.equals("OrderGroupBuy")) {
                                    AlmezoVolleyClient.with(getApplicationContext()).getOrderByHref(message.content, new AlmezoApiHandler<Order>() {
                                        @Override
                                        public void onSuccess(int i, Order response) {
                                            message.price = response.price;
                                            DataStore.from(getApplicationContext()).StoreMessage(message, conversation);
                                        }

                                        @Override
                                        public void onFailure(int i, String s) {

                                        }
                                    });
                                }

                                // Conversation is stored before the message that refers to it.
                                DataStore.from(getApplicationContext()).StoreConversation(conversation);
                                DataStore.from(getApplicationContext()).StoreMessage(message, conversation);
                                // Linked after storing so showNotification can read initiatedBy or
                                // shop through message.conversation.
                                message.conversation = conversation;
                                Log.i(TAG, "Got Message: " + message.apiID + " @ " + message.content);

                                // Carries the message apiID and conversation href so listeners can
                                // reload the new message from DataStore.
                                Intent intent = new Intent("io.almezo.gotMessage");
                                intent.putExtra("MessageID", message.apiID);
                                intent.putExtra("ConversationHref", message.conversation.href);
                                getBaseContext().sendBroadcast(intent);

                                // A full notification is posted only when the app's process is not
                                // in the foreground. Otherwise only a minimal notification carrying
                                // the sound is posted.
                                if (isApplicationBroughtToBackground(getBaseContext())) {
                                    showNotification(message);
                                } else {
                                    showSound(message);
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, String content) {


                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String content) {

                    }
                });
            }

            // Only forwards the conversation href as a broadcast; nothing is stored or notified
            // here.
            public void updateReadMessage(String href) {
                System.out.println(href);
                Intent intent = new Intent("io.almezo.qianmoandroid.updateReadMessage");
                intent.putExtra("ConversationHref", href);
                getBaseContext().sendBroadcast(intent);
            }


        });

        // Errors are only logged. Reconnecting happens only through the closed callback, if the
        // connection actually closes.
        mConn.error(new ErrorCallback() {
            @Override
            public void onError(Throwable error) {


                Log.i(TAG, "Error: " + lastRetryTimeout);
                error.printStackTrace();

            }
        });

        mConn.connected(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "Connected");
                // A successful connect resets the delay, so the next drop waits 6000 again.
                lastRetryTimeout = 5000;
            }
        });

        mConn.closed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "DISCONNECT");
                // Reconnects only when a connection reference still exists and the close was not
                // marked expected. mConn is cleared first so startSignalR builds a new connection
                // instead of returning at the same-token check.
                if (mConn != null && !Boolean.TRUE.equals(mDisconnectExpected)) {
                    mConn = null;

                    // Disconnected: try again after lastRetryTimeout milliseconds

                    lastRetryTimeout += 1000;
                    if (lastRetryTimeout > 15000) {
                        lastRetryTimeout = 15000;
                    }

                    Log.e(TAG, "Trying to restart connection after " + lastRetryTimeout);
                    // One-shot non-daemon timer; the task cancels its own timer so the timer
                    // thread ends after this single run.
                    final Timer timer = new Timer(false);
                    timer.schedule(new TimerTask() {
                                       @Override
                                       public void run() {
                                           timer.cancel();
                                           Log.e(TAG, "Timer Task");
                                           startSignalR();
                                       }
                                   },
                            lastRetryTimeout);
                }

            }
        });

        // Starts with the server-sent events transport, which logs through the same filter; the
        // done callback only logs.
        mConn.start(new ServerSentEventsTransport(mLogger))
                .done(new Action<Void>() {

                    @Override
                    public void run(Void obj) throws Exception {
                        Log.i(TAG, "Done Connecting");
                    }
                });


        // Raw messages are ignored here; hub method calls are handled by the subscribed object
        // above.
        mConn.received(new MessageReceivedHandler() {
            @Override
            public void onMessageReceived(JsonElement json) {

            }
        });
    }


    /**
     * Plain text notification for system messages, with default sound, vibration and lights,
     * removed when tapped.
     */
    private void showNotification(String content) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.logo_notice_small);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentText(content);
        builder.setTicker("阡陌：" + content);
        Notification n = builder.getNotification();
        n.defaults = Notification.DEFAULT_ALL;

        // A new id for each notification, so text notifications stack rather than replace each
        // other.
        messageId++;
        mNotifyMan.notify(messageId, n);
    }

    /**
     * The title is the initiating user's name when the message comes from a user, otherwise the
     * shop name, so message.conversation must already be set.
     */
    private void showNotification(Message message) {
        Log.i(TAG, "showNotification: " + message.content);

        String target;
        if (message.isFromUser) {
            target = message.conversation.initiatedBy.getName();
        } else {
            target = message.conversation.shop.name;
        }

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.logo_notice_small);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentTitle(target);

        // This first build only carries the sound choice made in the switch below; the text set
        // afterwards reaches only the second build.
        Notification n = builder.getNotification();
        if (message.isFromUser) {
            // For user messages, OrderPay and OrderConfirm use the package sound URI instead of
            // the defaults. Every other case, including unknown types, uses DEFAULT_ALL. Unknown
            // types show the raw message content.
            switch (message.messageType) {
                case "OrderCreate":
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText("订单已下单");
                    builder.setTicker(target + "：订单已下单");
                    break;
                case "OrderCancel":
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText("订单已取消");
                    builder.setTicker(target + "：订单已取消");
                    break;
                case "OrderPay":
                    n.sound = Uri.parse("android.resource://"
                            + getPackageName() + "/2131034113");
                    builder.setContentText("订单已支付");
                    builder.setTicker(target + "：订单已支付");
                    break;
                case "OrderShip":
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText("订单已发货");
                    builder.setTicker(target + "：订单已发货");
                    break;
                case "OrderConfirm":
                    n.sound = Uri.parse("android.resource://"
                            + getPackageName() + "/2131034113");
                    builder.setContentText("订单已确认");
                    builder.setTicker(target + "：订单已确认");
                    break;
                case "OrderApplicationRefundShip":
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText("订单申请退款");
                    builder.setTicker(target + "：订单申请退款");
                    break;
                case "OrderRefunding":
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText("订单已退款");
                    builder.setTicker(target + "：订单已退款");
                    break;
                case "OrderApplicationRefundNoShip":
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText("订单申请退款");
                    builder.setTicker(target + "：订单申请退款");
                    break;
                case "OrderReview":
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText("订单已评价");
                    builder.setTicker(target + "：订单已评价");
                    break;
                default:
                    n.defaults = Notification.DEFAULT_ALL;
                    builder.setContentText(message.content);
                    builder.setTicker(target + "：" + message.content);
                    break;
            }

        } else {
            // Shop-side messages use the same text for each type, and always DEFAULT_ALL, set
            // after the switch.
            switch (message.messageType) {
                case "OrderCreate":
                    builder.setContentText("订单已下单");
                    builder.setTicker(target + "：订单已下单");
                    break;
                case "OrderCancel":
                    builder.setContentText("订单已取消");
                    builder.setTicker(target + "：订单已取消");
                    break;
                case "OrderPay":
                    builder.setContentText("订单已支付");
                    builder.setTicker(target + "：订单已支付");
                    break;
                case "OrderShip":
                    builder.setContentText("订单已发货");
                    builder.setTicker(target + "：订单已发货");
                    break;
                case "OrderConfirm":
                    builder.setContentText("订单已确认");
                    builder.setTicker(target + "：订单已确认");
                    break;
                case "OrderApplicationRefundShip":
                    builder.setContentText("订单申请退款");
                    builder.setTicker(target + "：订单申请退款");
                    break;
                case "OrderRefunding":
                    builder.setContentText("订单已退款");
                    builder.setTicker(target + "：订单已退款");
                    break;
                case "OrderApplicationRefundNoShip":
                    builder.setContentText("订单申请退款");
                    builder.setTicker(target + "：订单申请退款");
                    break;
                case "OrderReview":
                    builder.setContentText("订单已评价");
                    builder.setTicker(target + "：订单已评价");
                    break;
                default:
                    builder.setContentText(message.content);
                    builder.setTicker(target + "：" + message.content);
                    break;
            }
            n.defaults = Notification.DEFAULT_ALL;
        }

        // Build again so the text and ticker chosen above are included, keeping the sound settings
        Notification built = builder.getNotification();
        built.defaults = n.defaults;
        built.sound = n.sound;
        n = built;

        messageId++;
        mNotifyMan.notify(messageId, n);
    }

    /**
     * Posts a notification with no text or tap action, only to play the alert. It always uses id
     * 0, so each one replaces the previous one.
     */
    private void showSound(Message message) {
        Log.i(TAG, "Show Sound Only");
        Notification n = new Notification();
        n.icon = R.drawable.logo_notice_small;
        if (message.isFromUser) {
            Log.i(TAG, "isFromUser");

            // Same sound choice as showNotification for user messages, except that an unknown type
            // sets neither defaults nor sound.
            switch (message.messageType) {
                case "OrderCreate":
                    n.defaults = Notification.DEFAULT_ALL;
                    break;
                case "OrderCancel":
                    n.defaults = Notification.DEFAULT_ALL;
                    break;
                case "OrderPay":
                    n.sound = Uri.parse("android.resource://"
                            + getPackageName() + "/2131034113");
                    break;
                case "OrderShip":
                    n.defaults = Notification.DEFAULT_ALL;
                    break;
                case "OrderConfirm":
                    n.sound = Uri.parse("android.resource://"
                            + getPackageName() + "/2131034113");
                    break;
                case "OrderApplicationRefundShip":
                    n.defaults = Notification.DEFAULT_ALL;
                    break;
                case "OrderRefunding":
                    n.defaults = Notification.DEFAULT_ALL;
                    break;
                case "OrderApplicationRefundNoShip":
                    n.defaults = Notification.DEFAULT_ALL;
                    break;
                case "OrderReview":
                    n.defaults = Notification.DEFAULT_ALL;
                    break;

            }
        } else {
            Log.i(TAG, "Not User");

            // Messages not from a user always use the default sound, vibration and lights.
            n.defaults = Notification.DEFAULT_ALL;
        }

        mNotifyMan.notify(0, n);
    }

}
