package com.yy.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.yy.widget.LoadingDialog;

public class BaseActivity extends FragmentActivity {

    protected Context mContext;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /** Shows the loading dialog (made on first use) with the text and a spinner. */
    public void showLoadingDialog(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setText(text);
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The loading dialog, or null before it was first shown. */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /** Shows the text and icon in the loading dialog, then closes it a moment later. */
    public void onCompleteLoadingDialog(String text, Drawable icon) {
        showLoadingDialog(text);
        loadingDialog.setComplete(text, icon);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        }, 1500);
    }
}
