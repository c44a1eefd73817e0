/*
 * Tests how a seller manages the shelf screen: shelves are added, renamed, moved to the top and
 * deleted, products are taken off sale, put back on sale, recommended, deleted, edited and
 * published from a SKU, a flash-sale form or scanned barcodes. Each change is checked both on
 * screen and in server.world. openShelf must run first in every test because it signs the seller
 * in, builds MainActivity, keeps the controller and main fields, and returns the shelf list once
 * it has loaded. Most steps tap a row, pick an action in the dialog that appears, then wait for
 * the server record and the row to change. Two tests set private fields by reflection, to wait for
 * data the screen loads or to feed it scanned codes.
 */
package io.almezo.shelf;

import static io.almezo.testing.Screens.clickInDialog;
import static io.almezo.testing.Screens.current;
import static io.almezo.testing.Screens.dialog;
import static io.almezo.testing.Screens.row;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.almezo.gallery.GalleryActivity;
import io.almezo.manage.ManageFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qr.MultiCaptureFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;

public class ShelfTest extends AppTestBase {

    /**
     * The controller is kept so a test can pause, stop and destroy the activity while requests are
     * still running.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Signs the seller in and opens 我的货架 from the shop dashboard of the drawer. */
    private RecyclerView openShelf() {
        // The sign-in must happen before the activity is built, or the drawer opens without the
        // seller's shop dashboard.
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "seller123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        NavigationView nav = main.findViewById(io.almezo.qianmoandroid.R.id.nav_view);
        // performIdentifierAction fires the drawer item as if it had been chosen, without opening
        // the drawer.
        nav.getMenu().performIdentifierAction(io.almezo.qianmoandroid.R.id.nav_manage, 0);
        waitFor("the shop dashboard", () -> current(main) instanceof ManageFragment);
        main.findViewById(io.almezo.qianmoandroid.R.id.shelf_btn).performClick();
        waitFor("the shelf screen", () -> current(main) instanceof NewShelfFragment);
        RecyclerView rv = current(main).getView().findViewById(R.id.shelf_list);
        // The wait is on a product row rather than a shelf header, so both the shelves and their
        // products have loaded when the list is returned.
        waitFor("the shelves", () -> row(rv, "红烧肉/份") != null);
        return rv;
    }

    private void tapShelf(RecyclerView rv, String name) {
        // Only the header of a shelf row opens the shelf menu; a tap elsewhere would reach a
        // product instead.
        row(rv, name).findViewById(R.id.shelf_header).performClick();
    }

    /**
     * Both the add and the rename actions open a dialog with one text field, et1, so this helper
     * serves both.
     */
    private void typeInDialogAndSubmit(String text) {
        ((EditText) dialog().findViewById(R.id.et1)).setText(text);
        clickInDialog(R.id.submit);
    }

    /**
     * The query lets the test check that exactly one shelf bears a name, and that a renamed or
     * deleted name no longer appears.
     */
    private List<JsonObject> shelvesNamed(String name) {
        return server.world.where("shelf", s -> name.equals(s.get("name").getAsString()));
    }

