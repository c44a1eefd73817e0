/*
 * Binds an address card message whose content is an address href. The address is shown first from
 * the local DataStore cache and then refreshed from the API. A successful fetch stores the
 * address, rewrites the labels and installs a click listener on the card. That listener opens a
 * dialog with the same fields and a confirm button that shows a toast. boundHref guards the
 * asynchronous answer against the row having been rebound to another message.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.R;
import io.almezo.data.DataStore;
import io.almezo.models.Address;
import io.almezo.models.Message;

public class CardMessageViewHolder extends MessageViewHolder {

    public TextView CardReceiver;
    public TextView CardAddress;
    public TextView CardTelephone;
    public TextView CardLandmark;
    public View CardLayout;
    /**
     * The href from the latest Bind, compared in the network callback.
     */
    private String boundHref;

    public CardMessageViewHolder(View view) {
        super(view);
        CardReceiver = (TextView) view.findViewById(R.id.card_receiver);
        CardTelephone = (TextView) view.findViewById(R.id.card_telephone);
        CardAddress = (TextView) view.findViewById(R.id.card_address);
        CardLandmark = (TextView) view.findViewById(R.id.card_landmark);
        // This field hides the base class CardLayout of the same name. Both look up card_layout,
        // and only the base one is given elevation.
        CardLayout = (View) view.findViewById(R.id.card_layout);
    }

    public void Bind(final Message model, final Context context) {
        // Shows the locally cached address at once, then refreshes from the network below. On a
        // cache miss the fields are cleared.
        Address address = DataStore.from(context).GetAddressByHref(model.content);
        if(address != null) {
            CardReceiver.setText(address.receiver);
            CardAddress.setText(address.address);
            CardTelephone.setText(address.telephone);
            if(address.landmark != null) {
                CardLandmark.setText(address.landmark.fullName);
            } else {
                CardLandmark.setText("");
            }
        } else {
            CardReceiver.setText("");
            CardAddress.setText("");
            CardTelephone.setText("");
            CardLandmark.setText("");
        }
        final String href = model.content;
        // Recording the href before the request starts lets onSuccess detect that the row was
        // rebound.
        boundHref = href;
        AlmezoVolleyClient.with(context).getAddress(href, new AlmezoApiHandler<Address>() {
            @Override
            public void onSuccess(int statusCode, final Address address) {
                // A late answer for a row that now shows another message is dropped.
                if (!href.equals(boundHref)) {
                    return;
                }
                // The listener captures the freshly fetched address, not the cached one, and is
                // installed only when the fetch succeeds.
                CardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppCompatDialog addressDialog = new AppCompatDialog(context);
                        addressDialog.setContentView(R.layout.show_card_dialog);
                        TextView card_receiver = (TextView) addressDialog.findViewById(R.id.card_receiver);
                        TextView card_telephone = (TextView) addressDialog.findViewById(R.id.card_telephone);
                        TextView card_landmark = (TextView) addressDialog.findViewById(R.id.card_landmark);
                        TextView card_address = (TextView) addressDialog.findViewById(R.id.card_address);
                        View confirmButton = addressDialog.findViewById(R.id.confirm_button);
                        card_receiver.setText(address.receiver);
                        card_telephone.setText(address.telephone);
                        // With no landmark the dialog's landmark label keeps its layout default.
                        if(address.landmark != null){
                            card_landmark.setText(address.landmark.fullName);
                        }
                        card_address.setText(address.address);
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(context != null) {
                                    Toast.makeText(context, "敬请期待", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        addressDialog.show();
                    }
                });
                // Caching the address lets the next Bind for this href show it at once instead of
                // blank fields.
                DataStore.from(context).StoreAddress(address);
                CardReceiver.setText(address.receiver);
                CardAddress.setText(address.address);
                CardTelephone.setText(address.telephone);
                // A null landmark leaves the label as the cache pass above set it.
                if(address.landmark != null) {
                    CardLandmark.setText(address.landmark.fullName);
                }
            }

            @Override
            public void onFailure(int statusCode, String err) {

            }
        });
    }
}
