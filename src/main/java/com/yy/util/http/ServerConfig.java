package com.yy.util.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yy.BaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The API server's base URL (no trailing slash). A "server_url" set in the "server_config" settings wins;
 * otherwise the URL of the current env ("env" in the same settings, default "product") from
 * assets/server.properties, read once until reset().
 */
public class ServerConfig {

    private static String envUrl;

    public static synchronized String getBaseUrl() {
        Context context = BaseApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences("server_config", Context.MODE_PRIVATE);
        String url = prefs.getString("server_url", null);
        if (TextUtils.isEmpty(url)) {
            if (envUrl == null) {
                Properties properties = new Properties();
                try {
                    InputStream in = context.getAssets().open("server.properties");
                    properties.load(in);
                    in.close();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                envUrl = properties.getProperty(prefs.getString("env", "product"));
            }
            url = envUrl;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Forgets the env URL read so far (after the env changed). */
    public static synchronized void reset() {
        envUrl = null;
    }
}
