/*
 * Binds a link preview message whose content is a link href. The title, brief and image are
 * cleared first. They are then filled from the cached Link in DataStore or, on a cache miss,
 * fetched from the API, cached and shown. Images load through Glide from the link asset's remote
 * URL, and boundHref guards the asynchronous result against a recycled row.
 */
package io.almezo.chat.viewholders;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almezo.api.AlmezoApiHandler;
import io.almezo.api.AlmezoVolleyClient;
import io.almezo.chat.R;
import io.almezo.data.DataStore;
import io.almezo.models.Link;
import io.almezo.models.Message;

public class LinkMessageViewHolder extends MessageViewHolder {
    public View LinkLayout;
    public TextView LinkTitle;
    public TextView LinkBrief;
    public ImageView LinkImage;
    private String boundHref;


    public LinkMessageViewHolder(View view) {
        super(view);
        LinkLayout = view.findViewById(R.id.link_layout);
        LinkTitle = (TextView)view.findViewById(R.id.link_title);
        LinkBrief = (TextView)view.findViewById(R.id.link_brief);
        LinkImage = (ImageView)view.findViewById(R.id.link_image);
        LinkLayout.setOnClickListener(this);
    }

    public void Bind(final Message model, final Context context) {
        final String href = model.content;
        boundHref = href;
        LinkTitle.setText("");
        LinkBrief.setText("");
        // Loading a null model through Glide drops any earlier image request on this view, so a
        // recycled row does not keep another message's picture.
        Glide.with(context).load((String) null).into(LinkImage);
        // A null href leaves the row blank.
        if(href != null){
            Link link = DataStore.from(context).GetLinkByHref(href);
            if(link == null) {
                Log.i("Link","Link: "+href);
                AlmezoVolleyClient.with(context).getLink(href, new AlmezoApiHandler<Link>() {
                    @Override
                    public void onSuccess(int statusCode, final Link link) {
                        // The link is cached before the rebinding check, so a result whose row has
                        // moved on still spares the next Bind a network call.
                        DataStore.from(context).StoreLink(link);
                        if(!href.equals(boundHref)) {
                            return;
                        }
                        LinkTitle.setText(link.title);
                        LinkBrief.setText(link.brief);
                        if(link.asset != null) {
                            Glide.with(context).load(link.asset.remoteUrl).into(LinkImage);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String err) {

                    }
                });
            } else {
                LinkTitle.setText(link.title);
                LinkBrief.setText(link.brief);
                if(link.asset!=null) {
                    Glide.with(context).load(link.asset.remoteUrl).into(LinkImage);
                }
            }
        }
    }
}
