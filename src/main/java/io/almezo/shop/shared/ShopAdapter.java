/*
 * Lets click handling look up the shop or category behind a row position.
 */
package io.almezo.shop.shared;

import io.almezo.models.Category;
import io.almezo.models.Shop;

public interface ShopAdapter {
    Shop getShop(int position);

    Category getCategory(int position);
}
