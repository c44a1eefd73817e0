package io.almezo.apply.adapter;

import android.app.Activity;

import io.almezo.apply.R;
import io.almezo.common.NameListAdapter;
import io.almezo.models.Category;

import java.util.List;

/**
 * Spinner adapter of shop categories. A row shows the category's display name, or its name when
 * it has none; getItem gives the Category of a row.
 */
public class CategorySpinnerAdapter extends NameListAdapter<Category> {

    public CategorySpinnerAdapter(Activity activity, List<Category> list) {
        super(activity, list, R.layout.my_spinner);
    }

    @Override
    protected String nameOf(Category category) {
        return category.displayName != null ? category.displayName : category.name;
    }
}
