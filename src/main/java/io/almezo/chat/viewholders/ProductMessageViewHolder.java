/*
 * Binds a product message whose content holds a product href; the product is fetched from the API
 * on every Bind, with no local cache. On success the name, description or a fallback, the
 * formatted price and the image are shown, and a tap on the product layout opens a ProductDialog
 * for that product and its shop. On failure the labels are blanked, the default image is shown and
 * the tap handler is removed. boundModel makes both callbacks ignore answers for a row that has
 * since been rebound.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.R;
import io.almezo.common.ProductDialog;
import io.almezo.models.Message;
import io.almezo.models.Product;

import java.text.DecimalFormat;

public class ProductMessageViewHolder extends MessageViewHolder {
    public TextView ProductName;
    public TextView ProductDescription;
    public TextView ProductPrice;
    public ImageView ProductImage;
    public View ProductLayout;

    /**
     * Formats the price with one or two decimals, so 9 shows as 9.0 before the currency unit.
     */
    private DecimalFormat df = new DecimalFormat("##0.0#");

    /**
     * The message from the latest Bind, checked by both callbacks.
     */
    private Message boundModel;

    public ProductMessageViewHolder(View view) {
        super(view);
        ProductName = (TextView) view.findViewById(R.id.product_name);
        ProductPrice = (TextView) view.findViewById(R.id.product_price);
        ProductDescription = (TextView) view.findViewById(R.id.product_description);
        ProductImage = (ImageView) view.findViewById(R.id.product_image);
        ProductLayout = view.findViewById(R.id.product_layout);
    }

    public void Bind(final Message model, final Context context) {
        String href = model.content;
        boundModel = model;
        // content holds the product href. Until a reply arrives the views keep whatever they
        // showed before.
        AlmezoVolleyClient.with(context).getProductByHref(href, new AlmezoApiHandler<Product>() {
            @Override
            public void onSuccess(int statusCode, final Product product) {
                if (boundModel != model) return;
                ProductName.setText(product.name);
                if(product.description != null) {
                    ProductDescription.setText(product.description);
                } else {
                    // A null description shows a fixed placeholder text rather than the previous
                    // row's text.
                    ProductDescription.setText("暂无描述");
                }
                ProductPrice.setText(df.format(product.price) + " 元");
                if (product.asset != null) {
                    Glide.with(context)
                            .load(product.asset.remoteUrl)
                            .into(ProductImage);
                } else {
                    // Without an asset the bundled default image is loaded, so a recycled row does
                    // not keep another product's picture.
                    Glide.with(context)
                            .load(R.drawable.img_product_dft)
                            .into(ProductImage);
                }
                // The listener captures the product from this reply, so a tap shows exactly what
                // was fetched.
                ProductLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProductDialog dialog = ProductDialog.with(context);
                        dialog.show(product, product.shop, null);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String err) {
                if (boundModel != model) return;
                ProductName.setText("");
                ProductDescription.setText("");
                ProductPrice.setText("");
                Glide.with(context)
                        .load(R.drawable.img_product_dft)
                        .into(ProductImage);
                // Clearing the listener stops a tap from opening a dialog for a product bound
                // earlier to this recycled row.
                ProductLayout.setOnClickListener(null);
            }
        });
    }
}
