/*
 * Holds shared string constants for the order screens. Action strings are built by appending a
 * suffix to NAMESPACE, for example ACTION_BACK is "io.almezo.order.back". These are used as Intent
 * actions passed to startIntent. The ARG_ keys name Bundle arguments and Intent extras, such as
 * the order ID read by the pay-success and prepaid screens.
 */
package io.almezo.order;

/**
 * The class declares only static constants and no behaviour, so nothing here needs an instance.
 */
public class OrderFragment {
    // Common order action
    public static final String NAMESPACE = "io.almezo.order";

    public static final String ACTION_PAY = NAMESPACE + ".pay";
    public static final String ACTION_PAY_SUCCESS = NAMESPACE + ".pay.success";
    public static final String ACTION_ORDER_GO_SHOP = NAMESPACE + ".goshop";
    public static final String ACTION_ORDER_DETAIL = NAMESPACE + ".detail";
    public static final String ACTION_ORDER_QR = NAMESPACE + ".qr";
    /**
     * This differs from ACTION_PREPAID below: this one ends in ".prepaid" and that one in
     * ".actionPrepaid". OrderPrepaidFragment sends ACTION_PREPAID with the new order's ID after a
     * recharge order is created.
     */
    public static final String ACTION_ORDER_PREPAID = NAMESPACE + ".prepaid";
    public static final String ACTION_PREPAID = NAMESPACE + ".actionPrepaid";

    public static final String ACTION_SUBMIT = NAMESPACE + ".submit";
    public static final String ACTION_PRODUCT_DETAIL = NAMESPACE + ".product.detail";
    public static final String ACTION_ADDRESS = NAMESPACE + ".address";
    public static final String ACTION_PHONE = NAMESPACE + ".phone";
    /**
     * OrderFacePaySuccessFragment sends this when its flag says not to pop the back stack.
     */
    public static final String ACTION_BACK = NAMESPACE + ".back";
    public static final String ACTION_IN_CHAT = NAMESPACE + ".in.chat";
    /**
     * Sent with an "href" extra that carries the page address to open.
     */
    public static final String ACTION_WEB = NAMESPACE + ".web";

    // Buyer order action
    public static final String ACTION_BUYER_CREATED = NAMESPACE + ".buyer.created";
    /**
     * The buyer and seller groups use the same suffixes under ".buyer." and ".seller.", so each
     * order state has one action per side.
     */
    public static final String ACTION_BUYER_PAID = NAMESPACE + ".buyer.paid";
    public static final String ACTION_BUYER_CANCELED = NAMESPACE + ".buyer.canceled";
    public static final String ACTION_BUYER_REFUNDING = NAMESPACE + ".buyer.refunding";
    public static final String ACTION_BUYER_REFUND_FINISHED = NAMESPACE + ".buyer.refundFinished";
    public static final String ACTION_BUYER_REFUND_APPLICATION = NAMESPACE + ".buyer.refundApplication";
    public static final String ACTION_BUYER_SHIPPED = NAMESPACE + ".buyer.shipped";
    public static final String ACTION_BUYER_REVIEWED = NAMESPACE + ".buyer.reviewed";
    public static final String ACTION_BUYER_CONFIRMED = NAMESPACE + ".buyer.confirmed";


    // Seller order action
    public static final String ACTION_SELLER_CREATED = NAMESPACE + ".seller.created";
    public static final String ACTION_SELLER_PAID = NAMESPACE + ".seller.paid";
    public static final String ACTION_SELLER_CANCELED = NAMESPACE + ".seller.canceled";
    public static final String ACTION_SELLER_REFUNDING = NAMESPACE + ".seller.refunding";
    public static final String ACTION_SELLER_REFUND_FINISHED = NAMESPACE + ".seller.refundFinished";
    public static final String ACTION_SELLER_REFUND_APPLICATION = NAMESPACE + ".seller.refundApplication";
    public static final String ACTION_SELLER_SHIPPED = NAMESPACE + ".seller.shipped";
    public static final String ACTION_SELLER_REVIEWED = NAMESPACE + ".seller.reviewed";
    public static final String ACTION_SELLER_CONFIRMED = NAMESPACE + ".seller.confirmed";



    /**
     * Key under which screens store and read the order ID, both in fragment arguments and in
     * Intent extras.
     */
    public static final String ARG_ORDER_ID = "OrderID";
    public static final String ARG_PRODUCT_ID = "ProductID";
    public static final String ARG_NUMBER = "Number";
    /**
     * OrderPrepaidFragment stores its shop ID in its arguments under this key.
     */
    public static final String ARG_SHOP_ID = "ShopID";
    public static final String ARG_PHONE = "Phone";
}
