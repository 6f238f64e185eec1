/*
 * Hosts PopularTabFragment under a title bar. onCreate sets the layout, then wires the title's
 * back button, then loads the fragment into frameLayout_content. Both the title's back button and
 * the hardware back key finish the screen.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.app.R;
import com.app.ui.fragment.PopularTabFragment;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;

public class VoiceChatRoomActivity extends HomeActivity {
    /**
     * 顶部标题
     */
    private ActionBarFragment actionBarFragment;

    private PopularTabFragment mFragment;
    private FragmentManager manager;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_chat_room_activity_layout);
        initTitle();
        initView();
    }
    /**
     * 初始化标题
     */
    private void initTitle() {
        // The action bar fragment is looked up from the layout, so setContentView must run before
        // this.
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.actionbar_voice_chat_activity);
        actionBarFragment.setTitle("语音聊天室");
        actionBarFragment.setLeftButton(R.drawable.btn_back_selector, new ActionBarFragment.ClickListener() {
            @Override
            public void onClick(View v) {
                UmsAgent.onEvent(mContext, "btnBack");
                finish();
            }
        });
    }

    private void initView() {
        // A new fragment is created on every onCreate; it replaces one restored from saved state.
        mFragment = new PopularTabFragment();
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frameLayout_content, mFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen. Other keys go to the parent class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
