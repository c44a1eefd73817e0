/*
 * Robolectric tests of the take-out tab's conversation list against the stub server, seen both
 * from the buyer and from the shop's owner. Conversations and messages are first created through
 * ServerCalls. MainActivity is then built, and openList taps the tab's messages button and returns
 * the list. The first test checks that a pushed message raises the unread count, that opening a
 * conversation marks its messages read on the server, and that deleting it empties the list and
 * ends it on the server. The other two tests cover the owner's answer and the login prompt shown
 * when signed out.
 */
package io.almezo.conversation;

import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.dialog;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.settle;
import static io.almezo.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.almezo.chat.ChatFragment;
import io.almezo.common.AppState;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.qianmoandroid.R;
import io.almezo.takeout.TakeOutFragment;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.ServerCalls;

public class ConversationListTest extends AppTestBase {

    @Test
    public void listsTheConversationsCountsPushedMessagesOpensAndDeletesOne() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        server.world.tokens.put("seller-token", "u2");
        // The conversation exists on the server before the activity is built, so the list has to
        // load it from there.
        String id = ServerCalls.call("POST", "/conversation", AppState.Token, "{\"shop\":{\"id\":\"s1\"}}").get("id").getAsString();
        String messages = "/conversation/" + id + "/messages";
        ServerCalls.call("POST", messages, "seller-token", "{\"messageType\":\"Text\",\"content\":\"在吗\"}");
        // LoginActivity starts the push service on login.
        startPush();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = openList(main);
        // Kept so the empty view can be checked after returning from the chat.
        Fragment list = current(main);
        waitFor("the server's conversation", () -> "在吗".equals(text(row(rv, 0), R.id.status_text)));
        assertEquals("李记小馆", text(row(rv, 0), R.id.target_name));

        // The server's times are in whole seconds, and the list takes a conversation's last text
        // only with a later time; taps in the list's first second are taken for double taps.
        long later = System.currentTimeMillis() + 1000;
        waitFor("a second later", () -> System.currentTimeMillis() > later);

        // The shop writes again: the push service stores the message and the list counts it.
        ServerCalls.call("POST", messages, "seller-token", "{\"messageType\":\"Text\",\"content\":\"今天有红烧肉\"}");
        waitFor("the pushed message", () -> "今天有红烧肉".equals(text(row(rv, 0), R.id.status_text)));
        // The count of 2 covers 在吗 and the pushed message, neither of which has been read yet.
        assertEquals("2", text(row(rv, 0), R.id.unread));
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.unread_layout).getVisibility());

        row(rv, 0).findViewById(R.id.click_container).performClick();
        settle();
        assertTrue(current(main) instanceof ChatFragment);
        // Opening the chat marks both of the shop's messages read, so both carry Read on the
        // server.
        waitFor("the read mark on the server", () -> server.world.where("message",
                m -> "Read".equals(m.get("messageStatus").getAsString())).size() == 2);

        main.onBackPressed();
        settle();
        // Back on the list, it asks the server again: once that is in, the deletion is not undone.
        waitFor("the list's refresh", () -> !dialog().isShowing());
        // After the chat, the unread badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.unread_layout).getVisibility());
        row(rv, 0).findViewById(R.id.item_delete).performClick();
        // Deleting the only row leaves zero items and shows empty_view. On the server, the
        // conversation's status becomes UserTerminated.
        waitFor("the deletion", () -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals("UserTerminated", server.world.get("conversation", id).get("status").getAsString());
    }

    @Test
    public void theShopsOwnerSeesTheBuyersConversationAndAnswersIt() throws Exception {
        server.world.tokens.put("buyer-token", "u1");
        String id = ServerCalls.call("POST", "/conversation", "buyer-token", "{\"shop\":{\"id\":\"s1\"}}").get("id").getAsString();
        ServerCalls.call("POST", "/conversation/" + id + "/messages", "buyer-token", "{\"messageType\":\"Text\",\"content\":\"有外卖吗\"}");
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "seller123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = openList(main);
        waitFor("the buyer's conversation", () -> "有外卖吗".equals(text(row(rv, 0), R.id.status_text)));
        assertEquals("小王", text(row(rv, 0), R.id.target_name));

        Thread.sleep(1000); // taps in the list's first second are taken for double taps
        row(rv, 0).findViewById(R.id.click_container).performClick();
        settle();
        RecyclerView chat = current(main).getView().findViewById(R.id.chat_list);
        waitFor("the buyer's message", () -> "有外卖吗".equals(text(row(chat, 0), R.id.message_text)));
        EditText input = current(main).getView().findViewById(R.id.input_text);
        input.setText("有的");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The server's lastUpdate holds the text of the newest message, so it reads 有的 once the
        // answer is stored.
        waitFor("the answer", () -> "有的".equals(server.world.get("conversation", id).get("lastUpdate").getAsString()));
        JsonObject answer = server.world.where("message", m -> "有的".equals(m.get("content").getAsString())).get(0);
        assertFalse(answer.get("isFromUser").getAsBoolean());
    }

    @Test
    public void signedOutTheMessagesButtonAsksForALogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_takeout).performClick();
        waitFor("the take-out tab", () -> current(main) instanceof TakeOutFragment);
        current(main).getView().findViewById(R.id.message_btn).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginDialogFragment));
        assertTrue(current(main) instanceof TakeOutFragment);
    }

    /** The take-out tab's messages button. */
    private static RecyclerView openList(MainActivity main) {
        main.findViewById(R.id.tab_takeout).performClick();
        waitFor("the take-out tab", () -> current(main) instanceof TakeOutFragment);
        current(main).getView().findViewById(R.id.message_btn).performClick();
        settle();
        // Fails here if the list did not open, so a caller is never handed another screen's view.
        assertTrue(current(main) instanceof ConversationListFragment);
        return current(main).getView().findViewById(R.id.conversation_list);
    }
}
