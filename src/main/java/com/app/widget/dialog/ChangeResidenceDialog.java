/*
 * Loads the place tree from area.json with Gson into three linked single-choice lists: the checked
 * province decides which cities are listed, and the checked city decides which areas. The ids of
 * the pairs given to newInstance pick the first checks, and later clicks refill the lists below
 * the one clicked. OK reads the checked row of each list, wraps it in a new IdNamePair and hands
 * the three to the listener.
 */
package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.R;
import com.app.model.IdNamePair;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

/**
 * Province / city / area picker over assets/area.json, opened with the given pairs selected.
 * OK hands the picked three to the OnCompleteListener as IdNamePairs.
 */
public class ChangeResidenceDialog extends DialogFragment {

	public interface OnCompleteListener {
		void onComplete(Object province, Object city, Object area);
	}

	/** A province, city or area of area.json with its children in list. */
	static class Place {
		/**
		 * These field names must match the keys in area.json, since Gson fills fields by name.
		 */
		String id;
		String name;
		List<Place> list;

		@Override
		public String toString() {
			return name;
		}
	}

	private OnCompleteListener listener;
	private ListView provinceView, cityView, areaView;

	/**
	 * Only the ids of the three pairs are read later, by argId.
	 */
	public static ChangeResidenceDialog newInstance(String tag, IdNamePair province, IdNamePair city, IdNamePair area) {
		ChangeResidenceDialog dialog = new ChangeResidenceDialog();
		Bundle args = new Bundle();
		args.putSerializable("province", province);
		args.putSerializable("city", city);
		args.putSerializable("area", area);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_change_residence, container, false);
		Place[] provinces;
		try {
			// A missing or unreadable asset becomes an unchecked exception, so the view is never
			// built.
			provinces = new Gson().fromJson(new InputStreamReader(getActivity().getAssets().open("area.json"), "UTF-8"), Place[].class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		provinceView = (ListView) view.findViewById(R.id.residence_province);
		cityView = (ListView) view.findViewById(R.id.residence_city);
		areaView = (ListView) view.findViewById(R.id.residence_area);
		// Order matters: the province must be checked before fillCities reads it, and the city
		// before the areas are listed.
		fill(provinceView, Arrays.asList(provinces), argId("province"));
		fillCities(argId("city"), argId("area"));
		provinceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A new province resets both lower lists to their first entries, since a null id
				// matches nothing.
				fillCities(null, null);
			}
		});
		cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				fill(areaView, selected(cityView).list, null);
			}
		});
		view.findViewById(R.id.residence_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called after dismiss, with fresh IdNamePairs built from the rows
				// checked at that moment.
				dismiss();
				listener.onComplete(pair(provinceView), pair(cityView), pair(areaView));
			}
		});
		return view;
	}

	private String argId(String key) {
		IdNamePair pair = (IdNamePair) getArguments().getSerializable(key);
		// A missing pair gives null, which fill treats as no match.
		return pair == null ? null : pair.getId();
	}

	private void fillCities(String cityId, String areaId) {
		fill(cityView, selected(provinceView).list, cityId);
		fill(areaView, selected(cityView).list, areaId);
	}

	/** Lists the places and checks the one with the given id, else the first. */
	private void fill(ListView listView, List<Place> places, String id) {
		listView.setAdapter(new ArrayAdapter<Place>(getActivity(), android.R.layout.simple_list_item_single_choice, places));
		int index = 0;
		// Scans the whole list, so with duplicate ids the last match is checked; with null or an
		// unknown id the index stays 0.
		for (int i = 0; i < places.size(); i++) {
			if (places.get(i).id.equals(id)) {
				index = i;
			}
		}
		listView.setItemChecked(index, true);
	}

	private Place selected(ListView listView) {
		// Reads whatever row is checked right now, so the list must already have been filled and
		// checked.
		return (Place) listView.getItemAtPosition(listView.getCheckedItemPosition());
	}

	private IdNamePair pair(ListView listView) {
		Place place = selected(listView);
		IdNamePair pair = new IdNamePair();
		pair.setId(place.id);
		pair.setName(place.name);
		return pair;
	}
}
