// Stand-in for the NetEase NIM UIKit's MsgViewHolderTip: shows a tip message (a line the IM writes
// itself) as small centred grey text.
package com.netease.nim.uikit.session.viewholder;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MsgViewHolderTip extends MsgViewHolderBase {
    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
        TextView text = (TextView) view;
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setTextSize(12);
    }

    @Override
    protected void bindContentView() {
        ((TextView) view).setText(message.getContent());
    }
}
