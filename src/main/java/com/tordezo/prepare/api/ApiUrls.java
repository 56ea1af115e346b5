/*
 * Holds the server endpoint URLs as static strings, each made by appending an endpoint name to
 * baseUrl, plus a login URL on its own host.
 */
package com.tordezo.prepare.api;

public class ApiUrls {
    /**
     * These fields are not final and are joined once, during class initialization in declaration
     * order. baseUrl must therefore stay above the others, and changing it later does not change
     * the derived URLs.
     */
    public static String baseUrl = "https://api.lessons.example/api/SmiledailyApi/";
    public static String levelProgressUrl = baseUrl + "getLevelProgress";
    public static String lessonListUrl = baseUrl + "getLessonList";
    public static String lessonDetailUrl = baseUrl + "getLessonDetail";
    public static String finishPrepareUrl = baseUrl + "finishPrepare";
    public static String scoreUrl = baseUrl + "getScore";
    public static String saveTipResultUrl = baseUrl + "saveTipResult";
    public static String newGetTipResultUrl = baseUrl + "newGetTipResult";
    public static String delTipResultUrl = baseUrl + "delTipResult";
    public static String wrongSetUrl = baseUrl + "getWrongSet";

    public static String loginUrl = "https://203.0.113.10/develop/lessons/api/tool/login";

}
