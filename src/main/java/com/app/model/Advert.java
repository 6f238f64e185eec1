package com.app.model;

import android.app.Activity;
import android.content.Intent;

import com.app.ui.activity.WebViewActivity;

import java.io.Serializable;

public class Advert implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public static class Tool {
        /** Opens the advert's page in the web view. */
        public static void execAdvert(Advert advert, Activity activity) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", advert.getUrl());
            intent.putExtra("title", advert.getTitle());
            activity.startActivity(intent);
        }
    }
}
