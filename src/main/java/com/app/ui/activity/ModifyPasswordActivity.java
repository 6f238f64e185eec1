/*
 * Lets the signed-in user change their password. init pre-fills the current-password field,
 * validates both fields on submit and sends a ModifyPwdRequest with this activity as the
 * ResponseListener. The new password is kept in a field between submit and onSuccess, where a
 * success code updates the in-memory user, saves an account record with a blank password and calls
 * restartLogin. Every reply or failure cancels the request by API name and dismisses the loading
 * dialog.
 */
package com.app.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.R;
import com.app.YYApplication;
import com.app.db.AccountDao;
import com.app.http.HttpClient;
import com.app.model.AccountInfo;
import com.app.model.User;
import com.app.model.request.ModifyPwdRequest;
import com.app.model.response.ModifyPwdResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.date.DateUtil;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.PasswordInputFilter;
import com.yy.util.text.StringUtil;
import com.yy.widget.LoadingDialog;

/**
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends YYBaseActivity implements ResponseListener{

    /**
     * 新密码
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Called ahead of super.onCreate, so the flag is already set while the base class's
    	// onCreate runs.
    	setIsInitViewShowMenu(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_manage_layout);
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {
					@Override
					public void onClick(View v) {
						UmsAgent.onEvent(mContext, "btnBack");
						finish();
					}
				});
        actionBarFragment.setTitle(R.string.str_account_management);
        init();
    }

    private void init() {
        final User member = YYApplication.getInstance().getCurrentUser();
        // With no current user, the fields stay as laid out and the submit button gets no
        // listener, so tapping it does nothing.
        if (member != null) {
            final EditText modifyPassword = (EditText) findViewById(R.id.account_manage_current_password);
            modifyPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), new PasswordInputFilter() });
            // Both fields cap input at 20 characters and also pass through PasswordInputFilter;
            // the current-password field starts with the password held on the User object.
            modifyPassword.setText(member.getPassword());
            final EditText confirmPassword = (EditText) findViewById(R.id.account_manage_confirm_password);
            confirmPassword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), new PasswordInputFilter() });
            Button submitBtn = (Button) findViewById(R.id.account_manage_btn_submit);
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentPwd = modifyPassword.getText().toString();
                    if (StringUtil.isEmpty(currentPwd)) {
                        ToastUtil.showToast("请填写原密码");
                        return;
                    }
                    String newPwd = confirmPassword.getText().toString();
                    if (StringUtil.isEmpty(newPwd)) {
                        ToastUtil.showToast("请填写新密码");
                        return;
                    }
                    // The checks run in order: empty current password, empty new password, then
                    // identical values. The first check that fails shows a toast and stops the
                    // submit.
                    if (currentPwd.equals(newPwd)) {
                        ToastUtil.showToast("新密码与旧密码一样");
                        return;
                    }

                    // Stored before sending because onSuccess receives only the response and needs
                    // the new value to update the user; a second submit before the reply
                    // overwrites it.
                    password = newPwd;
                    UmsAgent.onEvent(mContext, "sureSaveClick");
                    HttpClient.getInstance().send(new ModifyPwdRequest(currentPwd, newPwd), ModifyPwdResponse.class, ModifyPasswordActivity.this);
                }
            });
        }
    }

    @Override
    public void onResponeStart(final String apiName) {
        // The loading dialog is shown only for the password API. The back-cancel hook, however, is
        // attached to whatever dialog getLoadingDialog returns, and it cancels the request named
        // by apiName.
        if ("/setting/modifyPwd".equals(apiName)) {
            showLoadingDialog("正在提交中...");
        }
        LoadingDialog loadingDialog = getLoadingDialog();
        if (loadingDialog != null) {
            loadingDialog.setOnBackCancelListener(new LoadingDialog.OnBackCancelListener() {
                @Override
                public void onBackCancel(DialogInterface dialog) {
                    HttpClient.getInstance().cancel(ModifyPasswordActivity.this, apiName);
                }
            });
        }
    }

    @Override
    public void onLoading(String apiName, long progress, long total) {
    }

    @Override
    public void onSuccess(String apiName, Object data) {
        if ("/setting/modifyPwd".equals(apiName) && data instanceof ModifyPwdResponse) {
            ModifyPwdResponse response = (ModifyPwdResponse) data;
            // 1：更新成功
            if (response.getIsSucceed() == 1) {
                User user = YYApplication.getInstance().getCurrentUser();
                if (user != null) {
                    // The in-memory user gets the new password, but the saved AccountInfo carries
                    // an empty password string, not the new one.
                    user.setPassword(password);
                    AccountDao accDao = AccountDao.getInstance(mContext);
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setPassword("");
                    accountInfo.setAccount(user.getAccount());
                    // The record is saved only when the user has a non-empty account, and it is
                    // stamped with the member id and the current time formatted as yyyy-MM-dd
                    // HH:mm:ss.
                    if (!StringUtil.isEmpty(accountInfo.getAccount())) {
                        accountInfo.setMemberId(user.getId());
                        accountInfo.setTime(DateUtil.format("yyyy-MM-dd HH:mm:ss"));
                        accDao.save(accountInfo);
                    }
                }
                ToastUtil.showToast(response.getMsg()+"!请重新登录!");
                // restartLogin runs on every success, whether or not a current user was found to
                // update.
                restartLogin();
            } else {
                ToastUtil.showToast(StringUtil.isEmpty(response.getMsg()) ? "修改密码失败！" : response.getMsg());
            }
        }

        // Runs for every API name and for both accepted and rejected results, so the dialog is
        // dismissed even when isSucceed is not 1.
        HttpClient.getInstance().cancel(this, apiName);
        dismissLoadingDialog();
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // A server message takes priority; the generic failure text is used only for the password
        // API when no message came back.
        if (!StringUtil.isEmpty(strMsg)) {
            ToastUtil.showToast(strMsg);
        }else if ("/setting/modifyPwd".equals(apiName)) {
            ToastUtil.showToast("修改密码失败！");
        }
        HttpClient.getInstance().cancel(this, apiName);
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient.getInstance().removeListener(this);
    }

}
