/*
 * Builds the personal/account tab. onCreateView inflates the layout, and onViewCreated binds the
 * toolbar background, avatar and click handlers; those handlers open the account or purchase
 * screens, start the updater, clear caches, or log out by posting a Joint event. onCreate
 * registers both a broadcast receiver for refresh actions and this fragment on the default
 * EventBus, and onDestroy undoes both, so the two must stay paired. The update path compares the
 * installed versionCode with the server's version, shows a dialog and, when accepted, downloads
 * the APK and hands it to the installer, retrying through downloadApp on failure.
 */
package com.tordezo.tool.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseFragment;
import com.tordezo.UserSession;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.ApiClient;
import com.tordezo.http.entity.AppUpdateEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.model.Joint;
import com.tordezo.model.Label;
import com.tordezo.tool.R;
import com.tordezo.tool.activity.AccountAndPasswordActivity;
import com.tordezo.tool.activity.BuyMokaLessonActivity;
import com.tordezo.tool.activity.CourseStoreActivity;
import com.tordezo.tool.activity.FeedbackActivity;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.LogUtil;
import com.tordezo.util.AppUpdater;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.DownloadUtil;
import com.tordezo.util.FileUtil;
import com.tordezo.util.ImageLoaderUtil;
import com.tordezo.util.SharedPrefsUtil;
import com.tordezo.util.RefreshActions;
import com.tordezo.util.StorageUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import org.apache.http.Header;

public class PersonalFragment extends BaseFragment {
	private static final String TAG = PersonalFragment.class.getName();
	/**
	 * Kept so it can be applied once the title view exists. setToolbarBg only stores it, while
	 * applyToolbarBg stores and applies it.
	 */
	private Drawable toolbarBg;
	/**
	 * Set when the clear-cache animation reaches its end. Later taps only show a toast. It is an
	 * instance field, so a new fragment instance starts at false again.
	 */
	private boolean cacheCleared = false;
	private RoundedImageView avatarView;
	private TextView toolbarTitle;
	private UserProfileManger userProfileManager;
	private View rootView;
	/**
	 * Text a Label event must carry for onEvent to open the course store.
	 */
	private static final String EVENT_TAG = "personalfragment.tordezo.com";

	public static PersonalFragment newInstance() {
		return new PersonalFragment();
	}

	public void setToolbarBg(Drawable bg) {
		toolbarBg = bg;
	}

	public Drawable getToolbarBg() {
		return toolbarBg;
	}

