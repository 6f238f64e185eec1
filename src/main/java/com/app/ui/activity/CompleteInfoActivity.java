package com.app.ui.activity;

import android.os.Bundle;

import com.app.R;
import com.app.YYApplication;
import com.app.model.IdNamePair;
import com.app.model.User;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.HobbiesFragemnt;
import com.app.util.ActivityCallbackManager;
import com.app.widget.viewflow.ItemSaveWidget;

import java.util.List;

/**
 * Profile completion: hosts the HobbiesFragemnt step, which reads and writes the public fields.
 */
public class CompleteInfoActivity extends YYBaseActivity {
	public User user;
	public List<IdNamePair> datas;
	public List<IdNamePair> hobby_datas;
	public ItemSaveWidget itemSaveWidget;
	public boolean init;
	private HobbiesFragemnt hobbiesFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_info);
		user = YYApplication.getInstance().getCurrentUser();
		itemSaveWidget = (ItemSaveWidget) findViewById(R.id.complete_info_save);
		hobbiesFragment = new HobbiesFragemnt();
		getSupportFragmentManager().beginTransaction().replace(R.id.complete_info_content, hobbiesFragment).commit();
		ActivityCallbackManager.getInstance().register(this);
	}

	/** True while the profile is under 80% complete (checked tag groups out of HobbiesFragemnt.ITEM_COUNT). */
	public boolean arrive80() {
		return hobbiesFragment.getComplete(datas, hobby_datas) * 100 / HobbiesFragemnt.ITEM_COUNT < 80;
	}

	/** The step posts its class name when it is done. */
	public void onEventMainThread(String event) {
		if (HobbiesFragemnt.class.getSimpleName().equals(event)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCallbackManager.getInstance().unregister(this);
	}
}
