/*
 * File-system helpers for recursive deletion, with or without keeping directories and selected
 * files, and for checking whether a directory is empty. Other helpers find or name the crash and
 * action zip archives in PathConfig.externalFilesDir, create timestamped photo files in
 * PathConfig.imagesDir and check external storage. deleteFilesKeepDir is deleteFilesExcept with no
 * keep list. Both zip lookups share buildZipFileName, which reads the app version and the current
 * user's id.
 */
package com.tordezo.util;

import android.os.Environment;
import android.text.TextUtils;

import com.tordezo.UserSession;
import com.tordezo.config.PathConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileUtil {

    private final static String TAG = FileUtil.class.getName();


    public static String getFileNameByUrl(String url) {
        LogUtil.info(TAG, "getFileNameByUrl  url=" + url);
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.substring(url.lastIndexOf(File.separator) + 1);
    }


    /**
     * 删除dir所有文件，为避免删除问题，会保存dir文件夹及其嵌套的二级及以上文件夹，只删除dir文件夹中的文件
     * @param dir
     */
    public static void deleteFilesKeepDir(File dir) {
        LogUtil.info(TAG, "deleteFileKeepDir  file=" + dir);
        deleteFilesExcept(dir, null);
    }

    /**
     * Recurses depth first so a directory is emptied before its own delete, because File.delete
     * fails on a non-empty directory.
     */
    public static void deleteFileAndDir(File file) {
        LogUtil.info(TAG, "deleteFileAndDir  file=" + file);

        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File childfile : files) {
                    deleteFileAndDir(childfile);
                }
            } else {
                file.delete();
            }
            file.delete();
        }

    }

    /**
     * 删除dir下的所有文件,可手动指定不需要删除的文件
     *
     * @param dir
     * @param fileskeep -指定不要删除的文件
     */
    public static void deleteFilesExcept(File dir, List<File> fileskeep) {

        LogUtil.info(TAG, "deleteFileKeepDir  file=" + dir);

        // Recurses through every level but deletes only regular files, so the whole directory tree
        // stays. Keep-list matching uses File.equals, which compares path strings, so entries must
        // use the same path form that listFiles produces.
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File file : files) {
                    deleteFilesExcept(file, fileskeep);
                }
            } else //is file
            {
                if (fileskeep == null || fileskeep.contains(dir) == false) {
                    dir.delete();
                } else {
                    LogUtil.info(TAG, "deleteFileKeepDir, file is in fileskeep list");
                }
            }
        }
    }


    /**
     * 判断dir文件夹是否为空
     *
     * @return true为空，否则为false
     */
    public static boolean isDirEmpty(File dir) {
        // Starts true, so a null dir, a missing path or a regular file all report empty. Only an
        // existing directory with at least one entry gives false.
        boolean result = true;
        LogUtil.info(TAG, "isDirEmpty  dir=" + dir);

        if (dir == null) {
            LogUtil.error(TAG, "isDirEmpty  dir== null");
        } else if (dir.exists()) {
            if (dir.isDirectory()) {
                if (dir.listFiles().length == 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }


    public static File getCrashZipFile() {
        File dir = new File(
                PathConfig.externalFilesDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Reuses the first existing file whose name contains the prefix. Otherwise it returns a
        // new path that has not been created on disk yet.
        if(dir.listFiles()!=null && dir.listFiles().length>0) {
            for (File file : dir.listFiles()) {
                if (file.getName().contains("A-crashzip-")) {
                    return file;
                }
            }
        }
        return new File(
                PathConfig.externalFilesDir, "A-crashzip-"
                + buildZipFileName());
    }

    public static File getActionZipFile() {
        File dir = new File(
                PathConfig.externalFilesDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if(dir.listFiles()!=null && dir.listFiles().length>0) {
            for (File file : dir.listFiles()) {
                if (file.getName().contains("A-actionzip-")) {
                    return file;
                }
            }
        }
        return new File(
                PathConfig.externalFilesDir, "A-actionzip-"
                + buildZipFileName());
    }

    /**
     * Builds the name from the version with dots replaced by dashes, the current epoch millis and
     * the user id. For example, version "2.3.1" and user 42 give "2-3-1-<millis>-42.zip".
     * UserSession.currentUser must be set.
     */
    private static String buildZipFileName() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(AppInfoUtils.getVersionName().replace(".", "-"));
        stringBuilder.append("-");
        stringBuilder.append(new Date().getTime());
        stringBuilder.append("-");
        stringBuilder.append(UserSession.currentUser.getId());
        stringBuilder.append(".zip");
        return stringBuilder.toString();
    }

    /**
     * 判断SDCard是否已经加载
     *
     * @return 是否已经加载
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static File createPhotoFile() {
        File photoFile = null;
        // The timestamp has one-second resolution, so two calls within the same second name the
        // same file. createNewFile then leaves the existing file in place, and that same File is
        // returned.
        String dateStr = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String photoFileName = "pic_" + dateStr;
        try {
            photoFile = new File(PathConfig.imagesDir, photoFileName + ".jpg");
            if (!photoFile.getParentFile().exists()) {
                photoFile.getParentFile().mkdirs();
            }
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "createPhotoFile failed: " + e.getMessage());
            // Null tells the caller that the file or its parent directories could not be created.
            photoFile = null;
        }
        return photoFile;
    }

}
