/*
 * Runs the main four-tab screen. A bottom bar of tab views swaps one content container between
 * fragments that are created on first use, and it repaints the tab icons from two parallel
 * drawable lists that a downloaded skin can replace. On creation it builds the ad dialog, asks for
 * an important message and starts the login path. Once login is confirmed it reports the push
 * client id, checks for an app update, zips crash and action logs on a worker thread and uploads
 * them on the UI thread, then logs into IM, which loads activity counts and applies any IM-message
 * intent. Ad activities are routed by show_type to a centred image dialog or kept for later, and a
 * tapped ad runs by operationType, which can open a bottom share sheet. EventBus events received
 * between onCreate and onDestroy set pending flags that onResume applies, and they also trigger
 * skin reloads, splash screens and dialogs.
 */
package com.tordezo.tool.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseActivity;
import com.tordezo.MyApplication;
import com.tordezo.UserSession;
import com.tordezo.business.fragment.BizHomePackListFragment;
import com.tordezo.business.widgets.GuideView;
import com.tordezo.config.PathConfig;
import com.tordezo.config.StatusCodes;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.ActivitiesZoneContentEntity;
import com.tordezo.http.entity.AdActivityEntity;
import com.tordezo.http.entity.AppUpdateEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MessageEntity;
import com.tordezo.http.entity.MessagesEntity;
import com.tordezo.http.entity.ShareContentItem;
import com.tordezo.http.entity.ShareEntity;
import com.tordezo.http.entity.SkinRes;
import com.tordezo.manager.AdPageManager;
import com.tordezo.manager.LoginManager;
import com.tordezo.model.Anchor;
import com.tordezo.model.Icon;
import com.tordezo.model.Layer;
import com.tordezo.model.Quota;
import com.tordezo.model.Token;
import com.tordezo.model.Toggle;
import com.tordezo.teach.control.QavsdkControl;
import com.tordezo.teach.event.EventMarker;
import com.tordezo.tool.R;
import com.tordezo.tool.fragment.ContactFragment;
import com.tordezo.tool.fragment.FutureClassListFragment;
import com.tordezo.tool.fragment.PersonalFragment;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.ActionLogger;
import com.tordezo.util.AppLogUploader;
import com.tordezo.util.AppSkinManager;
import com.tordezo.util.DensityUtil;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.DownloadUtil;
import com.tordezo.util.FileUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.MessageTabPrefs;
import com.tordezo.util.NetworkUtil;
import com.tordezo.util.NumberParser;
import com.tordezo.util.PreferenceHelper;
import com.tordezo.util.ShareUtils;
import com.tordezo.util.ZipUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.igexin.sdk.PushManager;
import com.netease.nim.uikit.NimKit;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is the click listener for every view bound in bindTab, so each tap reaches onClick
 * and then switchTab with the view's id. A bound view therefore needs one of the four tab ids that
 * updateTabIcons and getTabFragment know. Any other id changes currentTabId and leaves every icon
 * in its normal state.
 */
public class TabMainActivity extends BaseActivity implements View.OnClickListener
{
    private static final String         TAG         = "TabMainActivity";
    /**
     * Compared with the String payload in onEvent(String). The field is public, static and not
     * final, so code that changes it also changes which posted string sets pendingClick.
     */
    public static String     clickEventName    = "click.TabMainActivity";
    public static String     quickEventName    = "quick.TabMainActivity";
    /**
     * Set true in onCreate and false in onDestroy. It is static, so it reflects the most recent
     * instance of this activity, not a particular one.
     */
    public static boolean    alive;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always falls outside the 2000 ms window.
     */
    long                     lastBackPressTime = 0;

    /**
     * Intent extra key checked by handleIntent. Only whether the string extra is non-null matters;
     * its content is never read.
     */
    public static final String KEY_RECV_IM_MESSAGE = "MessageSkipActivity:KEY_RECV_IM_MESSAGE";

    UserProfileManger        userProfile       = null;
    private Context          context;

    /**
     * 记录tab选中状态
     */
    private int currentTabId    = -1;

    /**
     * 记录是否需要跳转过来
     */
    private boolean pendingClick    = false;
    /**
     * 记录是否需要跳转过来
     */
    private boolean pendingQuick    = false;

    /**
     * Set true only by the Layer event handler. Nothing in this class resets it.
     */
    private boolean forceOffline = false;

    /**
     * 主广告页面弹窗
     */
	private AdActivityEntity.Activity mainAdActivity;
    /**
     * 导航命中弹窗
     */
	private AdActivityEntity.Activity navAdActivity;
	/**
	 * Image view inside mainAdDialog. showMainAdDialog loads the ad picture into it before showing
	 * the dialog, and tapping it runs whatever mainAdActivity holds at the moment of the tap.
	 */
	private ImageView adImage;
	private Dialog mainAdDialog;
	/**
	 * Only checked in showMainAdDialog so the main ad stays hidden while this dialog is showing.
	 * This class never assigns it, so it stays null unless set elsewhere.
	 */
	private Dialog hongbaoDialog;

    /**
     * 引导页开关标记
     */
    private boolean guideEnabled = false;

    /**
     * 引导页展示标记
     */
    private boolean guideShown = false;

    /**
     * 引导页展示标记保存key
     */
    private static final String TAB_GUIDE_KEY = "tab_guide_for_biz";

    /**
     * 导航命中分享弹窗
     */
    private ShareUtils shareHelper;
    private TextView titleText;
    private TextView shareTextView;
    private TextView hintText;
    private RelativeLayout wechatShareLayout;
    private RelativeLayout wechatMomentsLayout;
    private RelativeLayout weiboShareLayout;
    /**
     * Created fresh in every initShareView call, so listeners and texts from an earlier ad are
     * replaced and not shared.
     */
    private com.f.a.a.a bottomShareView;
    private TextView shareCancelText;

    private View placeholderView;
    private ImageView placeholderImage;
    private AnimationDrawable loadingAnimation;
    private LinearLayout linearLayout;

    private PreferenceHelper preferences;
    private ViewGroup drawerLayout;
	private View courseTab;
    private View businessTab;
	private View imTab;
	private View mineTab;

