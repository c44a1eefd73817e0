/*
 * Binds one money-flow record to a list row and reports taps on the row back to a listener with
 * the row's adapter position. bind fills in the remark, an optional shop-discount note taken from
 * the attached order, a signed amount and its type name, and colours the amount and type with the
 * record's type color.
 */
package io.almezo.manage.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.common.util.QmDateFormatter;
import io.almezo.manage.R;
import io.almezo.models.Flows;

import java.text.DecimalFormat;

//钱流水
public class FlowsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * One or two decimals are always shown, so 5 becomes "5.0" and 2.345 becomes "2.35".
     */
    private static final DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    private TextView Date;
    private TextView Time;
    private TextView Sum;
    private TextView Type;
    private TextView Remark;
    private TextView Privilege;//是否使用了优惠
    private View FlowsItem;

    public ItemClickListener mListener;
    private QmDateFormatter dateFormatter;

    public FlowsViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        mListener = itemClickListener;
        Date = (TextView) itemView.findViewById(R.id.flows_date_tv);
        Time = (TextView) itemView.findViewById(R.id.flows_time_tv);
        Sum = (TextView) itemView.findViewById(R.id.flows_sum_tv);
        Type = (TextView) itemView.findViewById(R.id.flows_type_tv);
        Remark = (TextView) itemView.findViewById(R.id.flows_remark_tv);
        FlowsItem = itemView.findViewById(R.id.flows_item);
        Privilege = (TextView) itemView.findViewById(R.id.shop_privigele_tv);
        FlowsItem.setOnClickListener(this);
    }

    public void bind(Flows flows) {
        if (flows != null) {
            dateFormatter = QmDateFormatter.getInstance();
            Remark.setText(flows.remark);
            // The discount note is hidden both when there is no order and when the discount is not
            // positive, so a recycled row never keeps an old note.
            if (flows.order != null) {
                if (flows.order.discount > 0) {
                    Privilege.setVisibility(View.VISIBLE);
                    Privilege.setText("(店铺优惠" + priceFormat.format(flows.order.discount) + "元)");
                } else {
                    Privilege.setVisibility(View.GONE);
                }
            } else {
                Privilege.setVisibility(View.GONE);
            }
            // Only positive totals get an explicit plus sign. Negatives already carry the minus
            // from the formatter, and zero shows as "0.0元".
            if (flows.total > 0) {
                Sum.setText("+" + priceFormat.format(flows.total) + "元");
            } else {
                Sum.setText(priceFormat.format(flows.total) + "元");
            }
            Type.setText(flows.typeName);
            // typeColor must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            Sum.setTextColor(Color.parseColor(flows.typeColor));
            Type.setTextColor(Color.parseColor(flows.typeColor));
            // The date string is split at spaces into date and time, so it must contain at least
            // one space.
            String[] dates = dateFormatter.formatFlowsDate(flows.time).split(" ");
            Date.setText(dates[0]);
            Time.setText(dates[1]);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The position can be RecyclerView.NO_POSITION when the item was removed or a layout
            // is pending.
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
