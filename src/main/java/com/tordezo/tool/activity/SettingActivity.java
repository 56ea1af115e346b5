/*
 * Drives the settings screen. onCreate wires each row to a handler, and the handlers call the
 * server through ApiClient, copy accepted results into the UserProfileManger profile and post
 * EventBus events where the code needs them. The fields mtId and useTool start from the stored
 * profile and are shared with the pickers for main material and teaching tool, so a picker built
 * later marks the latest choice. The update check compares the installed versionCode with the
 * server's version and, if the user agrees, hands off to downloadApp, which downloads the package
 * and opens the system installer. Cache cleaning deletes files at once and then plays a
 * three-second progress animation.
 */
package com.tordezo.tool.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordezo.BaseToolBarActivity;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.AppUpdateEntity;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.MainMaterialsEntity;
import com.tordezo.http.entity.ToolsEntity;
import com.tordezo.image.ImageLoaderHelper;
import com.tordezo.model.Joint;
import com.tordezo.model.Kernel;
import com.tordezo.tool.R;
import com.tordezo.tool.handler.LoadingResponseHandler;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.DialogUtil;
import com.tordezo.util.DownloadUtil;
import com.tordezo.util.FileUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.ScreenUtil2;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SettingActivity extends BaseToolBarActivity {

	private static final String TAG = "SettingActivity";

	/**
	 * Same object as this, set in onCreate so that anonymous callbacks and DialogUtil calls can
	 * pass the activity without writing SettingActivity.this.
	 */
	private Activity activity;

	private UserProfileManger userProfile;
	SharedPreferences preferences;
	private TextView defaultMaterialsText;
	/**
	 * Id of the current main material. The list adapter compares it with each row to place the
	 * mark, and it is replaced as soon as a row is tapped.
	 */
	private String mtId;
	/**
	 * Current teaching tool id as a string, one of "1" to "6" or "9" in the branches below. It
	 * starts from the profile and changes only after the server accepts a new choice.
	 */
	private String useTool;
	/**
	 * Set when the cleaning animation ends. It lives with this activity instance, so opening the
	 * screen again allows another clean.
	 */
	private boolean cleaned = false;
	/**
	 * Holds the object built from lessonstyle_view on each call to showTeachingToolDialog. The
	 * click handlers read this field rather than a local variable.
	 */
	private com.f.a.a.a teachingDialog;
	private com.f.a.a.a materialsDialog;

	@Override
	protected int getToolbarTitle() {
		return R.string.setting;
	}

	//拼接新版本的提示内容
	private String buildUpdateMessage(AppUpdateEntity appUpdateEntity) {
		String message = "版本号：" + appUpdateEntity.data.versionName + "\n"
				+ "更新内容：\n";
		for (String string : appUpdateEntity.data.contents) {
			message += string + "\n";
		}
		return message;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_setting;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		userProfile = UserProfileManger.getInstance(getApplicationContext());

		//点击事件
		((TextView) findViewById(R.id.logout))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.log(TAG, "logout");

						// Posts a Joint event and finishes. This screen clears no other data
						// itself when logging out.
						de.greenrobot.event.EventBus.getDefault().post(new Joint());

						SettingActivity.this.finish();
					}
				});

		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		preferences.edit();

		defaultMaterialsText = (TextView) findViewById(R.id.tv_default_materials);
		// Cached copies that the pickers read and update. The code does not read them from the
		// profile again later.
		mtId = userProfile.getMtId();
		useTool = userProfile.getUseTool();

		// The label starts from the material name stored in the profile, not from the server.
		defaultMaterialsText.setText(userProfile.getMyDefaultMaterials());

		((TextView) findViewById(R.id.setting_ll_about))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getApplicationContext(),AboutActivity.class);
						startActivity(intent);

					}
				});

		((TextView) findViewById(R.id.setting_ll_check_new))//检查升级版本
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						checkUpdate();
					}
				});

		((TextView) findViewById(R.id.setting_rl_clean))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cleanCache();

					}
				});
		final SwitchCompat pushSwitch= (SwitchCompat) findViewById(R.id.setting_sw_push);

		final  UserProfileManger profile = UserProfileManger.getInstance(this);
		// The stored alert flag uses 1 for on. Any other value, including the 2 written below,
		// shows the switch as off.
		if (profile.getGtAlert()==1){
			pushSwitch.setChecked(true);
		}else{

			pushSwitch.setChecked(false);
		}




		// A click listener runs after the switch has toggled, so isChecked returns the new state
		// the user asked for.
		pushSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final boolean checked = pushSwitch.isChecked();
				LogUtil.log(TAG, "checked:" + checked);
				ApiClient.getInstance().setGroupAlert(SettingActivity.this, checked,
						new LoadingResponseHandler(SettingActivity.this, true) {
							@Override
							public void onSuccess(BaseEntity response) {
								// Maps the switch to the stored flag: on becomes 1 and off becomes
								// 2, which matches the check above.
								int atp = checked ? 1 : 2;
								profile.setGtAlert(atp);

								showMessage(R.string.set_success);
							}

							@Override
							public void onFailed(BaseEntity response) {
								showMessage(R.string.set_failed);
								LogUtil.log(TAG, "set push failed, checked:" + checked);
								// Puts the switch back on failure. setChecked does not fire this
								// click listener, so no second request is sent.
								pushSwitch.setChecked(!checked);
							}
						});
			}
		});

		findViewById(R.id.setting_rl_change_main_material).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMaterialsDialog();

			}
		});

		findViewById(R.id.tv_abc360_copy_right).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			//长按显示toast
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no click is delivered after it.
				Toast.makeText(SettingActivity.this, AppInfoUtils.getChannel(), Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		findViewById(R.id.iv_abc360_logo).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(SettingActivity.this, AppInfoUtils.getChannel(), Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		((LinearLayout) findViewById(R.id.setting_ll_account_and_password)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AccountAndPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds a new tool picker, marks the stored tool, then asks the server which tools are
	 * offered. The picker appears only after that list arrives, and items whose ids the server
	 * leaves out are hidden. Tapping an item leaves only its own mark visible and passes its id to
	 * saveDefaultTool.
	 */
	private void showTeachingToolDialog() {//加载教室类型
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.wait_teacher_tools));
		progressDialog.show();
		teachingDialog = new com.f.a.a.a(this, R.style.BottomViewTheme_Defalut, R.layout.lessonstyle_view);
		final RelativeLayout zoomItem= (RelativeLayout) teachingDialog.b().findViewById(R.id.zoomshouke);
		final RelativeLayout webItem = (RelativeLayout) teachingDialog.b().findViewById(R.id.webshouke);
		final RelativeLayout duobeiItem = (RelativeLayout) teachingDialog.b().findViewById(R.id.duobeiyun);
		final RelativeLayout platformItem = (RelativeLayout) teachingDialog.b().findViewById(R.id.pingtaishouke);
		final RelativeLayout qqItem = (RelativeLayout) teachingDialog.b().findViewById(R.id.qqshouke);
		final RelativeLayout skypeItem = (RelativeLayout) teachingDialog.b().findViewById(R.id.skypeshouke);
		final RelativeLayout phoneItem = (RelativeLayout) teachingDialog.b().findViewById(R.id.dianhuashouke);


		final View qqImage = teachingDialog.b().findViewById(R.id.selectImageqq);
		final View skypeImage = teachingDialog.b().findViewById(R.id.selectImageskype);
		final View phoneImage = teachingDialog.b().findViewById(R.id.selectImagephone);
		final View zoomImage = teachingDialog.b().findViewById(R.id.selectImagezoom);
		final View webImage = teachingDialog.b().findViewById(R.id.selectImageweb);
		final View duobeiImage = teachingDialog.b().findViewById(R.id.selectImagedby);
		final View platformImage = teachingDialog.b().findViewById(R.id.selectImageskpt);

		// Marks the current tool. An id outside these seven leaves every mark untouched.
		if (useTool.equals("1")) {
			skypeImage.setVisibility(View.VISIBLE);
		} else if (useTool.equals("2")) {
			qqImage.setVisibility(View.VISIBLE);
		} else if (useTool.equals("3")) {
			phoneImage.setVisibility(View.VISIBLE);
		} else if (useTool.equals("4")) {
			zoomImage.setVisibility(View.VISIBLE);
		}else if (useTool.equals("5")) {
			webImage.setVisibility(View.VISIBLE);
		}else if (useTool.equals("6")) {
			duobeiImage.setVisibility(View.VISIBLE);
		}else if (useTool.equals("9")) {
			platformImage.setVisibility(View.VISIBLE);
		}



		// The progress dialog stays up until this request calls back, and only the success path
		// opens the picker.
		ApiClient.getInstance().loadTools(SettingActivity.this, new ResponseHandler() {

			@Override
			public void onSuccess(BaseEntity response) {
				onToolsLoaded(((ToolsEntity) response));
			}
			public void onToolsLoaded(ToolsEntity toolsEntity) {
				progressDialog.cancel();

				List<ToolsEntity.Tool> tools = toolsEntity.data;
				// An empty or missing list shows a failure toast and never opens the picker.
				if (tools != null && tools.size() > 0) {
					// Collects the ids so each known item can be tested with contains. For
					// example, a response with ids 1 and 4 hides every item except those two.
					List<String> toolIds = new ArrayList<String>();
					for (final ToolsEntity.Tool tool : tools) {
						toolIds.add(tool.id);
					}
					if(!toolIds.contains("1")){

						skypeItem.setVisibility(View.GONE);

					}
					if(!toolIds.contains("2")){

						qqItem.setVisibility(View.GONE);

					}
					if(!toolIds.contains("3")){

						phoneItem.setVisibility(View.GONE);

					}

					if(!toolIds.contains("4")){

						zoomItem.setVisibility(View.GONE);

					}
					if(!toolIds.contains("5")){

						webItem.setVisibility(View.GONE);

					}
					if(!toolIds.contains("6")){

						duobeiItem.setVisibility(View.GONE);

					}
					if(!toolIds.contains("9")){

						platformItem.setVisibility(View.GONE);

					}


					teachingDialog.a(R.style.BottomToTopAnim);

					// The view from b() is checked for a parent before a(true) is called, because
					// an Android view can have only one parent at a time.
					if (teachingDialog.b().getParent() == null) {
						teachingDialog.a(true);
					}

				} else {
					Toast.makeText(SettingActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(BaseEntity entity) {
				// Closes the spinner before the default failure handling; otherwise it would stay
				// on screen.
				progressDialog.cancel();

				super.onFailed(entity);
			}

		});


		// The cancel row calls c() and saves nothing.
		LinearLayout quxiao = (LinearLayout) teachingDialog.b().findViewById(R.id.quxiao);
	quxiao.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			teachingDialog.c();
		}
	});


		// Each item handler makes its own mark visible and the other six gone, so exactly one mark
		// shows, then saves its id. The marks change before the server answers.
		skypeItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				teachingDialog.c();
				skypeImage.setVisibility(View.VISIBLE);
				qqImage.setVisibility(View.GONE);
				phoneImage.setVisibility(View.GONE);
				webImage.setVisibility(View.GONE);
				zoomImage.setVisibility(View.GONE);
				duobeiImage.setVisibility(View.GONE);
				platformImage.setVisibility(View.GONE);
				String toolId = "1";
				saveDefaultTool(toolId);

			}
		});

		qqItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				teachingDialog.c();
				skypeImage.setVisibility(View.GONE);
				qqImage.setVisibility(View.VISIBLE);
				phoneImage.setVisibility(View.GONE);
				webImage.setVisibility(View.GONE);
				zoomImage.setVisibility(View.GONE);
				duobeiImage.setVisibility(View.GONE);
				platformImage.setVisibility(View.GONE);
				String toolId = "2";
				saveDefaultTool(toolId);

			}
		});

		phoneItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				teachingDialog.c();
				skypeImage.setVisibility(View.GONE);
				qqImage.setVisibility(View.GONE);
				phoneImage.setVisibility(View.VISIBLE);
				webImage.setVisibility(View.GONE);
				zoomImage.setVisibility(View.GONE);
				duobeiImage.setVisibility(View.GONE);
				platformImage.setVisibility(View.GONE);
				String toolId = "3";
				saveDefaultTool(toolId);

			}
		});
		zoomItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				teachingDialog.c();
				skypeImage.setVisibility(View.GONE);
				qqImage.setVisibility(View.GONE);
				phoneImage.setVisibility(View.GONE);
				webImage.setVisibility(View.GONE);
				zoomImage.setVisibility(View.VISIBLE);
				duobeiImage.setVisibility(View.GONE);
				platformImage.setVisibility(View.GONE);
				String toolId = "4";
				saveDefaultTool(toolId);

			}
		});
		webItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				teachingDialog.c();
				skypeImage.setVisibility(View.GONE);
				qqImage.setVisibility(View.GONE);
				phoneImage.setVisibility(View.GONE);
				webImage.setVisibility(View.VISIBLE);
				zoomImage.setVisibility(View.GONE);
				duobeiImage.setVisibility(View.GONE);
				platformImage.setVisibility(View.GONE);
				String toolId = "5";
				saveDefaultTool(toolId);

			}
		});
		duobeiItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				teachingDialog.c();
				skypeImage.setVisibility(View.GONE);
				qqImage.setVisibility(View.GONE);
				phoneImage.setVisibility(View.GONE);
				webImage.setVisibility(View.GONE);
				zoomImage.setVisibility(View.GONE);
				duobeiImage.setVisibility(View.VISIBLE);
				platformImage.setVisibility(View.GONE);
				String toolId = "6";
				saveDefaultTool(toolId);

			}
		});
		platformItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				teachingDialog.c();
				skypeImage.setVisibility(View.GONE);
				qqImage.setVisibility(View.GONE);
				phoneImage.setVisibility(View.GONE);
				webImage.setVisibility(View.GONE);
				zoomImage.setVisibility(View.GONE);
				duobeiImage.setVisibility(View.GONE);
				platformImage.setVisibility(View.VISIBLE);
				String toolId = "9";
				saveDefaultTool(toolId);

			}
		});




	}
		/**
		 * Maps a tool id to its label string resource. Ids not listed, for example "7", return -1,
		 * so a caller must check the result before passing it to getString. A null id throws,
		 * because a switch on a string calls hashCode.
		 */
		private int getTeachingToolText(String toolId) {//教室类型对应的文字
		int text = -1;
		switch (toolId) {
			case "1":
				text = R.string.skype_teaching;
				break;
			case "2":
				text = R.string.qq_teaching;
				break;
			case "3":
				text = R.string.phone_teaching;
				break;
			case "4":
				text = R.string.zoom_teaching;
				break;
			case "5":
				text = R.string.web_teaching;
				break;
			case "6":
				text = R.string.duobeiyun_teaching;
				break;
			case "9":
				text = R.string.platform_teaching;
				break;
		}

			return text;
	}

		/**
		 * The spinner is not cancelable, so the screen stays blocked until the material list
		 * request succeeds or fails.
		 */
		private void showMaterialsDialog() {//加载主教材
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getResources().getString(R.string.progress_waitting));
		progressDialog.show();
		materialsDialog = new com.f.a.a.a(this, R.style.BottomViewTheme_Defalut, R.layout.layout_bottom_materials);
		ListView lvMaterials = (ListView) materialsDialog.b().findViewById(R.id.lv_materials);
			// Rows are bound as they are shown. The mark compares each item's id with mtId, so the
			// next picker built after a tap marks the new choice.
			final com.joanzapata.android.QuickAdapter<MainMaterialsEntity.MainMaterialsData> adapter = new com.joanzapata.android.QuickAdapter<MainMaterialsEntity.MainMaterialsData>(SettingActivity.this, R.layout.layout_item_main_materials) {
			@Override
			protected void convert(com.joanzapata.android.BaseAdapterHelper helper, final MainMaterialsEntity.MainMaterialsData item) {
				final TextView mtItem = (TextView) helper.getView(R.id.tv_item_materials);
				final View mtSelect = helper.getView(R.id.iv_selected_mt);
				if (mtId.equals(item.id)) {
					mtSelect.setVisibility(View.VISIBLE);
				} else {
					mtSelect.setVisibility(View.GONE);
				}
				mtItem.setText(item.name);

				mtItem.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						materialsDialog.c();
							// mtId and the label change at once. The profile is written only in
							// the success callback of saveMainMaterial.
							mtId=item.id;

						defaultMaterialsText.setText(item.name);
						String materialId=item.id;

						saveMainMaterial(materialId);
					}

				});

			}
		};

		lvMaterials.setAdapter(adapter);


		ApiClient.getInstance().loadMainMaterials(SettingActivity.this, new ResponseHandler() {

			@Override
			public void onSuccess(BaseEntity response) {
				onMaterialsLoaded((MainMaterialsEntity) response);
			}
			public void onMaterialsLoaded(MainMaterialsEntity entity) {
				progressDialog.cancel();
				// A null list still opens the picker, with no rows.
				if(entity.data!=null){
					adapter.addAll(entity.data);
				}


				// Sets the animation style before the parent check and the call that opens the
				// picker.
				materialsDialog.a(R.style.BottomToTopAnim);

				if (materialsDialog.b().getParent() == null) {
					materialsDialog.a(true);
				}


			}

			@Override
			public void onFailed(BaseEntity entity) {
				progressDialog.cancel();

				super.onFailed(entity);
			}

		});
	}
	/**
	 * Only success is handled here. useTool and the profile change only then, so a failed save
	 * leaves both on the old id.
	 */
	private void saveDefaultTool(final String toolId) {

			ApiClient.getInstance().saveDefaultTool(SettingActivity.this, toolId,new ResponseHandler(){

				@Override
				public void onSuccess(BaseEntity response) {


					useTool=toolId;
					Toast.makeText(SettingActivity.this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
					userProfile.setUseTool(useTool+"");



				}
			});



	}

		/**
		 * On success, stores the label text and the id in the profile, then posts a Kernel event
		 * on the default EventBus.
		 */
		private void saveMainMaterial(final String materialId) {

			ApiClient.getInstance().saveMainMaterial(SettingActivity.this,materialId, new ResponseHandler() {

				@Override
				public void onSuccess(BaseEntity response) {
					Toast.makeText(SettingActivity.this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
					// Reads the label as it is now, which the row tap set to the chosen name. The
					// stored name and id therefore match as long as no other tap happens before
					// the reply.
					userProfile.setMyDefaultMaterials(defaultMaterialsText.getText()+"");
					userProfile.setMtId(materialId);
					de.greenrobot.event.EventBus.getDefault().post(new Kernel());


				}
			});

	}
	/**
	 * A second tap on the same screen only shows a toast. The flag is set when the animation
	 * reaches 0, so this check does not block a tap made during the three seconds.
	 */
	private void cleanCache() {
		if (cleaned) {
			Toast.makeText(getApplicationContext(), "您已经清理过", Toast.LENGTH_SHORT).show();
		}
		else {
			final ProgressDialog progressDialog = DialogUtil.showProgressDialog(
					this, R.string.progress_waitting);
			progressDialog.show();

			// Files are deleted on the UI thread before the animation starts. The animation only
			// paces the dialog and does not follow the deletion.
			deleteCacheFiles();

			//用3秒的动画展示清理进度
			com.nineoldandroids.animation.ValueAnimator valueAnimator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{100, 0});
			valueAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
					int value = (Integer) animation.getAnimatedValue();
					progressDialog.setProgress(value);
					// The end value 0 arrives on the last frame, so this branch closes the dialog
					// and sets the flag once.
					if (value == 0) {
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "清理完成!", Toast.LENGTH_SHORT).show();
						cleaned = true;
					}
				}
			});
			valueAnimator.setDuration(3000);
			valueAnimator.start();
		}
	}

	private void deleteCacheFiles() {
		//删除缓存目录中的文件并清除图片缓存
		File cacheFile = new File(ScreenUtil2.getCacheDirPath());
		// Clears the cache directory first, then the image loader's cache. Neither helper's result
		// is checked.
		FileUtil.deleteFilesKeepDir(cacheFile);
		ImageLoaderHelper.clearImageCache();

	}



	//升级包
	private void checkUpdate() {
		// Reads the installed versionCode first. If the package lookup fails, versionCode keeps
		// its old value, which is 0 on first use, so any server version above it counts as newer.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.show();
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApiClient.getInstance().checkAppUpdate(SettingActivity.this, new ResponseHandler() {

			@Override
			public void onSuccess(BaseEntity response) {
				onUpdateInfoLoaded((AppUpdateEntity) response);
			}

			@Override
			public void onFailed(BaseEntity entity) {
				progressDialog.dismiss();
				super.onFailed(entity);
			}

			public void onUpdateInfoLoaded(final AppUpdateEntity entity) {
				progressDialog.dismiss();
				// For example, installed 12 and server 13 opens the dialog. Equal versions, or a
				// missing body, give the latest-version toast.
				if (entity != null && entity.data != null && entity.data.version > versionCode) {

					// When update_status is "1" the cancel label is null, so the dialog offers
					// only the update button. Any other status adds a cancel button.
					DialogUtil.showWarnDialogWithButtons(activity,
							getString(R.string.find_new_version),
							buildUpdateMessage(entity),
							getString(R.string.update),
							entity.data.update_status.equals("1") ? null : "取消",
							new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									downloadApp(entity);
								}
							}, false);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.is_latest_version, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	//下载应用
	private void downloadApp(final AppUpdateEntity baseEntity) {
		// The progress dialog can be cancelled unless update_status is "1", the same rule the
		// update dialog uses for its cancel button.
		if (baseEntity != null && baseEntity.data != null) {

			final ProgressDialog progressDialog = DialogUtil.showCancelableProgressDialog(
					SettingActivity.this, R.string.progress_waitting, !baseEntity.data.update_status.equals("1"));
			progressDialog.show();
			DownloadUtil.downloadWithHandler(activity, baseEntity.data.url, new DownloadUtil.FileDownloadHandler(activity, DownloadUtil.FileDownloadHandler.FLAG_FORCE_DOWNLOAD) {
				//下载成功的
				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  File file) {
					// Hands the downloaded file to the system installer through an ACTION_VIEW
					// intent with the package archive MIME type. FLAG_ACTIVITY_NEW_TASK starts it
					// in its own task.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}

				//下载失败的
				@Override
				public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, File file) {
					progressDialog.dismiss();
					// Failure closes the dialog and offers a retry. The retry calls downloadApp
					// again with the same entity, which builds a new progress dialog and starts a
					// new download each time.
					DialogUtil.showConfirmWithCancel(activity, getString(R.string.download_failed), getString(R.string.redownload), new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							downloadApp(baseEntity);
						}
					});
				}

				@Override
				public void onProgress(int bytesWritten) {
					super.onProgress(bytesWritten);
					// Passes the byte count from the handler straight to the dialog as its
					// progress value.
					progressDialog.setProgress(bytesWritten);
				}
			});
		} else {
			// A null entity or a null body only writes a log line; no dialog or download starts.
			LogUtil.error(TAG, "downloadApp " + " baseEntity=" + baseEntity);
		}
	}

	//版本号
	int versionCode = 0;

}
