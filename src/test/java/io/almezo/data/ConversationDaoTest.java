/*
 * A Robolectric unit test of ConversationDao on the application context. Two conversations are
 * inserted and then read back in three ways: all together, by href and by ApiID. One is then
 * deleted by ApiID. The conversation helper derives each record's href from its id.
 */
package io.almezo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import io.almezo.models.Conversation;

@RunWith(RobolectricTestRunner.class)
public class ConversationDaoTest {

    @Test
    public void storesAConversationWithItsShopAndReadsItBackNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        ConversationDao dao = new ConversationDao(context);
        Conversation older = conversation("c1", "shop-1", 1000);
        Conversation newer = conversation("c2", "shop-2", 5000);
        dao.Insert(older);
        dao.Insert(newer);

        // GetAll returns the newest first, so c2 at 5000 ms comes before c1 at 1000 ms.
        List<Conversation> all = dao.GetAll();
        assertEquals(2, all.size());
        assertEquals("c2", all.get(0).ApiID);
        Conversation read = dao.getByHref("http://api.shopapp.example/conversation/c1");
        assertEquals("shop-1", read.ShopID);
        assertEquals(new Date(1000), read.lastUpdateTime);
        // The record read back has the same ID that the older object carries after Insert.
        assertEquals(older.ID, read.ID);

        dao.Delete("c1");
        assertNull(dao.Get("c1"));
    }

    private static Conversation conversation(String id, String shopId, long time) {
        Conversation c = new Conversation();
        c.ApiID = id;
        c.href = "http://api.shopapp.example/conversation/" + id;
        c.ShopID = shopId;
        c.Target = "Shop " + shopId;
        c.lastUpdateTime = new Date(time);
        return c;
    }
}
