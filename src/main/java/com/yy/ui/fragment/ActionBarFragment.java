package com.yy.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.R;

/** The title bar of a screen: a back/left button, the title, a right button. */
public class ActionBarFragment extends Fragment {

    public interface ClickListener extends View.OnClickListener {
    }

    public interface RightClickListener extends View.OnClickListener {
    }

    private View bar;
    private TextView title;
    private TextView leftButton;
    private TextView rightButton;
    private int titleBarStyle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The <fragment> tag's id goes to this root, so the bar's views are found inside it by their own ids.
        View root = inflater.inflate(R.layout.yy_action_bar, container, false);
        bar = root.findViewById(R.id.yy_action_bar);
        title = (TextView) root.findViewById(R.id.yy_action_bar_title);
        leftButton = (TextView) root.findViewById(R.id.yy_action_bar_left);
        rightButton = (TextView) root.findViewById(R.id.yy_action_bar_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return root;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void setLeftButton(int drawableRes, ClickListener listener) {
        leftButton.setBackgroundResource(drawableRes);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setRightButton(int drawableRes, RightClickListener listener) {
        rightButton.setBackgroundResource(drawableRes);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /** Shows or hides the back (left) button; unless setLeftButton replaced it, it goes back. */
    public void setBackVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    /** The style init() applies: its android:background to the bar, android:textColor to the title. */
    public void setTitleBarStyle(int styleRes) {
        titleBarStyle = styleRes;
    }

    public void init() {
        // obtainStyledAttributes wants the attributes in ascending id order: textColor before background.
        TypedArray a = getActivity().obtainStyledAttributes(titleBarStyle,
                new int[] { android.R.attr.textColor, android.R.attr.background });
        if (a.hasValue(0)) {
            title.setTextColor(a.getColorStateList(0));
        }
        if (a.hasValue(1)) {
            bar.setBackground(a.getDrawable(1));
        }
        a.recycle();
    }
}
