/*
 * Callback for passing on a Sku picked from the search results.
 */
package io.almezo.shelf.search;

import io.almezo.models.Sku;

public interface SkuSearchListener {
    void onSkuSelected(Sku sku);
}
