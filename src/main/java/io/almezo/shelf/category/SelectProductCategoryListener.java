/*
 * Callback through which a chosen product category is handed back.
 */
package io.almezo.shelf.category;

import io.almezo.models.ProductCategory;

public interface SelectProductCategoryListener {
    void onProductCategorySelected(ProductCategory category);
}
