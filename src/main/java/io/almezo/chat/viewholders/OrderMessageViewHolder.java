/*
 * Binds an order status message. Bind maps the order event name passed by the caller to a fixed
 * headline in Textview1 and a follow-up line in Textview2. Every Bind first hides the type label
 * image and shows Layout2, and only the Pay case can swap them back. Taps on Layout2 go to the
 * listener with the row position.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.almezo.chat.R;
import io.almezo.models.Message;

import java.text.DecimalFormat;

public class OrderMessageViewHolder extends MessageViewHolder implements View.OnClickListener{
    public TextView Textview1;
    public TextView Textview2;
    public View Layout2;
    public ImageView mLabel;

    /**
     * Prints one or two decimals: 12 becomes 12.0 and 3.456 becomes 3.46.
     */
    private DecimalFormat priceFormat = new DecimalFormat("##0.0#");

    public OrderMessageViewHolder(View view) {
        super(view);
        Textview1 = (TextView) view.findViewById(R.id.textview1);
        Textview2 = (TextView) view.findViewById(R.id.textview2);
        mLabel = (ImageView) view.findViewById(R.id.type_label);
        Layout2 = view.findViewById(R.id.layout2);
        Layout2.setOnClickListener(this);
    }

    public void Bind(final Message model, final Context context, final String OrderType) {
        // Resetting both views undoes what an earlier Pay binding on this recycled row may have
        // set.
        mLabel.setVisibility(View.INVISIBLE);
        Layout2.setVisibility(View.VISIBLE);
        // OrderType must not be null, since a switch on a null String throws NullPointerException.
        // An unknown name falls to default and leaves both texts as they were.
        switch(OrderType){
            case "Create":
                Textview1.setText("买家已下单");
                Textview2.setText("等待买家付款~");
                break;
            case "Cancel":
                Textview1.setText("订单已取消");
                Textview2.setText("");
                break;
            case "Pay":
                Textview1.setText("买家已付款");
                // A zero price shows a waiting line instead of an amount. Otherwise, for example,
                // 25.5 is shown as 25.5 followed by the currency unit.
                if(model.price == 0.0){
                    Textview2.setText("等待卖家发货~");
                }else{
                    Textview2.setText(priceFormat.format(model.price)+"元");
                }
                // For takeout and group-buy orders the second line's layout is hidden and a
                // matching label icon is shown instead; messageType must be non-null here.
                if(model.messageType.equals("OrderTakeout")){
                    Layout2.setVisibility(View.GONE);
                    mLabel.setImageResource(R.drawable.ic_take_out_left);
                    mLabel.setVisibility(View.VISIBLE);
                }
                if(model.messageType.equals("OrderGroupBuy")){
                    Layout2.setVisibility(View.GONE);
                    mLabel.setImageResource(R.drawable.ic_group_buy_left);
                    mLabel.setVisibility(View.VISIBLE);
                }
                break;
            case "Ship":
                Textview1.setText("卖家已发货");
                Textview2.setText("等待确认交易~");
                break;
            case "Confirm":
                Textview1.setText("买家已确认");
                Textview2.setText("等待买家评价~");
                break;
            case "ApplicationRefundShip":
                Textview1.setText("买家申请退款");
                Textview2.setText("等待卖家同意~");
                break;
            case "Refunding":
                Textview1.setText("卖家已同意退款");
                Textview2.setText("退款中~");
                break;
            case "ApplicationRefundNoShip":
                Textview1.setText("买家已退款");
                Textview2.setText("我不想要了~");
                break;
            case "Review":
                Textview1.setText("买家已评价");
                Textview2.setText("交易完成~");
                break;
            default:
                break;
        }
    }

    /**
     * Same forwarding as the base onClick, without the log line.
     */
    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onItemClick(view, getPosition());
        }
    }
}