    @Test
    public void addsRenamesMovesAndDeletesShelvesButKeepsOneWithProducts() {
        RecyclerView rv = openShelf();

        // Any shelf's menu offers to add a shelf; 招牌菜 is simply one that is known to exist.
        tapShelf(rv, "招牌菜");
        clickInDialog(R.id.add_shelf_btn);
        typeInDialogAndSubmit("凉菜");
        waitFor("the new shelf", () -> row(rv, "凉菜") != null);
        assertEquals(1, shelvesNamed("凉菜").size());

        tapShelf(rv, "凉菜");
        clickInDialog(R.id.edit_shelf_btn);
        typeInDialogAndSubmit("冷菜");
        waitFor("the renamed shelf", () -> row(rv, "冷菜") != null);
        assertEquals(1, shelvesNamed("冷菜").size());
        assertTrue(shelvesNamed("凉菜").isEmpty());

        tapShelf(rv, "主食");
        clickInDialog(R.id.top_shelf_btn);
        // The row found for 主食 is compared by identity with the view at adapter position 0, which
        // proves it is shown first and not just present.
        waitFor("主食 on top", () -> row(rv, "主食") == rv.findViewHolderForAdapterPosition(0).itemView);
        // Moving 主食 to the top stores order 1 on its server record, sh2.
        assertEquals(1, server.world.get("shelf", "sh2").get("order").getAsInt());

        tapShelf(rv, "冷菜");
        clickInDialog(R.id.delete_shelf_btn);
        waitFor("the empty shelf to go", () -> row(rv, "冷菜") == null);
        assertTrue(shelvesNamed("冷菜").isEmpty());

        // A shelf that holds products stays, with a hint to move them first.
        tapShelf(rv, "招牌菜");
        clickInDialog(R.id.delete_shelf_btn);
        // The toast spans two lines, joined by a newline, and the checks after it confirm that
        // neither the server record nor the row was deleted.
        assertEquals("分组不为空\n请将分组内商品移至其他分组，再重试", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.world.get("shelf", "sh1"));
        assertNotNull(row(rv, "招牌菜"));
    }

    private void tapProduct(RecyclerView rv, String name) {
        // A product row opens the product menu only through this inner layout.
        row(rv, name).findViewById(R.id.new_shelf_product_item).performClick();
    }

