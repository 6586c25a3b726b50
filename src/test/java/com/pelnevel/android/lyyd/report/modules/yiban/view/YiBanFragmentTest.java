/*
 * Drives MainActivity under Robolectric and checks YiBanFragment through the web view's shadow:
 * what it loads and with which headers, how connectivity and load errors map to state views, and
 * how links, file choosers, permissions, geolocation, the JavaScript location call, full-screen
 * video, downloads and teardown behave. Each test starts the activity itself through start, saving
 * a user first when needed, so the preferences decide whether someone is signed in. Permission
 * dialogs are answered by replaying the system's result intent, and background work such as
 * downloads and location is waited for by idling the main looper in bounded loops.
 */
package com.pelnevel.android.lyyd.report.modules.yiban.view;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelnevel.android.lyyd.report.R;
import com.pelnevel.android.lyyd.report.baseapp.common.constant.normalconstant.NormalConstant;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.user.User;
import com.pelnevel.android.lyyd.report.baseapp.work.lifemanager.user.UserSession;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.CommonJsInteraction;
import com.pelnevel.android.lyyd.report.baseapp.work.multimodule.webview.LocateJsInteration;
import com.pelnevel.android.lyyd.report.baselibrary.framework.common.activity.controller.stateview.Page;
import com.pelnevel.android.lyyd.report.baselibrary.framework.util.permission.PermissionResultListener;
import com.pelnevel.android.lyyd.report.baselibrary.framework.widget.MultiStateView;
import com.pelnevel.android.report.mobile_campus.module.main.view.MainActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YiBanFragmentTest {
    /**
     * The page address the fragment is expected to load, query included; tests compare loaded URLs
     * against it exactly.
     */
    private static final String PAGE = "http://localhost:8080/yiban?yyid=ly_yiban";

    /**
     * Set by start; web is the Robolectric shadow that exposes the loaded URLs, headers, clients
     * and JavaScript interfaces.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    /** The media scanner the platform asks when a chooser hands out a file:// photo address. */
    @Before
    public void registerMediaScanner() {
        // Only call returns something: a Bundle holding a fixed content Uri under EXTRA_STREAM;
        // the other methods return null or 0.
        ContentProvider scanner = new ContentProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
                return scanned;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        };
        // Attached and registered under MediaStore's authority, so content resolver calls to that
        // authority reach this provider.
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
    }

    private void start(boolean signedIn) {
        // The user must be saved before setup, because the fragment reads the session while the
        // activity is created; start(false) relies on Robolectric's fresh preferences for each
        // test.
        if (signedIn) {
            UserSession.setUser(new User("20230001", "student", "session-key", "10001"));
        }
        // setup runs create, start, resume and visible, so the fragment's views and its first load
        // exist by the time it returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.common_rl_wv);
        web = shadowOf(webView);
    }

    private MultiStateView stateView() {
        return activity.findViewById(R.id.apppage_light_app_state);
    }

    private YiBanFragment fragment() {
        return (YiBanFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Answers the pending permission request as the system's dialog does; returns what it asked for. */
    private String[] answerPermissions(int result) {
        // Robolectric records requestPermissions as an activity started for result that carries
        // the names; replaying its result with the same names and one result for each delivers
        // onRequestPermissionsResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every name gets the same answer, so a test can only grant or refuse the whole request.
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    /**
     * Reverses AccessTokenUtil.encrypt: the first 12 bytes are the IV and the rest is cipher text
     * with tag, under the SHA-256 of the key; a wrong key or an altered byte makes doFinal throw,
     * so a successful decrypt also checks the tag.
     */
    private static String decrypt(String token, String key) throws Exception {
        byte[] data = android.util.Base64.decode(token, android.util.Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, data, 0, 12));
        return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
    }

    @Test
    public void signedInUserLoadsPageWithHeaders() throws Exception {
        start(true);
        assertEquals(PAGE, web.getLastLoadedUrl());
        // The fragment is expected to clear the web view's cache before it loads.
        assertTrue(web.wasClearCacheCalled());
        Map<String, String> headers = web.getLastAdditionalHttpHeaders();
        assertEquals("ydxy", headers.get("AppType"));
        // Unique-Code must equal the stored install code, which getUniqueCode creates on first use
        // and then keeps.
        assertEquals(UserSession.getUniqueCode(), headers.get("Unique-Code"));
        // The token decrypts with the user's session key into the HeadParamsEntity JSON in field
        // order, which checks the header, the key and the serialisation together.
        assertEquals("{\"userId\":\"20230001\",\"userType\":\"student\",\"sessionKey\":\"session-key\",\"xxdm\":\"10001\"}",
                decrypt(headers.get("Access-Token"), "session-key"));
        // The common bridge is expected under the name ybginterface.
        assertTrue(web.getJavascriptInterface("ybginterface") instanceof CommonJsInteraction);
    }

    @Test
    public void noNetworkShowsNetworkErrorAndRetryLoadsAgain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtil report offline before the activity starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(true);
        assertEquals(Page.NETWORK_ERROR, stateView().getState());
        // While offline nothing is loaded at all.
        assertNull(web.getLastLoadedUrl());

        // The network comes back as connected Wi-Fi before the retry tap.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Child 1 is the message TextView that MultiStateView adds; tapping it in an error state
        // runs the retry, which shows the content and loads again.
        stateView().getChildAt(1).performClick();
        assertEquals(Page.CONTENT, stateView().getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_web_container).getVisibility());
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void nobodySignedInShowsEmptyAndRefreshLoads() {
        start(false);
        // With nobody signed in the page shows EMPTY and loads nothing.
        assertEquals(Page.EMPTY, stateView().getState());
        assertNull(web.getLastLoadedUrl());

        // A user saved after start is picked up by the refresh, because UserSession reads the
        // preferences again on every call; the first right-hand toolbar text is expected to act as
        // that refresh.
        UserSession.setUser(new User("20230001", "student", "session-key", "10001"));
        ((ViewGroup) activity.findViewById(R.id.toolBar_right)).getChildAt(0).performClick();
        assertEquals(PAGE, web.getLastLoadedUrl());
    }

    @Test
    public void loadErrorsMapToStatesAndProgressBarFollows() {
        start(true);
        WebViewClient client = web.getWebViewClient();
        // Errors map as follows: a timeout gives NETWORK_ERROR, a bad URL gives EMPTY and a
        // connect failure gives ERROR; each call replaces the previous state.
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "", PAGE);
        assertEquals(Page.NETWORK_ERROR, stateView().getState());
        client.onReceivedError(webView, WebViewClient.ERROR_BAD_URL, "", PAGE);
        assertEquals(Page.EMPTY, stateView().getState());
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "", PAGE);
        assertEquals(Page.ERROR, stateView().getState());

        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        // At 100 the progress bar hides; below 100 it shows with that value, for example 40.
        web.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());
    }

    @Test
    public void telLinksDialAndMapLinksStayInPage() {
        start(true);
        WebViewClient client = web.getWebViewClient();
        // A tel: link is consumed and turned into ACTION_DIAL with the same data, not ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // A navigation link on the map host is consumed and yet loaded in the same web view, so
        // true is returned while it still becomes the last loaded URL; other https links return
        // false so the web view loads them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.amap.com/navi/?dest=1"));
        assertEquals("https://m.amap.com/navi/?dest=1", web.getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/news"));
    }

    @Test
    public void fileInputGetsPickedUriOrCameraPhoto() throws Exception {
        start(true);
        // Granted up front so the chooser opens without a permission dialog.
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<Object> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        };
        Uri picked = Uri.parse("content://media/external/images/1");

        // Returning true claims the file input; the picker starts with request code 2, and the
        // picked Uri reaches the callback as a one-element array.
        assertTrue(web.getWebChromeClient().onShowFileChooser(webView, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));

        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The platform made the file for the camera to write.
        File photo = new File(fragment().cameraFilePath);
        assertTrue(photo.exists());
        // A result with no data means the camera was used: the callback gets the file Uri of the
        // photo path the fragment prepared.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, (Uri[]) received.get(1));

        // The old file input of pages before Android 5.
        WebChromeClient chrome = web.getWebChromeClient();
        // Called through reflection because openFileChooser is not in WebChromeClient's public
        // API; this single-Uri path uses request code 1 and receives a bare Uri.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome,
                new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        received.add(value);
                    }
                });
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, received.get(2));
    }

    @Test
    public void fileInputGetsEmptyResultOnDenialOrCancel() {
        start(true);
        final List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.add(value);
            }
        };
        // Without camera and storage permissions the chooser asks for them first; a refusal still
        // calls the callback, with an empty array.
        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(0, received.get(0).length);

        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.getWebChromeClient().onShowFileChooser(webView, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the chooser also gives an empty array rather than no call.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, received.get(1).length);
    }

    @Test
    public void permissionRequestAsksForMissingAndReportsRefused() {
        start(true);
        final List<String> outcome = new ArrayList<>();
        PermissionResultListener listener = new PermissionResultListener() {
            @Override
            public void onGranted(int requestCode, List<String> normalPermissions) {
                outcome.add("granted " + normalPermissions);
            }

            @Override
            public void onDenied(int requestCode, List<String> refusedPermissions) {
                outcome.add("denied " + refusedPermissions);
            }
        };
        // Only fine location is held, so only coarse location is asked for, and the refusal
        // reports just that one.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        fragment().requestLocationPermission(listener);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                answerPermissions(PackageManager.PERMISSION_DENIED));
        assertEquals("denied [" + Manifest.permission.ACCESS_COARSE_LOCATION + "]", outcome.get(0));

        // Already granted: answered at once.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        fragment().requestLocationPermission(listener);
        // The second request is answered synchronously by askPermissions, with no dialog to
        // replay.
        assertEquals(2, outcome.size());
        assertTrue(outcome.get(1).startsWith("granted"));
    }

    @Test
    public void geolocationPromptAnsweredWithPermission() {
        start(true);
        final List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                assertEquals("https://page.example", origin);
                answers.add(allow);
            }
        };
        // Each prompt asks for location permission, and its answer becomes allow for the same
        // origin: refused the first time, granted the second.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://page.example", callback);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://page.example", callback);
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList(false, true), answers);
    }

    @Test
    public void clickOnAndroidSendsLocationToPage() throws Exception {
        start(true);
        // Location permissions are granted and the GPS provider enabled, since the client locates
        // with the device's own sensors.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ((LocateJsInteration) web.getJavascriptInterface("ybgLightApp")).clickOnAndroid();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        fix.setAccuracy(5);
        // The SDK works on its own threads, so each round simulates a fresh fix, idles the main
        // looper for 200 ms and sleeps, for at most 100 rounds, until the page has been sent a
        // javascript: URL; the expected call has four quoted arguments, the second and third being
        // the coordinates.
        for (int i = 0; i < 100 && !web.getLastLoadedUrl().startsWith("javascript:"); i++) {
            // Time and elapsed time are refreshed every round so each simulated fix is current.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        // AMap gives the fix in GCJ-02, a few hundred metres from the GPS one.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl()
                .matches("javascript:funFromjs\\('','31\\.19\\d+','121\\.50\\d+','.*'\\)"));
    }

    @Test
    public void customViewGoesFullScreenAndBack() {
        start(true);
        // An array so the anonymous callback can set the flag.
        final boolean[] hidden = {false};
        View video = new View(activity);
        // Showing a custom view hides the web container, puts the view in the video container and
        // requests landscape.
        web.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        ViewGroup videoContainer = activity.findViewById(R.id.flVideoContainer);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_web_container).getVisibility());
        assertEquals(View.VISIBLE, videoContainer.getVisibility());
        assertEquals(video, videoContainer.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // A landscape configuration change is applied before hiding, so the restore runs after a
        // real rotation.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Hiding reverses every step: the web container is shown, the video is removed, the
        // platform callback is told and portrait is requested.
        web.getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_web_container).getVisibility());
        assertEquals(View.GONE, videoContainer.getVisibility());
        assertEquals(0, videoContainer.getChildCount());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Polls up to 200 times at 20 ms each, about 4 s, idling the main looper so posted download
     * results run, until the given number of toasts has appeared.
     */
    private static void await(int toasts) throws InterruptedException {
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() < toasts; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void downloadSavesOpensOrShowsError() throws Exception {
        final List<String> cookies = new ArrayList<>();
        // Port 0 picks a free port; the handler records each request's Cookie header and answers
        // the missing path with 404 and everything else with 200, always with the six-byte body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
                byte[] body = "report".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200,
                        body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            start(true);
            grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A cookie for the page, which the download request is expected to carry.
            CookieManager.getInstance().setCookie(PAGE, "sid=abc");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            // Starting a download shows the loading dialog at once; the file name comes from the
            // quoted filename in Content-Disposition.
            web.getDownloadListener().onDownloadStart(base + "/files/1", "ua",
                    "attachment; filename=\"report.txt\"", "text/plain", 6);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Once the toast appears, the file holds the body, the cookie was sent, the completion
            // toast is shown, the dialog is closed and a view intent opens the file.
            await(1);
            File saved = new File(NormalConstant.DOWNLOAD_PATH, "report.txt");
            assertEquals("report", new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            assertEquals("sid=abc", cookies.get(0));
            assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.fromFile(saved), open.getData());

            // A file already there is opened without a request.
            web.getDownloadListener().onDownloadStart(base + "/files/2", "ua",
                    "attachment;filename=report.txt", "text/plain", 6);
            assertEquals(Uri.fromFile(saved), shadowOf(activity).getNextStartedActivity().getData());
            // The cookie list still has one entry, so no second request reached the server.
            assertEquals(1, cookies.size());

            // With no Content-Disposition, the expected file name is YiBanFragment.md5 of the URL.
            web.getDownloadListener().onDownloadStart(base + "/missing", "ua", null, "text/plain", 6);
            await(2);
            assertEquals("下载失败：HTTP 404", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // No file is left, since FileDownloader returns on an HTTP error before creating one.
            assertFalse(new File(NormalConstant.DOWNLOAD_PATH, YiBanFragment.md5(base + "/missing")).exists());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void destroyRemovesAndDestroysWebView() {
        start(true);
        // Destroying the activity is expected to detach the web view from its parent and call
        // destroy on it.
        controller.pause().stop().destroy();
        assertNull(webView.getParent());
        assertTrue(web.wasDestroyCalled());
    }
}
