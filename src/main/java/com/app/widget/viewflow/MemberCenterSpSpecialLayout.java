package com.app.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.app.R;
import com.app.model.Advert;

/**
 * The member centre's privilege advert slot: a banner that hands its advert to the listener when
 * tapped.
 */
public class MemberCenterSpSpecialLayout extends FrameLayout {
	private Advert advert;

	public interface OnSpecialClickListener {
		void onClick(Advert adv);
	}

	public MemberCenterSpSpecialLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.widget_member_center_sp_special, this);
	}

	public void setAdvert(Advert advert) {
		this.advert = advert;
	}

	public void setMiguOnClickListener(final OnSpecialClickListener listener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(advert);
			}
		});
	}
}
