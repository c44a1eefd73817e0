/*
 * Robolectric tests of the take-out tab, whose pager has one child page per category, each with
 * its own shop list. The signed-in test picks the drinks page and the all page through list(),
 * which polls the tab's child fragments for the page with the given CategoryName. It then opens a
 * chat from a shop row and afterwards the message list. The signed-out test checks that the
 * message button brings up the login dialog and leaves the tab in place.
 */
package io.almezo.takeout;

import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.almezo.chat.ChatFragment;
import io.almezo.conversation.ConversationListFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.login.LoginDialogFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;

public class TakeOutTest extends AppTestBase {

    @Test
    public void listsShopsByCategoryChatsWithOneAndOpensTheMessages() {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_takeout).performClick();
        waitFor("the take-out tab", () -> current(main) instanceof TakeOutFragment);
        Fragment takeOut = current(main);
        TabLayout tabs = takeOut.getView().findViewById(R.id.sliding_tabs);
        // The first tab is the all page, whose CategoryName is null, and the third is the page
        // list() finds as "Drink".
        waitFor("the categories", () -> tabs.getTabCount() == 7);
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        assertEquals("饮品", tabs.getTabAt(2).getText().toString());

        tabs.getTabAt(2).select();
        RecyclerView drinks = list(takeOut, "Drink");
        waitFor("the drink shops", () -> drinks.getAdapter().getItemCount() == 1 && row(drinks, "张家茶铺") != null);
        tabs.getTabAt(0).select();
        RecyclerView all = list(takeOut, null);
        waitFor("all the shops", () -> row(all, "李记小馆") != null);
        assertNull(row(all, "街角花店")); // not claimed by a seller

        row(all, "李记小馆").findViewById(R.id.new_recommend_item).performClick();
        waitFor("the chat", () -> current(main) instanceof ChatFragment);
        // Tapping a shop row starts a chat, leaving one conversation for s1 initiated by u1.
        assertEquals(1, server.world.where("conversation", c -> "s1".equals(World.idOf(c.get("shop")))
                && "u1".equals(World.idOf(c.get("initiatedBy")))).size());

        main.onBackPressed();
        settle();
        takeOut.getView().findViewById(R.id.message_btn).performClick();
        settle();
        assertTrue(current(main) instanceof ConversationListFragment);
    }

    @Test
    public void theMessagesAskASignedOutVisitorToSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_takeout).performClick();
        waitFor("the take-out tab", () -> current(main) instanceof TakeOutFragment);
        current(main).getView().findViewById(R.id.message_btn).performClick();
        settle();
        // Signed out, the message button shows the login dialog under the empty tag instead of the
        // conversation list.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("") instanceof LoginDialogFragment);
        assertTrue(current(main) instanceof TakeOutFragment);
    }

    /** The list of the page of the category (by name; null for all), once the pager made it. */
    private static RecyclerView list(Fragment takeOut, String category) {
        // A one-element array lets the lambda store the list it finds.
        RecyclerView[] found = new RecyclerView[1];
        waitFor("the page", () -> {
            for (Fragment page : takeOut.getChildFragmentManager().getFragments()) {
                String name = page.getArguments().getString("CategoryName");
                // A null category matches the page without a CategoryName. Pages whose views are
                // not made yet are passed over, and the last matching page wins.
                if ((category == null ? name == null : category.equals(name)) && page.getView() != null) {
                    found[0] = page.getView().findViewById(R.id.takeout_list);
                }
            }
            // found[0] stays set once found, so the wait ends on the first poll that saw the page.
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }
}
