package com.tordezo.teach.callback;

import com.tordezo.teach.entity.ClassInfo;

/** Listener接口 */
public interface Listener {
    /** 启动该listener */
    void onStart();

    /** 数据回调 */
    void onData(ClassInfo msgInfo);

    /** 停止该listener */
    void stop();

    /** 释放该listener */
    void finish();
}
