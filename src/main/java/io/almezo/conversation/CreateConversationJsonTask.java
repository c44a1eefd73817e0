/*
 * Posts a conversation, serialized to JSON, to the given API URL on a background thread and parses
 * the conversation the server sends back. Status 201 or 200 both yield the parsed object. Any
 * other status only logs the error body. Encoding, protocol and I/O exceptions are printed and
 * leave the result null. The listener, if set, receives that result on the UI thread. No
 * pre-execute callback is forwarded.
 */
package io.almezo.conversation;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.almezo.common.AppState;
import io.almezo.common.AsyncTaskListener;
import io.almezo.models.Conversation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CreateConversationJsonTask extends AsyncTask<Void, Void, Conversation> {

    private static final String TAG = "CreateConvJsonTask";
    private static final String JsonContentType = "application/json";
    private String mApiUrl;
    private String mToken;
    /**
     * Request body, serialized with the same date pattern used to parse the reply, so its dates
     * are sent in yyyy-MM-dd HH:mm:ss form.
     */
    private Conversation mConversation;

    private Exception exception;
    private AsyncTaskListener<Conversation> mListener;

    public CreateConversationJsonTask(String url, Conversation conv){
        mApiUrl = url;
        mConversation = conv;
    }

    public void setPostExecuteListener(AsyncTaskListener<Conversation> listener) {
        mListener = listener;
    }

    @Override
    protected Conversation doInBackground(Void... params) {
        Conversation conversation = null;

        try {
            Log.i("CreateConvTask", "Creating Conv");
            DefaultHttpClient httpClient = new DefaultHttpClient();			//HTTP getter
            HttpPost httpPost = new HttpPost(mApiUrl);						//The API for creating conv


            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            String s = gson.toJson(mConversation);

            Log.i(TAG, ""+s);

            StringEntity se;											//body parameters
            // The StringEntity constructor can throw UnsupportedEncodingException, which is why
            // that exception has its own catch below.
            se = new StringEntity(s);
            httpPost.setEntity(se);
            // Marks the body as JSON instead of the entity's plain-text default.
            httpPost.setHeader("Content-Type", JsonContentType);

            // The token header is added only while logged in, so a request made while logged out
            // goes without Authorization.
            if(AppState.IsLoggedIn) {
                httpPost.addHeader("Authorization", "bearer " + AppState.Token);
            }
            Log.i("TOKEn", "" + mToken);

            HttpResponse postResponse = httpClient.execute(httpPost);		//send Post to URL
            StatusLine postStatus = postResponse.getStatusLine();
            Log.i("Response", "Status: " + postStatus);

            // 201 is the created case. 200 is handled the same way below, so either status
            // produces a parsed conversation.
            if (postStatus.getStatusCode()==201) {								//only if status ok
                String postJson = EntityUtils.toString(postResponse.getEntity());
                conversation = gson.fromJson(postJson, Conversation.class);

                Log.i("GOT Json + 1", postJson);
                Log.i("Json Date", conversation.creationTime.toGMTString());
                Log.i("ConvMessage", ""+ conversation.messages);
                Log.i("ConvMessage", ""+ conversation.messages.getHref());

            }else if(postStatus.getStatusCode()==200){
                String postJson = EntityUtils.toString(postResponse.getEntity());
                conversation = gson.fromJson(postJson, Conversation.class);

                Log.i("GOT Json", postJson);
                Log.i("Json Date", conversation.creationTime.toGMTString());
                Log.i("ConvMessage", ""+ conversation.messages);
                Log.i("ConvMessage", ""+ conversation.messages.getHref());
            }else{
               // The error body is read only for logging. The conversation stays null, so the
               // listener sees any failure as a null result.
               Log.i("Response Error", EntityUtils.toString(postResponse.getEntity()));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null covers every failure: a status other than 200 or 201, or an encoding, protocol or
        // I/O error.
        return conversation;
    }

    @Override
    protected void onPostExecute(Conversation result) {
        if(mListener != null) {
            mListener.onPostExecute(result);
        }
    }
}
