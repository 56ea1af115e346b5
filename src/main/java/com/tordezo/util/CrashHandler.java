/*
 * Installs itself as the process-wide default uncaught exception handler and records each crash
 * before passing it to the previous handler. On a crash it first requests a class event for any
 * open class. It then builds a text report from a device and user header, the cause chain and
 * LogUtil.recentLogs, and writes the report to a file under PathConfig.crashDir. The file is
 * zipped, the plain copy is passed to FileUtil.deleteFilesKeepDir, and the zip is uploaded through
 * AppLogUploader. init must run once with a Context before any crash, so that the previous handler
 * is saved and the profile lookups have a context.
 */
package com.tordezo.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tordezo.UserSession;
import com.tordezo.config.PathConfig;
import com.tordezo.http.ApiClient;
import com.tordezo.http.AsyncHttpClientUtil;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.tool.userdeta.UserProfileManger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "MyHandler";

    // 单例
    private static CrashHandler INSTANCE = new CrashHandler();

    // 程序的Context对象
    private Context context;
    // 系统默认的UncaughtException处理对象
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    // 获取CrashHandler实例 ,单例模式
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        this.context = ctx;
        // The previous default is captured before it is replaced, and uncaughtException hands
        // crashes on to it. init should be called once only: a second call would save INSTANCE
        // itself as the previous handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false on every path that returns, so the previous handler runs
        // after the report whenever one was saved; if none was saved, nothing more happens.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    // 发送信息、保存本地、上传日志到服务器
    private boolean handleException(final Throwable ex) {
        String report = "";
        // Any Exception from the steps below is printed and swallowed, so a failed report still
        // falls through to the previous handler.
        try {

            saveCurrentClassRecord();// 先保存课程记录，再上传日志
            String header = buildReportHeader();
            String errorInfo = getStackTraceString(ex);
            // ActionLogger gets a one-line device and user header followed by the trace, which is
            // separate from the file report built next.
            ActionLogger.logError(buildMessageHeader(errorInfo));
            report = header + errorInfo;
            report += getLogsString();// 获取内存中的日志
            LogUtil.error(TAG, errorInfo);
            final String finalReport = report;
            saveAndUpload(finalReport);

            // This 2-second pause holds the crashing thread before control returns to the previous
            // handler, giving the class-event request and the upload started above time to
            // proceed.
            Thread.sleep(2000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //保存class record,出错时先保存记录，再上传日志
    private void saveCurrentClassRecord() {
        // Only sends a class record when a class id is set (the classroom keeps it in
        // UserSession.classId). A null or empty id skips the request.
        if (!TextUtils.isEmpty(UserSession.classId)) {
            LogUtil.info(TAG, "checkClassRecord now is having class,save it");
            ApiClient.getInstance().logClassEvent(UserSession.classId, 5, null);
        }
    }


    /**
     * The order matters: the text is written and zipped into FileUtil.getCrashZipFile(), and only
     * then is the plain file passed to deleteFilesKeepDir; the zip is uploaded last.
     */
    private void saveAndUpload(String finalReport) throws Exception {
        File file = createLogFile();
        writeToFile(finalReport, file);

        ArrayList<File> files = new ArrayList<File>();
        files.add(file);

        File destFile = FileUtil.getCrashZipFile();
        ZipUtils.zipFiles(files, destFile);
        FileUtil.deleteFilesKeepDir(file);

        uploadCrashFile(destFile);
    }


    private void writeToFile(String finalReport, File file) throws Exception {
        LogUtil.info(TAG, "writeToFile");
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(finalReport.getBytes());
        fos.flush();
        fos.close();
    }


    /**
     * Returns null when init has not set a context. Returns "" when the package lookup fails or
     * has no metadata. Otherwise returns the UMENG_CHANNEL metadata value, which is null if that
     * key is absent.
     */
    public String getChannel() {
        if (context == null) {
            return null;
        }
        String umChannel = "";
        try {
            final PackageManager pm = context.getPackageManager();
            if (pm != null) {
                final ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    umChannel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return umChannel;
    }

    /**
     * 获取error的堆栈信息
     */
    public String getStackTraceString(Throwable tr) {
        // After the full trace, which printStackTrace already ends with "Caused by" sections, each
        // cause is printed again on its own. For example, A caused by B yields A's trace including
        // B, followed by B's trace.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // 将ex的堆栈信息输出到sw
        tr.printStackTrace(pw);
        Throwable t = tr.getCause();
        while (t != null) {
            t.printStackTrace(pw);
            t = t.getCause();
        }
        pw.close();
        return sw.toString();
    }

    public String getLogsString() {

        StringBuilder sb = new StringBuilder();
        sb.append("\r\n").append("\r\n").append("=============================Logs:").append("\r\n");
        for (Object log : LogUtil.recentLogs) {
            sb.append(log).append("\r\n");
        }

        return sb.toString();
    }


    private void uploadCrashFile(final File file) {
        LogUtil.debug(TAG, "uploadCrashFile " + " file=" + file.getAbsolutePath() + ",file size=" + file.length());
        // On success the zip is deleted and PathConfig.crashDir is cleared through
        // deleteFilesKeepDir; on failure only the zip is deleted, and anything else in crashDir
        // stays.
        AppLogUploader.uploadFile(file, new AsyncHttpClientUtil.ResponseHandler() {
            @Override
            public void onSuccess(BaseEntity response) {
                LogUtil.info(TAG, "uploadCrashFile success");
                file.delete();// 成功时删除
                FileUtil.deleteFilesKeepDir(new File(PathConfig.crashDir));

            }

            @Override
            public void onFailed(BaseEntity response) {
                LogUtil.error(TAG, "uploadCrashFile failed " + " statuscode=" + response.getErrorCode());
                file.delete();// 失败时也删除
            }
        });
    }

    public File createLogFile() throws Exception {
        LogUtil.info(TAG, "getFile");
        File dir = new File(PathConfig.crashDir);
        if (!dir.exists()) {
            dir.mkdirs();// 创建所有文件夹
        }

        // The name includes a millisecond timestamp. If a file with that name already exists, it
        // is reused, and writeToFile's FileOutputStream overwrites it.
        File file = new File(dir, generateFileName());
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * 文件命名格式: A-版本号-手机号-时间戳-userid.txt，版本号中的"."换成"-"
     */
    public String generateFileName() {
        // For example, version "2.3.1" gives "A-2-3-1-<mobile>-<millis>-<id>.txt"; a null mobile
        // or id appears as "null".
        String fileName = "A" + "-" + AppInfoUtils.getVersionName().replace(".", "-") + "-";

        fileName += UserProfileManger.getInstance(context).getMobile() + "-";
        fileName += new Date().getTime() + "-";
        fileName += UserProfileManger.getInstance(context).getId();

        fileName += ".txt";
        return fileName;
    }

    /**
     * Header lines end in \r\n, and the header closes with a divider that handleException follows
     * directly with the stack trace.
     */
    public String buildReportHeader() {
        StringBuilder sb = new StringBuilder();
        UserProfileManger userInfo = UserProfileManger.getInstance(context);
        sb.append("time:").append(new Date().toLocaleString()).append("\r\n");
        sb.append("processName:").append(AppInfoUtils.getProcessName()).append("\r\n");
        sb.append("app version:").append(AppInfoUtils.getVersionName()).append("\r\n");
        sb.append("app channel:").append(AppInfoUtils.getChannel()).append("\r\n");
        sb.append("user id:").append(userInfo.getId()).append("\r\n");
        sb.append("user mobile:").append(userInfo.getMobile()).append("\r\n");
        sb.append("device model:").append(ScreenUtil2.getDeviceModel()).append("\r\n");
        sb.append("device id:").append(ScreenUtil2.getDeviceId()).append("\r\n");
        sb.append("device version code:").append(ScreenUtil2.getSystemVersion()).append("\r\n");
        sb.append("device net state:").append(ScreenUtil2.getNetState()).append("\r\n");
        sb.append("\r\n");

        sb.append("====================").append("error message:").append("\r\n");
        return sb.toString();
    }

    /**
     * 设备、版本与用户信息，用 -- 分隔，最后是错误信息
     *
     * @param errorInfo
     * @return
     */
    private String buildMessageHeader(String errorInfo) {
        StringBuilder sb = new StringBuilder();

        // When no user is logged in, the nickname and id fields are left empty but their
        // separators stay.
        sb.append(ScreenUtil2.getDeviceId()).append(" -- ")
                .append(ScreenUtil2.getDeviceModel()).append(" -- ")
                .append(ScreenUtil2.getSystemVersion()).append(" -- ")
                .append(ScreenUtil2.getCpuInfo()).append(" -- ")
                .append(AppInfoUtils.getVersionName()).append(" -- ")
                .append(ScreenUtil2.getPlatform()).append(" -- ")
                .append(UserSession.currentUser == null ? "" : UserSession.currentUser.getNickname()).append(" -- ")
                .append(UserSession.currentUser == null ? "" : UserSession.currentUser.id).append(" -- ")
                .append(errorInfo);
        return sb.toString();

    }
}
