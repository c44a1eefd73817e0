/*
 * Exercises the posts feed and post publishing against the stub server. The first test seeds the
 * world with a picture attached to post po1 and an earlier comment by u3, then signs a buyer in to
 * like and unlike, open the picture, comment, and reply with an emoji. The second signs a seller
 * in, reaches PublishActivity from the shop dashboard, publishes a post with a picture, hands the
 * result back to MainActivity and deletes the post from the feed. The posts helper forces a layout
 * on each poll so the feed's list can appear once the groups have loaded.
 */
package io.almezo.post;

import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.find;
import static io.almezo.testing.Screens.layOut;
import static io.almezo.testing.Screens.row;
import static io.almezo.testing.Screens.settle;
import static io.almezo.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.almezo.manage.ManageFragment;
import io.almezo.post.shop.PostReplyFragment;
import io.almezo.publish.PublishActivity;
import io.almezo.publish.ShowImageFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;
import io.almezo.testing.Screens;

public class PostsTest extends AppTestBase {

    @Test
    public void readsLikesAndCommentsOnAPostAndShowsItsPicture() {
        // insert assigns the record an id, which the download URL on the next line embeds.
        JsonObject asset = server.world.insert("asset", new JsonObject());
        asset.addProperty("remoteUrl", World.API + "/download/" + asset.get("id").getAsString() + "/dish.png");
        // Same shape the second test reads back: an object holding an "items" array of references.
        JsonObject assets = new JsonObject();
        assets.add("items", new JsonArray());
        assets.getAsJsonArray("items").add(World.ref(asset));
        server.world.get("post", "po1").add("assets", assets);
        // An earlier comment by u3, which the reply below targets.
        JsonObject earlier = new JsonObject();
        earlier.add("post", World.ref("post", "po1"));
        earlier.add("user", World.ref("user", "u3"));
        earlier.addProperty("content", "看起来不错");
        earlier.addProperty("time", "2026-12-02 10:00:00");
        server.world.insert("comment", earlier);
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.message_btn).performClick();
        // settle lets the fragment switch and pending UI work finish before checking the current
        // screen.
        settle();
        assertTrue(current(main) instanceof PostFragment);
        RecyclerView rv = posts(main);
        waitFor("the group's post", () -> row(rv, "李记小馆") != null);
        View post = row(rv, "李记小馆");
        assertEquals("本周新菜：糖醋排骨，欢迎品尝", text(post, R.id.content2));
        // The read count the app shows before the picture is opened.
        assertEquals("5", text(post, R.id.see));
        post.findViewById(R.id.like_con).performClick();
        // The label updates at once, before the server confirms; the wait that follows checks the
        // stored count.
        assertEquals("2", text(post, R.id.like));
        waitFor("the like", () -> server.world.get("post", "po1").get("likeCount").getAsInt() == 2);
        post.findViewById(R.id.like_con).performClick();
        waitFor("the unlike", () -> server.world.get("post", "po1").get("likeCount").getAsInt() == 1);
        assertEquals("1", text(post, R.id.like));

        // A post with one picture opens it in a dialog holding a pager.
        post.findViewById(R.id.image_single).performClick();
        assertNotNull(Screens.dialog().findViewById(R.id.pager));
        Screens.dialog().dismiss();
        // The server's readCount must reach 8, up from the 5 shown.
        waitFor("the reads", () -> server.world.get("post", "po1").get("readCount").getAsInt() == 8);

        // Opens the post's full view with its comments.
        post.findViewById(R.id.all_content).performClick();
        settle();
        assertTrue(current(main) instanceof PostReplyFragment);
        View screen = current(main).getView();
        RecyclerView replies = screen.findViewById(R.id.reply_list);
        waitFor("the comments", () -> row(replies, "看起来不错") != null);
        EditText input = screen.findViewById(R.id.input_content);
        input.setText("真香");
        screen.findViewById(R.id.input_send).performClick();
        waitFor("the comment", () -> row(replies, "真香") != null);