    private Fragment currentFragment;
    private FutureClassListFragment courseFragment;
    private BizHomePackListFragment businessFragment;
    private ContactFragment contactFragment;
    private PersonalFragment personalFragment;

    /**
     * Needs setContentView to have run first, because every lookup here searches the inflated
     * layout. List index order is course, business, message, mine. updateTabIcons reads positions
     * 0 to 3 in that order, so both lists need at least four entries.
     */
    private void initViews() {
        bottomLayout = (ViewGroup) findViewById(R.id.tab_bottom_layout);
        courseTab = bindTab(R.id.ll_tab_course);
        businessTab = bindTab(R.id.ll_tab_business);
		imTab = bindTab(R.id.ll_tab_im);
        mineTab = bindTab(R.id.ll_tab_mine);

        courseIcon = (ImageView) findViewById(R.id.iv_tab_course);
        practiceIcon = (ImageView) findViewById(R.id.iv_tab_practice);
        foundIcon = (ImageView) findViewById(R.id.iv_tab_found);
        mineIcon = (ImageView) findViewById(R.id.iv_tab_mine);

        normalIcons = new ArrayList<>();
        selectedIcons = new ArrayList<>();
        normalIcons.add(loadDrawable(R.drawable.tab_course_normal));
        normalIcons.add(loadDrawable(R.drawable.tab_elite_english_normal));
        normalIcons.add(loadDrawable(R.drawable.tab_message_normal));
        normalIcons.add(loadDrawable(R.drawable.tab_mine_normal));
        selectedIcons.add(loadDrawable(R.drawable.tab_course_selected));
        selectedIcons.add(loadDrawable(R.drawable.tab_elite_english_selected));
        selectedIcons.add(loadDrawable(R.drawable.tab_message_selected));
        selectedIcons.add(loadDrawable(R.drawable.tab_mine_selected));
    }

    private Drawable loadDrawable(@DrawableRes int drawable) {
        return getResources().getDrawable(drawable);
    }

    /**
     * These lists start with the built-in drawables and can be refilled by applySkin. Position i
     * belongs to the i-th tab in the order used by updateTabIcons.
     */
    private List<Drawable> normalIcons;
    private List<Drawable> selectedIcons;

    /**
     * Registers the activity as the click listener on the view returned for id, which is how a tap
     * on a tab reaches switchTab.
     */
    private View bindTab(int id) {
        View tab = $(id);
        tab.setOnClickListener(this);
        return tab;
    }

    private ImageView courseIcon;
    private ImageView practiceIcon;
    private ImageView foundIcon;
    private ImageView mineIcon;
    private ViewGroup bottomLayout;
    /**
     * Toolbar background taken from the skin. It stays null until applySkin finds a nav_image.
     * getTabFragment passes it to the business, message and mine fragments when they are created,
     * or later if they still have no background.
     */
    private Drawable navImage;

    /**
     * The order of steps matters. initViews must fill the icon lists before switchTab repaints
     * them, fragmentManager must be set before switchTab opens a transaction, and userProfile,
     * drawerLayout and preferences must exist before showGuideOverlay builds its preference key
     * and attaches its listener. EventBus registration here is undone in onDestroy.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        preferences = PreferenceHelper.getInstance(this);
        setContentView(R.layout.activity_tab_main);
        initViews();
		context = this;

		alive = true;
        EventBus.getDefault().register(this);

        fragmentManager = getSupportFragmentManager();
        userProfile = UserProfileManger.getInstance(getApplicationContext());
        drawerLayout = (ViewGroup) findViewById(R.id.drawer_layout);

        fragmentManager = getSupportFragmentManager();
        initAdDialog();
        loadImportantMessage();

        // 普通登录方式
        tryAutoLogin();

        // Opens the course tab first. applySkin later depends on courseFragment, which this call
        // creates.
        switchTab(R.id.ll_tab_course);
        showGuideOverlay();
    }

    /**
     * EventBus calls this for each posted Anchor while the activity is registered, and hands
     * control to a new AppSkinManager.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(Anchor anchor) {
        new AppSkinManager().init(this);
    }

    /**
     * Replaces both icon lists with bitmaps decoded from skinPath + skinDir + file name. skinDir
     * is skin2xDir only when the screen is exactly 720 pixels wide and skin3xDir otherwise, so a
     * 1080-pixel screen uses the 3x folder. The tab_button image list needs at least four entries,
     * because updateTabIcons reads indexes 0 to 3. It ends with switchTab to the course tab, which
     * repaints the icons from the new lists even when that tab is already shown.
     */
    public void applySkin(SkinRes skin, String skinPath) {
        if (skin == null || TextUtils.isEmpty(skinPath)) {
            return;
        }
        int size = skin.home.tab_button.image.size();
        String skinDir = getResources().getDisplayMetrics().widthPixels == 720 ?
                AppSkinManager.skin2xDir : AppSkinManager.skin3xDir;
        normalIcons.clear();
        selectedIcons.clear();
        for (int i = 0; i < size; i++) {
            SkinRes.TabImage tabImage = skin.home.tab_button.image.get(i);
            Bitmap bitmap1 = BitmapFactory.decodeFile(skinPath + skinDir + tabImage.normal);
            Drawable normalDrawable = new BitmapDrawable(getResources(), bitmap1);
            Bitmap bitmap2 = BitmapFactory.decodeFile(skinPath + skinDir + tabImage.selected);
            Drawable selectedDrawable = new BitmapDrawable(getResources(), bitmap2);
            normalIcons.add(normalDrawable);
            selectedIcons.add(selectedDrawable);
        }
        // Color.parseColor throws IllegalArgumentException on a malformed stu_color, and that
        // would stop the rest of the skin from being applied.
        setStatusBarColor(Color.parseColor(skin.home.stu_color));

        if (!TextUtils.isEmpty(skin.home.nav_image)) {
            Bitmap bitmap = BitmapFactory.decodeFile(skinPath + skinDir + skin.home.nav_image);
            navImage = new BitmapDrawable(getResources(), bitmap);
            // Uses courseFragment without a null check. It relies on onCreate having already
            // created that fragment through switchTab.
            courseFragment.setToolbarBackground(navImage, skin.home.stu_color);
        }
        switchTab(R.id.ll_tab_course);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // save none
    }

