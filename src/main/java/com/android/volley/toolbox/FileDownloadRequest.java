package com.android.volley.toolbox;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads url into the folder dir (file name = last path segment of the url) and delivers the
 * saved file's absolute path. The constructor adds the request to the queue.
 */
public class FileDownloadRequest extends Request<String> {

    private final String dir;
    private final Response.Listener<String> listener;

    public FileDownloadRequest(RequestQueue queue, String url, String dir,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.dir = dir;
        this.listener = listener;
        queue.add(this);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, Uri.parse(getUrl()).getLastPathSegment());
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(response.data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return Response.error(new VolleyError(e));
        }
        return Response.success(file.getAbsolutePath(), null);
    }

    @Override
    protected void deliverResponse(String path) {
        listener.onResponse(path);
    }
}
