/*
 * Hosts a single web page inside a fragment and bridges it to native features. initViews looks up
 * the views, then initWebView configures the WebView, registers the JavaScript bridges and the
 * chrome and page clients, and starts the first load. loadYiBanPage checks the network and
 * session, clears cached web state, and loads the page with encrypted auth headers. The refresh
 * button and onRetry both go back through that same method. File pickers, camera capture and scan
 * results come back through onActivityResult by request code, which hands the results to the
 * pending WebView callbacks or to page JavaScript. Downloads are gated on storage permission and
 * saved under NormalConstant.DOWNLOAD_PATH, with an already-saved file opened instead of fetched
 * again.
 */
package com.pelnevel.android.lyyd.report.modules.yiban.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevel.android.lyyd.base.base.statecontroller.CampusPage;
import com.pelnevel.android.lyyd.report.R;
import com.pelnevel.android.lyyd.report.baseapp.common.constant.normalconstant.NormalConstant;
import com.pelnevel.android.lyyd.report.baseapp.common.util.crypto.AccessTokenUtil;
import com.pelnevel.android.lyyd.report.baseapp.common.util.datautil.netutil.HeadParamsEntity;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.BaseApplication;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.user.UserSession;
import com.pelnevel.android.lyyd.report.baseapp.work.module.main.apps.AppUrlManager;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.entity.LocationEntity;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.listener.LocationListener;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.manager.LbsManager;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.module.lbs.sdk.ILBSSdkFactory;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.CommonJsInteraction;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.JSUtil;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.LocateJsInteration;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.YBGWebViewClient;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.download.FileDownloader;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.widget.WebViewRunnable;
import com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.ToolBarController;
import com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.controller.stateview.Page;
import com.pelnevel.android.lyyd.report.baselibrary.framework.sdk.dao.net.DownloadCallback;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.FileIntentUtil;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.HeaderUtil;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.LogUtil;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.NetworkUtil;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.YBGToastUtil;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.permission.PermissionRequestListener;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.permission.PermissionResultListener;
import com.pelnevel.android.lyyd.report.baselibrary.framework.widget.MultiStateView;
import com.pelnevel.android.lyyd.report.modules.yiban.widget.ScrollWebView;
import com.pelnevel.android.report.mobile_campus.module.app.view.LightActivity;
import com.pelnevel.android.report.mobile_campus.module.main.view.BaseMainFragment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Deprecated
public class YiBanFragment extends BaseMainFragment {
    private ScrollWebView webView;
    private MultiStateView stateView;
    private String title;
    private TextView titleView;
    private boolean loaded = false;
    private String url = "";

    /**
     * Pending callback for the single-file chooser hooks; it pairs with request code 1 in
     * onActivityResult and is cleared after one delivery.
     */
    ValueCallback<Uri> fileCallback;


    /**
     * Pending callback for onShowFileChooser; it pairs with request code 2 and must get exactly
     * one onReceiveValue call before it is cleared, or the page's file input stays blocked.
     */
    ValueCallback<Uri[]> fileCallbackArray;
    /**
     * Rewritten by createCaptureIntent every time a chooser is built, and read back in
     * onActivityResult when the camera returns no intent.
     */
    String cameraFilePath = null;

    private FileDownloader fileDownloader;

    ProgressBar progressBar;
    ViewGroup webContainer;
    FrameLayout fullscreenContainer;
    private boolean permissionGranted = false;

    private AppUrlManager appUrlManager = new AppUrlManager();
    private ViewGroup toolbar;

    /**
     * Gets one entry per finished page load and is never trimmed, so it grows for the life of the
     * fragment.
     */
    private List<String> urlHistory = new ArrayList<>();

    /**
     * Optional receiver for the scroll events forwarded in initListeners; it stays null until
     * setScrollListener is called.
     */
    private WebScrollCallback scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_campus_fragment_yiban_shell;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean handleArguments(Bundle bundle) {
        return true;
    }

