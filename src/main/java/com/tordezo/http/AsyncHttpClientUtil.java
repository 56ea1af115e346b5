/*
 * Wraps one shared AsyncHttpClient so that every GET, POST, PUT and DELETE goes through request().
 * request() first tries fake or offline-mode data. With no network it replays a disk-cached
 * success body or reports failure. Otherwise it either signs and sends at once or first makes sure
 * a login token exists. doGet, doPost, doPut and doDelete each give request() a RequestInvoker
 * that calls the matching execute method, which hands the call to the client with a
 * TextHttpResponseHandler from createResponseHandler; that handler parses the body with Gson,
 * caches successes under the static lastCacheKey and turns errors into BaseEntity failures.
 */
package com.tordezo.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.tordezo.MyApplication;
import com.tordezo.audio.CacheManager;
import com.tordezo.config.StatusCodes;
import com.tordezo.http.entity.BaseEntity;
import com.tordezo.http.entity.LoginEntity;
import com.tordezo.manager.LoginManager;
import com.tordezo.model.Menu2;
import com.tordezo.tool.R;
import com.tordezo.tool.userdeta.CookieStore;
import com.tordezo.tool.userdeta.UserProfileManger;
import com.tordezo.util.AbnormalInfoFeedback;
import com.tordezo.util.AppInfoUtils;
import com.tordezo.util.GsonUtil;
import com.tordezo.util.LogUtil;
import com.tordezo.util.NetworkUtil;
import com.tordezo.util.ScreenUtil2;
import com.tordezo.util.SslCertificateUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.RequestSigner;
import com.jakewharton.disklrucache.DiskLruCache;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.apache.http.Header;

/**
 * 异步http请求
 *
 * <pre>
 *  参数loginFlag传{@link #LOGIN_NOT_REQUIRED} 时，签上校验码就直接发送http请求。
 *  参数loginFlag传{@link #LOGIN_REQUIRED} 时，要求登录权限：
 *  	如果当前已经是登录的，直接发http请求。
 *  	如果当前是没登录的，就去自动登录。成功后重新发送http请求，失败的话，就直接回调{@link ResponseHandler#onFailed(BaseEntity)}
 *  没有网络时，如果有本地缓存的成功响应，就用缓存走响应流程。
 * </pre>
 */
public class AsyncHttpClientUtil {
    private static final String LOG_TAG = "AsyncHttpClientUtil";

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * initializes this class; fake, cached and no-network callbacks are posted here and run on
     * that thread.
     */
    private static Handler mainHandler = new Handler();

    /**
     * One client shared by every request. It stays null until init runs. The execute methods and
     * the cancel methods use it without a null check, so init must be called first.
     */
    private static  AsyncHttpClient httpClient;

    private static Gson gson;
    /**
     * Overwritten by every init call and used for the network check, error strings and the default
     * failure toast; request() writes AsyncHttpClientUtil.appContext because its own parameter of
     * the same name shadows this field.
     */
    private static Context appContext;

    /**
     * header 存储 sid 的 key
     */
    private static final String SID_HEADER_KEY = "sid";

    /**
     * request() compares loginFlag only against LOGIN_NOT_REQUIRED, so any other value, not just
     * LOGIN_REQUIRED, takes the login-checked path.
     */
    public static final int LOGIN_NOT_REQUIRED = 0;
    public static final int LOGIN_REQUIRED = 1;

    /**
     * 是否使用http响应假数据。
     * true:全局不使用。 false: 可使用传递获得到假数据，模拟http响应，返回"成功"消息。
     */
    private static boolean disableFakeResponse = StatusCodes.getDefaultStatus() != 3;

    /**
     * Read once when this class is initialized, so HttpOfflineModeUtil.init must have run before
     * this class is first used, or this field holds null for the life of the process.
     */
    private static HttpOfflineModeUtil offlineModeUtil = HttpOfflineModeUtil.getInstance();

    /**
     * Key of the latest cache lookup or successful response, shared by all requests; cacheResponse
     * writes under whatever value it holds, so buildCacheKey must assign it just before
     * cacheResponse runs.
     */
    private static String lastCacheKey ;

    /**
     * 设置 header 中的 sid
     * @param sid
     * */
    public static void setHeadSid(String sid) {
        // Adds the sid as a header on the shared client so it goes with every later request;
        // before init, or with a null or empty sid, nothing happens.
        LogUtil.debug(LOG_TAG, "setHeadSid");
        if(httpClient != null && !TextUtils.isEmpty(sid) ){
            httpClient.addHeader( SID_HEADER_KEY , sid);
        }
    }

