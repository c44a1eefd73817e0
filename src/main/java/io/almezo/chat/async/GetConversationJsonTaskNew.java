/*
 * Fetches one conversation as JSON, with its shop, initiator, messages and their assets expanded,
 * and saves it through DataStore. doInBackground adds the expand and select query to the given
 * href, lets the GetJsonTask parent do the request and parsing, and stores the parsed model before
 * returning it.
 */
package io.almezo.chat.async;

import android.content.Context;

import io.almezo.common.async.GetJsonTask;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;

/**
 * Loads a conversation with its shop, initiator and messages and stores it locally.
 */
public class GetConversationJsonTaskNew extends GetJsonTask<Conversation> {

    public static final String TAG = "GetConversationJsonTask";

    private Context mContext;
    private String expand;
    private String select;

    public GetConversationJsonTaskNew(Context context) {
        super(Conversation.class);
        mContext = context;
        // The expand list names the related objects to embed, and select asks for all their fields
        // plus the nested assets.
        expand = "shop,initiatedBy,messages,initiatedBy.asset.*,shop.logoAsset.*";
        select = "*,shop.*,initiatedBy.*,messages.*,initiatedBy.asset.*,shop.logoAsset.*";
    }

    @Override
    protected Conversation doInBackground(String... params) {
        String href = params[0];
        // Assumes the href has no query string yet, since the parameters are joined with "?".
        href = href + "?expand=" + expand + "&select=" + select;

        Conversation model = super.doInBackground(href);
        // A failed or empty load returns null before DataStore is touched, so only parsed
        // conversations are stored.
        if (model == null) {
            return null;
        }

        DataStore.from(mContext).StoreConversation(model);
        return model;
    }
}
