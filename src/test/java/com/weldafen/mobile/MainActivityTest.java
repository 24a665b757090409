/*
 * Robolectric tests that start MainActivity and drive it through its WebView client, its chrome
 * client and the JavaScript interface it registers as "Android". They then check the views, loaded
 * URLs, started intents, dialogs and logs that result. The view helpers read from the last started
 * activity, so start, startPastSplash or startWithoutNetwork must run before them. A custom
 * WebView shadow answers canGoBackOrForward from the shadow's history, so the back-button tests
 * see real indexes.
 */
package com.weldafen.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.HistoryShadowWebView.class)
public class MainActivityTest {
    private static final String URL = "https://www.sample-store.example/";

    /** Robolectric's WebView has no canGoBackOrForward: this answers it from the history. */
    @Implements(WebView.class)
    public static class HistoryShadowWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            WebBackForwardList history = copyBackForwardList();
            // With current index 2 of three entries, steps -2 gives 0 and is true, steps -3 gives
            // -1 and is false, and steps 1 gives 3 and is false.
            int index = history.getCurrentIndex() + steps;
            return index >= 0 && index < history.getSize();
        }
    }

    private MainActivity activity;

    private MainActivity start() {
        // setupActivity takes the activity through create, start and resume; the instance is kept
        // for the view helpers.
        activity = Robolectric.setupActivity(MainActivity.class);
        return activity;
    }

    /** Starts the activity with the splash ended, so its timer fires in no other test. */
    private void startPastSplash() {
        start().hideSplashScreen();
    }

    private WebView webView() {
        return activity.findViewById(R.id.activity_main_webview);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private WebViewClient client() {
        // This is the client the activity installed on its WebView; it is called directly to
        // simulate link clicks and page starts.
        return shadowOf(webView()).getWebViewClient();
    }

    private WebAppInterface bridge() {
        // Null whenever the activity has removed the "Android" interface, which the link tests
        // rely on.
        return (WebAppInterface) shadowOf(webView()).getJavascriptInterface("Android");
    }

    @Test
    public void startsWithNetwork() {
        start();
        // This is nonempty only if initializeLogging ran before the activity logged, since Log
        // reaches logcat, and so ShadowLog, only through LogWrapper.
        assertTrue(ShadowLog.getLogsForTag("[Sample Mobile][MainActivity]").size() > 0);
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
        assertTrue(((ViewGroup) view(R.id.container)).getLayoutTransition() != null);
        assertEquals("file:///android_asset/splash.html",
                shadowOf((WebView) view(R.id.splash_screen_activity)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView().getVisibility());
        assertTrue(webView().getSettings().getJavaScriptEnabled());
        assertTrue(webView().getSettings().getDomStorageEnabled());
        assertFalse(webView().getSettings().supportZoom());
        assertTrue(webView().getSettings().getUserAgentString()
                .endsWith(" " + activity.getString(R.string.user_agent_suffix)));
        assertTrue(bridge() != null);
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        // Ends the splash the same way startPastSplash does, before this test finishes.
        activity.hideSplashScreen();
    }

    @Test
    public void startsWithoutNetwork() {
        startWithoutNetwork();
        // Null means no page was loaded once connectivity was missing.
        assertNull(shadowOf(webView()).getLastLoadedUrl());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_network), shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog button hands its click to a message on the main looper, so idling the looper
        // runs the listener that finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutNetworkCloses() {
        startWithoutNetwork();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void startWithoutNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // This must happen before start(), since the tests expect connectivity to be checked
        // during startup; a null active network makes hasNetworkConnectivity return false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        start();
    }

    @Test
    public void pageEndsSplash() {
        start();
        // Simulates the page's script reporting itself loaded through the bridge, which must end
        // the splash at once.
        bridge().reportJSLoaded();
        assertSplashEnded();
    }

    @Test
    public void splashCheckEndsSplashAfterTimeout() throws InterruptedException {
        start();
        // The splash timer runs on a real java.util.Timer thread, so real time has to pass; idling
        // the main looper then runs anything posted to it.
        Thread.sleep(10500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSplashEnded();
    }

    private void assertSplashEnded() {
        // Splash gone, progress bar shown and WebView visible is the state hideSplashScreen must
        // leave.
        assertEquals(View.GONE, view(R.id.splash_screen_activity).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.zao_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, webView().getVisibility());
    }

    @Test
    public void pageTogglesProgressBar() {
        startPastSplash();
        bridge().reportPageShown();
        assertEquals(View.INVISIBLE, view(R.id.zao_progress_bar).getVisibility());
        bridge().reportPageHide();
        assertEquals(View.VISIBLE, view(R.id.zao_progress_bar).getVisibility());
    }

    @Test
    public void pageShowsToast() {
        startPastSplash();
        bridge().showToast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailtoLinkStartsMailApp() {
        startPastSplash();
        // True means the WebView does not load the link itself, so the last loaded URL stays the
        // start page.
        assertTrue(client().shouldOverrideUrlLoading(webView(),
                "mailto:a@sample-store.example?cc=b@sample-store.example&subject=Hi&body=Dear%20shop"));
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("a@sample-store.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("b@sample-store.example", intent.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dear shop", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksToggleReturnButtonAndBridge() {
        startPastSplash();
        View button = view(R.id.return_to_zao_button);
        // An external link shows the return button, drops the bridge and still loads in the
        // WebView; a subdomain link then hides the button and restores the bridge.
        client().shouldOverrideUrlLoading(webView(), "https://other.example/");
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(bridge());
        assertEquals("https://other.example/", shadowOf(webView()).getLastLoadedUrl());
        client().shouldOverrideUrlLoading(webView(), "https://shop.sample-store.example/a");
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(bridge() != null);
        assertEquals("https://shop.sample-store.example/a", shadowOf(webView()).getLastLoadedUrl());
        // A page start on an external URL must also drop the bridge, even without a
        // shouldOverrideUrlLoading call.
        client().onPageStarted(webView(), "https://other.example/", null);
        assertNull(bridge());
    }

    @Test
    public void returnButtonLoadsStartPageWithBridge() {
        startPastSplash();
        client().shouldOverrideUrlLoading(webView(), "https://other.example/");
        view(R.id.return_to_zao_button).performClick();
        assertEquals(URL, shadowOf(webView()).getLastLoadedUrl());
        assertTrue(bridge() != null);
    }

    @Test
    public void backGoesOnePageBack() {
        startPastSplash();
        // History is [URL, URL+a] at index 1, so one back press must land on index 0 without
        // finishing.
        shadowOf(webView()).pushEntryToHistory(URL);
        shadowOf(webView()).pushEntryToHistory(URL + "a");
        activity.onBackPressed();
        assertEquals(URL, webView().copyBackForwardList().getCurrentItem().getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backSkipsConnectPagesAndClosesWithoutHistory() {
        startPastSplash();
        // For each page name the history is [URL, URL+page, URL+a]; one back press must land on
        // URL, passing over the middle entry, and clearing the history readies the next round.
        for (String page : new String[]{"general-connect", "share-popup"}) {
            shadowOf(webView()).pushEntryToHistory(URL);
            shadowOf(webView()).pushEntryToHistory(URL + page);
            shadowOf(webView()).pushEntryToHistory(URL + "a");
            activity.onBackPressed();
            assertEquals(URL, webView().copyBackForwardList().getCurrentItem().getUrl());
            webView().clearHistory();
        }
        // With the history cleared there is nothing to go back to, so back must finish the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consoleMessageIsLogged() {
        startPastSplash();
        // True marks the message as handled; the logged text joins message, line number and source
        // in the order asserted below.
        assertTrue(shadowOf(webView()).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("hi", "app.js", 7, ConsoleMessage.MessageLevel.LOG)));
        assertEquals("hi -- From line 7 of app.js", ShadowLog.getLogsForTag("Sample Mobile").get(0).msg);
    }

    @Test
    public void onlyTheSiteAndItsSubdomainsAreInternal() {
        // These are static checks that need no activity. Only the host is compared, so a site URL
        // in another host's query stays external, and so does a host that has the site name
        // followed by another domain.
        assertFalse(MobileUtils.isExternalUrl("https://sample-store.example/"));
        assertFalse(MobileUtils.isExternalUrl("https://m.www.sample-store.example/a?b=c"));
        assertTrue(MobileUtils.isExternalUrl("https://other-sample-store.example/"));
        assertTrue(MobileUtils.isExternalUrl("https://sample-store.example.other.example/"));
        assertTrue(MobileUtils.isExternalUrl("https://other.example/?next=https://www.sample-store.example/"));
    }
}
