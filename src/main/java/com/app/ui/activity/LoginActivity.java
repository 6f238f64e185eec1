/*
 * Signs in with two chained requests that share one listener. The button sends the login request.
 * The login response stores the user, session id, local id and avatar, records the account, then
 * sends a config request. Only the config response closes the loading dialog, saves the config and
 * moves on to HomeActivity. Because the activity listens to both calls, onSuccess tells them apart
 * by response type.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.app.R;
import com.app.YYApplication;
import com.app.db.AccountDao;
import com.app.http.HttpClient;
import com.app.model.AccountInfo;
import com.app.model.User;
import com.app.model.request.GetConfigInfoRequest;
import com.app.model.request.LoginRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.LoginResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.ToastUtil;
import com.app.util.cache.ImageCacheManager;
import com.yy.util.date.DateUtil;
import com.yy.util.http.ResponseListener;
import com.yy.util.text.StringUtil;

/**
 * Sign-in (the launcher): signs in, keeps the user, session and config, then opens HomeActivity.
 */
public class LoginActivity extends YYBaseActivity implements ResponseListener {
	private EditText accountEdit, passwordEdit;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsInitViewShowMenu(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		accountEdit = (EditText) findViewById(R.id.login_account);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		// Only the account of the most recent saved sign-in is filled in; the password box always
		// starts empty.
		AccountInfo last = AccountDao.getInstance(this).getLastAccount();
		if (last != null) {
			accountEdit.setText(last.getAccount());
		}
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = accountEdit.getText().toString().trim();
				// Kept in a field because the login response arrives in a later callback; unlike
				// the account it is not trimmed, so surrounding spaces count.
				password = passwordEdit.getText().toString();
				if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
					ToastUtil.showToast("请输入账号和密码");
					return;
				}
				HttpClient.getInstance().send(new LoginRequest(account, password), LoginResponse.class, LoginActivity.this);
			}
		});
	}

	@Override
	public void onResponeStart(String apiName) {
		showLoadingDialog("正在登录...");
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object data) {
		if (data instanceof LoginResponse) {
			LoginResponse resp = (LoginResponse) data;
			User user = resp.getUser();
			// ModifyPasswordActivity shows this as the old password
			user.setPassword(password);
			YYApplication.getInstance().setUser(user);
			ImageCacheManager cache = ImageCacheManager.getInstance();
			cache.putString("sessionId", resp.getSessionId());
			cache.putString("localUserId", user.getId());
			// A user without an image stores an empty avatar string, since a null here would
			// remove the key instead.
			cache.putString("localUserAvatar", user.getImage() != null ? user.getImage().getImageUrl() : "");
			AccountInfo info = new AccountInfo();
			// The account is read from the box again and trimmed the same way as at the click.
			info.setAccount(accountEdit.getText().toString().trim());
			info.setMemberId(user.getId());
			info.setTime(DateUtil.format("yyyy-MM-dd HH:mm:ss"));
			AccountDao.getInstance(this).save(info);
			// This request reuses the activity as listener, so its response comes back through
			// this same method and takes the other branch.
			HttpClient.getInstance().send(new GetConfigInfoRequest(), GetConfigInfoResponse.class, this);
		} else if (data instanceof GetConfigInfoResponse) {
			dismissLoadingDialog();
			YYApplication.getInstance().setConfigInfoResponse((GetConfigInfoResponse) data);
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}
	}

	@Override
	public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
		// Handles failures of both requests, so a failed config call leaves the user stored but
		// stays on this screen.
		dismissLoadingDialog();
		ToastUtil.showToast(strMsg);
	}
}