    /**
     * Calling it again keeps the existing client and Gson but replaces appContext and resets both
     * offline-mode flags.
     */
    public static void init(Context appCtx) {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.addHeader( "Accept" , "application/json,text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            httpClient.addHeader("Device-ID", ScreenUtil2.getDeviceId());

            PersistentCookieStore cookieStore = CookieStore.getCookieStore(appCtx);
            httpClient.setCookieStore(cookieStore);
            // Timeout of 15000 ms for every request on the shared client.
            httpClient.setTimeout(15000);

            String userAgent = buildUserAgent(appCtx);
            httpClient.setUserAgent(userAgent);

            // SslCertificateUtil adds a certificate to the underlying Apache HttpClient before any
            // request can be sent.
            SslCertificateUtil.addQiniuCertificate(httpClient.getHttpClient());
        }

        if (gson == null) {
            gson = new Gson();
        }
        appContext = appCtx;

        // Saving responses for offline mode is switched on only when
        // StatusCodes.getDefaultStatus() returns 3, the same value that enables fake responses;
        // reading them back always starts switched off.
        offlineModeUtil.setSaveForOfflineMode(StatusCodes.getDefaultStatus() == 3);
        offlineModeUtil.setUseOfflineMode(false);
    }

    /**
     * Rebuilds the user agent only when the login entity has a non-empty id and the client exists;
     * a null entity or null data returns at once. buildUserAgent reads only app and device info,
     * not the entity.
     */
    public static void updateUserAgent(LoginEntity loginEntity, Context appCtx) {
        if (loginEntity == null || loginEntity.data == null) {
            return;
        }
        if (!TextUtils.isEmpty(loginEntity.data.getId()) && httpClient != null) {
            String userAgent = buildUserAgent(appCtx);
            httpClient.setUserAgent(userAgent);
        }

    }

    /**
     * Joins app name and version with File.separator (a slash on Android), then the OS version and
     * device model; for name Foo, version 2.1, OS 10 and model X1 the result is "Foo/2.1/
     * Android/10(X1)", with a space before Android.
     */
    private static String buildUserAgent(Context appCtx) {
        String versionUA = AppInfoUtils.getAppName() + File.separator + AppInfoUtils.getVersionName() + File.separator;
        return versionUA + " Android/" + ScreenUtil2.getOsVersion()
                + "(" + ScreenUtil2.getDeviceModel() + ")";
    }

    /**
     * Runs a whole start, failed, finish sequence at once for failures that never reach the client
     * (no network, failed auto login), then posts a new Menu2 on the default EventBus; with a null
     * handler it only logs and posts nothing.
     */
    private static void notifyFailed(final ResponseHandler handler, final BaseEntity entity) {
        if (handler == null) {
            LogUtil.error(LOG_TAG, "empty handler");
            return;
        }

        handler.onStart();
        handler.onFailed(entity);
        handler.onFinish();
        // event bus 通知请求失败
        Menu2 menu = new Menu2();
        de.greenrobot.event.EventBus.getDefault().post(menu);
    }

    /**
     * Caller-side callbacks. For a body the client delivers as success the order is onStart,
     * onSuccess(String) with the raw body, then onSuccess(T) or onFailed, then onFinish; only
     * onSuccess(T) has to be implemented.
     */
    public static abstract class ResponseHandler<T extends BaseEntity> {
        /**
         * When non-empty and fake responses are enabled, tryFakeResponse answers with it instead
         * of sending, and createResponseHandler puts it in place of the received body.
         */
        private String falseData;

        public ResponseHandler() {

        }

        /**
         * @param falseData 假数据，不为空时用它模拟http响应
         */
        public ResponseHandler(String falseData) {
            this.falseData = falseData;
        }

        public void setFalseData(String falseData) {
            this.falseData = falseData;
        }

        public String getFalseData() {
            return falseData;
        }

        public void onStart() {
        };

        public void onFinish() {
        }

        public void onCancel() {
        }

        public void onSuccess(String response) {

        }

        public abstract void onSuccess(T t);

        /**
         * Default failure handling shows entity.getErrorMsg() as a short toast (duration 0 is
         * Toast.LENGTH_SHORT), and only once init has set appContext.
         */
        public void onFailed(BaseEntity entity) {
            if (appContext != null) {
                Toast.makeText(appContext, entity.getErrorMsg(), 0).show();
            }
        }
    }

    /**
     * Only handlers of this type have successful responses written to the disk cache and can be
     * answered from that cache when there is no network.
     */
    public static abstract class JsonResponseHandler<T extends BaseEntity> extends ResponseHandler<T> {

        public JsonResponseHandler() {
            super();
        }
        public JsonResponseHandler(String falseData) {
            super(falseData);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Used by the cached-response path to hand over the parsed entity; it forwards to
         * onSuccess(T).
         */
        public void deliver(T t) {
            this.onSuccess(t);
        }
    }