        // A reply to a commenter, with an emoji from the panel.
        row(replies, "看起来不错").findViewById(R.id.mainlinear).performClick();
        assertEquals("回复 张老板", input.getHint().toString());
        input.setText("同感");
        // Puts the cursor after both characters so the emoji is appended at the end.
        input.setSelection(2);
        screen.findViewById(R.id.input_emoj).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emoji_container).getVisibility());
        // The first cell of the emoji grid inserts the two-char pair asserted next.
        find(screen.findViewById(R.id.emoji_container), GridView.class).performItemClick(null, 0, 0);
        assertEquals("同感\uD83D\uDE00", input.getText().toString());
        screen.findViewById(R.id.input_send).performClick();
        // Exactly one stored comment names a reply target.
        waitFor("the reply", () -> server.world.where("comment", c -> World.idOf(c.get("replyUser")) != null).size() == 1);

        // u1's comments in insertion order: the plain one has a JSON null replyUser, the reply
        // names u3.
        List<JsonObject> comments = server.world.where("comment", c -> "u1".equals(World.idOf(c.get("user"))));
        assertEquals(2, comments.size());
        assertEquals("真香", comments.get(0).get("content").getAsString());
        assertTrue(comments.get(0).get("replyUser").isJsonNull());
        assertEquals("同感\uD83D\uDE00", comments.get(1).get("content").getAsString());
        assertEquals("u3", World.idOf(comments.get(1).get("replyUser")));
    }

    @Test
    public void aSellerPublishesAPostWithAPictureAndDeletesIt() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "seller123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(io.almezo.qianmoandroid.R.id.nav_view);
        // Opens the shop dashboard through the drawer menu.
        nav.getMenu().performIdentifierAction(io.almezo.qianmoandroid.R.id.nav_manage, 0);
        waitFor("the shop's dashboard", () -> current(main) instanceof ManageFragment);
        current(main).getView().findViewById(R.id.manage_post_btn).performClick();
        // The dashboard starts PublishActivity for result; its intent both builds the activity
        // here and later carries the result back to main.
        Intent publishIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, publishIntent).setup().get();

        // Sending with no content is refused with a toast.
        shadowOf(publish).clickMenuItem(R.id.action_send);
        assertEquals("发布内容不能为空！", ShadowToast.getTextOfLatestToast());

        RecyclerView grid = publish.findViewById(R.id.image_grid);
        // Lays the grid out so a view holder exists for position 0.
        layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Intent gallery = shadowOf(publish).getNextStartedActivityForResult().intent;
        // A 40x30 PNG in the activity's cache directory, returned below as the picked image.
        File picture = new File(publish.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> images = new ArrayList<>();
        images.add(picture.getPath());
        shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("Images", images));
        // With one picture picked the grid holds two items, and position 0 now opens the preview
        // instead of the gallery.
        assertEquals(2, grid.getAdapter().getItemCount());
        settle();
        layOut(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        settle();
        assertTrue(publish.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ShowImageFragment);
        // The preview title reads picture index over total, here 1 of 1.
        assertEquals("图片 1/1", ((Toolbar) publish.findViewById(R.id.toolbar)).getTitle().toString());
        publish.onBackPressed();
        settle();
        ((EditText) publish.findViewById(R.id.content)).setText("新菜上市");
        shadowOf(publish).clickMenuItem(R.id.action_send);
        // Sending finishes the activity with RESULT_OK once the server has the post.
        waitFor("the post", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        List<JsonObject> published = server.world.where("post", p -> "新菜上市".equals(p.get("content").getAsString()));
        assertEquals(1, published.size());
        // The post is filed under the seller's shop s1 and its group g1.
        assertEquals("s1", World.idOf(published.get(0).get("shop")));
        assertEquals("g1", World.idOf(published.get(0).get("group")));
        JsonArray pictures = published.get(0).getAsJsonObject("assets").getAsJsonArray("items");
        assertEquals(1, pictures.size());
        // The uploaded picture's stored bytes are not empty.
        assertTrue(server.world.files.get(World.idOf(pictures.get(0))).length > 0);

        // Delivers PublishActivity's result to main, since the two activities were built
        // separately.
        shadowOf(main).receiveResult(publishIntent, Activity.RESULT_OK, null);
        // Back leaves the dashboard so the feed button leads to the posts.
        main.onBackPressed();
        settle();
        main.findViewById(R.id.message_btn).performClick();
        settle();
        RecyclerView rv = posts(main);
        waitFor("the new post", () -> row(rv, "新菜上市") != null);
        View mine = row(rv, "新菜上市");
        // The delete button shows on the seller's own post.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.post_delete).getVisibility());
        mine.findViewById(R.id.post_delete).performClick();
        // The success toast appears, then the row is gone from both the list and the server.
        waitFor("the deletion", () -> "动态删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(row(rv, "新菜上市"));
        assertTrue(server.world.where("post", p -> "新菜上市".equals(p.get("content").getAsString())).isEmpty());
    }

    /** The list of the first group's page, once the groups have come. */
    private static RecyclerView posts(MainActivity main) {
        View pager = current(main).getView();
        waitFor("the groups", () -> {
            // Measures and lays the pager out at 1080x1920 on every poll, since the list view
            // appears only after a layout pass once the groups have arrived.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
            return pager.findViewById(R.id.post_list) != null;
        });
        return pager.findViewById(R.id.post_list);
    }
}