    private void openChooser() {
        // The add button on the shelf screen opens the chooser dialog that lists the ways to
        // publish.
        current(main).getView().findViewById(R.id.action_add).performClick();
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void putsOffAndOnSaleRecommendsAndDeletesAProduct() {
        RecyclerView rv = openShelf();
        // The waits below read this same object, so they rely on the stub server changing the
        // stored record in place.
        JsonObject p2 = server.world.get("product", "p2");

        tapProduct(rv, "宫保鸡丁/份");
        clickInDialog(R.id.unselling_product_btn);
        waitFor("p2 off sale", () -> !p2.get("state").getAsBoolean());
        // isShown needs the label and all its parents to be visible, so it confirms the label can
        // actually be seen in the row.
        waitFor("the 未上架 label", () -> row(rv, "宫保鸡丁/份").findViewById(R.id.lable_not_selling).isShown());

        tapProduct(rv, "宫保鸡丁/份");
        clickInDialog(R.id.selling_product_btn);
        waitFor("p2 on sale", () -> p2.get("state").getAsBoolean());
        // The row's menu follows the state the app got back, so the next tap waits for it.
        waitFor("the 未上架 label gone", () -> !row(rv, "宫保鸡丁/份").findViewById(R.id.lable_not_selling).isShown());

        tapProduct(rv, "宫保鸡丁/份");
        clickInDialog(R.id.recommend_product_btn);
        waitFor("p2 recommended", () -> World.bool(p2, "isRecommend"));
        waitFor("the recommend label", () -> row(rv, "宫保鸡丁/份").findViewById(R.id.product_lable_recommend).isShown());

        tapProduct(rv, "宫保鸡丁/份");
        clickInDialog(R.id.delete_product_btn);
        waitFor("p2 gone", () -> row(rv, "宫保鸡丁/份") == null);
        // Deleting through the menu removes the record, so the lookup returns null instead of a
        // record marked as deleted.
        assertNull(server.world.get("product", "p2"));

        // A flash sale needs the shop's Alipay account.
        openChooser();
        clickInDialog(R.id.publish_sale_btn);
        assertEquals("请先绑定支付宝帐户,再发布特卖商品", ShadowToast.getTextOfLatestToast());
        // Without an Alipay account the chooser leaves the seller on the shelf screen instead of
        // opening the sale form.
        assertTrue(current(main) instanceof NewShelfFragment);
    }

    @Test
    public void publishesAProductFromASkuWithAPictureACategoryAndAShelf() throws Exception {
        RecyclerView rv = openShelf();
        openChooser();
        clickInDialog(R.id.publish_product_btn);
        waitFor("the product form", () -> current(main) instanceof AddEditProductFragment);
        AddEditProductFragment form = (AddEditProductFragment) current(main);
        View f = form.getView();

        // Picking a SKU fills in the name, price and category and loads the SKU's picture, as the
        // four checks below show.
        pickTheChipsSku(form);
        assertEquals("乐事薯片 原味 70g", ((EditText) f.findViewById(R.id.name_text)).getText().toString());
        assertEquals("7.5", ((EditText) f.findViewById(R.id.price_text)).getText().toString());
        assertEquals("薯片", ((TextView) f.findViewById(R.id.text_category)).getText().toString());
        waitFor("the SKU's picture", () -> ((ImageView) f.findViewById(R.id.pic_main)).getDrawable() != null);

        // a picture of the gallery for the main image
        Intent gallery = pickMainPicture(f, picture());
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The is_main marker appears only after the picked picture has been uploaded.
        waitFor("the upload", () -> f.findViewById(R.id.is_main).isShown());

        // another category, in three levels
        f.findViewById(R.id.text_category).performClick();
        waitFor("the categories", () -> current(main) instanceof SelectProductCategoryFragment);
        View c = current(main).getView();
        RecyclerView lv1 = c.findViewById(R.id.category_lv1_list);
        waitFor("the first level", () -> row(lv1, "食品饮料") != null);
        // Picking a first-level category loads its lower levels, and picking 饼干 there sends the
        // seller back to the same form instance.
        row(lv1, "食品饮料").performClick();
        RecyclerView lv2 = c.findViewById(R.id.category_lv2_list);
        waitFor("the lower levels", () -> row(lv2, "饼干") != null);
        row(lv2, "饼干").performClick();
        waitFor("the form again", () -> current(main) == form);
        assertEquals("饼干", ((TextView) f.findViewById(R.id.text_category)).getText().toString());

        f.findViewById(R.id.text_group).performClick();
        ListView groups = dialog().findViewById(R.id.list);
        // Position 1 of the shelf list is 主食, and the check below confirms it; performItemClick
        // needs no view here.
        groups.performItemClick(null, 1, 1);
        assertEquals("主食", ((TextView) f.findViewById(R.id.text_group)).getText().toString());

        f.findViewById(R.id.publish).performClick();
        waitFor("the shelf again", () -> current(main) instanceof NewShelfFragment);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> made = server.world.where("product", p -> "乐事薯片 原味 70g".equals(p.get("name").getAsString()));
        assertEquals(1, made.size());
        JsonObject p = made.get(0);
        assertEquals(7.5, p.get("price").getAsDouble(), 0);
        assertEquals(8.0, p.get("originPrice").getAsDouble(), 0);
        // sh2 is the 主食 shelf picked above and pc111 is the 饼干 category, so both choices made
        // after the SKU replaced its defaults.
        assertEquals("sh2", p.getAsJsonObject("shelf").get("id").getAsString());
        assertEquals("pc111", p.getAsJsonObject("productCategory").get("id").getAsString());
        String assetId = p.getAsJsonObject("asset").get("id").getAsString();
        // The uploaded PNG's bytes are stored under the asset id, so the picture reached the
        // server and not just the form.
        assertTrue(server.world.files.get(assetId).length > 0);
        // The product is saved with a single picture.
        assertEquals(1, p.getAsJsonObject("assets").getAsJsonArray("items").size());
        waitFor("the new product on the shelf", () -> row(rv, "乐事薯片 原味 70g") != null);
    }

    @Test
    public void editsAProductButNotWithAnOriginPriceUnderItsPrice() {
        RecyclerView rv = openShelf();
        tapProduct(rv, "红烧肉/份");
        clickInDialog(R.id.edit_product_btn);
        waitFor("the product form", () -> current(main) instanceof AddEditProductFragment);
        View f = current(main).getView();
        EditText name = f.findViewById(R.id.name_text);
        waitFor("the product", () -> name.getText().toString().equals("红烧肉"));
        assertEquals("招牌菜", ((TextView) f.findViewById(R.id.text_group)).getText().toString());

        // 45 is above the origin price loaded into the form, so publishing sets an error on the
        // origin-price field and sends nothing, which leaves the stored price at 38.0; 36 passes
        // on the next try.
        type(f, R.id.price_text, "45");
        f.findViewById(R.id.publish).performClick();
        assertEquals("原价不能低于现价", ((EditText) f.findViewById(R.id.origin_price_text)).getError().toString());
        assertEquals(38.0, server.world.get("product", "p1").get("price").getAsDouble(), 0);

        type(f, R.id.price_text, "36");
        type(f, R.id.description_text, "小火慢炖");
        f.findViewById(R.id.publish).performClick();
        waitFor("the shelf again", () -> current(main) instanceof NewShelfFragment);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject p1 = server.world.get("product", "p1");
        assertEquals(36.0, p1.get("price").getAsDouble(), 0);
        assertEquals("小火慢炖", p1.get("description").getAsString());
        // Editing keeps the product on its shelf, sh1, because the group was not changed.
        assertEquals("sh1", p1.getAsJsonObject("shelf").get("id").getAsString());
        // The shelf row shows the new price in the same "36.0 元" format as the detail screen.
        waitFor("the new price on the shelf", () -> row(rv, "36.0 元") != null);
    }

    /** Looks the SKUs up by the name 薯片 and picks 乐事薯片 原味 70g. */
    private void pickTheChipsSku(AddEditProductFragment form) {
        // The name field doubles as the SKU query, and its search button opens the SKU list.
        type(form.getView(), R.id.name_text, "薯片");
        form.getView().findViewById(R.id.search_btn).performClick();
        waitFor("the SKU search", () -> current(main) instanceof SkuSearchFragment);
        RecyclerView skus = current(main).getView().findViewById(R.id.list);
        waitFor("the SKUs found", () -> row(skus, "乐事薯片 原味 70g") != null);
        row(skus, "乐事薯片 原味 70g").performClick();
        waitFor("the form again", () -> current(main) == form);
    }

    /** Picks the file in the gallery for the form's main picture; the intent that opened it. */
    private Intent pickMainPicture(View form, File file) {
        form.findViewById(R.id.pic_main).performClick();
        // Robolectric records the gallery launch instead of starting it, and receiveResult hands
        // back an "Images" list with the file's path as the gallery's result.
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("Images", new ArrayList<>(Arrays.asList(file.getPath()))));
        return gallery;
    }

