/*
 * Hosts the unit list fragment as the home screen and handles account-level events around it.
 * Creation subscribes to the default EventBus, adds the fragment unless one was restored, flushes
 * cached step reports and makes sure a login exists, using auto-login when no token is stored,
 * before loading the current user and starting the app updater. Joint and Menu2 events clear the
 * session and send the user to LoginActivity. Back needs two presses within two seconds to leave.
 */
package com.tordezo.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.UserSession;
import com.tordezo.business.fragment.BizHomeUnitListFragment;
import com.tordezo.business.progress.ReportToServerManager;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.manager.LoginManager;
import com.tordezo.model.Joint;
import com.tordezo.model.Menu2;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.LoginActivity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.AppUpdater;
import com.netease.nim.uikit.NimKit;

public class BizHomeUnitListActivity extends BaseToolBarActivity {
    public static final String TAG = "BizHomeUnitListActivity";

    private BizHomeUnitListFragment unitListFragment;
    UserProfileManger userProfileManager = null;
    /**
     * Time of the last back press that showed the exit toast; the 0 start makes the first press
     * always show it.
     */
    long lastBackPressTime = 0;

    public AppUpdater appUpdater = new AppUpdater();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_biz_package_unit_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        de.greenrobot.event.EventBus.getDefault().register(this);

        userProfileManager = UserProfileManger.getInstance(getApplicationContext());

        // A fragment restored with the activity is reused instead of adding a second one;
        // commitAllowingStateLoss avoids the exception a commit after state saving would throw.
        unitListFragment = (BizHomeUnitListFragment) getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (unitListFragment == null) {
            unitListFragment = BizHomeUnitListFragment.newInstance(1);
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment, unitListFragment).commitAllowingStateLoss();
        }

        // Uploads step reports cached earlier, once per creation of this screen.
        ReportToServerManager.getInstance().reportAllCachedStatus();

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BizHomeUnitListActivity.this, PersonalActivity.class));
            }
        });

        checkUpdateAfterLogin();
    }

    private void checkUpdateAfterLogin() {
        // Without a token, loading the user waits for a successful auto-login; a failed login
        // leaves the user and the updater untouched.
        if (TextUtils.isEmpty(UserProfileManger.getInstance(getApplicationContext()).getToken())) {
            LoginManager.getInstance().addLoginCallback(new LoginManager.LoginListener() {
                @Override
                public void onLoginSuccess() {
                    loadUserAndCheckUpdate();
                }

                @Override
                public void onLoginFailed(BaseEntity baseEntity) {

                }
            });
            LoginManager.getInstance().tryAutoLogin();
        } else {
            loadUserAndCheckUpdate();
        }
    }

    private void loadUserAndCheckUpdate() {
        userProfileManager = UserProfileManger.getInstance(getApplicationContext());
        UserSession.currentUser = userProfileManager.getUserBean();
        appUpdater.init(this);
    }

    /**
     * EventBus delivers these through the onEvent naming convention; both log the user out, and
     * Menu2 also shows the login-failed message.
     */
    public void onEvent(Joint joint) {
        returnToLogin();
    }

    public void onEvent(Menu2 menu2) {
        showMessage(R.string.login_failed);
        returnToLogin();
    }

    private void returnToLogin() {
        // UserSession.inClass guards the session teardown, so onDestroy on it runs once per
        // login.
        if (QavsdkControl.getInstance().isLoggedIn()) {
            if (UserSession.inClass) {
                QavsdkControl.getInstance().onDestroy();
                UserSession.inClass = false;
            }
            QavsdkControl.getInstance().resetSession();
        }
        UserProfileManger.getInstance(getApplicationContext()).clearToken();
        LoginManager.getInstance().reset();
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP with NEW_TASK brings the login screen up as the top of a task, clearing
        // activities above an existing instance of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps further events from reaching this activity.
        LoginManager.getInstance().reset();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the toast, one at 1500 ms logs out and exits, and one at
        // 2500 ms instead shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(this, R.string.mainactivity_back, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            NimKit.getInstance().logout();
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a true "state" extra marks the fragment for refresh, so the call always passes
        // true; unitListFragment was set in onCreate.
        if (intent.hasExtra("state")
                && intent.getBooleanExtra("state", false)){
            unitListFragment.setRefreshPending(intent.getBooleanExtra("state", false));
        }
    }
}
