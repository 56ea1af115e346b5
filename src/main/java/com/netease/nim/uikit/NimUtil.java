/*
 * Tells whether the code runs in the app's main process by comparing the package name with the
 * current process's name, which is found by searching the running process list for this process
 * id.
 */
package com.netease.nim.uikit;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

public class NimUtil
{
    public static boolean inMainProcess(Context context)
    {
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        return packageName.equals(processName);
    }

    private static String getProcessName(Context context)
    {
        String processName = null;

        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        // Retries every 100 ms until this pid appears with a non-empty name; an interrupt is only
        // printed and the loop goes on, so the method returns only once a name is found.
        while (true)
        {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
            {
                if (info.pid == android.os.Process.myPid())
                {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName))
            {
                return processName;
            }
            try
            {
                Thread.sleep(100L);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

}
