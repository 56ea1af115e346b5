// Stand-in for the NetEase NIM UIKit's CustomAlertDialog: a dialog with a title and a list of
// items; a click on an item closes it and runs the item's listener.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * Builds its rows in code as plain TextViews with 16dp padding and 16sp text; the bold title row
 * stays hidden until setTitle is called, and items appear in the order added.
 */
public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    private final LinearLayout body;
    private final TextView titleView;

    public CustomAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        titleView = row(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setVisibility(View.GONE);
        body.addView(titleView);
        setContentView(body);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void addItem(String label, final onSeparateItemClickListener listener) {
        TextView item = row(getContext());
        item.setText(label);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        body.addView(item);
    }

    private static TextView row(Context context) {
        TextView text = new TextView(context);
        int pad = ScreenUtil.dip2px(16);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(16);
        return text;
    }
}
