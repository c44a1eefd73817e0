/*
 * Re-syncs the user's conversations and their new messages into the local data store on a
 * background thread. doInBackground fetches the conversation list with shop and initiator details
 * expanded, stores each conversation, then calls GetMessages for it. GetMessages requests only
 * messages newer than the latest stored one. Nothing runs while logged out. The result is true
 * when the list request returned 200 and was processed without exception, even if a
 * per-conversation message fetch failed. The listener receives that flag on the UI thread.
 */
package io.almezo.conversation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.data.DataStore;
import io.almezo.models.Conversation;
import io.almezo.models.ConversationList;
import io.almezo.models.Message;
import io.almezo.models.MessageList;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RefreshMessageTaskNew extends AsyncTask<Void, Object, Boolean> {

    public static final String TAG = "RefreshMessageTaskNew";
    /**
     * Context for the activity.
     */
    private Context mContext;
    private String mBaseUrl;
    private String expand;
    private String select;

    private AsyncTaskListener<Boolean> mListener;
    /**
     * One Gson instance serves both requests. Its date pattern has to match the server's
     * timestamps for the lastUpdateTime and message time comparisons below to be meaningful.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public RefreshMessageTaskNew(Context context, String url){
        mContext = context;
        mBaseUrl = url;
        expand = "shop,initiatedBy,initiatedBy.asset,shop.logoAsset";
        select = "*,shop.*,initiatedBy.*,initiatedBy.asset.*,shop.logoAsset.*";
    }


    public void setAsyncTaskListener(AsyncTaskListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean success = false;
        if(!AppState.IsLoggedIn)
            return success;

        // limit=999 asks for up to 999 conversations in a single request. No further pages are
        // fetched.
        String url = mBaseUrl + "?expand="+expand+"&select="+select+"&limit=999";
        DefaultHttpClient httpClient = new DefaultHttpClient();			//HTTP getter
        HttpGet httpGet = new HttpGet(url);
        final Date startTime = new Date();
        httpGet.addHeader("Authorization", "bearer " + AppState.Token);

        try {
            final HttpResponse getResponse = httpClient.execute(httpGet);
            StatusLine getStatus = getResponse.getStatusLine();
            if (getStatus.getStatusCode()==200) {		//only if status ok
                String json = EntityUtils.toString(getResponse.getEntity());
                ConversationList convList = gson.fromJson(json, ConversationList.class);

                // Each conversation is stored and then its messages are fetched, one after another
                // on this background thread.
                for(Conversation conv : convList.items){
                    DataStore.from(mContext).StoreConversation(conv);
                    GetMessages(conv);
                }

                Log.i(TAG, "Finished Refreshing @ " + ((new Date()).getTime()-startTime.getTime()) + " ms");

                success = true;

            }else{
                Log.e(TAG, "Failed with Status: " + getStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return success;
    }

    private void GetMessages(Conversation conversation){
        if(!AppState.IsLoggedIn)
            return;

        Message lastMsg = DataStore.from(mContext).GetLastMessage(conversation.ApiID);

        // Fetches when nothing is stored yet or the conversation changed after the last stored
        // message. For example, lastUpdateTime 10:05 against a last message at 10:00 fetches,
        // while equal times skip the request.
        if(lastMsg == null || conversation.lastUpdateTime.compareTo(lastMsg.time) > 0){
            long lastUpdate = 0;
            if(lastMsg != null)
                lastUpdate = lastMsg.time.getTime();

            String href = conversation.messages.getHref();
            String url = href + "?limit=9999";
            // With no stored message, lastUpdate stays 0 and the parameter is left out, so up to
            // 9999 messages of full history are requested. Otherwise the value is the stored
            // message's epoch milliseconds.
            if(lastUpdate > 0){
                url +=  "&lastUpdate="+lastUpdate;
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();			//HTTP getter
            HttpGet httpGet = new HttpGet(url);						//The API for the conversation's messages

            Log.i(TAG, "GET " + url);

            httpGet.addHeader("Authorization", "bearer " + AppState.Token);

            try {
                HttpResponse getResponse = httpClient.execute(httpGet);
                StatusLine getStatus = getResponse.getStatusLine();

                int code = getStatus.getStatusCode();
                if (code==200) {		//only if status ok
                    String json = EntityUtils.toString(getResponse.getEntity());

                    MessageList messages = gson.fromJson(json, MessageList.class);

                    for(Message message : messages.items){
                        Log.i(TAG, "Msg Time: " + message.time + " , "+message.time.getTime());
                        DataStore.from(mContext).StoreMessage(message, conversation);
                    }
                }else{
                    Log.e(TAG, "Failed: " + getStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(mListener != null)
            mListener.onPostExecute(result);
    }
}
