/*
 * Shows the app's website in a WebView behind a local splash page, with a JavaScript bridge the
 * pages use to report their state back to this activity. onCreate starts the splash page and its
 * timer before checking connectivity, so the timer exists in both branches; only the online branch
 * creates the WebView, the bridge and the clients. The bridge is attached to own-site pages and
 * removed from external ones, and external pages also show a return button. The bridge methods
 * call hideSplashScreen and the progress bar methods, which post their view changes to the UI
 * thread.
 */
package com.weldafen.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.weldafen.mobile.logger.Log;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Timer;

public class MainActivity extends Activity {
    private static final String TAG = "[Sample Mobile][" + MainActivity.class.getSimpleName() + "]";
    private static final String URL = "https://www.sample-store.example/";
    private static final int SPLASH_TIMEOUT = 10000;
    /**
     * Negative offsets step back through history, so -2 skips the entry just before the current
     * one; used with both canGoBackOrForward and goBackOrForward.
     */
    private static final int TWO_PAGES_BACK = -2;
    private static final int ONE_PAGE_BACK = -1;
    /**
     * The bridge is added and removed under this name, so both calls must use the same constant.
     */
    private static final String JS_INTERFACE_NAME = "Android";
    private WebView mWebView;
    /**
     * Stays null when there is no network at start, which turns updateJavascriptInterface into a
     * no-op.
     */
    private WebAppInterface webAppInterface;
    private WebView splashScreenView;
    private SmoothProgressBar progressBar;
    private Button returnToZaoBtn;

