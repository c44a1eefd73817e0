package io.almezo.shelf.dialogs;

import android.app.Activity;

import io.almezo.common.NameListAdapter;
import io.almezo.models.Shelf;

import java.util.ArrayList;

/**
 * Rows of the shop's shelf groups, one name each, for the group picker dialog. getItem gives the
 * Shelf of a row.
 */
public class ShelfSelectGroupAdapter extends NameListAdapter<Shelf> {

    public ShelfSelectGroupAdapter(Activity activity, ArrayList<Shelf> shelfList) {
        super(activity, shelfList, android.R.layout.simple_list_item_1);
    }

    @Override
    protected String nameOf(Shelf shelf) {
        return shelf.name;
    }
}
