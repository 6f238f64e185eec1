package com.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.app.model.LocationInfo;
import com.app.model.SayHelloCfg;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.activity.VoiceCallActivity;
import com.sp.core.PreferenceStore;
import com.yy.BaseApplication;
import com.yy.util.image.AppImageLoader;

/** The application: the signed-in user, the server config, the image loader and app settings. */
public class YYApplication extends BaseApplication {

    /** Settings kept in memory for this run: the say-hello greeting. */
    public static class AppConfig {
        private SayHelloCfg sayHelloCfg;

        public SayHelloCfg getSayHelloCfg() {
            return sayHelloCfg;
        }

        public void setSayHelloCfg(SayHelloCfg sayHelloCfg) {
            this.sayHelloCfg = sayHelloCfg;
        }
    }

    private User user;
    private GetConfigInfoResponse configInfoResponse;
    private final AppConfig appConfig = new AppConfig();
    private AppImageLoader imageLoader;
    private String fid;
    private LocationInfo locationInfo;
    private int refreshSignIconFlag;

    public static YYApplication getInstance() {
        return (YYApplication) BaseApplication.getInstance();
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public GetConfigInfoResponse getConfigInfoResponse() {
        return configInfoResponse;
    }

    public void setConfigInfoResponse(GetConfigInfoResponse configInfoResponse) {
        this.configInfoResponse = configInfoResponse;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new AppImageLoader(getRequestQueue());
        }
        return imageLoader;
    }

    /** The channel this install came from: its fid. */
    public String getChannelId() {
        return getFid();
    }

    private SharedPreferences serverConfig() {
        return getSharedPreferences("server_config", Context.MODE_PRIVATE);
    }

    public String getFid() {
        if (fid == null) {
            fid = serverConfig().getString("fid", getString(R.string.core_default_fid));
        }
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /** Keeps the fid for later runs. */
    public void saveConfig() {
        serverConfig().edit().putString("fid", getFid()).apply();
    }

    /** The server environment ServerConfig reads: product, huluprep or hulumndev. */
    public void setEnv(String env) {
        serverConfig().edit().putString("env", env).apply();
    }

    public LocationInfo getLastLocation() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public int getYuanfenTab2Flag() {
        return configInfoResponse != null ? configInfoResponse.getYuanfenTab2Flag() : 0;
    }

    public int getYuanfenFragmentFlag() {
        return configInfoResponse != null ? configInfoResponse.getYuanfenFragmentFlag() : 0;
    }

    public int getHideYuanfenTopTab() {
        return configInfoResponse != null ? configInfoResponse.getHideYuanfenTopTab() : 0;
    }

    /** 1 asks the yuanfen page to check its sign icon again on its next resume. */
    public int getRefreshSignIconFlag() {
        return refreshSignIconFlag;
    }

    public void setRefreshSignIconFlag(int refreshSignIconFlag) {
        this.refreshSignIconFlag = refreshSignIconFlag;
    }

    /**
     * The video call the sponsorVideo answer opened (state 0 or 5): its video is the URL state 5
     * stored as "videoStateUrl".
     */
    public void showVideoDialog(String localUserId, String userId, String nickName, String imageUrl,
                                String localAvatar, int usableTime, boolean preDownLoad, int from,
                                int type, int noPwdState, String continueBuyUrl, FragmentManager fm) {
        String videoUrl = PreferenceStore.getInstance().getString("videoStateUrl", "");
        openCall(userId, nickName, videoUrl, preDownLoad, continueBuyUrl);
    }

    /** A video call already going on (state 6). */
    public void showOngoingVideoDialog(String localUserId, String userId, String nickName, String imageUrl,
                                       String localAvatar, int usableTime, int from, int noPwdState,
                                       String continueBuyUrl, FragmentManager fm) {
        openCall(userId, nickName, null, false, continueBuyUrl);
    }

    /** The voice call the phone match found. */
    public void startVoiceCall(String localUserId, String userId, String nickName, String imageUrl,
                               String sessionId, int usableTime, int from, int noPwdState,
                               String continueBuyUrl, FragmentManager fm) {
        openCall(userId, nickName, null, false, continueBuyUrl);
    }

    private void openCall(String userId, String name, String videoUrl, boolean preDownLoad, String payUrl) {
        Intent intent = new Intent(this, VoiceCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", userId);
        intent.putExtra("name", name);
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("preDownLoad", preDownLoad);
        intent.putExtra("videoPayUrl", payUrl);
        startActivity(intent);
    }
}
