/*
 * Lets the user pick disposition tags and hobbies from two grids on one step of the
 * profile-completion flow. initView loads both option lists from DataCache, marks the ones already
 * saved on the user, and binds each list to its own grid. Each tap toggles an item, rebuilds the
 * matching id list in the shared upload request, and through change() hands both lists and the
 * user back to CompleteInfoActivity. checkState enables the save slot only while each group has at
 * least one pick, and a successful upload clears the pending request and notifies listeners.
 */
package com.app.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.R;
import com.app.YYApplication;
import com.app.data.DataCache;
import com.app.event.ChangeInfoEvent;
import com.app.model.IdNamePair;
import com.app.model.User;
import com.app.model.response.UploadMyInfoResponse;
import com.app.ui.activity.CompleteInfoActivity;
import com.app.ui.adapter.CharacterAdapter;
import com.app.util.ActivityCallbackManager;
import com.app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HobbiesFragemnt extends InfoFragment {

	/**
	 * Number of groups that need a pick: allFillin adds at most one per group, so reaching 2 means
	 * both the disposition list and the hobby list have a checked item.
	 */
	public static final int ITEM_COUNT = 2;

	private GridView gridView;
	private CharacterAdapter adapter;
	/**
	 * Disposition options shown in gridView; each item's check flag is the selection, and the
	 * flags are read again whenever the upload request is rebuilt.
	 */
	private List<IdNamePair> datas;

	private GridView hobby_gridview;
	private CharacterAdapter hobby_adapter;
	private List<IdNamePair> hobby_datas;

	@Override
	protected String getDesc() {
		return "选择个性爱好,快速建立个人印象标签";
	}

	@Override
	public int getCurrentIndex() {
		return 1;
	}

	@Override
	public boolean hasChanged() {
		boolean ischange = super.hasChanged();
		ischange &= allFillin();
		return ischange;
	}

	/**
	 * Returns true only when both lists are non-empty and each has at least one checked item. Each
	 * loop stops at its first checked item, so a group adds at most 1; with three hobbies and no
	 * disposition checked, count is 1 and the result is false. If either list is null or empty,
	 * count stays 0.
	 */
	public boolean allFillin() {
		int count = 0;
		if (datas != null && !datas.isEmpty() && hobby_datas != null && !hobby_datas.isEmpty()) {
			int len = datas.size();

			for (int i = 0; i < len; i++) {
				IdNamePair item = datas.get(i);
				if (item.isCheck()) {
					count++;
					break;
				}
			}
			int len2 = hobby_datas.size();
			for (int i = 0; i < len2; i++) {
				IdNamePair item = hobby_datas.get(i);
				if (item.isCheck()) {
					count++;
					break;
				}
			}
		}

		if (count < ITEM_COUNT) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void checkState() {
		super.checkState();
		setState(allFillin(), getCurrentIndex());
	}

	@Override
	protected void change() {
		CompleteInfoActivity ac = (CompleteInfoActivity) getActivity();
		ac.user = user;
		ac.datas = datas;
		ac.hobby_datas = hobby_datas;
		ActivityCallbackManager.getInstance().post(new String[0]);
		checkState();
	}

	/**
	 * Counts the filled groups in the given lists, 0 to 2, checking each list on its own: unlike
	 * allFillin, a null or empty disposition list still lets a checked hobby count. Example: no
	 * disposition checked and two hobbies checked gives 1. The cap at 2 is never reached, since
	 * each loop adds at most 1.
	 */
	public int getComplete(List<IdNamePair> datas, List<IdNamePair> hobby_datas) {
		int count = 0;
		if (datas != null && !datas.isEmpty()) {
			int len = datas.size();

			for (int i = 0; i < len; i++) {
				IdNamePair item = datas.get(i);
				if (item.isCheck()) {
					count++;
					break;
				}
			}
		}
		if (hobby_datas != null && !hobby_datas.isEmpty()) {

			int len = hobby_datas.size();
			for (int i = 0; i < len; i++) {
				IdNamePair item = hobby_datas.get(i);
				if (item.isCheck()) {
					count++;
					break;
				}
			}
		}
		if (count > 2)
			count = 2;
		return count;
	}

	@Override
	protected void initView() {
		super.initView();
		// The grids use what ToastUtil.deepCopy returns; if it throws, the list is fetched from
		// DataCache again and used as returned.
		ArrayList<IdNamePair> newList = DataCache.getInstance().getDispositionList();
		try {
			datas = (List<IdNamePair>) ToastUtil.deepCopy(newList);
		} catch (Exception e) {
			e.printStackTrace();
			datas = DataCache.getInstance().getDispositionList();
		}
		ArrayList<IdNamePair> temp = DataCache.getInstance().getHobbyList();
		try {
			hobby_datas = (List<IdNamePair>) ToastUtil.deepCopy(temp);
		} catch (Exception e) {
			e.printStackTrace();
			hobby_datas = DataCache.getInstance().getHobbyList();
		}
		// Marks come from the user's saved ids before the adapters are built, so the first draw
		// already shows them.
		setCharacterCheck(datas, user);
		setHobbyCheck(hobby_datas, user);
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		hobby_gridview = (GridView) rootView.findViewById(R.id.hobby_gridview);
		adapter = new CharacterAdapter(getActivity(), datas);
		hobby_adapter = new CharacterAdapter(getActivity(), hobby_datas);
		gridView.setAdapter(adapter);
		hobby_gridview.setAdapter(hobby_adapter);
		setListeners();
		// When the activity's init flag is off, the save slot is set from the current picks right
		// away; otherwise this method leaves it alone.
		if (!init) {
			setState(allFillin(), getCurrentIndex());
		}
	}

	/**
	 * Clears each item's mark and sets it again when its id equals any of the user's hobby ids,
	 * compared as strings; hobby ids "2" and "5" check exactly the items with those ids. If the
	 * user has no hobby ids, the marks stay as they came in the list.
	 */
	public void setHobbyCheck(List<IdNamePair> datas, User user) {
		if (datas == null || datas.isEmpty())
			return;
		if (user == null || user.getListHobby() == null || user.getListHobby().size() <= 0)
			return;
		for (int i = 0; i < datas.size(); i++) {
			IdNamePair info = datas.get(i);
			datas.get(i).setCheck(false);
			for (int j = 0; j < user.getListHobby().size(); j++) {
				String id = user.getListHobby().get(j);
				if (id.equals(info.getId())) {
					datas.get(i).setCheck(true);
				}
			}
		}
	}

	/**
	 * Same matching as setHobbyCheck, against the user's disposition ids.
	 */
	public void setCharacterCheck(List<IdNamePair> newList, User user) {
		if (newList == null || newList.isEmpty())
			return;
		if (user == null || user.getListDisposition() == null || user.getListDisposition().size() <= 0)
			return;
		int size = newList.size();
		for (int i = 0; i < size; i++) {
			IdNamePair info = newList.get(i);
			newList.get(i).setCheck(false);
			for (int j = 0; j < user.getListDisposition().size(); j++) {
				String id = user.getListDisposition().get(j);
				if (id.equals(info.getId())) {
					newList.get(i).setCheck(true);
				}
			}
		}
	}

	private void setListeners() {
		// Both listeners toggle the tapped item. The remove and re-add at the same position leaves
		// the order unchanged; then the adapter gets the list again, the request's id list is
		// rebuilt from all checks, and the grid redraws.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (datas == null || datas.isEmpty())
					return;
				IdNamePair character = datas.get(position);
				if (character != null) {
					if (character.isCheck()) {
						character.setCheck(false);
					} else {
						character.setCheck(true);
					}
					datas.add(position, datas.remove(position));
					adapter.setData(datas);
					setListDisposition();
					adapter.notifyDataSetChanged();
				}
			}
		});

		hobby_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (hobby_datas == null || hobby_datas.isEmpty())
					return;
				IdNamePair hobby = hobby_datas.get(position);
				if (hobby != null) {
					if (hobby.isCheck()) {
						hobby.setCheck(false);
					} else {
						hobby.setCheck(true);
					}
					hobby_datas.add(position, hobby_datas.remove(position));
					hobby_adapter.setData(hobby_datas);
					setListHobby();
					hobby_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Collects the ids of every checked hobby, parsed with Integer.valueOf, so an id that is not a
	 * decimal number throws NumberFormatException. The full list replaces the previous one in the
	 * request from create(), so unchecking every hobby sends an empty list; change() then syncs
	 * the activity and the save state.
	 */
	private void setListHobby() {
		if (hobby_datas != null && hobby_datas.size() > 0) {
			int len = hobby_datas.size();
			ArrayList<Integer> listChoosedHobby = new ArrayList<Integer>();
			for (int i = 0; i < len; i++) {
				if (hobby_datas.get(i).isCheck()) {
					listChoosedHobby.add(Integer.valueOf(hobby_datas.get(i).getId()));
				}
			}
			uploadInfo = create();
			uploadInfo.setListHobby(listChoosedHobby);
			change();
		}
	}

	/**
	 * Same steps as setListHobby, for the disposition ids.
	 */
	private void setListDisposition() {
		if (datas != null && datas.size() > 0) {
			int len = datas.size();
			ArrayList<Integer> listChoosedDis = new ArrayList<Integer>();
			for (int i = 0; i < len; i++) {
				if (datas.get(i).isCheck()) {
					listChoosedDis.add(Integer.valueOf(datas.get(i).getId()));
				}
			}
			uploadInfo = create();
			uploadInfo.setListDisposition(listChoosedDis);
			change();
		}
	}

	@Override
	protected void success(Object o) {
		if (o != null && o instanceof UploadMyInfoResponse) {
			UploadMyInfoResponse res = (UploadMyInfoResponse) o;
			if (getActivity() != null) {
				// A server result of 0 is a failure: the server message shows and the pending
				// upload stays.
				if (res.getIsSucceed() == 0) {
					failure(res.getMsg());
					return;
				}
				// Clearing the request means a later save with no new edits shows the
				// nothing-edited toast instead of resending; create() starts a new request on the
				// next tap.
				uploadInfo = null;
				ToastUtil.showToast(message());
				CompleteInfoActivity activity = (CompleteInfoActivity) getActivity();
				activity.dismissLoadingDialog();
				// The activity takes the user from YYApplication rather than this fragment's copy,
				// along with both lists.
				activity.user = YYApplication.getInstance().getCurrentUser();
				activity.datas = datas;
				activity.hobby_datas = hobby_datas;
				ActivityCallbackManager.getInstance().post(new ChangeInfoEvent(true));
				// upload(true) sets this flag, and only then is the class's simple name posted to
				// ActivityCallbackManager listeners.
				if (finishActivity) {
					ActivityCallbackManager.getInstance().post(getClass().getSimpleName());
				}
			}
		}
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.hobbies_fragment_layout, null);
	}

}