    /**
     * Cancelled and set to null by hideSplashScreen or by the offline branch, so a second cancel
     * is skipped.
     */
    private Timer splashScreenTimer;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MobileUtils.initializeLogging();
        super.onCreate(savedInstanceState);
        // REQUEST_NO_TITLE_BAR
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MobileUtils.checkForHWAccel(getWindow());
        // Comes after requestWindowFeature, which Android requires to be called before content is
        // set; every findViewById below depends on this layout.
        setContentView(R.layout.activity_main);
        MobileUtils.checkForAnimationSupport(findViewById(R.id.container));
        initSplashScreen();
        if (MobileUtils.hasNetworkConnectivity(this)) {
            Log.i(TAG, "Network connectivity is available ");
            progressBar = findViewById(R.id.zao_progress_bar);
            returnToZaoBtn = findViewById(R.id.return_to_zao_button);
            mWebView = findViewById(R.id.activity_main_webview);
            // Black at alpha 1 out of 255, so the background is almost fully transparent.
            mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webAppInterface = new WebAppInterface(this);
            // Attached here for the first URL; after that, updateJavascriptInterface adds or
            // removes it for each page.
            mWebView.addJavascriptInterface(webAppInterface, JS_INTERFACE_NAME);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // enable console.log logging
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    Log.d("Sample Mobile", cm.message() + " -- From line "
                            + cm.lineNumber() + " of "
                            + cm.sourceId());
                    // Returning true marks the message as handled by this client.
                    return true;
                }
            });
            // append the app's user agent suffix.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + " "
                    + this.getString(R.string.user_agent_suffix));
            mWebView.loadUrl(URL);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                    // Covers navigation that never reaches shouldOverrideUrlLoading, such as
                    // goBack, so the bridge always matches the page being loaded.
                    updateJavascriptInterface(webview, url);
                    super.onPageStarted(webview, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                    // Becomes true only for mailto links, telling the WebView not to load them;
                    // every other URL, including null, returns false.
                    boolean shouldOpenInDifferentIntent = false;
                    if (url != null) {
                        // Trap mailto links and hand them to a mail app
                        if (url.startsWith("mailto:")) {
                            Log.i(TAG, "shouldOverrideUrlLoading handling mailto link " + url);
                            shouldOpenInDifferentIntent = true;
                            Context webViewContext = webview.getContext();
                            if (webViewContext != null) {
                                // The link is parsed into a MailtoObject, and the intent built
                                // from it is started with the WebView's context.
                                MailtoObject mailtoObject = MobileUtils.mailto(url);
                                Log.i(TAG, "Mailto object is - " + mailtoObject);
                                // Trigger intent
                                webViewContext.startActivity(MobileUtils.getMailtoIntent(mailtoObject));
                            }
                        } else {
                            // Load all other URLs in this WebView
                            if (MobileUtils.isExternalUrl(url)) {
                                showReturnButton();
                            } else {
                                hideReturnButton();
                            }
                            updateJavascriptInterface(webview, url);
                            webview.loadUrl(url);
                        }
                    }
                    return shouldOpenInDifferentIntent;
                }
            });
            Log.i(TAG, URL + " is set to loaded");
        } else {
            // Without network the splash check must not fire, so the timer is stopped and
            // MobileUtils.noNetwork handles the rest.
            if (splashScreenTimer != null) {
                splashScreenTimer.cancel();
                splashScreenTimer = null;
            }
            MobileUtils.noNetwork(this);
            Log.i(TAG, "Network connectivity is NOT available ");
        }
    }

    /*
    * expose the native bridge only to pages of the app's own site
    */
    private void updateJavascriptInterface(WebView webview, String url) {
        // A null url, or a start without network where the bridge was never created, leaves the
        // WebView unchanged.
        if (url == null || webAppInterface == null) {
            return;
        }
        if (MobileUtils.isExternalUrl(url)) {
            webview.removeJavascriptInterface(JS_INTERFACE_NAME);
        } else {
            webview.addJavascriptInterface(webAppInterface, JS_INTERFACE_NAME);
        }
    }

    @Override
    public void onBackPressed() {
        // Without network at start mWebView is never assigned, so back closes the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            // when coming back from the connect page, skip two pages
            if (isFromConnectPage()) {
                mWebView.goBackOrForward(TWO_PAGES_BACK);
            } else {
                mWebView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    /*
    * check if the webview navgation history indicates that back, navigation is from the connect page
    */
    private boolean isFromConnectPage() {
        boolean backFromConnect = false;
        if (mWebView.canGoBackOrForward(TWO_PAGES_BACK)) {
            WebBackForwardList history = mWebView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            String uri = history.getItemAtIndex(currentIndex - 1).getUrl();
            if (uri.contains("general-connect") || uri.contains("share-popup")) {
                backFromConnect = true;
            }
        }
        return backFromConnect;
    }

    /**
     * Loads the bundled splash page and hands the new timer to
     * MobileUtils.scheduleSplashScreenCheck with SPLASH_TIMEOUT.
     */
    public void initSplashScreen() {
        splashScreenView = findViewById(R.id.splash_screen_activity);
        // load local
        /* Note the use of file protocol when using a local file */
        splashScreenView.loadUrl("file:///android_asset/splash.html");
        // hide timer
        splashScreenTimer = new Timer();
        MobileUtils.scheduleSplashScreenCheck(this, splashScreenTimer, SPLASH_TIMEOUT);
    }

    /**
     * Called through the bridge's reportJSLoaded, which runs on a WebView thread rather than the
     * UI thread, so the view changes are posted with runOnUiThread while the timer is cancelled
     * right away.
     */
    public void hideSplashScreen() {
        if (splashScreenTimer != null) {
            splashScreenTimer.cancel();
            splashScreenTimer = null;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashScreenView.setVisibility(View.GONE);
                // The progress bar stays visible until the page calls reportPageShown.
                showProgressBar();
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Posted to the UI thread because bridge methods call it; the null check covers a start
     * without network.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // INVISIBLE keeps the bar's layout space, unlike GONE.
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void showReturnButton() {
        // Checking visibility first avoids posting a runnable when the button is already visible.
        if (returnToZaoBtn != null && returnToZaoBtn.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    returnToZaoBtn.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideReturnButton() {
        if (returnToZaoBtn != null && returnToZaoBtn.getVisibility() != View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    returnToZaoBtn.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * click handler of the return button
     *
     * @param view
     */
    public void returnToZao(View view) {
        // The home URL belongs to the app's own site, so the bridge is restored before the load;
        // the View argument is not used.
        updateJavascriptInterface(mWebView, URL);
        mWebView.loadUrl(URL);
    }
}
