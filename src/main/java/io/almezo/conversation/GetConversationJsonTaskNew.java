/*
 * Fetches one conversation with its shop, initiator, messages and their assets expanded through
 * expand and select query parameters. It then saves any non-null result to the local data store.
 */
package io.almezo.conversation;

import android.content.Context;

import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;

public class GetConversationJsonTaskNew extends GetJsonTask<Conversation> {
    public static final String TAG = "GetConversationJsonTask";

    private Context mContext;
    private String expand;
    private String select;

    public GetConversationJsonTaskNew(Context context){
        super(Conversation.class);
        mContext = context;
        expand = "shop,initiatedBy,messages,initiatedBy.asset.*,shop.logoAsset.*";
        select = "*,shop.*,initiatedBy.*,messages.*,initiatedBy.asset.*,shop.logoAsset.*";
    }

    @Override
    protected Conversation doInBackground(String... params) {
        // The query string is appended with '?', so params[0] must not already carry query
        // parameters.
        String url = params[0] + "?expand=" + expand + "&select=" + select;

        Conversation conversation = super.doInBackground(url);

        if(conversation == null)
            return null;

        DataStore store = DataStore.from(mContext);

        store.StoreConversation(conversation);

        return conversation;
    }
}
