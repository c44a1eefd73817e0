/*
 * Fetches one message by href on a background thread, then brings its parent conversation up to
 * date before storing the message. If the conversation is not in the local database, it is fetched
 * from the server through GetConversationJsonTaskNew. Otherwise its last-update preview and time
 * move forward when the message is newer. The message is then stored against that conversation
 * through DataStore.
 */
package io.almezo.qianmoandroid.signalr;

import android.content.Context;

import io.almezo.common.async.GetJsonTask;
import io.almezo.data.ConversationDao;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;
import io.almezo.models.Message;

public class GetMessageJsonTask extends GetJsonTask<Message> {

    private Context mContext;
    private String select;
    private String expand;
    private ConversationDao mConvDao;

    public final static String TAG = "GetMessageJsonTask";

    public GetMessageJsonTask(Context context) {
        super(Message.class);
        mContext = context;
        mConvDao = new ConversationDao(context);
    }

    @Override
    protected Message doInBackground(String... strings) {
        String href = strings[0];

        Message msg = super.doInBackground(href);
        if (msg == null) {
            return null;
        }

        Conversation conv = mConvDao.getByHref(msg.conversation.href);

        if (conv == null) {
            // Calling doInBackground directly runs the conversation fetch on this task's own
            // worker thread and waits for it, instead of starting a second AsyncTask.
            GetConversationJsonTaskNew getconv = new GetConversationJsonTaskNew(mContext);
            conv = getconv.doInBackground(msg.conversation.href);
        } else {
            // Only a message strictly newer than the recorded time changes the preview, so an
            // older or equal-time message that arrives late leaves it as it is.
            if (conv.lastUpdateTime.compareTo(msg.time) < 0) {
                // Non-text messages show a short label instead of their content
                conv.lastUpdate = msg.content;
                switch (msg.messageType) {
                    case "Picture":
                        conv.lastUpdate = "图片";
                        break;
                    case "Audio":
                        conv.lastUpdate = "语音";
                        break;
                    case "Card":
                        conv.lastUpdate = "名片";
                        break;
                    case "Link":
                        conv.lastUpdate = "链接";
                        break;
                    case "Review":
                        conv.lastUpdate = "评价";
                        break;
                    default:
                        break;
                }
                conv.lastUpdateTime = msg.time;

                mConvDao.update(conv);
            }
        }

        DataStore.from(mContext).StoreMessage(msg, conv);

        return msg;
    }

}
