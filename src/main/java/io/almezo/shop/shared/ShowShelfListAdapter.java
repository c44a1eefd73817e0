package io.almezo.shop.shared;

import android.content.Context;

import io.almezo.models.Shelf;
import io.almezo.order.adapter.OrderShelfListAdapter;

import java.util.ArrayList;

/**
 * Side list of a shop's shelves, the row at SelectedItem highlighted: the order screens' shelf list
 * (OrderShelfListAdapter), used by ShopProductsFragment.
 */
public class ShowShelfListAdapter extends OrderShelfListAdapter {

    public ShowShelfListAdapter(Context c, ArrayList<Shelf> shelfList) {
        super(c, shelfList);
    }
}
