/*
 * View holder for file messages that only supplies its content layout; inflating and binding the
 * content view do nothing.
 */
package com.netease.nim.uikit;

import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

/**
 * 文件消息
 */

public class FileMsgViewHolder extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void inflateContentView() {

    }

    @Override
    protected void bindContentView() {

    }
}
