package com.app.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.R;

/**
 * The save bar of the profile steps: one save button per step index. The step that registers its
 * click listener last is the one on screen, so only its button is shown.
 */
public class ItemSaveWidget extends LinearLayout {
	private final SparseArray<Button> buttons = new SparseArray<Button>();

	public ItemSaveWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSaveClickListener(int index, View.OnClickListener listener) {
		Button button = getButton(index);
		button.setOnClickListener(listener);
		for (int i = 0; i < buttons.size(); i++) {
			buttons.valueAt(i).setVisibility(buttons.valueAt(i) == button ? VISIBLE : GONE);
		}
	}

	public void setSaveEnabled(boolean enabled, int index) {
		getButton(index).setEnabled(enabled);
	}

	private Button getButton(int index) {
		Button button = buttons.get(index);
		if (button == null) {
			button = (Button) inflate(getContext(), R.layout.widget_item_save_button, null);
			addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			buttons.put(index, button);
		}
		return button;
	}
}
