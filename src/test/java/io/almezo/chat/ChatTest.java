/*
 * Robolectric tests that drive the buyer's chat with shop s1 against the stub server. Each test
 * signs in, builds MainActivity, opens the chat through openChat, acts on its views, and then
 * checks two things: the rows of the message list and the messages recorded in the server's world.
 * The shop's side is played by ServerCalls requests made under "seller-token", which signInBuyer
 * maps to user u2. When startPush has been called, those requests reach the open screen as pushes.
 * The sent and conversationPath helpers read the world directly, so assertions can compare what
 * the screen shows with what the server stored.
 */
package io.almezo.chat;

import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.find;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.settle;
import static io.almezo.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.almezo.common.AppState;
import io.almezo.data.DataStore;
import io.almezo.map.WebFragment;
import io.almezo.models.Address;
import io.almezo.order.OrderBuyerCreatedFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.ServerCalls;

public class ChatTest extends AppTestBase {

    /** The buyer signs in; the shop's owner (u2) answers through the server with "seller-token". */
    public static void signInBuyer() {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        server.world.tokens.put("seller-token", "u2");
    }

    /** The main screen, and on it a chat with shop s1 (from a product when productId is given). */
    public static MainActivity openChat(String productId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ProductID is put even when it is null. A non-null id makes the chat offer to send that
        // product, as sendsAProductANameCardAndAReviewOfTheShop shows.
        Intent shop = new Intent().putExtra("ShopID", "s1").putExtra("ProductID", productId);
        main.onFragmentInteraction("NewChat", shop); // a shop row's chat button sends this
        // Callers look up views such as chat_list, and those exist only once the current fragment
        // is a ChatFragment. The settle call that follows lets pending work finish before the
        // activity is returned.
        waitFor("the chat", () -> current(main) instanceof ChatFragment);
        settle();
        return main;
    }

    public static RecyclerView messages(MainActivity main) {
        // Looks the list up in whatever fragment is current, so it must be called while the chat
        // is on top.
        return current(main).getView().findViewById(R.id.chat_list);
    }

    public static List<JsonObject> sent(String type) {
        // Filters every stored message, from either side, by its messageType. For example, after
        // the buyer's text and the shop's reply, sent("Text") holds two entries, with the reply at
        // index 1.
        return server.world.where("message", m -> type.equals(m.get("messageType").getAsString()));
    }

    static String conversationPath() {
        // Takes the first stored conversation, so it points at the right one only while a single
        // conversation exists.
        return "/conversation/" + server.world.all("conversation").get(0).get("id").getAsString();
    }

