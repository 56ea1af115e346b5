// Stand-in for the NetEase NIM UIKit's MsgViewHolderBase: makes the view of one message in a chat;
// a subclass names its layout (0: a plain TextView) and fills it in.
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected Context context;
    protected View view;
    protected IMMessage message;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    public View getView(Context context, ViewGroup parent, IMMessage message) {
        this.context = context;
        this.message = message;
        int layout = getContentResId();
        view = layout != 0 ? LayoutInflater.from(context).inflate(layout, parent, false) : new TextView(context);
        inflateContentView();
        bindContentView();
        return view;
    }
}
