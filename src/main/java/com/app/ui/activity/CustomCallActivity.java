/*
 * Lets the user edit a custom greeting and save it to the server. onCreate fills the field from
 * the cached SayHelloCfg in the app config. The submit button checks the text and sends a
 * SetSayHelloRequest with this activity as listener. The ResponseListener callbacks show or
 * dismiss the loading dialog. On a success flag of 1 they copy the text back into the cached
 * config and close the screen.
 */
package com.app.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.R;
import com.app.YYApplication;
import com.app.model.SayHelloCfg;
import com.app.model.request.SetSayHelloRequest;
import com.app.model.response.SetSayHelloResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.cache.ImageCacheManager;
import com.app.util.ToastUtil;
import com.app.http.HttpClient;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.http.ResponseListener;
import com.yy.widget.LoadingDialog;

public class CustomCallActivity extends YYBaseActivity implements
        ResponseListener {

    /**
     * Read when submitting and again in onSuccess, so the stored value is whatever the field holds
     * when the response arrives, not necessarily what was sent.
     */
    private EditText customCallEdittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_call_layout);
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector,
                new ActionBarFragment.ClickListener() {

                    @Override
                    public void onClick(View v) {
                        UmsAgent.onEvent(mContext,"btnBack");
                        finish();
                    }
                });
        actionBarFragment.setTitle(R.string.setting_custom_call);
        customCallEdittext = (EditText) findViewById(R.id.custom_call_edittext);

        Button submitBtn = (Button) findViewById(R.id.custom_call_submit_button);
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmsAgent.onEvent(mContext,"sureSaveClick");
                String sayHello = customCallEdittext.getText().toString();
                // Empty text gets one toast and anything under five characters gets another. For
                // example, "hi" (length 2) is rejected while "hello" (length 5) is sent. Spaces
                // count toward the length, so five spaces pass.
                if ("".equals(sayHello)) {
                    ToastUtil.showToast(R.string.custom_call_edit_text_not_null);
                } else if (sayHello.length() < 5) {
                    ToastUtil.showToast(R.string.custom_call_edit_text_few_2);
                } else {
                    // The result comes back through onSuccess or onFailure of this activity.
                    HttpClient.getInstance().send(
                            new SetSayHelloRequest(sayHello),
                            SetSayHelloResponse.class, CustomCallActivity.this);
                }
            }
        });
        SayHelloCfg info = YYApplication.getInstance().getAppConfig()
                .getSayHelloCfg();
        // Prefill only when a cached greeting with content exists; otherwise the field keeps the
        // layout's default.
        if (info != null && info.getContent() != null) {
            customCallEdittext.setText(info.getContent());
        }
    }

    @Override
    public void onResponeStart(final String apiName) {
        // Only the save call shows the loading dialog.
        if ("/setting/setSayHello".equals(apiName)) {
            showLoadingDialog("请稍后");
        }
        // The back-cancel listener goes on whatever loading dialog the base class currently holds.
        // Pressing back cancels the request only when apiName is the save path and does nothing
        // for other apis.
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog
                    .setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                        @Override
                        public void onBackCancel(DialogInterface dialog) {
                            if ("/setting/setSayHello".equals(apiName)) {
                                HttpClient.getInstance().cancel(
                                        CustomCallActivity.this, apiName);
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoading(String apiName, long count, long current) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        dismissLoadingDialog();
        // The server message is toasted whether or not the save worked. Only isSucceed == 1
        // updates the config and finishes; any other value leaves the user on the screen to try
        // again.
        if (object instanceof SetSayHelloResponse) {
            SetSayHelloResponse rep = (SetSayHelloResponse) object;
            ToastUtil.showToast(rep.getMsg());
            if (rep.getIsSucceed() == 1) {
                SayHelloCfg info = YYApplication.getInstance()
                        .getAppConfig().getSayHelloCfg();
                // With no cached config yet, a new one is created and then stored through
                // setSayHelloCfg.
                if (info == null) {
                    info = new SayHelloCfg();
                }
                info.setContent(customCallEdittext.getText().toString());
                YYApplication.getInstance().getAppConfig()
                        .setSayHelloCfg(info);
                finish();
            }
        }
    }

    @Override
    public void onFailure(String apiName, Throwable t, int errorNo,
                          String strMsg) {
        // Dismiss first so a failed save does not leave the dialog up, then toast the error text
        // passed in.
        dismissLoadingDialog();
        ToastUtil.showToast(strMsg);
    }
    
    @Override
    protected boolean canShowHeadMenu() {
        // The head menu is allowed for every ImageCacheManager state except 1.
        return ImageCacheManager.getInstance().getHeadMenuState() != 1 ;
    }
}
