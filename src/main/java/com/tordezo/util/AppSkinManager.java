/*
 * Fetches a time-limited skin description from the server, keeps the matching zip on disk and
 * applies it to the main tab activity. init stores the activity and starts the request. The
 * response handler checks the time window and the MD5, then either reuses the zip recorded in
 * preferences or downloads a new one. A download is accepted only when its content MD5 matches,
 * and only then are its path and MD5 saved and the skin applied. Applying unzips the archive,
 * reads main_color.json for the screen width and passes the parsed result to the activity.
 */
package com.tordezo.util;

import android.content.Context;
import android.text.TextUtils;

import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil.ResponseHandler;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.SkinDataEntity;
import com.tordezo.http.entity.SkinRes;
import com.tordezo.tool.activity.TabMainActivity;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;

public class AppSkinManager {
	private static final String TAG = "AppSkinTool";
	private Context context;
	private static final String ZIP_PATH_KEY = "zip_path";
	private static final String ZIP_MD5_KEY = "zip_md5";
	/**
	 * These are folders inside the unzipped skin: applySkin picks the 2x one for screens exactly
	 * 720 px wide and the 3x one for any other width.
	 */
	public static String skin3xDir = "/appSkins3x_Android/";
	public static String skin2xDir = "/appSkins2x_Android/";
	
	public void init(TabMainActivity activity) {
		// The activity is kept as the context because applySkin casts it back to TabMainActivity.
		context = activity;
		fetchSkinData();
	}
	
	private void fetchSkinData() {
		ApiClient.getInstance().loadSkinData(context, new ResponseHandler() {
			
			@Override
			public void onSuccess(BaseEntity baseEntity) {
				handleSkinData((SkinDataEntity) baseEntity);
			}
			
			@Override
			public void onFailed(BaseEntity baseEntity) {
				LogUtil.trace(TAG,"onFailed");
			}
			
			public void handleSkinData(SkinDataEntity entity) {
				LogUtil.trace(TAG,"onSuccess");
				if(entity == null || entity.data == null) return;
				if(TextUtils.isEmpty(entity.data.begin_time) || TextUtils.isEmpty(entity.data.end_time)) return;
				if(TextUtils.isEmpty(entity.data.md5)) return;
				// Current time in seconds, compared with the server's begin and end times.
				long curTime = new Date().getTime() / 1000;
				long beginTime = NumberParser.parseIntOrMinusOne(entity.data.begin_time);
				long endTime = NumberParser.parseIntOrMinusOne(entity.data.end_time);
				String md5 = entity.data.md5;
				// The skin is used only strictly inside the window, so begin 100 and end 200
				// accept a time of 150 but not 100 or 200.
				if(curTime <= beginTime || curTime >= endTime) return;
				// A different MD5 means a new package, so FileUtil clears what is at the
				// previously stored path before the download starts.
				if(!md5.equals(PreferenceUtils.getString(ZIP_MD5_KEY))) {
					FileUtil.deleteFilesKeepDir(new File(PreferenceUtils.getString(ZIP_PATH_KEY)));
					downloadSkinZip(entity.data);
					return;
				}
				// The MD5 matches the stored one, so the zip is reused if it is still on disk
				// under its expected name.
				if (isZipReady(entity)) {
					LogUtil.trace(TAG,"zip存在");
					String zipPath = PreferenceUtils.getString(ZIP_PATH_KEY);
					applySkin(zipPath);
				} else {
					LogUtil.trace(TAG,"zip不存在");
					downloadSkinZip(entity.data);
				}
			}
		});
	}
	