    /**
     * Checks three things: blank input is not sent, an emoji picked from the grid goes before the
     * typed text, and the row's status follows the server from unread to read. The shop's replies
     * arrive by push.
     */
    @Test
    public void sendsTextWithAnEmojiSeesItReadAndGetsTheShopsReplyByPush() throws Exception {
        signInBuyer();
        startPush();
        MainActivity main = openChat(null);
        View root = current(main).getView();
        EditText input = root.findViewById(R.id.input_text);
        // Three spaces count as blank, so the send action must not post anything. The later
        // sent("Text").get(0) and the count of 2 confirm that nothing was sent.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND); // blank: not sent
        root.findViewById(R.id.phrase_toggle).performClick();
        ViewGroup emoji = root.findViewById(R.id.emoji_container);
        assertEquals(View.VISIBLE, emoji.getVisibility());
        GridView grid = find(emoji, GridView.class);
        // Item 0 of the emoji grid puts its emoji at the cursor. The text appended after it gives
        // the surrogate pair followed by 你好.
        grid.performItemClick(null, 0, 0);
        input.append("你好");
        assertEquals("\uD83D\uDE00你好", input.getText().toString());
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("", input.getText().toString());

        RecyclerView rv = messages(main);
        // 未读 appears once the server holds the message but the shop has not yet read it.
        waitFor("the message to be sent", () -> "未读".equals(text(row(rv, 0), R.id.message_status)));
        assertEquals("\uD83D\uDE00你好", text(row(rv, 0), R.id.message_text));
        assertEquals("\uD83D\uDE00你好", sent("Text").get(0).get("content").getAsString());

        // The shop's app reads the conversation; the server pushes the read mark here.
        ServerCalls.call("GET", conversationPath() + "/read", "seller-token", null);
        waitFor("the read mark", () -> "已读".equals(text(row(rv, 0), R.id.message_status)));

        ServerCalls.call("POST", conversationPath() + "/messages", "seller-token", "{\"messageType\":\"Text\",\"content\":\"欢迎光临\"}");
        waitFor("the shop's reply", () -> "欢迎光临".equals(text(row(rv, 1), R.id.message_text)));
        // The shop's reply is index 1 among the Text messages. Because the chat is open, the app
        // marks the reply read, and the server shows that as messageStatus Read.
        waitFor("the reply read", () -> "Read".equals(sent("Text").get(1).get("messageStatus").getAsString()));
        assertEquals(2, sent("Text").size());

        // A screen opened over the chat and closed again: the next push shows once.
        shadowOf(main).clickMenuItem(R.id.action_shop_detail);
        waitFor("the shop", () -> current(main) instanceof ShopDetailFragment);
        main.onBackPressed();
        waitFor("the chat again", () -> current(main) instanceof ChatFragment);
        ServerCalls.call("POST", conversationPath() + "/messages", "seller-token", "{\"messageType\":\"Text\",\"content\":\"还要别的吗\"}");
        waitFor("the shop's second reply", () -> "还要别的吗".equals(text(row(rv, 2), R.id.message_text)));
        settle();
        // Three rows are expected: the buyer's text and the two replies. A fourth row would mean
        // the push sent after returning was shown twice.
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    /**
     * Checks the hold-to-record button. A press released at once is refused with a toast. A press
     * held past a second sends an Audio message whose file reaches the server, and that message's
     * row then plays and stops.
     */
    @Test
    public void refusesATooShortVoiceMessageAndSendsAndPlaysALongerOne() throws Exception {
        signInBuyer();
        MainActivity main = openChat(null);
        View root = current(main).getView();
        root.findViewById(R.id.voice_toggle).performClick();
        View button = root.findViewById(R.id.voice_button);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Down and up sent back to back give a recording of almost no length, which the button
        // refuses.
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());

        touch(button, MotionEvent.ACTION_DOWN);
        // The recorder stand-in writes no file: the test puts the recording where it goes.
        Field field = ChatToolbar.class.getDeclaredField("mVoicePath");
        field.setAccessible(true);
        String path = (String) field.get(current(main).getChildFragmentManager().findFragmentById(R.id.chat_toolbar));
        Files.write(new File(path).toPath(), new byte[]{1, 2, 3, 4});
        // Registers a 3000 ms length for that path so ShadowMediaPlayer can prepare the file. The
        // row later shows this length as 3".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Thread.sleep(1100); // held for over a second
        touch(button, MotionEvent.ACTION_UP);
        waitFor("the voice message", () -> sent("Audio").size() == 1);
        String assetId = sent("Audio").get(0).get("content").getAsString().replaceAll(".*/", "");
        assertEquals(4, server.world.files.get(assetId).length);

        RecyclerView rv = messages(main);
        assertEquals("3\"", text(row(rv, 0), R.id.audio_duration));
        // Tapping the row starts playback, which shows the pause icon.
        row(rv, 0).findViewById(R.id.audio_layout).performClick();
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.audio_icon_pause).getVisibility());
        // Running the main looper for four seconds carries playback past its 3000 ms length, so
        // completion brings back the play icon.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.audio_icon_play).getVisibility());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.audio_icon_pause).getVisibility());
    }

    /**
     * Sends the product offered on opening, then tries the name card both without and with a saved
     * address. It then leaves a three-star review from the shop's answer, and finally checks that
     * a product with no picture can still be sent.
     */
    @Test
    public void sendsAProductANameCardAndAReviewOfTheShop() throws Exception {
        // Read before the review, so that the end of the test can expect exactly one more middling
        // review on shop s1.
        int average = server.world.get("shop", "s1").get("middleCount").getAsInt();
        signInBuyer();
        startPush();
        // Opened from a product ("send to chat"): the chat offers to send it.
        MainActivity main = openChat("p1");
        // Waits until the latest dialog is the offer, which is recognised by its product_name
        // view.
        waitFor("the product offer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.product_name) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("红烧肉", ((TextView) offer.findViewById(R.id.product_name)).getText().toString());
        offer.findViewById(R.id.confirm_button).performClick();
        RecyclerView rv = messages(main);
        waitFor("the product card", () -> "红烧肉".equals(text(row(rv, 0), R.id.product_name)));
        // The Product message's content is the product's href, which ends in /product/p1.
        assertTrue(sent("Product").get(0).get("content").getAsString().endsWith("/product/p1"));

        // With no saved address the name card can't be confirmed, and typing in it is harmless.
        View root = current(main).getView();
        root.findViewById(R.id.extra_toggle).performClick();
        root.findViewById(R.id.card_button).performClick();
        settle();
        // The dialog fragment is looked up by its tag in the activity's fragment manager.
        DialogFragment emptyCard = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NameCardDialogFragment");
        ((EditText) emptyCard.getView().findViewById(R.id.receiver)).setText("王先生");
        // A receiver typed alone leaves confirm disabled, because without an address the other
        // fields stay empty.
        assertFalse(emptyCard.getView().findViewById(R.id.confirm_button).isEnabled());
        emptyCard.dismiss();
        settle();

        // A saved address (the personal address screens keep them) goes as a name card.
        JsonObject address = ServerCalls.call("POST", "/user/u1/addresses", AppState.Token,
                "{\"receiver\":\"王先生\",\"telephone\":\"13900000000\",\"address\":\"人民大道1号\"}");
        // Stores the server's reply as the locally saved address, so the next name card dialog can
        // fill its fields from it.
        DataStore.from(main).StoreAddress(new Gson().fromJson(address, Address.class));
        root.findViewById(R.id.card_button).performClick();
        settle();
        DialogFragment card = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NameCardDialogFragment");
        EditText receiver = card.getView().findViewById(R.id.receiver);
        // The dialog fills its fields after it opens, so the test waits before relying on
        // receiver.
        waitFor("the address chosen", () -> "王先生".equals(receiver.getText().toString()));
        View confirm = card.getView().findViewById(R.id.confirm_button);
        // A single space counts as empty and disables confirm.
        receiver.setText(" ");
        assertFalse(confirm.isEnabled()); // every field is needed
        receiver.setText("王先生收");
        confirm.performClick();
        waitFor("the name card", () -> "王先生收".equals(text(row(rv, 1), R.id.card_receiver)));
        // The Card message carries the address's href. The next assert shows that the edited
        // receiver is also written back to that address on the server.
        assertEquals(address.get("href").getAsString(), sent("Card").get(0).get("content").getAsString());
        assertEquals("王先生收", server.world.get("address", address.get("id").getAsString()).get("receiver").getAsString());

        // The shop answers; its last message offers a review.
        ServerCalls.call("POST", conversationPath() + "/messages", "seller-token", "{\"messageType\":\"Text\",\"content\":\"收到\"}");
        // Only the shop's last message shows message_review. Row 2 may not be bound yet, hence the
        // null check before reading it.
        waitFor("the shop's answer", () -> row(rv, 2) != null && row(rv, 2).findViewById(R.id.message_review).getVisibility() == View.VISIBLE);
        row(rv, 2).findViewById(R.id.message_review).performClick();
        settle();
        DialogFragment review = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ReviewDialogFragment");
        // Per the asserts below, three stars label the review 一般, store score 0 and raise
        // middleCount by one.
        review.getView().findViewById(R.id.star_3).performClick();
        assertEquals("一般", ((TextView) review.getView().findViewById(R.id.review_text)).getText().toString());
        ((EditText) review.getView().findViewById(R.id.review_content)).setText("还行");
        review.getView().findViewById(R.id.confirm_button).performClick();
        waitFor("the review message", () -> sent("Review").size() == 1);
        // byHref resolves the href in the Review message's content to the stored review record.
        JsonObject stored = server.world.byHref(sent("Review").get(0).get("content").getAsString());
        assertEquals(0, stored.get("score").getAsInt());
        assertEquals("还行", stored.get("content").getAsString());
        assertEquals(average + 1, server.world.get("shop", "s1").get("middleCount").getAsInt());
        // After the review, row 3 is a notice saying today's review is done.
        waitFor("the review row", () -> "您今天已评价".equals(text(row(rv, 3), R.id.notification_text)));

        // A product published with its name and prices alone has no picture: it goes all the same.
        String plain = ServerCalls.call("POST", "/shop/s1/products", "seller-token",
                "{\"name\":\"酸梅汤\",\"price\":5,\"originPrice\":5}").get("id").getAsString();
        // A second activity is opened with the new product's id. The pictureless product must
        // still produce both an offer and a card.
        MainActivity again = openChat(plain);
        waitFor("the plain product's offer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.product_name) != null
                && "酸梅汤".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.product_name)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The row is found by its text rather than by index, because the same conversation already
        // holds the earlier messages.
        waitFor("the plain product's card", () -> row(messages(again), "酸梅汤") != null);
    }

    /**
     * The shop posts one message of each card type before the chat opens. The test then checks
     * each row's content and that tapping a row opens the matching viewer or screen.
     */
    @Test
    public void opensTheShopsPictureLinkProductOrderAndVoiceMessages() throws Exception {
        signInBuyer();
        // Creates the conversation under the buyer's token before the app opens, so openChat shows
        // it together with the shop's messages.
        String path = "/conversation/" + ServerCalls.call("POST", "/conversation", AppState.Token, "{\"shop\":{\"id\":\"s1\"}}").get("id").getAsString() + "/messages";
        String picture = ServerCalls.call("POST", "/upload?fileType=Picture", "seller-token", "picture bytes").get("href").getAsString();
        String link = ServerCalls.call("POST", "/link", "seller-token",
                "{\"type\":\"Web\",\"title\":\"本周特价\",\"brief\":\"全场八折\",\"contentUrl\":\"http://www.maker.example/sale.html\"}").get("href").getAsString();
        String order = ServerCalls.call("POST", "/shop/s1/orders", AppState.Token,
                "{\"orderProducts\":{\"items\":[{\"product\":{\"id\":\"p2\"},\"num\":1}]}}").get("href").getAsString();
        // The shop's app uploads to BASE_URL as this one does.
        JsonObject voice = ServerCalls.call("POST", AppState.BASE_URL + "upload?fileType=Audio", "seller-token", "voice bytes");
        // Keeps what follows the last slash of remoteUrl, which is the file name used below to
        // build both local paths.
        String voiceFile = voice.get("remoteUrl").getAsString().replaceAll(".*/", "");
        // Registers the same 2000 ms length under the name in the cache directory and in external
        // storage, so ShadowMediaPlayer knows the file whichever of the two paths playback uses.
        for (File kept : new File[]{new File(RuntimeEnvironment.getApplication().getCacheDir(), voiceFile),
                new File(Environment.getExternalStorageDirectory(), voiceFile)}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kept.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // Posted in this order, the cards land in rows 0 to 4: picture, link, product p2, order
        // and audio. Every row index below relies on this order.
        String[][] cards = {{"Picture", picture}, {"Link", link}, {"Product", World.API + "/product/p2"}, {"OrderCreate", order},
                {"Audio", voice.get("href").getAsString()}};
        for (String[] card : cards) {
            ServerCalls.call("POST", path, "seller-token", "{\"messageType\":\"" + card[0] + "\",\"content\":\"" + card[1] + "\"}");
        }
        MainActivity main = openChat(null);
        RecyclerView rv = messages(main);
        waitFor("the link and product cards", () -> "本周特价".equals(text(row(rv, 1), R.id.link_title))
                && "宫保鸡丁".equals(text(row(rv, 2), R.id.product_name)));
        // The OrderCreate card in row 3 shows 买家已下单.
        assertEquals("买家已下单", text(row(rv, 3), R.id.textview1));
        // 2" comes from the 2000 ms length registered above.
        waitFor("the voice message's length", () -> "2\"".equals(text(row(rv, 4), R.id.audio_duration)));
        row(rv, 4).findViewById(R.id.audio_layout).performClick();
        waitFor("the voice message to play", () -> row(rv, 4).findViewById(R.id.audio_icon_pause).getVisibility() == View.VISIBLE);

        row(rv, 0).findViewById(R.id.message_photo).performClick();
        waitFor("the photo viewer", () -> ShadowDialog.getLatestDialog().findViewById(R.id.pager) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the product card opens a dialog that names the product, not a new screen.
        row(rv, 2).findViewById(R.id.product_layout).performClick();
        assertEquals("宫保鸡丁", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name_text)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The link card opens a WebFragment that loads the link's contentUrl, checked two lines
        // below.
        row(rv, 1).findViewById(R.id.link_layout).performClick();
        settle();
        assertTrue(current(main) instanceof WebFragment);
        WebView web = find(current(main).getView(), WebView.class);
        assertEquals("http://www.maker.example/sale.html", shadowOf(web).getLastLoadedUrl());
        main.onBackPressed();
        settle();

        // The order card's layout2 opens the buyer's created-order screen.
        row(rv, 3).findViewById(R.id.layout2).performClick();
        waitFor("the order screen", () -> current(main) instanceof OrderBuyerCreatedFragment);
    }

    /**
     * Down and up are sent as separate events, each stamped with its own time, so a sleep between
     * them sets how long the button is held. The point (10, 10) lies inside the view.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
