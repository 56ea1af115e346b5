// Stand-in for the Umeng social SDK's Weibo share callback activity (obfuscated
// com.umeng.socialize.media.l, the parent of com.tordezo.tool.WBShareActivity), not served. No Weibo
// client is present, so it has nothing to hand on and closes itself.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class l extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