    @Override
    public void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mActivity.getWindow().setStatusBarColor(getResources().getColor(R.color.mobile_campus_title_color));

        // These lookups must come before initWebView, because the clients registered there use
        // progressBar, stateView and the containers directly.
        progressBar = (ProgressBar) findView(R.id.progressBar);
        stateView = (MultiStateView) findView(R.id.apppage_light_app_state);
        fileDownloader = new FileDownloader();

        webView = (ScrollWebView) findView(R.id.common_rl_wv);
        webContainer = (ViewGroup) findView(R.id.ll_web_container);
        fullscreenContainer = (FrameLayout) findView(R.id.flVideoContainer);
        toolbar = (ViewGroup) findView(R.id.toolbar_normal);

        initWebView();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebView() {
        // JavaScript and DOM storage must be on for the page and for the two registered bridges to
        // work; file access and automatic window opening are enabled for the hosted content.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking them all.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        configureZoom();

        // Both bridge objects are registered before the first loadUrl so the page can reach them
        // under the names ybgLightApp and ybginterface as soon as its scripts run.
        addLightAppInterface();
        webView.addJavascriptInterface(new CommonJsInteraction(webView), "ybginterface");

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setGeolocationEnabled(true);

        // Geolocation data is kept in the app's private files directory.
        webView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());
        webView.getSettings().setDomStorageEnabled(true);
        // 设置媒体自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //隐藏滚动条
        webView.setVerticalScrollBarEnabled(false);
        // The chrome client drives the progress bar, location prompts, file choosers and
        // full-screen video.
        webView.setWebChromeClient(new WebChromeClient() {

            CustomViewCallback customViewCallback;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if needed, so a new
                // navigation makes it reappear.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // The web location prompt is answered only after the native location permission
                // result; the third invoke argument decides whether the WebView remembers the
                // answer, so a denial is not retained and the page can ask again.
                requestLocationPermission(new PermissionResultListener() {
                    @Override
                    public void onGranted(int requestCode, List<String> normalPermissions) {
                        // 第一个参数是当前请求定位权限的网页的url，第二个参数表示定位权限操作，true表示允许，false表示禁止
                        callback.invoke(origin, true, true);
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> refusedPermissions) {
                        callback.invoke(origin, false, false);
                    }
                });
            }

            // These openFileChooser overloads are not overrides; their signatures match hooks that
            // older WebView versions look up. All of them funnel into the three-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, null);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                // With a null callback there is nothing to report back to, so no chooser is
                // opened.
                if (uploadMsg == null) return;
                fileCallback = uploadMsg;
                Intent i = createDefaultChooserIntent();
                mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Any callback still pending from an earlier chooser is cancelled with null, so
                // only one request is open at a time.
                if (fileCallbackArray != null) {
                    fileCallbackArray.onReceiveValue(null);
                }
                fileCallbackArray = filePathCallback;
                // The chooser opens only after permission request 131 is granted. On denial, an
                // empty array completes the request so the WebView stops waiting.
                requestPermission(131, new PermissionResultListener() {
                    @Override
                    public void onGranted(int requestCode, List<String> normalPermissions) {
                        Intent i = createDefaultChooserIntent();
                        mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 2);
                    }

                    @Override
                    public void onDenied(int requestCode, List<String> refusedPermissions) {
                        if (fileCallbackArray != null) {
                            fileCallbackArray.onReceiveValue(new Uri[]{});
                        }
                        fileCallbackArray = null;
                    }
                });
                // Returning true tells the WebView this fragment now owns filePathCallback and
                // will complete it later.
                return true;
            }

            // Builds a system chooser that offers the camera capture intent as an initial option
            // and an image-only GET_CONTENT picker as the main intent. The default path passes
            // false, so multiple selection is not requested.
            private Intent createFileChooserIntent(boolean allowMultiple) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                Intent chooserIntent = createChooserIntent(createCaptureIntent());
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);

                if (allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                return chooserIntent;
            }

            private Intent createDefaultChooserIntent() {
                return createFileChooserIntent(false);
            }

            private Intent createChooserIntent(Intent... intents) {
                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
                chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                return chooser;
            }


            // Side effect: it creates the DCIM browser-photo folder and sets cameraFilePath to a
            // new millisecond-stamped .jpg path. The camera is told to write there, which is why
            // its result intent can come back empty.
            private Intent createCaptureIntent() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                System.out.println("externalDataDir:" + externalDataDir);
                File cameraDataDir = new File(
                        externalDataDir.getAbsolutePath() + File.separator + "browser-photo");
                cameraDataDir.mkdirs();
                cameraFilePath = cameraDataDir.getAbsolutePath()
                        + File.separator + System.currentTimeMillis() + ".jpg";
                System.out.println("mcamerafilepath:" + cameraFilePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
                return intent;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                LogUtil.info(LightActivity.class, "onShowCustomView");
                toggleOrientation();
                webContainer.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.addView(view);
                customViewCallback = callback;
                super.onShowCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                LogUtil.info(LightActivity.class, "onHideCustomView");
                toggleOrientation();
                webContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
                fullscreenContainer.removeAllViews();
                customViewCallback.onCustomViewHidden();

                super.onHideCustomView();
            }

            // Flips to whichever orientation is not current, so a show followed by a hide returns
            // the screen to where it started; unpaired calls leave it rotated.
            private void toggleOrientation() {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    LogUtil.info(LightActivity.class, "横屏");
                } else {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    LogUtil.info(LightActivity.class, "竖屏");
                }
            }
        });
        webView.setWebViewClient(new YBGWebViewClient(mActivity) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's own title is used only when no fixed title is set.
                if (titleView != null && TextUtils.isEmpty(title)) {
                    titleView.setText(view.getTitle());
                }
                if (urlHistory != null)
                    urlHistory.add(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are mapped to three states: connection, TLS, file and authentication
                // failures show the error view, a bad URL or unsupported scheme shows the empty
                // view, and a timeout shows the network-error page. Unknown codes also show the
                // error view.
                switch (errorCode) {
                    case ERROR_AUTHENTICATION:
                    case ERROR_CONNECT:
                    case ERROR_FAILED_SSL_HANDSHAKE:
                    case ERROR_FILE:
                    case ERROR_FILE_NOT_FOUND:
                    case ERROR_HOST_LOOKUP:
                    case ERROR_IO:
                    case ERROR_PROXY_AUTHENTICATION:
                    case ERROR_REDIRECT_LOOP:
                    case ERROR_TOO_MANY_REQUESTS:
                    case ERROR_UNKNOWN:
                    case ERROR_UNSUPPORTED_AUTH_SCHEME:
                        // 找不到文件、打不开网页、页面找不到错误
                        showErrorView(stateView);
                        break;

                    case ERROR_BAD_URL:
                    case ERROR_UNSUPPORTED_SCHEME:
                        // 地址错误、不支持的协议
                        showEmptyView(stateView);
                        break;

                    case ERROR_TIMEOUT:
                        // 连接超时
                        showStateView(stateView, Page.NETWORK_ERROR);
                        break;

                    default:
                        showErrorView(stateView);
                        break;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果是使用了高德或者百度地图带点啊了网页，实用同一个WebClient
                if (url.contains("m.amap.com") || url.contains("map.baidu.com")) {
                    view.loadUrl(url);
                    return true;
                } else if (url.contains("tel:")) {
                    LogUtil.debug(LightActivity.class, url);

                    String telNumber = url.substring(Math.max(url.lastIndexOf("/"), url.indexOf("tel:") + 3) + 1);
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", telNumber, null));
                    LogUtil.debug(LightActivity.class, telNumber);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        loadYiBanPage();

    }

    private void loadYiBanPage() {
        // Without a network nothing is loaded and the network-error page is shown; onRetry and the
        // refresh button call this method again.
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.application)) {
            showStateView(stateView, CampusPage.ERROR_NETWORK);
            return;
        }

        String sessionKey = UserSession.getSessionKey(null, false);
        // An empty session key means no signed-in session, so the empty view is shown instead of
        // loading.
        if (!"".equals(sessionKey)) {
            HashMap<String, String> headers = new HashMap<>();

            String cToken = null;
            try {
                // The Access-Token value is the JSON user info from buildHeaders, encrypted with
                // the session key. If encryption throws, cToken stays null and is still put into
                // the headers.
                cToken = AccessTokenUtil.encrypt(buildHeaders().get("Access-Token"), sessionKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            headers.put("Access-Token", cToken);
            headers.put("Unique-Code", UserSession.getUniqueCode());
            headers.put("AppType", "ydxy");
            // 清除缓存、cookie和本地存储
            webView.clearCache(true);
            CookieSyncManager.createInstance(mActivity);
            CookieManager.getInstance().removeAllCookie();
            WebStorage.getInstance().deleteAllData();

            webView.loadUrl(appUrlManager.getUrl(AppUrlManager.YIBAN) + "?yyid=ly_yiban", headers);
        } else {
            showEmptyView(stateView);
        }
    }

    /**
     * Builds the user info JSON that loadYiBanPage encrypts. Each empty user field becomes ""
     * rather than null, so the JSON always has all four keys.
     */
    private static HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        HeadParamsEntity headParamsEntity = new HeadParamsEntity();
        headParamsEntity.setUserId(TextUtils.isEmpty(UserSession.getUser().getUserId()) ? "" : UserSession.getUser().getUserId());
        headParamsEntity.setUserType(
                TextUtils.isEmpty(UserSession.getUser().getUserType()) ? "" : UserSession.getUser().getUserType());
        headParamsEntity.setSessionKey(
                TextUtils.isEmpty(UserSession.getUser().getSession_key()) ? "" : UserSession.getUser().getSession_key());
        headParamsEntity.setXxdm(TextUtils.isEmpty(UserSession.getUser().getSchoolId()) ? "" : UserSession.getUser().getSchoolId());
        String headParamsJson = HeaderUtil.toJson(headParamsEntity);
        headers.put("Access-Token", headParamsJson);
        return headers;
    }

    private void configureZoom() {
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
    }

    /**
     * 添加轻应用的JS接口
     */
    private void addLightAppInterface() {
        // The page calls clickOnAndroid to get a location, which goes permission, then LbsManager
        // with the AMAP type, then a javascript: call back into the page.
        webView.addJavascriptInterface(new LocateJsInteration(webView) {

            @JavascriptInterface
            @Override
            public void clickOnAndroid() {
                LogUtil.debug(LightActivity.class, "clickOnAndroid");
                YiBanFragment.this.requestLocationPermission(new PermissionRequestListener() {
                    @Override
                    public void onGranted(int requestCode, List<String> permission) {
                        LbsManager.init(YiBanFragment.this.mActivity, ILBSSdkFactory.LSBTYPE.AMAP);
                        LbsManager.startLocation(new LocationListener() {
                            @Override
                            public void onLocationSuccess(final LocationEntity location) {
                                // Bridge methods run off the UI thread, so the result is posted to
                                // the WebView before loadUrl is called on it.
                                mWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The address is escaped with escapeJs because it sits
                                        // inside single quotes in the generated script; latitude
                                        // and longitude are formatted with %f.
                                        mWebView.loadUrl(String
                                                .format(Locale.getDefault(), "javascript:funFromjs('%s','%f','%f','%s')",
                                                        escapeJs(location.getAddr()), location.getLatitude(),
                                                        location.getLongitude(),
                                                        NetworkUtil.getNetworkInfo(YiBanFragment.this.mActivity)));
                                    }
                                });
                            }

                            @Override
                            public void onLocationFailed() {
                                LogUtil.debug(LightActivity.class, "fetchLocationFailed");
                            }
                        });
                    }
                });
            }

            @JavascriptInterface
            @Override
            public void signInSuccess() {
                // signInSuccess and closeWindow are exposed to the page but do nothing when
                // called.
                JSUtil.processJSRunnable(new WebViewRunnable(mWebView) {
                    @Override
                    public void run() {

                    }
                });
            }

            @JavascriptInterface
            @Override
            public void closeWindow() {

            }
        }, "ybgLightApp");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 1 answers the single-Uri chooser. The picked content Uri is used when
        // present, otherwise the camera file.
        if (requestCode == 1) {
            if (null == fileCallback) return;
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            // A camera that wrote to EXTRA_OUTPUT returns RESULT_OK with no intent, so the file at
            // cameraFilePath is used if it exists and is announced to the media scanner.
            if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(cameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            // The callback is always completed, even with null on cancel, and then cleared so the
            // next chooser can be opened.
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }

        if (requestCode == 2) {
            if (null == fileCallbackArray) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result == null && intent == null && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(cameraFilePath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            // Request code 2 must return an array, so a missing result becomes an empty array
            // rather than null.
            if (result != null) {
                fileCallbackArray.onReceiveValue(new Uri[]{result});
            } else {
                fileCallbackArray.onReceiveValue(new Uri[]{});
            }
            fileCallbackArray = null;
        }

        // Request code 415 carries a "result" string extra, which is escaped and passed to the
        // page's handleScanData function on the UI thread.
        if (requestCode == 415 && resultCode == Activity.RESULT_OK) {
            final String result = intent.getStringExtra("result");
            if (!TextUtils.isEmpty(result)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                         webView.loadUrl(String.format(Locale.getDefault(), "javascript:handleScanData('%s')",
                                 escapeJs(result)));
                    }
                });
            }
        }
    }

    // 转义后可安全放入JS单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the ones added for quotes and newlines are not doubled;
        // for example it's becomes it\'s. A null input returns null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void initListeners() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                        final String mimetype, final long contentLength) {
                // Downloads go ahead only after storage permission is granted. Nothing happens on
                // denial.
                requestStoragePermission(new PermissionRequestListener() {
                    @Override
                    public void onGranted(int requestCode, List<String> permission) {
                        onDownloadRequest(url, userAgent, contentDisposition, mimetype, contentLength);
                    }
                });
            }
        });
        // Scroll events are only forwarded; with no scrollListener set they are dropped.
        webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                if (null != scrollListener) {
                    scrollListener.onScrolled(scrollY);
                }
            }

            @Override
            public void onScrollEnd() {
                if (null != scrollListener) {
                    scrollListener.onScrollEnd();
                }
            }
        });
    }

    /**
     * 权限通过时下载回掉方法
     */
    private void onDownloadRequest(String url, String userAgent, String contentDisposition,
                                   String mimetype, long contentLength) {
        // The fragment may already be detached, so without an activity there is nothing to show
        // toasts or open files with.
        if (null == mActivity) return;
        // 停止加载
        webView.stopLoading();
        String fileName;
        // content-disposition可能为null
        if (TextUtils.isEmpty(contentDisposition))
            fileName = md5(url);
        else {
            // 去除引号
            contentDisposition = contentDisposition.replace("\"", "");
            if (contentDisposition.startsWith("attachment;filename="))
                fileName = contentDisposition.substring("attachment;filename=".length());
            else if (contentDisposition.contains("attachment; filename=") ||
                    contentDisposition.contains("attachment;filename="))
                fileName = contentDisposition.substring(contentDisposition.indexOf("=") + 1,
                        contentDisposition.length());
            else fileName = md5(url);
        }
        // 只保留文件名部分
        fileName = new File(fileName).getName();
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName))
            fileName = md5(url);

        File saveFile = new File(NormalConstant.DOWNLOAD_PATH);
        // If the download folder cannot be created, the download is silently dropped.
        if (!saveFile.exists() && !saveFile.mkdirs()) {
            return;
        }

        saveFile = new File(saveFile, fileName);

        LogUtil.debug(LightActivity.class, "待下载地址" + url);

        // A file of the same name already in the folder is opened instead of downloaded again, so
        // two URLs sharing a file name reuse the first file.
        if (saveFile.exists()) {
            Intent intent = FileIntentUtil.getOpenFileIntent(saveFile.getAbsolutePath());
            if (intent == null) {
                YBGToastUtil.show(mActivity, "不支持打开", Toast.LENGTH_SHORT);
                return;
            }
            try {
                openIntent(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                YBGToastUtil.show(mActivity, "找不到与此类文件关联的应用", Toast.LENGTH_SHORT);
            }
            return;
        }

        // Cookies for the page currently shown are sent with the download so requests that need
        // the web session can succeed.
        String cookie = CookieManager.getInstance().getCookie(webView.getUrl());
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }

        downloadFile(url, saveFile.getAbsolutePath(), headers);
    }

    /**
     * Lowercase hex MD5 of the string's default-charset bytes. If MD5 is unavailable it falls back
     * to the decimal hashCode, which is shorter and not unique.
     */
    public static String md5(String string) {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            result = bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            result = String.valueOf(string.hashCode());
        }
        return result;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();

        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Java bytes are signed, so -1 becomes 255 and gives "ff". Values under 16 get a
            // leading zero, so 10 gives "0a" and every byte yields two characters.
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append('0');
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    private void downloadFile(String url, final String path, Map<String, String> headers) {
        fileDownloader.createTask(url, new DownloadCallback<File>() {
            @Override
            public void onSuccess(File file, Object tag) {
                YiBanFragment.this.showToast("下载完成", Toast.LENGTH_SHORT);
                // If the downloader saved the file under a different path, it is renamed to the
                // expected path before being opened; the result of renameTo is not checked.
                if (!path.equals(file.getAbsolutePath())) {
                    file.renameTo(new File(path));
                }
                Intent intent = FileIntentUtil.getOpenFileIntent(path);
                if (intent == null) {
                    YBGToastUtil.show(YiBanFragment.this.mActivity, "不支持打开", Toast.LENGTH_SHORT);
                    return;
                }
                YiBanFragment.this.openIntent(intent);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String errorDetail, Object tag) {
                YiBanFragment.this.showErrorMessage(errorMsg);
            }

            @Override
            public void onStart(Object tag) {
                // onStart and onFinish bracket the download with the loading indicator, and
                // onFinish runs after either success or failure.
                YiBanFragment.this.showLoading();
            }

            @Override
            public void onFinish(Object tag) {
                super.onFinish(tag);
                YiBanFragment.this.dismissLoading(true);
            }
        }).start(url, path, headers);
    }

    /**
     * Replaces any earlier receiver; passing null stops forwarding.
     */
    public void setScrollListener(WebScrollCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.getSettings().setJavaScriptEnabled(false);
        // The WebView is removed from its parent before destroy(), and the reference is nulled so
        // later calls see no view. LbsManager is released because clickOnAndroid may have started
        // location.
        if (null != webView) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        webView = null;
        LbsManager.release();
    }

    @Override
    public void onRetry() {
        loadYiBanPage();
    }

    @Override
    public void initToolBar(final ToolBarController toolBarController) {
        toolBarController.setTitle("易班");
        // The refresh text reloads through loadYiBanPage, which repeats the network and session
        // checks and clears web state again.
        toolBarController.getRootView().findViewById(R.id.toolBarView).setVisibility(View.GONE);
        toolBarController.getToolBar().setBackgroundColor(getResources().getColor(R.color.mobile_campus_title_color));
        TextView title = toolBarController.getToolBar().findViewById(R.id.toolBar_title);
        title.setTextColor(getResources().getColor(R.color.mobile_campus_title_text_color));

        final TextView rightText = toolBarController.addRightText("刷新");
        rightText.setTextColor(getContext().getResources().getColor(R.color.mobile_campus_primary_color));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadYiBanPage();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mActivity.getWindow().setStatusBarColor(getResources().getColor(R.color.mobile_campus_title_color));
    }
}
