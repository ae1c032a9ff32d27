/*
 * Builds its layout in code: a padded white column holding a spinner and a loading text, in the
 * R.style.dialog theme. show skips a finishing screen and close dismisses only a dialog that is
 * showing, so callers need not check either state first.
 */
package com.bradatra.pregnant.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradatra.pregnant.R;

/**
 * The spinner shown while a request is on its way.
 */
public class LoadingDialog extends Dialog {
    /**
     * Kept so that show can check whether the owning screen is finishing.
     */
    private Context context;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16dp in pixels, e.g. 48 at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setTextColor(Color.DKGRAY);
        layout.addView(text);
        setContentView(layout);
        // Only touches outside are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // A finishing screen has no window left to show it in.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
    }

    public void close() {
        // Checking isShowing lets close be called on a dialog that is already closed.
        if (isShowing()) {
            dismiss();
        }
    }
}