    /**
     * Reached when the activity is started again while already running. The new intent can switch
     * to the IM tab through handleIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Does nothing unless shouldShowGuide is true. The pre-draw listener is never removed and
     * returns true on every frame, so drawing continues. The guideShown flag limits the overlay to
     * the first pass. The overlay is posted to run after layout so bottomLayout and its second
     * child (the business tab) have real sizes. It is centred on that tab's horizontal middle and
     * the bar's vertical middle, with radius half the tab height minus 2dp. For example, a 150px
     * tab at 3x density gives 75 - 6 = 69px.
     */
    private void showGuideOverlay() {
        if (!shouldShowGuide()) {
            return;
        }
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!guideShown) {
                    final View view = bottomLayout.getChildAt(1);
                    bottomLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            GuideView overlay = new GuideView(TabMainActivity.this);
                            overlay.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            overlay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping anywhere on the full-screen overlay removes it from
                                    // drawerLayout.
                                    drawerLayout.removeView(v);
                                }
                            });
                            float margin = DensityUtil.dip2px(drawerLayout.getContext(), 2.0f);
                            float offset = view.getHeight() / 2 - margin;
                            overlay.setPoint(view.getX() + view.getWidth() / 2, bottomLayout.getHeight() / 2);
                            overlay.setRadius(offset);
                            drawerLayout.addView(overlay);
                        }
                    });
                    // The stored flag is cleared straight away, before the posted runnable runs,
                    // so the guide is not shown again for this user even if the overlay never
                    // appears.
                    markGuideShown();
                    guideShown = true;
                }
                return true;
            }
        };
        drawerLayout.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Reads a per-user flag that defaults to true, keyed by TAB_GUIDE_KEY followed by the user id.
     * It returns false whenever guideEnabled is false or preferences is null.
     */
    public boolean shouldShowGuide() {
        if (guideEnabled && preferences != null) {
            return preferences.getBoolean(TAB_GUIDE_KEY + userProfile.getId(), true);
        }
        return false;
    }

    public void markGuideShown() {
        if (preferences != null) {
            preferences.putBoolean(TAB_GUIDE_KEY + userProfile.getId(), false);
        }
    }

    /**
     * Only the presence of the string extra is tested. A null intent or a missing extra leaves the
     * current tab as it is.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String message = intent.getStringExtra(KEY_RECV_IM_MESSAGE);
            if (message != null) {
                LogUtil.info(TAG, "recv im msg");
                switchTab(R.id.ll_tab_im);
            }
        }
    }

    /**
     * Fetches the first page of activities and counts the entries whose create_time is later than
     * the timestamp stored for their type in the activity_unread_config preferences. It then adds
     * NimKit's total unread IM count. For example, two newer entries plus five unread IM messages
     * give total = 7. Failures are only logged.
     */
    private void loadActivityData() {
        ApiClient.getInstance().loadActivities(this, 1, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                ActivitiesZoneContentEntity activities = (ActivitiesZoneContentEntity) baseEntity;
                LogUtil.info(TAG, "loadEventData onSuccess");
                int count;
                MessageTabPrefs prefs = new MessageTabPrefs(MyApplication.getInstance(), "activity_unread_config");
                prefs.getEventTimestamp(2);
                prefs.getEventTimestamp(4);
                prefs.getEventTimestamp(3);
                count = 0;
                if (activities != null && activities.data != null) {
                    for (ActivitiesZoneContentEntity.Data data : activities.data) {
                        if (data.create_time > prefs.getEventTimestamp(data.type)) {
                            count = count + 1;
                        }
                    }
                }

                int im = NimKit.getInstance().getTotalUnreadCount();

                int total = count + im;


            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                LogUtil.info(TAG, "loadEventData onFailed");
            }
        });
    }

    /**
     * pendingClick and pendingQuick are set by onEvent(String), which can run while the activity
     * is not in the foreground. They are applied here so the tab switch and the dialog happen when
     * the screen is visible. Each flag is cleared after one use, so repeated events before a
     * resume collapse into a single action.
     */
    @Override
	protected void onResume()
	{
		super.onResume();
		if (pendingClick)
		{
			switchTab(R.id.ll_tab_course);
			pendingClick = false;
		}
		if (pendingQuick)
		{
			showQuickRemindDialog();
			pendingQuick = false;
		}
	}

    /**
     * A single-button reminder dialog. The positive callback is null, so confirming only closes
     * it.
     */
    private void showQuickRemindDialog() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.remind);
        builder.content(R.string.quick_remind);
        builder.positiveText(R.string.dialog_confirm);
        builder.onPositive(null);
        builder.show();
    }

    /**
     * Shows a dialog only when the response has non-null data. Both buttons call markMessageRead.
     * The positive button first opens PlainMessageActivity with the data when the url is empty,
     * and a web view on the url otherwise.
     */
    private void loadImportantMessage() {
        ApiClient.getInstance().loadImportantMessage(this, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
                MessageEntity messageEntity = (MessageEntity) baseEntity;
                MessagesEntity.Data data = null;
                if (messageEntity != null && messageEntity.data != null) {
                    data = messageEntity.data;
                }
                if (null != data) {
                    final MessageEntity finalEntity = messageEntity;
                    final MessagesEntity.Data finalData = data;
                    DialogUtil.showWarnDialogWithButtons(TabMainActivity.this, data.title, data.content,
                            getString(R.string.read_it), getString(R.string.i_know), new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    markMessageRead(finalData);
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    if (TextUtils.isEmpty(finalData.url)){
                                        Intent intent = new Intent(dialog.getContext(), PlainMessageActivity.class);
                                        intent.putExtra("data", finalEntity.data);
                                        startActivity(intent);
                                    }else{
                                        WebViewActivity.startWebViewWithConfig(dialog.getContext(),
                                                new WebViewActivity.WebLaunchConfig(finalData.url, finalData.title));
                                    }

                                    markMessageRead(finalData);
                                }
                            }, false);
                }
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
                LogUtil.info(TAG, "getImportanceMessage  onFailed " + baseEntity);
            }
        });
    }

    /**
     * Reports the message as read using its id and msgType. Both outcomes are ignored, so a failed
     * report gives no retry and no notice.
     */
    private void markMessageRead(MessagesEntity.Data data) {
        ApiClient.getInstance().markMessageRead(this, data.id, data.msgType, new ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity baseEntity) {
            }

            @Override
            public void onFailed(BaseEntity baseEntity) {
            }
        });
    }

    /**
     * Built once in onCreate and reused for every main ad. setCancelable(false) means back and
     * outside taps do not close it, so the delete view is the only close control inside it. Other
     * paths also cancel it, such as picking a share target.
     */
    public void initAdDialog() {
		mainAdDialog = new Dialog(this, R.style.edit_AlertDialog_style);
        mainAdDialog.setCancelable(false);
		mainAdDialog.setContentView(R.layout.dialog_layout_main_ad_activity);
		setupDialogWindow(mainAdDialog);

		mainAdDialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainAdDialog.cancel();
			}
		});

        adImage = (ImageView) mainAdDialog.findViewById(R.id.shareImg);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAdActivity(mainAdActivity);
            }
        });

    }

	/**
	 * operationType is parsed with a default of 0. A value of 1 runs the H5 path, 2 the share
	 * sheet and 3 the open-main path. Any other value, including text that fails to parse and so
	 * yields 0, is only logged. adActivity must be non-null because its fields are read without a
	 * check.
	 */
	private void executeAdActivity(AdActivityEntity.Activity adActivity)
	{
		LogUtil.info(TAG, "executeAdActivity:" + adActivity);
		int operationType = NumberParser.parseInt(adActivity.operationType, 0);
		switch (operationType)
		{
			case 1:
				executeH5Activity(adActivity);
				break;
			case 2:
				executeShareAd(adActivity);
				break;
			case 3:
				executeOpenMainAd(adActivity);
				break;
			default:
				LogUtil.error(TAG, "wrong operationtype:" + operationType);
				break;
		}
	}

	private void executeH5Activity(AdActivityEntity.Activity adActivity)
	{
		LogUtil.info(TAG, "executeH5Activity");
    }

    private void executeOpenMainAd(AdActivityEntity.Activity adActivity)
	{
		LogUtil.info(TAG, "executeOpenMainAdActivity");
		NumberParser.parseInt("3", 0);
	}

	/**
	 * A missing share block is replaced with default title and content strings. The replacement is
	 * stored back on adActivity, so a second tap reuses it instead of logging again. A new share
	 * view is built on every call before the isShown check.
	 */
	private void executeShareAd(AdActivityEntity.Activity adActivity)
	{
		LogUtil.info(TAG, "executeShareAdActivity");
		if (adActivity.share == null)
		{
			LogUtil.error(TAG, "null share in share adActivity");
			adActivity.share = new AdActivityEntity.Share();
			fillDefaultShare(adActivity.share);
		}
		initShareView(adActivity.share);

		if (!bottomShareView.b().isShown())
		{
			bottomShareView.a(true);
			LogUtil.info(TAG, "bottomView is show");
		}
	}

	private void fillDefaultShare(AdActivityEntity.Share share)
	{
		share.content = getString(R.string.error_default_share_content);
		share.title = getString(R.string.error_default_share_title);
	}

	/**
	 * share is final and captured by all four listeners, so each share target uses the values of
	 * this call. The three share targets each cancel mainAdDialog before calling their ShareUtils
	 * method, which closes the ad behind the sheet. The cancel text leaves the ad dialog open.
	 */
	private void initShareView(final AdActivityEntity.Share share)
	{
		shareHelper = new ShareUtils(this);
		bottomShareView = new com.f.a.a.a(this, R.style.BottomViewTheme_Defalut, R.layout.share_view);
		bottomShareView.a(R.style.BottomToTopAnim);
		titleText = (TextView) bottomShareView.b().findViewById(R.id.tvTitle);
		titleText.setText(share.title);
		shareCancelText = (TextView) bottomShareView.b().findViewById(R.id.share_cancel);
		wechatShareLayout = (RelativeLayout) bottomShareView.b().findViewById(R.id.share_wechat);
		wechatMomentsLayout = (RelativeLayout) bottomShareView.b().findViewById(R.id.share_wechat_moments);
		weiboShareLayout = (RelativeLayout) bottomShareView.b().findViewById(R.id.share_weibo);

		wechatShareLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bottomShareView.c();
				mainAdDialog.cancel();
				shareHelper.shareWeixinWebPage(TabMainActivity.this, share.title, share.content, share.url, share.image);
			}
		});
		wechatMomentsLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bottomShareView.c();
				mainAdDialog.cancel();
				// This share target takes no title argument, only content, url and image, followed
				// by a true flag.
				shareHelper.shareWeixinCircleWebPage(TabMainActivity.this, share.content, share.url, share.image, true);
			}
		});
		weiboShareLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bottomShareView.c();
				mainAdDialog.cancel();
				shareHelper.shareWebPageWithImage(TabMainActivity.this, share.content, share.url, share.image);
			}
		});
		shareCancelText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				bottomShareView.c();
			}
		});
	}

	/**
	 * Centres the dialog, applies the window animation and dims what lies behind it to half.
	 * onWindowAttributesChanged pushes the changed gravity to the window.
	 */
	private void setupDialogWindow(Dialog dialog)
	{
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		// 设置属性
		dialog.onWindowAttributesChanged(wl);
		dialog.getWindow().setDimAmount(0.5f);
	}

    /**
     * A non-empty stored token counts as logged in, and onLoginOk runs right away. Otherwise the
     * callback is registered before tryAutoLogin starts, so a success reported at once is not
     * missed. On failure only a log line is written, so none of the onLoginOk work runs.
     */
    private void tryAutoLogin() {
        LogUtil.debug(TAG, "tryAutoLogin");
        boolean logined = !TextUtils.isEmpty(UserProfileManger.getInstance(getApplicationContext()).getToken());
        if (!logined) {
            // 未登录，尝试自动登录
            LogUtil.info(TAG, "not logined, go try auto-login");
            LoginManager.getInstance().addLoginCallback(new LoginManager.LoginListener() {
                @Override
                public void onLoginSuccess() {
                    onLoginOk();
                }

                @Override
                public void onLoginFailed(BaseEntity baseEntity) {
                    LogUtil.info(TAG, "onLoginFailed, entity:" + baseEntity);
                }
            });
            LoginManager.getInstance().tryAutoLogin();
        } else {
            // 已登录，说明是从LoginActivity页面跳转过来的
            LogUtil.debug(TAG, "already logined, so jumped from LoginActivity");
            onLoginOk();
        }
    }

	@Override
	public void onClick(View v) {
        switchTab(v.getId());
	}

    FragmentTransaction transaction;
    FragmentManager fragmentManager;

    /**
     * currentTabId and the icons are updated on every call, even for an unknown id. The
     * transaction is committed only when the target fragment is non-null and differs from the one
     * shown. In that case the old fragment is hidden rather than removed, so each tab keeps its
     * view state, and a fragment is added to the container only the first time it is shown.
     */
    private void switchTab(int id) {
        currentTabId = id;
        updateTabIcons(id);
        transaction = fragmentManager.beginTransaction();
        Fragment destFragment = getTabFragment(id);
        if (destFragment != null && destFragment != currentFragment) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            if (!destFragment.isAdded()) {
                transaction.add(R.id.content_fragment, destFragment);
            }
            transaction.show(destFragment);
            currentFragment = destFragment;
            transaction.commit();
        }
    }

    /**
     * Resets all four icons to their normal drawables, then sets the selected drawable for the
     * matching tab only. An unknown id leaves every tab looking unselected.
     */
    private void updateTabIcons(int id) {
        // unselect all
        courseIcon.setImageDrawable(normalIcons.get(0));
        practiceIcon.setImageDrawable(normalIcons.get(1));
        foundIcon.setImageDrawable(normalIcons.get(2));
        mineIcon.setImageDrawable(normalIcons.get(3));
        // select current
        if (id == R.id.ll_tab_course) {
            courseIcon.setImageDrawable(selectedIcons.get(0));
        } else if (id == R.id.ll_tab_business) {
            practiceIcon.setImageDrawable(selectedIcons.get(1));
        } else if (id == R.id.ll_tab_im) {
            foundIcon.setImageDrawable(selectedIcons.get(2));
        } else if (id == R.id.ll_tab_mine) {
            mineIcon.setImageDrawable(selectedIcons.get(3));
        }
    }

    /**
     * Each fragment is created on first selection and kept in its field. Business, message and
     * mine get navImage at creation, or on a later selection if they still have no toolbar
     * background, so a skin applied after creation still reaches them. The analytics event is sent
     * on every selection, including a tap on the tab already shown. An id outside the four cases
     * returns null.
     */
    private Fragment getTabFragment(int id) {
        Fragment fragment = null;
        switch (id) {
            case R.id.ll_tab_course:
                if (courseFragment == null) {
                    courseFragment = new FutureClassListFragment();
                }
                MobclickAgent.onEvent(this, "home_bottom_class");
                fragment = courseFragment;
                break;

            case R.id.ll_tab_business:
                if (businessFragment == null) {
                    businessFragment = new BizHomePackListFragment();
                    if (navImage != null) {
                        businessFragment.setToolbarBackground(navImage);
                    }
                } else if (businessFragment.getToolbarBackground() == null && navImage != null) {
                    businessFragment.applyToolbarBackground(navImage);
                }
                MobclickAgent.onEvent(this, "home_bottom_elite");
                fragment = businessFragment;
                break;

            case R.id.ll_tab_im:
                if (contactFragment == null) {
                    contactFragment = new ContactFragment();
                    if (navImage != null) {
                        contactFragment.setToolbarBackground(navImage);
                    }
                } else if (contactFragment.getToolbarBackground() == null && navImage != null) {
                    contactFragment.applyToolbarBackground(navImage);
                }
                MobclickAgent.onEvent(this, "home_bottom_message");
                fragment = contactFragment;
                break;

            case R.id.ll_tab_mine:
                if (personalFragment == null) {
                    personalFragment = PersonalFragment.newInstance();
                    if (navImage != null) {
                        personalFragment.setToolbarBg(navImage);
                    }
                } else if (personalFragment.getToolbarBg() == null && navImage != null) {
                    personalFragment.applyToolbarBg(navImage);
                }
                MobclickAgent.onEvent(this, "home_bottom_mine");
                fragment = personalFragment;
                break;
        }
        return fragment;
    }

	/**
	 * 登录成功回调
	 */
	private void onLoginOk()
	{
        LogUtil.debug(TAG, "notifyLoginOK");

        userProfile = UserProfileManger.getInstance(getApplicationContext());
        UserSession.currentUser = userProfile.getUserBean();
        initPush(userProfile);
        checkAppUpdate();
        AdPageManager.getInstance().downloadSplashImage();

        prepareUploadFiles();

        // Runs last, after the crash and action upload has been started on its own thread, so the
        // two proceed independently.
        loginIM();
    }

    /**
     * Both success and failure load activity data. Only success also reapplies the launch intent,
     * so a pending IM-message intent switches tabs only after IM login works. An exception is
     * logged and skips both.
     */
    private void loginIM() {
        LogUtil.info(TAG, "NimKit  loginToIM");
        NimKit.getInstance().login(UserSession.currentUser.nim_accid, UserSession.currentUser.nim_token,
                new NimKit.LoginCallback() {
                    @Override
                    public void onSuccess(String user, String token) {
                        LogUtil.info(TAG, "NimKit login onSuccess user=" + user);
                        loadActivityData();
                        handleIntent(getIntent());
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.error(TAG, "NimKit login onFailed code:" + code);
                        loadActivityData();
                    }

                    @Override
                    public void onException(Throwable ThrowException) {
                        LogUtil.error(TAG, "NimKit login onException:" + ThrowException.getMessage());
                    }
                });
    }

    /**
     * Runs on a new thread so zipping and deleting stay off the UI thread. The crash directory is
     * zipped as one entry and then emptied while the directory itself is kept. For action logs,
     * each file in the directory is zipped and then all files except the one ActionLogger
     * currently writes to are deleted. If a step throws, both the directory contents and the zip
     * are deleted so a partial archive is not uploaded. Uploading is posted back to the UI thread
     * only after both zips are done.
     */
    private void prepareUploadFiles() {
        new Thread() {
            @Override
            public void run() {
                LogUtil.info(TAG, "prepareForUpload  for crash");
                File zipCrashFile;
                File crashDir = new File(PathConfig.crashDir);
                zipCrashFile = FileUtil.getCrashZipFile();
                try {
                    boolean dirEmpty = FileUtil.isDirEmpty(crashDir);
                    if (!dirEmpty) {
                        List<File> fileList = new ArrayList<>();
                        fileList.add(crashDir);
                        ZipUtils.zipFiles(fileList, zipCrashFile);
                        // zip new files make data for upload
                        FileUtil.deleteFilesKeepDir(crashDir);
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, "prepareForUpload for crash:" + e.getMessage());
                    // delete crashDir and zipFile
                    FileUtil.deleteFilesKeepDir(crashDir);
                    FileUtil.deleteFileAndDir(zipCrashFile);
                }

                LogUtil.info(TAG, "prepareForUpload  for action");
                File zipActionFile;
                File actionDir = new File(PathConfig.actionLogsDir);
				zipActionFile = FileUtil.getActionZipFile();
				try
				{
					boolean dirEmpty = FileUtil.isDirEmpty(actionDir);
					if (!dirEmpty)
					{
						List<File> fileList = new ArrayList<>();
						fileList.addAll(Arrays.asList(actionDir.listFiles()));
						ZipUtils.zipFiles(fileList, zipActionFile);
						// delete action files except current data
						ArrayList<File> except = new ArrayList<>();
						except.add(ActionLogger.getActionFile());
						// clear all files except data
						FileUtil.deleteFilesExcept(actionDir, except);
					}
				}
				catch (Exception e)
				{
					LogUtil.error(TAG, "prepareForUpload  for action error:" + e.getMessage());
					// delete actionDir and zipFile
					FileUtil.deleteFilesKeepDir(actionDir);
					FileUtil.deleteFileAndDir(zipActionFile);
				}

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						uploadCrashFile();
					}
				});
            }
        }.start();
    }

	/**
	 * The difference of two millisecond values is converted to whole days by integer division,
	 * which drops any remainder. For example, "0" and "90000000" give 90000000 / 1000 / 60 / 60 /
	 * 24 = 1. The long is cast to int on return.
	 */
	private int daysBetween(String before, String after)
    {
		long betweenDays = 0;
		try
		{
			long beforeTime = NumberParser.parseLongOrZero(before);
			long afterTime = NumberParser.parseLongOrZero(after);
			betweenDays = (afterTime - beforeTime);
			betweenDays = betweenDays / 1000 / 60 / 60 / 24;
        } catch (Exception e) {
            LogUtil.error(TAG, e.toString());
        }
        return (int) betweenDays;
    }

	/**
	 * >=6 上传
	 */
	private void uploadCrashFile()
	{
        LogUtil.info(TAG, "uploadCrashFile");
		final File zipCrashFile;
		if (StatusCodes.getDefaultStatus() < 6)
		{
			uploadActionFile();
        } else {
            zipCrashFile = FileUtil.getCrashZipFile();
            if (zipCrashFile.exists()) {
                AppLogUploader.uploadFile(zipCrashFile, new ResponseHandler() {
                    @Override
                    public void onSuccess(BaseEntity baseEntity) {
                        LogUtil.info(TAG, "uploadCrashFile success");
                        zipCrashFile.delete();
                    }

                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        LogUtil.error(TAG, "uploadCrashFile failed  statuscode=" + baseEntity.getErrorCode());
                    }

                    @Override
                    public void onFinish() {
                        LogUtil.info(TAG, "uploadCrashFile finish  continue to uploadactionfile");
                        uploadActionFile();
                    }
                });
            } else {
                LogUtil.info(TAG, "uploadCrashFile zipCrashFile not exist  continue to uploadactionfile");
                uploadActionFile();
            }
        }
    }

	/**
	 * Same threshold as uploadCrashFile. The zip is deleted only after a successful upload, and
	 * when it is missing only a log line is written.
	 */
	private void uploadActionFile()
	{
        LogUtil.info(TAG, "uploadActionFile ");
		if (StatusCodes.getDefaultStatus() >= 6)
		{
			final File zipActionFile = FileUtil.getActionZipFile();
			if (zipActionFile.exists())
			{
				AppLogUploader.uploadFile(zipActionFile, new ResponseHandler()
				{
					@Override
					public void onSuccess(BaseEntity baseEntity)
					{
						LogUtil.info(TAG, "uploadActionFile success");
                        zipActionFile.delete();
                    }

                    @Override
                    public void onFailed(BaseEntity baseEntity) {
                        LogUtil.error(TAG, "uploadActionFile failed  statuscode=" + baseEntity.getErrorCode());
                    }
                });
            } else {
                LogUtil.info(TAG, "uploadActionFile,no action file");
            }
        }
    }

    /**
     * Returns null for null input. The item's images field becomes the entity's image field, and
     * the other fields copy across by name.
     */
    private ShareEntity toShareEntity(ShareContentItem.Item data) {
        ShareEntity share = null;
        if (data != null) {
            share = new ShareEntity();
            share.title = data.title;
            share.content = data.content;
            share.image = data.images;
            share.url = data.url;
        }
        return share;
    }

	/**
	 * If the package lookup fails, currentVersionCode stays 0, so any server version above 0
	 * triggers the prompt. The dialog appears only when the server version is strictly greater.
	 * When update_status equals "1", the negative label is null, so only the update button is
	 * offered. A failed request does nothing.
	 */
	private void checkAppUpdate()
	{

		int currentVersionCode = 0;
		PackageManager pm = getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			currentVersionCode = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		final int finalCurrentVersionCode = currentVersionCode;
		ApiClient.getInstance().checkAppUpdate(context, new ResponseHandler()
		{
			@Override
			public void onSuccess(BaseEntity baseEntity)
			{
				handleUpdateResponse((AppUpdateEntity) baseEntity);
			}

			public void handleUpdateResponse(final AppUpdateEntity appUpdate)
			{
				if (appUpdate != null && appUpdate.data != null)
				{
					if (appUpdate.data.version > finalCurrentVersionCode)
					{
						DialogUtil.showWarnDialogWithButtons(context, getString(R.string.find_new_version), buildUpdateContent(appUpdate), getString(R.string.update),
								appUpdate.data.update_status.equals("1") ? null : "取消", new MaterialDialog.ButtonCallback()
								{
									@Override
									public void onPositive(MaterialDialog dialog)
                                    {
                                        super.onPositive(dialog);
                                        downloadApp(appUpdate);
                                    }
                                }, false);
					}
				}
				else
				{
					LogUtil.error(TAG, "appUpdate   response error,entity=" + appUpdate);
				}
			}

			@Override
			public void onFailed(BaseEntity baseEntity) {

			}
		});
	}

	/**
	 * The progress dialog can be cancelled only when update_status is not "1". On success the
	 * downloaded file is opened through an ACTION_VIEW intent with the Android package MIME type,
	 * which hands it to the system installer. On failure the progress dialog is closed and the
	 * error message is shown. The retry button calls this method again with the same entity, and
	 * the exit button finishes the activity. Progress percentages feed the progress dialog.
	 */
	private void downloadApp(final AppUpdateEntity appUpdate)
	{
		if (appUpdate != null && appUpdate.data != null)
		{
			final ProgressDialog pd = DialogUtil.showCancelableProgressDialog(context, R.string.progress_waitting,
					!appUpdate.data.update_status.equals("1"));
			pd.show();
			DownloadUtil.downloadWithHandler(this, appUpdate.data.url, new DownloadUtil.FileDownloadHandler(context,
					DownloadUtil.FileDownloadHandler.FLAG_FORCE_DOWNLOAD)
			{
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, File file)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable error, File file)
				{
                    LogUtil.error(TAG, "downloadApp  onFailure  statusCode=" + statusCode);
                    pd.dismiss();
                    DialogUtil.showWarnDialogWithPositive(context, getString(R.string.download_failed), getString(R.string.redownload), getString(R.string.exit),
                            new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    downloadApp(appUpdate);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    finish();
                                }
                            });
                    showMessage(error.getMessage());
                }

                @Override
                public void onProgress(int percent) {
                    LogUtil.info(TAG, "downloadApp  onProgress  percent=" + percent);
                    super.onProgress(percent);
                    pd.setProgress(percent);
                }
            });
        } else {
            LogUtil.error(TAG, "downloadApp  baseEntity=" + appUpdate);
        }
    }

    /**
     * Builds one version line, one header line and then each content line followed by a newline.
     * Two content entries give four lines in total. contents must be non-null, because the loop
     * iterates it directly.
     */
    private String buildUpdateContent(AppUpdateEntity baseEntity) {
        String content = "版本号：" + baseEntity.data.versionName + "\n更新内容：\n";
        for (String line : baseEntity.data.contents) {
            content += line + "\n";
        }
        return content;
    }

    /**
     * 初始化个推
     */
    private void initPush(UserProfileManger userProfile) {
        LogUtil.debug(TAG, "initOther");
        if (!QavsdkControl.getInstance().isLoggedIn()) {
        }
        // 推送
        SharedPreferences sharedPreferences = this.getSharedPreferences("setting", Context.MODE_PRIVATE);
        int push = sharedPreferences.getInt("push", 1);
        if (push == 1) {
            LogUtil.debug(TAG, "push setting is enabled");
            Context context = getApplicationContext();
            PushManager pushManager = PushManager.getInstance();
            String newClientId = pushManager.getClientid(context);
            LogUtil.info(TAG, "GeTuiCid:" + newClientId);

            String savedClientId = userProfile.getGtId();
            if (!savedClientId.equals(newClientId)) {
                LogUtil.debug(TAG, "savedClientId not equal GeTuiCid, so reports to server");
                ApiClient.getInstance().saveGtid(this, UserProfileManger.getInstance(getApplicationContext()).getId(),
                        newClientId, new ResponseHandler<BaseEntity>() {
                            @Override
                            public void onSuccess(BaseEntity baseEntity) {
                                LogUtil.debug(TAG, "update GeTuiCid OK");
                            }

                            @Override
                            public void onFailed(BaseEntity baseEntity) {
                                LogUtil.error(TAG, "update GeTuiCid failed, errMsg:" + baseEntity.getErrorMsg());
                            }
                        });
            }
        }
    }

	/**
	 * 请求运营活动数据
	 */
	public void fetchAdActivities(List<String> ids)
	{
        if (ids != null && !ids.isEmpty()) {
            ApiClient.getInstance().loadAdActivities(this, ids, new ResponseHandler() {
                @Override
				public void onSuccess(BaseEntity baseEntity)
				{
					handleAdActivities((AdActivityEntity) baseEntity);
				}

				public void handleAdActivities(AdActivityEntity adActivityEntity)
				{
					if (!isDestroyed())
					{
						onAdActivities(adActivityEntity);
					}
				}

				@Override
				public void onFailed(BaseEntity errorEntity)
				{
					if (!isDestroyed())
					{
						LogUtil.debug(TAG, "getAdActivities failed, errMsg:" + errorEntity.getErrorMsg());
					}
				}
			});
		}
		else
		{
			LogUtil.error(TAG, "null activityTypeList");
		}
	}

	/**
	 * 导航命中活动
	 */
	public void fetchNavAdActivities(int navId)
	{
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext()))
		{
			Toast.makeText(this, R.string.tip_no_network, Toast.LENGTH_SHORT).show();
		}
		else
		{
			ApiClient.getInstance().loadAdActivity(this, navId, new ResponseHandler()
			{
				@Override
				public void onSuccess(BaseEntity baseEntity)
				{
					handleAdActivities((AdActivityEntity) baseEntity);
				}

				public void handleAdActivities(AdActivityEntity adActivityEntity)
				{
					if (!isDestroyed())
					{
						onAdActivities(adActivityEntity);
					}
				}

				@Override
				public void onFailed(BaseEntity errorEntity)
				{
					if (!isDestroyed())
					{
						LogUtil.debug(TAG, "getAdActivitiesFromNav failed, errMsg:" + errorEntity.getErrorMsg());
						if (errorEntity.getErrorCode() == 412)
						{
							Toast.makeText(TabMainActivity.this, R.string.error_acoin_no_chance_nav, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * Entries with an empty show_type are skipped without a log. "2" stores the entry as the nav
	 * ad, "3" hands it to the main ad dialog and any other value is logged. When several entries
	 * match, a later one overwrites the stored nav or main ad.
	 */
	private void onAdActivities(AdActivityEntity adActivityEntity)
	{
		LogUtil.info(TAG, "onGetAdActivities");
		if (adActivityEntity != null && adActivityEntity.data != null)
		{
			for (final AdActivityEntity.Activity adActivity : adActivityEntity.data)
			{
				if (!TextUtils.isEmpty(adActivity.show_type))
				{
					if (adActivity.show_type.equals("2"))
					{
						onNavAdActivity(adActivity);
					}
					else if (adActivity.show_type.equals("3"))
					{
						onMainAdActivity(adActivity);
					}
					else
					{
						LogUtil.error(TAG, "wrong show_type:" + adActivity.show_type);
					}
				}
			}
		}
	}

	private void onMainAdActivity(AdActivityEntity.Activity adActivity)
	{
		LogUtil.info(TAG, "onGetMainAdActivity:" + adActivity);
		mainAdActivity = adActivity;
		showMainAdDialog();
	}

	/**
	 * Nothing is shown while the main ad or the hongbao dialog is already showing, or when the ad
	 * has no image. The dialog opens only after the image has loaded into adImage, so a failed
	 * load shows nothing. The delete view is made visible again each time.
	 */
	private void showMainAdDialog()
	{
		LogUtil.info(TAG, "showMainAdActivityDlg");

		if (mainAdDialog != null && mainAdDialog.isShowing())
		{
			LogUtil.warn(TAG, "mainAdActivityDlg isShowing");
        } else if (hongbaoDialog != null && hongbaoDialog.isShowing()) {
            LogUtil.warn(TAG, "hongbaoDlg isShowing");
        } else if (mainAdActivity != null && !TextUtils.isEmpty(mainAdActivity.image)) {
            ImageLoader.getInstance()
                    .displayImage(mainAdActivity.image, adImage, ImageLoaderUtil.buildCacheOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogUtil.error(TAG, "mainAdActivity load image failed");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            LogUtil.info(TAG, "mainAdActivity load image ok");
                            if (mainAdDialog != null) {
                                mainAdDialog.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                                mainAdDialog.show();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
    }

	/**
	 * Only remembers the entry. executeNavAdActivity later runs it with the same operationType
	 * dispatch as the main ad.
	 */
	private void onNavAdActivity(AdActivityEntity.Activity adActivity)
	{
		LogUtil.info(TAG, "onGetNavAdActivity:" + adActivity);
		navAdActivity = adActivity;
	}

	/**
	 * Two presses within 2000 ms are needed to leave. For example, with lastBackPressTime at 0 a
	 * press at 10000 shows the toast and records 10000. A press at 11500 (1500 ms later) logs out
	 * of IM and runs the default back handling, while one at 12500 would show the toast again.
	 */
	@Override
	public void onBackPressed()
	{
		if (System.currentTimeMillis() - lastBackPressTime > 2000)
		{
			Toast.makeText(this, R.string.mainactivity_back, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		}
		else
		{
            NimKit.getInstance().logout();
            super.onBackPressed();
        }
    }

    /**
     * LoginManager is reset, and the EventBus registration from onCreate is removed so no more
     * events reach this destroyed instance.
     */
    @Override
    protected void onDestroy() {
        LogUtil.info(TAG, "reset because of mainActivity destroy");
        // 销毁时重置LoginManager状态
        LoginManager.getInstance().reset();
        EventBus.getDefault().unregister(this);
        alive = false;
        super.onDestroy();
    }

    /**
     * A posted Toggle reloads activity data, which recomputes the activity and IM unread total.
     */
    public void onEvent(Toggle toggle) {
        loadActivityData();
    }

    /**
     * Starts SplashActivity with the boolean extra local set to true.
     */
    public void onEvent(Icon icon) {
        LogUtil.debug(TAG, "recv LocalShowSplashEvent");
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("local", true);
        startActivity(intent);
    }

    public void onEvent(EventMarker eventMarker) {
        LogUtil.debug(TAG, "onEvent  EventOnForceOffline");
        DialogUtil.showConfirmDialog(context, getString(R.string.force_offline_teach_remind));

    }

    public void onEvent(Token token) {
        LogUtil.info(TAG, "recv ShowActivityPagesEvent");
    }

	/**
	 * Runs the stored nav ad through executeAdActivity. navAdActivity is null until a show_type
	 * "2" entry has arrived.
	 */
	public void executeNavAdActivity()
	{
		LogUtil.info(TAG, "executeNavAdActivity");
		executeAdActivity(navAdActivity);
	}

    /**
     * Each matching name sets its pending flag for onResume and posts a Quota event. A string
     * matching neither name is ignored.
     */
    public void onEvent(String event) {
        if (clickEventName.equals(event)) {
            pendingClick = true;
            EventBus.getDefault().post(new Quota());
        }
        if (quickEventName.equals(event)) {
            pendingQuick = true;
            EventBus.getDefault().post(new Quota());
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(Layer offline) {
        forceOffline = true;
    }

    /**
     * Returns -1 until the first switchTab call. After that it returns the last id passed in,
     * including ids that are not tab ids.
     */
    public int getCurrentTabId() {
        return currentTabId;
    }
}
