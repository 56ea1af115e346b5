package com.tordezo.tool.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tordezo.account.AccountSupport;
import com.tordezo.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The second registration step, which nothing starts, opened by intent with the first
 * step's mobile and code; its back button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTwoActivityTest {

    @Test
    public void opensByIntentAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivityTwoActivity.class);
        intent.putExtra("mobile", "13700000001");
        intent.putExtra("code", "123456");
        RegisterActivityTwoActivity two = AccountSupport.start(RegisterActivityTwoActivity.class, intent);
        two.findViewById(R.id.button_back).performClick();
        assertTrue(two.isFinishing());
    }
}
