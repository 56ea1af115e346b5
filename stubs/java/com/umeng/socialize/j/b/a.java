// Stand-in for the Umeng social SDK's WeChat callback activity (obfuscated com.umeng.socialize.j.b.a,
// the parent of com.qualeren.english.wxapi.WXEntryActivity), not served. WeChat starts it to report a
// sign-in or share; no WeChat client is present, so it has nothing to hand on and closes itself.
package com.umeng.socialize.j.b;

import android.app.Activity;
import android.os.Bundle;

public class a extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
