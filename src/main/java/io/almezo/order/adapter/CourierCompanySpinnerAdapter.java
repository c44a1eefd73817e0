package io.almezo.order.adapter;

import android.content.Context;

import io.almezo.common.NameListAdapter;
import io.almezo.models.Logistics;
import io.almezo.order.R;

import java.util.List;

/**
 * Spinner adapter of courier companies, read live from the list it was given, so couriers added to
 * it after construction show up the next time the spinner draws.
 */
public class CourierCompanySpinnerAdapter extends NameListAdapter<Logistics> {

    public CourierCompanySpinnerAdapter(Context context, List<Logistics> list) {
        super(context, list, R.layout.my_spinner);
    }

    @Override
    protected String nameOf(Logistics courier) {
        return courier.name;
    }
}