    /** A small picture in the app's cache. */
    private File picture() throws Exception {
        // A 16 × 16 PNG is written to the app's cache, giving the upload real image bytes to send.
        File picture = new File(main.getCacheDir(), "dish.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void changesNothingOfAProductThatDidNotLoad() throws Exception {
        RecyclerView rv = openShelf();
        tapProduct(rv, "红烧肉/份");
        // Deleted elsewhere before the form asks for it.
        server.world.remove("product", "p1");
        // The list is taken before the click, so it records the request that the form sends for
        // the product.
        List<String> answered = answeredRequests(main);
        clickInDialog(R.id.edit_product_btn);
        waitFor("the product form", () -> current(main) instanceof AddEditProductFragment);
        AddEditProductFragment form = (AddEditProductFragment) current(main);
        View f = form.getView();
        // The wait ends once the product's request has been answered, which here means it failed.
        waitFor("the failed load", () -> answered.stream().anyMatch(u -> u.contains("/product/p1")));

        type(f, R.id.name_text, "红烧肉");
        type(f, R.id.price_text, "36");
        f.findViewById(R.id.publish).performClick();
        // After the click the publish button is still enabled, so no save has started for the
        // product that never loaded.
        assertTrue(f.findViewById(R.id.publish).isEnabled());

        pickTheChipsSku(form);
        // The name still holds the typed query, so picking a SKU fills nothing in on this form.
        assertEquals("薯片", ((EditText) f.findViewById(R.id.name_text)).getText().toString());

        View spinner = f.findViewById(R.id.pic_uploading_1);
        pickMainPicture(f, picture());
        waitFor("the upload", () -> spinner.getVisibility() != View.VISIBLE);
        // The spinner has stopped, yet is_main stays hidden, so the picture was not attached to
        // the form.
        assertEquals(View.GONE, f.findViewById(R.id.is_main).getVisibility());
    }

    @Test
    public void picksAgainAfterAFailedUploadAndLeavesBeforeTheAnswers() throws Exception {
        openShelf();
        openChooser();
        clickInDialog(R.id.publish_product_btn);
        waitFor("the product form", () -> current(main) instanceof AddEditProductFragment);
        View f = current(main).getView();
        View spinner = f.findViewById(R.id.pic_uploading_1);
        // The file does not exist, so this first upload fails and its spinner stops.
        pickMainPicture(f, new File(main.getCacheDir(), "gone.png"));
        waitFor("the failed upload", () -> spinner.getVisibility() != View.VISIBLE);

        // The user leaves while the upload and the publishing are under way.
        pickMainPicture(f, picture());
        type(f, R.id.name_text, "梅菜扣肉");
        type(f, R.id.price_text, "42");
        List<String> answered = answeredRequests(main);
        f.findViewById(R.id.publish).performClick();
        // The activity is torn down right after publish, while the second upload and the publish
        // request are still running.
        controller.pause().stop().destroy();
        // Both conditions must hold: the upload finished and the shop's product list request was
        // answered.
        waitFor("the upload and the new product", () -> spinner.getVisibility() != View.VISIBLE
                && answered.stream().anyMatch(u -> u.contains("/shop/s1/products")));
        // Exactly one product with the name exists, so publishing finished once even though the
        // screen was gone.
        assertEquals(1, server.world.where("product", p -> "梅菜扣肉".equals(World.str(p, "name"))).size());
    }

    @Test
    public void publishesAFlashSaleOnlyWithItsTimeLimit() throws Exception {
        // Giving the shop an Alipay account is what allows the flash-sale form to open, in
        // contrast to the refusal tested earlier.
        server.world.get("shop", "s1").addProperty("alipayAccount", "lijixiaoguan@alipay.example");
        RecyclerView rv = openShelf();
        openChooser();
        clickInDialog(R.id.publish_sale_btn);
        waitFor("the flash-sale form", () -> current(main) instanceof AddEditSaleProductFragment);
        AddEditSaleProductFragment form = (AddEditSaleProductFragment) current(main);
        View f = form.getView();
        type(f, R.id.name_text, "特价红烧肉");
        type(f, R.id.price_text, "20");
        type(f, R.id.origin_price_text, "38");
        type(f, R.id.num_et, "10");
        type(f, R.id.units_et, "份");

        TextView time = f.findViewById(R.id.time_tv);
        f.findViewById(R.id.publish).performClick();
        // Publishing without a time limit puts the error on the time field and saves nothing.
        assertEquals("请选择时限", time.getError().toString());

        // The time limits arrive from the server into the private expireHours list; waiting until
        // it holds 4 entries keeps the picker from opening with nothing to choose.
        Field hours = AddEditSaleProductFragment.class.getDeclaredField("expireHours");
        hours.setAccessible(true);
        waitFor("the time limits", () -> ((List<?>) hours.get(form)).size() == 4);
        time.performClick();
        ((NumberPicker) dialog().findViewById(R.id.time1)).setValue(1);
        clickInDialog(R.id.confirm);
        assertEquals("6小时", time.getText().toString());

        f.findViewById(R.id.publish).performClick();
        waitFor("the shelf again", () -> current(main) instanceof NewShelfFragment);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject sale = server.world.where("product", p -> "特价红烧肉".equals(p.get("name").getAsString())).get(0);
        assertTrue(sale.get("isTime").getAsBoolean());
        assertEquals(6, sale.get("expireHour").getAsInt());
        assertEquals(10, sale.get("num").getAsInt());
        assertTrue(sale.has("expireTime"));
        // The published sale is filed under a shelf named 其他, and its row carries the sale label.
        waitFor("the sale under 其他", () -> row(rv, "其他") != null && row(rv, "特价红烧肉/份") != null);
        assertTrue(row(rv, "特价红烧肉/份").findViewById(R.id.product_lable_sale).isShown());
    }

    @Test
    public void opensTheSeedsFlashSaleForEditingWithItsFormFilledEachTime() {
        RecyclerView rv = openShelf();
        // The screen is opened twice, so the test checks that the second opening also fills in the
        // form and does not show it empty.
        for (int i = 0; i < 2; i++) {
            tapProduct(rv, "双人团购套餐/份");
            clickInDialog(R.id.edit_product_btn);
            waitFor("the flash-sale form", () -> current(main) instanceof AddEditSaleProductFragment);
            EditText name = current(main).getView().findViewById(R.id.name_text);
            waitFor("the sale's name", () -> name.getText().toString().equals("双人团购套餐"));
            main.onBackPressed();
            waitFor("the shelf again", () -> current(main) instanceof NewShelfFragment);
        }
    }

    @Test
    public void publishesScannedBarcodesInABatch() throws Exception {
        RecyclerView rv = openShelf();
        openChooser();
        clickInDialog(R.id.publish_scan_btn);
        waitFor("the scanner", () -> current(main) instanceof MultiCaptureFragment);
        // The scanned codes are injected by reflection into the scanner's private list, standing
        // in for the camera.
        Field codes = MultiCaptureFragment.class.getDeclaredField("mUpcs");
        codes.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> upcs = (List<String>) codes.get(current(main));
        upcs.add("6928804011173"); // scanned by mistake: its row is taken out before the SKUs come
        upcs.add("6924743915763");
        upcs.add("6921168509256");
        // While this thread holds the world's monitor, server code that synchronizes on the same
        // world has to wait, so the mistaken row is deleted before its SKU can be answered.
        synchronized (server.world) {
            current(main).getView().findViewById(io.almezo.qianmoandroid.R.id.done_btn).performClick();
            waitFor("the scanned codes", () -> current(main) instanceof ShelfMultiScanResultFragment
                    && row(current(main).getView().findViewById(R.id.product_list), "6928804011173") != null);
            row(current(main).getView().findViewById(R.id.product_list), "6928804011173").findViewById(R.id.delete_btn).performClick();
        }
        View s = current(main).getView();
        RecyclerView list = s.findViewById(R.id.product_list);
        waitFor("the SKUs of the codes", () -> row(list, "乐事薯片 原味 70g") != null && row(list, "农夫山泉 550ml") != null);
        // Only the two remaining codes are left, each showing the name of its SKU.
        assertEquals(2, list.getAdapter().getItemCount());

        s.findViewById(R.id.submit_btn).performClick();
        waitFor("the shelf again", () -> current(main) instanceof NewShelfFragment);
        JsonObject chips = server.world.where("product", p -> "乐事薯片 原味 70g".equals(p.get("name").getAsString())).get(0);
        assertEquals(7.5, chips.get("price").getAsDouble(), 0);
        // The batch takes the price and category of each SKU as they are, with no form to change
        // them.
        assertEquals("pc112", chips.getAsJsonObject("productCategory").get("id").getAsString());
        assertEquals(1, server.world.where("product", p -> "农夫山泉 550ml".equals(p.get("name").getAsString())).size());
        // The removed code's product is not created, even though its code was sent when the scan
        // was done.
        assertTrue(server.world.where("product", p -> "可口可乐 330ml".equals(p.get("name").getAsString())).isEmpty());
        waitFor("the new products on the shelf", () -> row(rv, "农夫山泉 550ml") != null);
    }
}
