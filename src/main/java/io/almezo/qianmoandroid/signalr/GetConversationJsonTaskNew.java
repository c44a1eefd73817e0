/*
 * Fetches one conversation as JSON, asking the server to embed the shop and its logo asset, the
 * initiating user and their asset, and the messages, then saves any parsed result to the local
 * DataStore before returning it. A null parse result is returned as is and nothing is stored.
 */
package io.almezo.qianmoandroid.signalr;

import android.content.Context;

import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;

public class GetConversationJsonTaskNew extends GetJsonTask<Conversation> {

    private Context mContext;
    private String select;
    private String expand;
    public final static String TAG = "GetConversationJsonTask";

    public GetConversationJsonTaskNew(Context context) {
        super(Conversation.class);
        mContext = context;
        expand = "shop,initiatedBy,messages,initiatedBy.asset.*,shop.logoAsset.*";
        select = "*,shop.*,initiatedBy.*,messages.*,initiatedBy.asset.*,shop.logoAsset.*";
    }

    @Override
    protected Conversation doInBackground(String... strings) {
        String href = strings[0];
        // Only the first argument is read, and the expand and select lists are appended to it as
        // query parameters starting with '?'.
        href += "?expand=" + expand + "&select=" + select;
        Conversation conv = super.doInBackground(href);
        if (conv == null) {
            return null;
        } else {
            DataStore.from(mContext).StoreConversation(conv);
        }
        return conv;
    }

}
