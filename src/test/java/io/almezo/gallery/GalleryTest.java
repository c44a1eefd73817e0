/*
 * Robolectric tests of the picture picker. photos() writes real PNG files behind new media store
 * rows so GalleryActivity has pictures to list; each test then taps the grid and the done button
 * and reads the result intent's "Images" list. The first test starts from the chat screen and
 * passes the picker's result back through receiveResult. It then follows that result to the sent
 * message, the file the server stored and the photo viewer. The second builds the picker directly
 * with a "Limit" extra and checks the cap, the viewer's position label and which paths are
 * returned.
 */
package io.almezo.gallery;

import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.almezo.chat.ChatTest;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.testing.AppTestBase;

public class GalleryTest extends AppTestBase {

    @Test
    public void picksUpToTheLimitSendsThePictureToTheChatAndShowsIt() throws Exception {
        // Grid rows are expected in the same order as this list, which the store returns newest
        // first, so grid row 1 maps to photos.get(1).
        List<String> photos = photos("a.png", "b.png", "c.png");
        ChatTest.signInBuyer();
        MainActivity main = ChatTest.openChat(null);
        // The extra panel is toggled before the photo button is tapped; the picker is then taken
        // from the next activity started for a result.
        current(main).getView().findViewById(R.id.extra_toggle).performClick();
        current(main).getView().findViewById(R.id.photo_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());

        // The chat takes one picture: a second pick replaces the first.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.image_grid);
        Button done = gallery.findViewById(R.id.done_btn);
        // All three stored photos appear, and with nothing checked the done button starts
        // disabled.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(done.isEnabled());
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        // The label counts checked pictures against the limit the chat passed: after two taps with
        // a limit of 1, only the second stays checked, giving 1 of 1.
        assertEquals("完成(1/1)", done.getText().toString());
        done.performClick();
        Intent result = shadowOf(gallery).getResultIntent();
        assertEquals(Arrays.asList(photos.get(1)), result.getStringArrayListExtra("Images"));

        // receiveResult hands the picker's intent back to the chat as if the picker had finished
        // with RESULT_OK.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor("the picture message", () -> ChatTest.sent("Picture").size() == 1);
        // The message content is a path-like string; the regex drops everything up to the last
        // slash, so "x/y/id" leaves "id", the key of the uploaded file in server.world.
        String assetId = ChatTest.sent("Picture").get(0).get("content").getAsString().replaceAll(".*/", "");
        assertTrue(server.world.files.get(assetId).length > 0);

        RecyclerView messages = ChatTest.messages(main);
        // Row 0 is the picture message just sent; tapping its photo should open a dialog that
        // holds the pager.
        row(messages, 0).findViewById(R.id.message_photo).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing() && viewer.findViewById(R.id.pager) != null);
    }

    @Test
    public void refusesMoreThanTheLimitAndShowsPicturesFromTheGivenOne() throws Exception {
        List<String> photos = photos("a.png", "b.png", "c.png");
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("Limit", 2);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.image_grid);
        // With a limit of 2, the third tap is refused with a toast and the selection stays at two.
        for (int i = 0; i < 3; i++) row(grid, i).performClick();
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", ((Button) gallery.findViewById(R.id.done_btn)).getText().toString());
        // show() opens at index 1, so the indicator reads the one-based position over the count: 1
        // + 1 = 2 of 3.
        PhotoViewer.with(gallery).show(new ArrayList<>(photos), 1);
        assertEquals("2/3", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.indicator)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        row(grid, 0).performClick(); // unchecks
        row(grid, 2).performClick();
        gallery.findViewById(R.id.done_btn).performClick();
        // The result holds rows 1 and 2, the two still checked after row 0 was released.
        assertEquals(Arrays.asList(photos.get(1), photos.get(2)),
                shadowOf(gallery).getResultIntent().getStringArrayListExtra("Images"));
    }

    /** Pictures put in the device's media store; their paths as the store lists them, newest first. */
    private static List<String> photos(String... names) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The gallery reads the media store under this permission, so it is granted before any
        // rows are added.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // insert only adds a row; querying that row's URI gives the DATA path where the file
            // itself must be written.
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            File file = new File(paths(app, uri).get(0));
            // The path's directory may not exist yet in the test file system, so it is created
            // before the stream opens.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 40 by 30 bitmap compressed to PNG gives each row a decodable, non-empty file.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The query has no selection, so it returns every stored image, not only the ones added by
        // this call.
        return paths(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Reads the DATA column of every row at the URI, sorted by DATE_ADDED descending; a single-row
     * URI yields a one-element list, and try-with-resources closes the cursor.
     */
    private static List<String> paths(Application app, Uri uri) {
        List<String> paths = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        return paths;
    }
}
