/*
 * Fetches one asset as JSON on a background thread through the generic GET task, then saves the
 * parsed asset in the local data store before returning it to the listener.
 */
package io.almezo.common.async;

import android.content.Context;

import io.almezo.data.DataStore;
import io.almezo.models.Asset;

public class GetAssetTask extends GetJsonTask<Asset> {

    private static final String TAG = "GetAssetTask";
    private Context mContext;

    public GetAssetTask(Context context){
        super(Asset.class);
        mContext = context;
    }

    @Override
    protected Asset doInBackground(String... params) {
        Asset result = super.doInBackground(params);

        DataStore store = DataStore.from(mContext);
        store.StoreAsset(result);

        return result;
    }
}