	private boolean isZipReady(SkinDataEntity entity) {
		boolean result = false;
		LogUtil.trace(TAG,"checkFileIsExist");
		if (!TextUtils.isEmpty(entity.data.url)) {
			// The expected file name is the MD5 of the download URL. The stored path matches when
			// its name without the extension equals it and the file exists.
			String md5 = MD5.getStringMD5(entity.data.url);
			String filePath = PreferenceUtils.getString(ZIP_PATH_KEY);
			String fileName = getFileNameFromPath(filePath);
			boolean fileExist = new File(filePath).exists();
			if (md5.equals(fileName) && fileExist) {
				result = true;
			}
		}
		return result;
	}
	
	private String getFileNameFromPath(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return "";
		// Takes the text between the last slash and the last dot, so "/sd/skins/abc.zip" yields
		// "abc". A path with no slash or no dot gives "".
		int start = filePath.lastIndexOf("/");
		int end = filePath.lastIndexOf(".");
		if (start == -1 || end == -1)
			return "";
		return filePath.substring(start + 1, end);
	}
	
	private void downloadSkinZip(final SkinDataEntity.Skin skin) {
		LogUtil.trace(TAG, "downloadSkinZip");
		DownloadUtil.downloadWithHandler(context,
				skin.url, new DownloadUtil.FileDownloadHandler(context,
						DownloadUtil.FileDownloadHandler.FLAG_FORCE_DOWNLOAD) {
					@Override
					public void onFailure(int status, Header[] arg1, Throwable arg2,  File file) {
						LogUtil.trace(TAG, "onFailure");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, File file) {
						LogUtil.trace(TAG, "onSuccess");
						skin.localUrl = file.getAbsolutePath();
						// Preferences are written only after the file's MD5 matches. A bad
						// download therefore leaves the stored MD5 unchanged, and the next fetch
						// downloads again.
						if (isFileComplete(skin.localUrl, skin.md5)) {
							PreferenceUtils.putString(ZIP_PATH_KEY, skin.localUrl);
							PreferenceUtils.putString(ZIP_MD5_KEY, skin.md5);
							applySkin(skin.localUrl);
						}
					}
					
				});
	}
	
	private void applySkin(String zipPath) {
			LogUtil.trace(TAG, "setMainSkin");
			LogUtil.trace(TAG, "zipPath = " + zipPath);
			String skinRoot = new File(ScreenUtil2.getExternalFilesDir(), "download").getAbsolutePath();
			try {
				ZipUtils.unzip(zipPath, skinRoot);
			} catch (IOException e) {
				LogUtil.error(TAG, "e:" + e + " unzip failed");
				return;
			}
			File mainColor;
			if(context.getResources().getDisplayMetrics().widthPixels == 720) {
				mainColor = new File(skinRoot + skin2xDir + "main_color.json");
			} else {
				mainColor = new File(skinRoot + skin3xDir + "main_color.json");
			}
			if (!mainColor.exists()) {
				LogUtil.info(TAG, "no dub data file exists");
			} else {
				LogUtil.info(TAG, "dub data file exists");
				FileInputStream fileInputStream = null;
				try {
					fileInputStream = new FileInputStream(mainColor);
					// The whole JSON file is read into one buffer sized by its length before
					// parsing.
					byte[] byteArray = new byte[(int) mainColor.length()];
					fileInputStream.read(byteArray);
					SkinRes skinRes = GsonUtil.fromJson(new String(byteArray), SkinRes.class);
					((TabMainActivity)context).applySkin(skinRes, skinRoot);
				} catch (Exception e) {
					LogUtil.error(TAG, "e:" + e + "in tryRestoreDubDataFromDisk");
				} finally {
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
							LogUtil.error(TAG, "e:" + e + " close fileInputStream failed");
						}
					}
				}
			}
	}
	
	private boolean isFileComplete(String localPath, String md5) {
		LogUtil.trace(TAG, "checkFileComplete");
		if (!TextUtils.isEmpty(localPath) && !TextUtils.isEmpty(md5)) {
			String streamMd5 = MD5.getStreamMD5(localPath);
			if (streamMd5.equals(md5)) {
				return true;
			}
		}
		return false;
	}
}
