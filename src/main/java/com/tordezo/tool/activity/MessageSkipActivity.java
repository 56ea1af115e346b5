/*
 * Forwards to TabMainActivity with an IM-message marker extra and finishes at once, so this screen
 * is never left on the back stack.
 */
package com.tordezo.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 接受im信息专用
 */
public class MessageSkipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, TabMainActivity.class);
        intent.putExtra("MessageSkipActivity:KEY_RECV_IM_MESSAGE", "");
        startActivity(intent);
        finish();
    }
}