	/**
	 * Returns without storing anything while the title view is unbound or the background is null.
	 * A call made before initViews is therefore lost unless setToolbarBg stored the value first;
	 * initViews applies it then.
	 */
	public void applyToolbarBg(Drawable background) {
		if (toolbarTitle == null) {
			return;
		}
		if (background == null) {
			return;
		}
		toolbarBg = background;

		// setBackground exists from API 16, so older releases fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			LogUtil.debug(TAG, "setToolbarBg");
            toolbarTitle.setBackground(background);
		} else {
			toolbarTitle.setBackgroundDrawable(background);
		}
	}

	/**
	 * Installed version code, filled by checkUpdate before its request. It stays 0 if the package
	 * lookup fails, and then any server version above 0 counts as newer.
	 */
	int versionCode = 0;
	public AppUpdater appUpdater = new AppUpdater();

	/**
	 * Relies on rootView, which onCreateView assigns; onViewCreated calls this afterwards.
	 */
	private void initViews() {
		toolbarTitle = (TextView) findView(R.id.tv_title);
		if (toolbarBg != null) {
			applyToolbarBg(toolbarBg);
		}
		avatarView = (RoundedImageView) rootView.findViewById(R.id.avatar);

		View changePasswordView = findView(R.id.rl_my_change_password);
		View cacheCleanerView = findView(R.id.clean_cache);
		View checkUpdateView = findView(R.id.check_update);
		View logoutView = findView(R.id.logout);


		// Loads only when the avatar URL is non-empty; otherwise the layout's default image stays.
		if (!TextUtils.isEmpty(UserSession.currentUser.avatar)) {
			ImageLoaderUtil.displayImage(avatarView, UserSession.currentUser.avatar, ImageLoaderUtil
					.optionsForResId(R.drawable.user_default_avatar));
		}
		logoutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtil.debug(TAG, "logout");
				// Logout here only posts a Joint event for whichever subscriber handles it, then
				// finishes the host activity.
				EventBus.getDefault().post(new Joint());
				getActivity().finish();
			}
		});

        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountAndPasswordIntent = new Intent(getActivity(), AccountAndPasswordActivity.class);
                startActivity(accountAndPasswordIntent);
            }
        });
		cacheCleanerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearCache();

			}
		});
		checkUpdateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				appUpdater.init(getActivity());
			}
		});
		View myBuyView = findView(R.id.rl_my_buy);
		// A stored pay_state of 1 hides the purchase entry. Any other value shows the entry and
		// gives it a click handler that opens the purchase screen.
		if (SharedPrefsUtil.getInt("pay_state") == 1) {
			myBuyView.setVisibility(View.GONE);
		} else {
			myBuyView.setVisibility(View.VISIBLE);
			myBuyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent buyIntent = new Intent(getActivity(), BuyMokaLessonActivity.class);
					startActivity(buyIntent);
				}
			});
		}

	}

	private void openFeedback(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userProfileManager = UserProfileManger.getInstance(getActivity().getApplicationContext());
		// Registration happens before any view exists and lasts until onDestroy, so events can
		// arrive while the view is gone.
		registerRefreshReceiver();
		EventBus.getDefault().register(this);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.debug(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.fragment_personal, container, false);
		return rootView;
	}

	/**
	 * Receives the three actions registered in registerRefreshReceiver. For the coin action it
	 * formats the stored count with English digit grouping, e.g. 12345 becomes "12,345".
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(RefreshActions.refreshCoin)) {
				long coin = userProfileManager.getAcoin();
				NumberFormat mNumberFormat = NumberFormat.getInstance(Locale.ENGLISH);
				String reStr = mNumberFormat.format(coin);

			} else if (action.equals(RefreshActions.refreshAvatar)) {
			} else if (action.equals(RefreshActions.refreshName)) {
			} else {

			}
		}
	};

	/**
	 * Registers on the host activity, so onDestroy must unregister from that same activity.
	 */
	public void registerRefreshReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RefreshActions.refreshCoin);
		intentFilter.addAction(RefreshActions.refreshAvatar);
		intentFilter.addAction(RefreshActions.refreshName);
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skipped once the fragment is detached, since unregistering needs the activity.
		if (refreshReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus delivers posted Label objects here by the onEvent method name. Only a matching text
	 * opens the course store.
	 */
	public void onEvent(Label message) {
		if (message.getText().equals(EVENT_TAG)) {
			startActivity(new Intent(getActivity().getApplicationContext(), CourseStoreActivity.class));
		}
	}


	/**
	 * Cache files are deleted synchronously before the animation starts. The 3-second count from
	 * 100 down to 0 only drives the dialog's progress bar. When it reaches 0 the dialog closes, a
	 * toast confirms and cacheCleared is set.
	 */
	private void clearCache() {
		if (cacheCleared) {
			Toast.makeText(getActivity().getApplicationContext(), "您已经清理过", Toast.LENGTH_SHORT).show();
			return;
		}
		final ProgressDialog progressDialog = DialogUtil.showProgressDialog(getActivity(), R.string.progress_waitting);
		progressDialog.show();
		deleteCacheFiles();
		//这里的数组的作用是只为产生动画，没有实际上的意义
		ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{100, 0});
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (int) valueAnimator.getAnimatedValue();
				progressDialog.setProgress(value);
				// The last frame of ofInt(100, 0) yields 0, so this block runs once, at the end.
				if (value == 0) {
					progressDialog.dismiss();
					Toast.makeText(getActivity().getApplicationContext(), "清理完成!", Toast.LENGTH_SHORT).show();
					cacheCleared = true;

				}
			}
		});
		valueAnimator.setDuration(3000L);
		valueAnimator.start();

	}

	private void deleteCacheFiles() {
		FileUtil.deleteFilesKeepDir(new File(StorageUtil.getCacheDirPath()));
		ImageLoaderHelper.clearImageCache();
	}

	/**
	 * Shows a wait dialog, reads the installed versionCode, then requests update info. Both the
	 * success and failure callbacks dismiss that dialog.
	 */
	private void checkUpdate() {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请稍候...");
		progressDialog.show();
		PackageManager manager = getActivity().getPackageManager();
		// 获取当前版本信息
		try {
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().checkAppUpdate(getActivity(), new AsyncHttpClientUtil.ResponseHandler() {

			@Override
			public void onSuccess(BaseEntity entity) {
				handleUpdate((AppUpdateEntity) entity);
			}

			public void handleUpdate(final AppUpdateEntity entity) {

				progressDialog.dismiss();
				// Offers an update only when the server version is strictly greater. For example,
				// server 12 against installed 11 opens the dialog, while 11 against 11 shows the
				// latest-version toast. An update_status of "1" passes null as the negative button
				// text, leaving only the update button.
				if (entity != null && entity.data != null && entity.data.version > versionCode) {
					DialogUtil.showWarnDialogWithButtons(getActivity(), getString(R.string.find_new_version), buildUpdateMessage(entity),
							getString(R.string.update),
							entity.data.update_status.equals("1") ? null : "取消", new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							downloadApp(entity);
						}
					}, false);
				} else {
					Toast.makeText(getActivity().getApplicationContext(), R.string.is_latest_version, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(BaseEntity entity) {
				progressDialog.dismiss();
				super.onFailed(entity);
			}
		});
	}

	/**
	 * Produces the version line, a heading line, then one line per content entry, each ending in a
	 * newline. For example, two entries add two lines.
	 */
	private String buildUpdateMessage(AppUpdateEntity entity) {
		String result = "版本号：" + entity.data.versionName + "\n更新内容：\n";

		for (String s : entity.data.contents) {
			result += s + "\n";
		}

		return result;
	}

	/**
	 * The progress dialog is cancelable unless update_status is "1". On failure the retry calls
	 * this method again with the same entity, which builds a fresh dialog and download.
	 */
	private void downloadApp(final AppUpdateEntity baseEntity) {
		if (baseEntity == null || baseEntity.data == null) {
			LogUtil.warn(TAG, "downloadApp  baseEntity=" + baseEntity);
			return;
		}
		final ProgressDialog progressDialog = DialogUtil.showCancelableProgressDialog(getActivity(), R.string
				.progress_waitting, !baseEntity.data.update_status.equals("1"));
		progressDialog.show();
		DownloadUtil.downloadWithHandler(getActivity(), baseEntity.data.url, new DownloadUtil.FileDownloadHandler(getActivity(),
				DownloadUtil.FileDownloadHandler.FLAG_FORCE_DOWNLOAD) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				// Hands the downloaded file to an activity that views APK archives, through a file
				// Uri. NEW_TASK is added for the launch.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				progressDialog.dismiss();
				DialogUtil.showConfirmWithCancel(getActivity(), getString(R.string.download_failed), getString(R.string
						.redownload), new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						downloadApp(baseEntity);
					}
				});
			}

			@Override
			public void onProgress(int progress) {
				super.onProgress(progress);
				// Forwards each download progress value to the dialog's bar.
				progressDialog.setProgress(progress);
			}
		});
	}

}
