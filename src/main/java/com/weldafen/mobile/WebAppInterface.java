/*
 * Exposes four methods to page JavaScript under the bridge name; each one forwards to the
 * MainActivity it was built with, to show a short toast, hide the splash screen once the page's
 * script loads, or show or hide the progress bar.
 */
package com.weldafen.mobile;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    private MainActivity mainActivity;

    /** Instantiate the interface and set the context */
    WebAppInterface(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mainActivity, toast, Toast.LENGTH_SHORT).show();
    }
    
    @JavascriptInterface
    public void reportJSLoaded() {
        this.mainActivity.hideSplashScreen();
    }

    @JavascriptInterface
    public void reportPageHide() {
        this.mainActivity.showProgressBar();
    }

    @JavascriptInterface
    public void reportPageShown() {
        this.mainActivity.hideProgressBar();
    }
}
