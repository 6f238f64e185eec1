/*
 * Progress dialog that ignores outside touches and switches between two states. setText shows the
 * spinner with a message; setComplete swaps the spinner for an icon. The back key still goes
 * through Dialog's normal handling, with the optional OnBackCancelListener told first.
 */
package com.yy.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;

/** A small dialog with a spinner (or, once complete, an icon) and a text. */
public class LoadingDialog extends Dialog {

    public interface OnBackCancelListener {
        void onBackCancel(DialogInterface dialog);
    }

    private final View progress;
    private final ImageView icon;
    private final TextView text;
    private OnBackCancelListener onBackCancelListener;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yy_loading_dialog);
        setCanceledOnTouchOutside(false);
        progress = findViewById(R.id.yy_loading_progress);
        icon = (ImageView) findViewById(R.id.yy_loading_icon);
        text = (TextView) findViewById(R.id.yy_loading_text);
    }

    /** Heard when the back key cancels the dialog. */
    public void setOnBackCancelListener(OnBackCancelListener listener) {
        onBackCancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackCancelListener != null) {
            onBackCancelListener.onBackCancel(this);
        }
        // The listener runs before super, which cancels the dialog when it is cancelable, so the
        // listener sees it while it is still showing.
        super.onBackPressed();
    }

    public void setText(String message) {
        // This also restores the spinner, so calling it after setComplete turns the dialog back
        // into its loading state.
        progress.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        text.setText(message);
    }

    /** The finished state: the icon in place of the spinner. */
    public void setComplete(String message, Drawable drawable) {
        progress.setVisibility(View.GONE);
        icon.setImageDrawable(drawable);
        icon.setVisibility(View.VISIBLE);
        text.setText(message);
    }
}
