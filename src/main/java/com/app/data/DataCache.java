package com.app.data;

import com.app.YYApplication;
import com.app.model.IdNamePair;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.util.ArrayList;

/** The disposition and hobby choices, read once from assets/data_cache.json. */
public class DataCache {

    private static DataCache instance;

    private ArrayList<IdNamePair> disposition = new ArrayList<IdNamePair>();
    private ArrayList<IdNamePair> hobby = new ArrayList<IdNamePair>();

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            try {
                InputStreamReader reader = new InputStreamReader(
                        YYApplication.getInstance().getAssets().open("data_cache.json"), "UTF-8");
                instance = new Gson().fromJson(reader, DataCache.class);
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                instance = new DataCache();
            }
        }
        return instance;
    }

    public ArrayList<IdNamePair> getDispositionList() {
        return disposition;
    }

    public ArrayList<IdNamePair> getHobbyList() {
        return hobby;
    }
}
