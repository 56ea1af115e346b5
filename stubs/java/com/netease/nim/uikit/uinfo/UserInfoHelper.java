// Stand-in for the app's addition to the NetEase NIM UIKit's UserInfoHelper: an IM account ends with
// the user's id ("im_dev_100000" is user 100000), so the id is the account's trailing digits.
package com.netease.nim.uikit.uinfo;

public class UserInfoHelper {
    /** "" when the account is null or does not end in digits. */
    public static String getStudentIdByNimId(String nimAccount) {
        if (nimAccount == null) {
            return "";
        }
        int start = nimAccount.length();
        while (start > 0 && Character.isDigit(nimAccount.charAt(start - 1))) {
            start--;
        }
        return nimAccount.substring(start);
    }
}