    /**
     * Keeps request() independent of the HTTP method: dispatch sends the already signed params
     * with the given handler, and getMethodName only labels log lines.
     */
    private interface RequestInvoker {
        public <T extends BaseEntity> void dispatch(Context appCtx, String url, RequestParams params, Class<T> clazz,
                                                    ResponseHandler handler);

        public String getMethodName();
    }

    /**
     * retry() registers a login listener and starts an auto login; the listener resends the
     * request on success or reports failure.
     */
    private interface LoginCallback{
        void retry();
    }

    /**
     * Mutates and returns the caller's params, or a new empty set when null. Any earlier sign is
     * removed first, so an object signed again (for the cache key or for a resend after auto
     * login) ends with one freshly computed sign.
     */
    private static RequestParams signParams(RequestParams params){
        if(params == null){
            params = new RequestParams();
        }
        if(params.has("sign")){
            params.remove("sign");
        }
        String sign = RequestSigner.sign(params);
        params.add("sign",sign);
        return params;
    }

    /**
     * Decision order: fake data first, then the network check, then the login flag. With no
     * network nothing is sent, even for LOGIN_NOT_REQUIRED. With login required, a stored token
     * sends at once through a wrapper that catches an expired login; an empty token goes straight
     * to auto login and sends only after it succeeds.
     */
    public static <T extends BaseEntity> void request(int  loginFlag,
                                                       final Context appContext , final String url, RequestParams params,
                                                       final Class<T> clazz, final ResponseHandler handler, final RequestInvoker invoker) {
        final String methodName =  invoker.getMethodName();
        LogUtil.debug(LOG_TAG, "request -> " + methodName+ ":url:" + url + " , params:" + paramsToString(params));
        // tryFakeResponse returns true once it has scheduled the simulated answer, so nothing must
        // be sent after it.
        if( tryFakeResponse(url, clazz, handler)){
            LogUtil.debug(LOG_TAG, "return fakeData");
            return ;
        }

        // Connectivity is checked with the static context set by init, not the context argument.
        if ( ! NetworkUtil.isNetworkAvailable( AsyncHttpClientUtil.appContext )) {
            LogUtil.error(LOG_TAG, "failed, no network");
            if( handler != null ) {
                // Signs params, then lets buildCacheKey add sid, the same sign-then-sid order the
                // success path follows, since that path builds its key from the params already
                // signed for sending; both calls modify the caller's params.
                lastCacheKey = buildCacheKey(url, signParams(params));
                final String cached = loadCachedResponse(lastCacheKey);
                // 有本地缓存的响应时，用缓存走响应流程
                if( ! TextUtils.isEmpty(cached) && handler instanceof JsonResponseHandler){
                    // A cached body is replayed only to JsonResponseHandler callers, posted to
                    // mainHandler so the callbacks run later on its thread rather than inside this
                    // call.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onStart();
                            try {
                                // A parse failure becomes CODE_JSON_ERROR (-1233) with the json
                                // analysis error string, and onFinish still runs afterwards.
                                BaseEntity entity = gson.fromJson( cached , clazz);
                                ((JsonResponseHandler)handler).deliver(entity);
                                // Unlike the network path, the entity goes out before the raw
                                // string here, and GsonUtil.setDefaultValues is not applied.
                                handler.onSuccess(cached);
                            } catch (Exception e) {
                                LogUtil.error(LOG_TAG, "json解析出错：" + e.getMessage());
                                handler.onFailed(new BaseEntity(ResponseCodes.CODE_JSON_ERROR,  AsyncHttpClientUtil.appContext.getString(R.string.error_json_analysis) ));
                            }
                            handler.onFinish();
                        }
                    });
                }else {
                    // With no usable cache, the failure is reported after a 1000 ms delay as
                    // CODE_NO_NETWORK (-1234) through notifyFailed.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyFailed(handler, new BaseEntity(ResponseCodes.CODE_NO_NETWORK, AsyncHttpClientUtil.appContext.getString(R.string.tip_no_network)));
                        }
                    }, 1000l);
                }
            }
            return;
        }else if( loginFlag == LOGIN_NOT_REQUIRED ){  // 接口无需验证登录，签上校验码就直接发送
            LogUtil.debug(LOG_TAG, "login not need");
            // No login check here: params are signed and sent with the caller's handler unchanged.
            invoker.dispatch( appContext, url, signParams(params) , clazz, handler);
            return ;
        }

        // 登录保护逻辑：未登录时自动登录，登录成功后重新发送请求；登录失败则直接回调失败信息
        final LoginCallback loginCallback = new LoginCallback(){
            @Override
            public void retry(){
                // The listener is registered before tryAutoLogin is called, so it is in place
                // whenever the login result arrives.
                LoginManager.getInstance().addLoginCallback(new LoginManager.LoginListener(){
                    @Override
                    public void onLoginSuccess() {
                        LogUtil.debug(LOG_TAG, methodName + ":url:" + url  + " -> auto login ok");
                        // The resend signs the same params again and uses the caller's handler
                        // without the login wrapper, so a second expired login reaches onFailed
                        // instead of starting another retry.
                        invoker.dispatch( appContext, url, signParams(params) , clazz, handler);
                    }
                    @Override
                    public void onLoginFailed(BaseEntity entity) {
                        LogUtil.error(LOG_TAG, methodName + ":url:" + url  + " auto login failed.entity:"+entity);
                        if (handler != null){
                            // Goes through notifyFailed, so the handler sees onStart and onFinish
                            // even though nothing was sent, and a Menu2 event is posted.
                            notifyFailed(handler, entity);
                        }
                    }
                });
                LoginManager.getInstance().tryAutoLogin();
            }
        };

        // Login state is judged only by whether a stored token is non-empty; whether it has
        // expired is learned from the server's answer.
        final String token = UserProfileManger.getInstance(AsyncHttpClientUtil.appContext).getToken();
        if (TextUtils.isEmpty(token)) {
            loginCallback.retry(); // 走自动登录
        } else {
            LogUtil.debug( LOG_TAG , methodName +  ":already login");
            // The wrapper forwards everything to the handler, except that on CODE_LOGIN_EXPIRED
            // (401) it marks the user logged out and runs loginCallback.retry instead of reporting
            // the failure.
            invoker.dispatch( appContext, url, signParams(params), clazz, wrapWithLoginRetry(handler, loginCallback) );
        }
    }



    /**
     * 看是否有假数据。有的话模拟http响应，返回true
     * @param url
     * @param clazz
     * @param handler
     * */
    private static <T extends BaseEntity> boolean tryFakeResponse( final String url, final Class<T> clazz, final ResponseHandler handler){
        // Fake answers apply only when StatusCodes.getDefaultStatus() returns 3
        // (disableFakeResponse false) and both handler and clazz are non-null.
        if( disableFakeResponse ){
            LogUtil.warn(LOG_TAG, "DISABLE_FAKE_HTTP_RESPONSE_GLOBALLY, no fake response used");
            return false;
        }
        if( handler == null || clazz == null){
            return false;
        }
        String falseRes = null ;
        // 离线模式时，直接读上一次成功的 http 通信缓存假数据
        if( offlineModeUtil.isUseOfflineMode() ){
            // Offline mode looks up the last saved body by URL path, ignoring any query string; an
            // empty result falls back to the handler's false data.
            falseRes = offlineModeUtil.getResponse(url);
        }

        if (TextUtils.isEmpty(falseRes)){
            falseRes = handler.getFalseData();
        }

        if( ! TextUtils.isEmpty( falseRes )) {
            final String fakeResponse = falseRes;
            // Posted with a 10 ms delay, so the callbacks never run inside the caller's own
            // request() call.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.onStart();
                    // The raw string goes out first; the parsed entity then reaches onSuccess(T)
                    // with no success-code check and no default values, so any parseable body
                    // counts as success.
                    handler.onSuccess(fakeResponse);
                    //模拟成功信息
                    BaseEntity entity ;
                    try {
                        entity =gson.fromJson( fakeResponse, clazz);
                    } catch (Exception e) {
                        LogUtil.error(LOG_TAG, "json解析出错：" + fakeResponse);
                        LogUtil.error(LOG_TAG, "json解析出错：" + e.getMessage());
                        handler.onFailed(new BaseEntity(ResponseCodes.CODE_JSON_ERROR,  appContext.getString(R.string.error_json_analysis)));
                        handler.onFinish();
                        return;
                    }
                    handler.onSuccess(entity);
                    handler.onFinish();
                }
            }, 10);
            return true;
        }
        return  false;
    }


    /*****
     * post 请求 不需要校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，sign 无需处理，自动处理
     * @param clazz 返回的数据，需要返回的类型
     * @param handler 返回后的处理类
     *****/
    public static <T extends  BaseEntity> void postWithoutLogin(final Context appContext, final String url, final RequestParams params,
                                                                final Class<T> clazz, final ResponseHandler handler) {
        // All eight public wrappers only fix the method and loginFlag, and each ends in request()
        // through doPost, doGet, doPut or doDelete.
        doPost(LOGIN_NOT_REQUIRED, appContext, url, params, clazz, handler);
    }

    /**
     * post 请求 需要校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，sign 无需处理，自动处理
     * @param clazz 返回的数据，需要返回的类型
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void postWithLogin(final Context appContext, final String url, final RequestParams params,
                                                            final Class<T> clazz, final ResponseHandler handler) {
        doPost( LOGIN_REQUIRED, appContext, url, params, clazz, handler);
    }

    /***
     * get 请求 无需校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，sign 无需处理，自动处理
     * @param clazz 返回的数据，需要返回的类型
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void getWithoutLogin(final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                              final ResponseHandler handler) {
        doGet(LOGIN_NOT_REQUIRED ,appContext, url, params, clazz, handler);

    }

    /***
     * get 请求 需要校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，sign 无需处理，自动处理
     * @param clazz 返回的数据，需要返回的类型
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void getWithLogin(final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                           final ResponseHandler handler) {
        doGet(LOGIN_REQUIRED, appContext, url, params, clazz, handler);
    }

    /***
     * put 请求 不需要校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void putWithoutLogin(final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                              final ResponseHandler handler) {
        doPut(LOGIN_NOT_REQUIRED, appContext, url, params, clazz, handler);
    }

    /***
     * put 请求 需要校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void putWithLogin(final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                           final ResponseHandler handler) {
        doPut(LOGIN_REQUIRED, appContext, url, params, clazz, handler);
    }

    /***
     * delete 请求 不需要校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void deleteWithoutLogin(final Context appContext, final String url, final RequestParams params,
                                                                 final Class<T> clazz, final ResponseHandler handler) {
        doDelete(LOGIN_NOT_REQUIRED, appContext, url, params, clazz, handler);
    }

    /***
     * delete 请求 需要校验
     *
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void deleteWithLogin(final Context appContext, final String url, final RequestParams params,
                                                              final Class<T> clazz, final ResponseHandler handler) {
        doDelete(LOGIN_REQUIRED, appContext, url, params, clazz, handler);
    }


    /***
     * post 请求
     *
     * @param loginFlag LOGIN_REQUIRED : 代表请求需要登录
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void doPost(int loginFlag,
                                                     final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                     final ResponseHandler handler) {
        // The invoker uses the arguments request() passes to dispatch, not the outer ones, so it
        // sends the re-signed params and, when logged in, the wrapped handler.
        request(loginFlag, appContext, url, params, clazz, handler, new RequestInvoker() {
            @Override
            public <T extends BaseEntity> void dispatch(Context appContext, String url, RequestParams params, Class<T> clazz,
                                                        ResponseHandler handler) {
                executePost(appContext, url, params, clazz, handler);
            }

            @Override
            public String getMethodName() {
                return "post";
            }
        });

    }

    /****
     * get 请求
     *
     * @param loginFlag LOGIN_REQUIRED : 代表请求需要登录
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void doGet(int loginFlag,
                                                    final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                    final ResponseHandler handler) {
        request(loginFlag, appContext, url, params, clazz, handler, new RequestInvoker() {
            @Override
            public <T extends BaseEntity> void dispatch(Context appContext, String url, RequestParams params, Class<T> clazz,
                                                        ResponseHandler handler) {
                executeGet(appContext, url, params, clazz, handler);
            }

            @Override
            public String getMethodName() {
                return "get";
            }
        });
    }

    /****
     * put 请求
     *
     * @param loginFlag LOGIN_REQUIRED : 代表请求需要登录
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void doPut(int loginFlag,
                                                    final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                    final ResponseHandler handler) {
        request(loginFlag, appContext, url, params, clazz, handler, new RequestInvoker() {
            @Override
            public <T extends BaseEntity> void dispatch(Context appContext, String url, RequestParams params, Class<T> clazz,
                                                        ResponseHandler handler) {
                executePut(appContext, url, params, clazz, handler);
            }

            @Override
            public String getMethodName() {
                return "put";
            }
        });
    }

    /****
     * delete 请求
     *
     * @param loginFlag LOGIN_REQUIRED : 代表请求需要登录
     * @param appContext android 上下文结构
     * @param url 访问地址
     * @param params 参数对，不用带sign参数，会自动生成
     * @param clazz 返回的数据类型class
     * @param handler 返回后的处理类
     *
     * */
    public static <T extends BaseEntity> void doDelete(int loginFlag,
                                                       final Context appContext, final String url, final RequestParams params, final Class<T> clazz,
                                                       final ResponseHandler handler) {
        // The URL is logged here and again by executeDelete when the request is actually sent.
        LogUtil.debug(LOG_TAG, "delete request url:" + url);
        request(loginFlag, appContext, url, params, clazz, handler, new RequestInvoker() {
            @Override
            public <T extends BaseEntity> void dispatch(Context appContext, String url, RequestParams params, Class<T> clazz,
                                                        ResponseHandler handler) {
                executeDelete(appContext, url, params, clazz, handler);
            }

            @Override
            public String getMethodName() {
                return "delete";
            }
        });
    }

    public static <T extends BaseEntity> void executePost(Context appContext,String url, RequestParams params, Class<T> clazz,
                                                          ResponseHandler handler) {
        LogUtil.debug(LOG_TAG, "post request url:" + url + " , params:" + paramsToString(params));
        // Like executePut and executeDelete, this is public and bypasses request(): called
        // directly it sends params as given, unsigned, with no fake data, network check or login
        // handling.
        httpClient.post(appContext, url, params, createResponseHandler(url, params, clazz, handler));

    }

    private static <T extends BaseEntity> void executeGet(Context appContext, String url, RequestParams params,
                                                          Class<T> clazz, ResponseHandler handler) {
        LogUtil.debug(LOG_TAG, "get request url:" + url + " , params:" + paramsToString(params));
        httpClient.get(appContext, url, params, createResponseHandler(url, params, clazz, handler));
    }

    public static <T extends BaseEntity> void executePut(Context appContext, String url, RequestParams params, Class<T> clazz,
                                                         ResponseHandler handler) {
        LogUtil.debug(LOG_TAG, "put request url:" + url + " , params:" + paramsToString(params));
        httpClient.put(appContext, url, params, createResponseHandler(url, params, clazz, handler));
    }

    public static <T extends BaseEntity> void executeDelete(Context appContext, String url, RequestParams params, Class<T> clazz,
                                                            ResponseHandler handler) {
        LogUtil.debug(LOG_TAG, "delete request url:" + url);
        // No extra headers are passed; params go as the DELETE's parameters through the client's
        // headers-and-params overload.
        httpClient.delete(appContext, url, null, params, createResponseHandler(url, params, clazz, handler));
    }

    /**
     * Like the other client calls, this needs init to have run.
     */
    public static void cancelRequests(Context appCtx) {
        // Same as the two-argument form with interruption of running requests allowed.
        cancelRequests(appCtx, true);
    }

    public static void cancelRequests(Context appCtx, boolean mayInterruptIfRunning) {
        // Cancels only the requests started with this context; every execute method passes its
        // context to the client, which is what makes this grouping possible.
        httpClient.cancelRequests(appCtx, mayInterruptIfRunning);
    }

    public static void cancelAllRequests(boolean mayInterruptIfRunning) {
        // Cancels every pending request on the shared client, whatever context started it.
        httpClient.cancelAllRequests(mayInterruptIfRunning);
    }

    private static <T extends BaseEntity> ResponseHandler wrapWithLoginRetry(final ResponseHandler handler,
                                                                             final LoginCallback callback) {
        // Every callback is forwarded to the caller's handler when it exists, and getFalseData
        // reads the caller's data, so fake-data substitution still applies. The wrapper is a plain
        // ResponseHandler, not a JsonResponseHandler, so responses it receives are not cached.
        ResponseHandler ret = new ResponseHandler() {
            @Override
            public void setFalseData(String falseData) {
                super.setFalseData(falseData);
                if (handler != null) {
                    handler.setFalseData(falseData);
                }
            }
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (handler != null) {
                    handler.onSuccess(response);
                }
            }
            @Override
            public void onStart() {
                super.onStart();
                if (handler != null) {
                    handler.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (handler != null) {
                    handler.onFinish();
                }
            }

            @Override
            public void onFailed(BaseEntity entity) {
                // 登录过期时标记为未登录，并自动登录后重新请求
                if (entity != null && callback != null && entity.getErrorCode() == ResponseCodes.CODE_LOGIN_EXPIRED) {
                    // Clears the logged-in flag, then retry registers a listener and calls
                    // tryAutoLogin; the caller hears only from the resent request.
                    LoginManager.getInstance().setLoggedIn(false);
                    callback.retry();
                }

                // 登录过期的失败不回调，由重新请求的结果回调
                if( entity.getErrorCode() != ResponseCodes.CODE_LOGIN_EXPIRED && handler != null) {
                    // For an expired login the caller gets no onFailed from this attempt, though
                    // onStart and onFinish of this attempt still reach it, and the resent request
                    // runs them again.
                    handler.onFailed(entity);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (handler != null) {
                    handler.onCancel();
                }
            }

            @Override
            public String getFalseData() {
                // Reads the caller's false data directly; setFalseData above writes both, so the
                // two stay in step.
                return handler != null? handler.getFalseData(): super.getFalseData();
            }

            @Override
            public void onSuccess(BaseEntity entity){
                if (handler != null) {
                    handler.onSuccess(entity);
                }
            }
        };

        return ret;
    }

    private static <T extends BaseEntity> TextHttpResponseHandler createResponseHandler(final String url,final RequestParams params, final Class<T> clazz,
                                                                      final ResponseHandler handler) {
        // Adapts the client's text callbacks to a ResponseHandler; url and params are kept to
        // build the cache key and to report malformed bodies.
        return new TextHttpResponseHandler() {
            @Override
            public void onCancel() {
                if (handler != null) {
                    handler.onCancel();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.debug(LOG_TAG, "AsyncHttp onSuccess" + " url:" + url);
                if (handler == null) {
                    LogUtil.error(LOG_TAG, "has received response but handler == null");
                    return;
                }

                // With fake responses enabled, non-empty false data replaces the real body before
                // anything else sees it.
                if( ! disableFakeResponse ){
                    String falseData =  handler.getFalseData();
                    if( falseData != null && ! falseData.equals("")){
                        response = falseData;
                    }
                }

                // The raw string reaches the caller before parsing, even when the body later fails
                // to parse or carries an error code.
                handler.onSuccess(response);

                LogUtil.debug(LOG_TAG, "received response success:" + response);

                // Every received body is saved for offline mode, not just successful ones, keyed
                // by URL path.
                if (offlineModeUtil.isSaveForOfflineMode()){
                    offlineModeUtil.saveResponse(url, response);
                }

                // With no class given, only the raw string is delivered: no onFailed, no caching.
                if (clazz == null) {
                    LogUtil.error( LOG_TAG , "类型为null" );
                    return ;
                }

                T entity;
                try {
                	// An empty body is a failure carrying the HTTP status code and is reported
                	// through AbnormalInfoFeedback, just like a parse error.
                	if (TextUtils.isEmpty(response)){
						LogUtil.error(LOG_TAG, "json为空：" + response );
						handler.onFailed(new BaseEntity(statusCode, appContext.getString(R.string.response_data_is_null)));
						AbnormalInfoFeedback.reportMalformedResponse( url, params, response);
						return;
					}
                    entity = gson.fromJson(response, clazz);
                } catch (Exception e) {
                    LogUtil.error(LOG_TAG, "json解析出错：" + response );
                    LogUtil.error(LOG_TAG, "json解析出错：" + e.getMessage());

                    handler.onFailed(new BaseEntity( statusCode ,appContext.getString(R.string.error_json_analysis)));
                    AbnormalInfoFeedback.reportMalformedResponse(url,params,response);
                    return;
                }

                // Success is judged by the errorCode inside the JSON, not by the HTTP status;
                // isSuccessCode lists the accepted values.
                int errorCode = entity.getErrorCode();
                if (isSuccessCode(errorCode)) {
                    // Must be set here because cacheResponse reads lastCacheKey; buildCacheKey
                    // also adds sid to params when absent.
                    lastCacheKey = buildCacheKey(url, params);
                    if( response.contains("&amp;")){
                        LogUtil.error(LOG_TAG, "received response from "+ url +" contains '&amp;',response:" + response);
                    }
                    // Only the cached copy is unescaped. The string and entity already delivered
                    // keep "&amp;".
                    response = response.replaceAll("&amp;", "&");
                    // For a JsonResponseHandler caller, caching happens on LOGIN_NOT_REQUIRED
                    // requests and on requests resent after auto login, but not on first sends
                    // with a stored token, which carry the wrapper.
                    if(handler instanceof JsonResponseHandler) { // 只缓存 JsonResponseHandler 的响应
                        cacheResponse(response);
                    }

                    long nowDT = new Date().getTime();
                    // GsonUtil.setDefaultValues fills the entity before delivery; its duration is
                    // logged at error level.
                    BaseEntity result = GsonUtil.setDefaultValues(entity);
                    LogUtil.error(LOG_TAG, "setDefaultValue cost time:" + (new Date().getTime() - nowDT));
                    handler.onSuccess(result);
                } else {
                    // An expired login in the JSON body is only logged here; onFailed passes it
                    // on, and when the handler is the login wrapper that starts auto login and a
                    // resend.
                    if (errorCode == ResponseCodes.CODE_LOGIN_EXPIRED){ // 登录已过期
                        LogUtil.error(LOG_TAG, "find not login error code");
                    }

                    handler.onFailed(entity);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                LogUtil.debug(LOG_TAG, "AsyncHttp onFailure" + " url:" + url);
                String responseMsg = response;
                if (handler == null) {
                    LogUtil.error(LOG_TAG, "has received response failed but handler == null");
                    return;
                }

                // Any non-null false data turns the failure into a success call; onSuccess then
                // swaps the data in only when it is non-empty, otherwise the error body is parsed
                // as received.
                if( !disableFakeResponse && handler.getFalseData() != null){
                    onSuccess(statusCode,headers,response);
                    return ;
                }

                int leaseStatusCode = statusCode;
                LogUtil.error(LOG_TAG, "get response errorCode:" + leaseStatusCode  + ",responseMsg:" + responseMsg);
                // A null header array is read as no connection, so the status becomes
                // CODE_NO_NETWORK (-1234).
                if (headers == null){
					LogUtil.error(LOG_TAG, "no headers, so network is down");
					leaseStatusCode = ResponseCodes.CODE_NO_NETWORK;  // -1234 是自己设定的无网络错误码
				}
				// 401 gets the login-failed text and, since CODE_LOGIN_EXPIRED equals 401, still
				// sets off auto login through the login wrapper; 405 gets the method-error text.
				if (leaseStatusCode == ResponseCodes.CODE_LOGIN_EXPIRED){
					handler.onFailed(new BaseEntity(leaseStatusCode, appContext.getString(R.string.login_failed)));
				} else if (leaseStatusCode == ResponseCodes.CODE_METHOD_NOT_ALLOWED){
					handler.onFailed(new BaseEntity(leaseStatusCode, appContext.getString(R.string.request_method_error)));
				} else {
					// Any other status keeps its code but carries the no-network text; a 500, for
					// example, arrives as BaseEntity(500, no-network message).
					handler.onFailed(new BaseEntity(leaseStatusCode, appContext.getString(R.string.tip_no_network)));
				}
            }

            @Override
            public void onStart() {
                if (handler != null) {
                    handler.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (handler != null) {
                    handler.onFinish();
                }
            }
        };
    }

    /**
     * Accepted codes are 100, 0, 99, 1, 200 and 404; anything else, 401 included, is handled as a
     * failure.
     */
    private static boolean isSuccessCode(int code) {
        return code == ResponseCodes.CODE_CONTINUE || code == ResponseCodes.CODE_NO_ERROR ||code == ResponseCodes.CODE_ERROR_99 || code == ResponseCodes.CODE_ONE || code == ResponseCodes.CODE_OK || code == ResponseCodes.CODE_NOT_FOUND ;
    }

    /*******************
     * 缓存成功的响应，key 为 lastCacheKey
     */
    private static void cacheResponse(String response) {

        LogUtil.debug(LOG_TAG , "cacheRequest   response=" + response);
        DiskLruCache.Editor editor = null;
        // Nothing is written when CacheManager has no request cache.
        DiskLruCache requestCache = CacheManager.getRequestCache();
        if(requestCache != null){
            try {
                // Writes value index 0 of the entry under lastCacheKey, so the key for this
                // response must already be set.
                editor = requestCache.edit(lastCacheKey);
                OutputStream out = editor.newOutputStream(0);
                try {
                    out.write(response.getBytes());
                } finally {
                    out.close();
                }
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
                if (editor != null) {
                    // On an IO error the edit is aborted so a partly written entry is not kept.
                    editor.abortUnlessCommitted();
                }
            }
        }
    }

    /**
     * Returns null when there is no cache, the key is empty, no entry exists or the lookup throws;
     * an entry whose value cannot be read gives an empty string, which request() treats like no
     * cache.
     */
    private static String loadCachedResponse(String key) {
        DiskLruCache.Snapshot snapshot = null;
        StringBuilder strBuilder = null ;

        DiskLruCache requestCache = CacheManager.getRequestCache();
        if(requestCache == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            snapshot = requestCache.get(key);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if( snapshot != null ){
            strBuilder = new StringBuilder();
            try {
                strBuilder.append(snapshot.getString(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strBuilder.toString();
        }
        return null;
    }

    private static String paramsToString(RequestParams params) {
        return params == null ? "" : params.toString();
    }


    /**
     * Adds the current user id as sid when params lack one (creating params when null), so entries
     * differ per user; the key is CacheManager.md5 of the url followed by params.toString() in
     * braces.
     */
    public static String buildCacheKey(final String url , RequestParams params){
        String sid =  UserProfileManger.getInstance(MyApplication.getInstance()).getId();
        if(params != null && !params.has("sid")) {
            params.put("sid",sid);
        }else if(params == null){
            params = new RequestParams();
            params.put("sid",sid);
        }

        final StringBuilder url2save = new StringBuilder();
        url2save.append(url).append("{");
        url2save.append(params.toString()).append(",");
        // Removes the comma appended just above, so the hashed string is exactly url{params}.
        url2save.deleteCharAt(url2save.length() - 1);
        url2save.append("}");
        return  CacheManager.md5(url2save.toString());
    }
}
