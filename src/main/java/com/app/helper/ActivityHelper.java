package com.app.helper;

import android.app.Activity;

import com.app.http.HttpClient;
import com.app.model.request.CancelVideoRequest;
import com.app.model.response.CancelVideoResponse;
import com.sp.core.PreferenceStore;
import com.yy.util.http.ResponseListener;

public class ActivityHelper {

    /**
     * Tells the server the call shown by the activity ended: the other user is the activity's
     * "userId" extra, the call the "videoId" the sponsorVideo answer stored.
     */
    public static void onCallEnded(Activity activity) {
        String userId = activity.getIntent().getStringExtra("userId");
        int videoId = PreferenceStore.getInstance().getInt("videoId", 0);
        HttpClient.getInstance().send(new CancelVideoRequest(userId, videoId, 1),
                CancelVideoResponse.class, new ResponseListener.SimpleResponseListener());
    }
}
