/*
 * Binds the delivery block of an order detail: either a courier layout with company and tracking
 * number, or a self-collection layout, plus a countdown or review-time line that depends on the
 * order status. The constructor looks up the views and builds a date formatter. bind first picks
 * the layout, then fills the status texts. onClick forwards clicks with the adapter position.
 */
package io.almezo.order.shared;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almezo.common.ItemClickListener;
import io.almezo.models.Order;
import io.almezo.order.R;

import java.text.SimpleDateFormat;

public class OrderExpressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ItemClickListener mListener;

    private TextView express_name;
    public TextView express_code;
    public TextView express_confirm_day_left; // 剩余天数 或 完成评价
    public TextView order_evaluate_date; // 评价时间
    public View for_confirm; //待收货
    public View evaluate_date; //评价时间父类
    public View express_layout; // 物流布局
    public View self_layout; // 自提布局
    private TextView distance_confirm_get;// 确认收货还是自动评价
    /**
     * One formatter per holder, pattern yyyy-MM-dd HH:mm:ss in the default locale and time zone.
     */
    private SimpleDateFormat sdf;

    public OrderExpressViewHolder(View itemView, ItemClickListener listener, Context context) {
        super(itemView);
        mListener = listener;

        express_name = (TextView) itemView.findViewById(R.id.express_name);
        express_code = (TextView) itemView.findViewById(R.id.express_code);
        express_confirm_day_left = (TextView) itemView.findViewById(R.id.express_confirm_day_left);
        order_evaluate_date = (TextView) itemView.findViewById(R.id.order_evaluate_date);
        for_confirm = itemView.findViewById(R.id.for_confirm);
        evaluate_date = itemView.findViewById(R.id.evaluate_date);
        express_layout = itemView.findViewById(R.id.express_layout);
        self_layout = itemView.findViewById(R.id.self_layout);
        distance_confirm_get = (TextView) itemView.findViewById(R.id.distance_confirm_get);

        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The layout choice and the status texts are independent passes. order.orderType and
     * order.status must be non-null whenever order is.
     */
    public void bind(Context context, Order order) {
        if (order != null) {

            // A "Face" order shows the self layout whatever isSelfTake says.
            if (order.orderType.equals("Face")) { //面交
                express_layout.setVisibility(View.GONE);
                self_layout.setVisibility(View.VISIBLE);
            } else {
                if (order.isSelfTake) {
                    express_layout.setVisibility(View.GONE);
                    self_layout.setVisibility(View.VISIBLE);
                } else {
                    // Without a courier company, the name becomes a run of spaces and the
                    // tracking-number view is left as it was; the courier layout is shown in both
                    // cases.
                    if (order.courierCompany == null) {
                        express_name.setText("       ");
                    } else {
                        express_name.setText(order.courierCompany.name);
                        express_code.setText(order.courierNumber);
                    }
                    express_layout.setVisibility(View.VISIBLE);
                    self_layout.setVisibility(View.GONE);
                }
            }

            // Each status writes only its own texts, and statuses other than these three leave the
            // countdown and label views as they were; Ship with confirmCountdown 5 shows "5天".
            if (order.status.equals("Ship")) {
                express_confirm_day_left.setText(order.confirmCountdown + "天");
            }

            // Confirm switches the label to the auto-review wording and shows reviewCountdown
            // instead of confirmCountdown.
            if (order.status.equals("Confirm")) {
                distance_confirm_get.setText("距离买家自动评价还有:");
                express_confirm_day_left.setText(order.reviewCountdown + "天");
            }
            // The label view is reused to show the formatted reviewTime, and both texts are
            // painted #FE8543; no branch here sets any other colour.
            if (order.status.equals("Review")) {
                distance_confirm_get.setText(sdf.format(order.reviewTime));
                distance_confirm_get.setTextColor(Color.parseColor("#FE8543"));
                express_confirm_day_left.setText("完成评价");
                express_confirm_day_left.setTextColor(Color.parseColor("#FE8543"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onItemClick(v, getAdapterPosition());
        }
    }
}
