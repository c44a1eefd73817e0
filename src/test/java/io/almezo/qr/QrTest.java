/*
 * Covers both sides of the app's QR codes. A buyer feeds three texts straight to
 * CaptureFragment.onScanResult, skipping the camera: a payment code, a shop code and a promoter's
 * web page. Then a seller's code screens are decoded with zxing and compared with the same
 * prefixes the scanner handles. The coupon helper seeds an available coupon per shop, couponsOf
 * counts a user's coupons so results can be compared with a starting count, and scan navigates
 * back to the discovery tab before each scan, so scans can follow one another in one test.
 */
package io.almezo.qr;

import static io.almezo.testing.Screens.current;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import io.almezo.discovery.DiscoveryNewFragment;
import io.almezo.manage.ManageFragment;
import io.almezo.manage.ShopSettingsFragment;
import io.almezo.map.ResultDialog;
import io.almezo.map.WebFragment;
import io.almezo.order.OrderFacePayFragment;
import io.almezo.qianmoandroid.MainActivity;
import io.almezo.qianmoandroid.R;
import io.almezo.shop.ShopDetailFragment;
import io.almezo.stubserver.World;
import io.almezo.testing.AppTestBase;

public class QrTest extends AppTestBase {
    private MainActivity main;

    private static void coupon(String shopId) {
        // An available coupon worth 2.0 with a minimum spend of 10.0 and an expiry far ahead, so
        // it is always claimable.
        JsonObject coupon = new JsonObject();
        coupon.add("shop", World.ref("shop", shopId));
        coupon.addProperty("price", 2.0);
        coupon.addProperty("minPrice", 10.0);
        coupon.addProperty("expiredTime", "2099-12-31 23:59:59");
        coupon.addProperty("isAvailable", true);
        server.world.insert("coupon", coupon);
    }

    private static int couponsOf(String userId) {
        // Counts every userCoupon row referring to the user, whatever its shop.
        return server.world.where("userCoupon", c -> World.refersTo(c, "user", userId)).size();
    }

    /** The text of the QR code the view shows, read with zxing as a scanner would. */
    private static String decode(ImageView view) throws Exception {
        // Assumes the view holds a BitmapDrawable; the pixels are read row by row into one array
        // of width times height ints.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white; decode throws if no code is
        // found, failing the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** From the discovery tab (back there first), the scan button; the scanner reads the text. */
    private void scan(String text) {
        // Presses back on each poll until discovery is current and visible; the round that presses
        // returns false, so the next poll rechecks the new screen.
        waitFor("the discovery tab", () -> {
            boolean there = current(main) instanceof DiscoveryNewFragment && current(main).isVisible();
            if (!there && current(main) != null) main.onBackPressed();
            return there;
        });
        current(main).getView().findViewById(io.almezo.discovery.R.id.scan_btn).performClick();
        waitFor("the scanner", () -> current(main) instanceof CaptureFragment);
        ((CaptureFragment) current(main)).onScanResult(text);
    }

    @Test
    public void scansAPaymentCodeAShopCodeAndAPromotersWebCode() throws Exception {
        coupon("s2");
        coupon("s1");
        // Grants the phone-state permission before the activity starts, so the app finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "buyer123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A shop's payment code: pay it face to face; not yet a member, the buyer becomes one and gets its coupon.
        int before = couponsOf("u1");
        // A payment code is PAY_URL followed by the shop id.
        scan(CaptureFragment.PAY_URL + "s2");
        waitFor("face-to-face payment", () -> current(main) instanceof OrderFacePayFragment);
        waitFor("the coupon", () -> "您已成为会员并成功领取现金券!".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one more coupon than before: the s2 coupon seeded above.
        assertEquals(before + 1, couponsOf("u1"));

        // A shop code is SHOP_CODE_URL followed by the shop's code, which the app resolves to s1
        // and passes as the "ShopID" argument.
        scan(CaptureFragment.SHOP_CODE_URL + "SC100001");
        waitFor("the shop", () -> current(main) instanceof ShopDetailFragment);
        assertEquals("s1", current(main).getArguments().getString("ShopID"));

        // A promoter's page with the shop's code: its "get the coupon" button calls the app.
        scan("http://www.maker.example/ad.html?beeCode=SC100001");
        waitFor("the web page", () -> current(main) instanceof WebFragment);
        WebView web = current(main).getView().findViewById(io.almezo.map.R.id.web_view);
        // Robolectric's WebView runs no page, so the client's onPageStarted is called by hand with
        // the page's address.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.maker.example/ad.html?beeCode=SC100001", null);
        Object bee = shadowOf(web).getJavascriptInterface("Bee");
        // Looked up reflectively since the interface's class is not visible here; setAccessible
        // lets the call through even if that class is not public.
        Method getCoupon = bee.getClass().getMethod("getQmCoupon", String.class);
        getCoupon.setAccessible(true);
        getCoupon.invoke(bee, "");
        waitFor("the coupon from the page", () -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        // A second coupon, this time s1's, reached from the page.
        assertEquals(before + 2, couponsOf("u1"));
    }

    @Test
    public void showsTheShopsCodeAndPaymentCodeInTheFormatsTheScannerReads() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000002", "seller123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(io.almezo.qianmoandroid.R.id.nav_view)).getMenu()
                .performIdentifierAction(io.almezo.qianmoandroid.R.id.nav_manage, 0);
        // The dashboard is reached through the drawer, as in the seller's publishing test.
        waitFor("the shop's dashboard", () -> current(main) instanceof ManageFragment);
        current(main).getView().findViewById(io.almezo.manage.R.id.set_btn).performClick();
        waitFor("the shop's settings", () -> current(main) instanceof ShopSettingsFragment);

        current(main).getView().findViewById(io.almezo.manage.R.id.shop_qr_code_btn).performClick();
        waitFor("the shop's code", () -> current(main) instanceof ShopQrCodeFragment);
        TextView name = current(main).getView().findViewById(R.id.shop_name);
        // Waits for the shop's data to load before the code is decoded.
        waitFor("the shop's name", () -> name.getText().toString().equals("李记小馆"));
        // The same shop code the buyer test scans to reach s1.
        assertEquals(CaptureFragment.SHOP_CODE_URL + "SC100001", decode(current(main).getView().findViewById(R.id.qr_image)));
        main.onBackPressed();
        waitFor("the settings again", () -> current(main) instanceof ShopSettingsFragment);

        current(main).getView().findViewById(io.almezo.manage.R.id.shop_pay_code_btn).performClick();
        waitFor("the payment code", () -> current(main) instanceof ShopGatheringQrCodeFragment);
        // The payment code is PAY_URL with the shop's id, the format the buyer test scans to pay.
        assertEquals(CaptureFragment.PAY_URL + "s1", decode(current(main).getView().findViewById(R.id.qr_image)));
    }
}
