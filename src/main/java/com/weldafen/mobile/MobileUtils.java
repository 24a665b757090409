/*
 * Static helpers used by the app's activity: logger wiring, window and layout options, a
 * connectivity check and its no-network dialog. A mailto: link goes through mailto, which parses
 * it into a MailtoObject, and then getMailtoIntent, which builds the send intent from it.
 * isExternalUrl judges a link by its host alone, and scheduleSplashScreenCheck hides the splash
 * after a delay. No state is kept beyond SITE_HOST.
 */
package com.weldafen.mobile;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.weldafen.mobile.logger.Log;
import com.weldafen.mobile.logger.LogWrapper;

import java.util.Timer;
import java.util.TimerTask;

public class MobileUtils {
    private static final String SITE_HOST = "sample-store.example";

    public static void initializeLogging() {
        // Must run before any Log.i or Log.d call, since Log hands every message to the node set
        // here.
        Log.setLogNode(new LogWrapper());
    }

    public static void checkForHWAccel(Window window) {
        // The mask equals the flag, so only the hardware-acceleration bit of the window's flags
        // changes.
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    public static void checkForAnimationSupport(ViewGroup container) {
        container.setLayoutTransition(new LayoutTransition());
    }

    public static boolean hasNetworkConnectivity(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /*
    * tell the user there is no network; OK closes the activity
    */
    public static void noNetwork(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_network)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    public static MailtoObject mailto(String url) {
        // MailTo.parse decodes percent escapes, so a body of Dear%20shop comes back as Dear shop.
        MailTo mailTo = MailTo.parse(url);
        return new MailtoObject(mailTo.getTo(), mailTo.getCc(), mailTo.getSubject(), mailTo.getBody());
    }

    public static Intent getMailtoIntent(MailtoObject mailtoObject) {
        // The mailto: URI carries no address, so mail apps take the recipients, subject and body
        // from the extras; EXTRA_EMAIL and EXTRA_CC must be String arrays.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailtoObject.to});
        intent.putExtra(Intent.EXTRA_CC, new String[]{mailtoObject.cc});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailtoObject.subject);
        intent.putExtra(Intent.EXTRA_TEXT, mailtoObject.body);
        return intent;
    }

    /*
    * a URL is external unless its host is the site's or one of its subdomains
    */
    public static boolean isExternalUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host == null || !(host.equals(SITE_HOST) || host.endsWith("." + SITE_HOST));
    }

    public static void scheduleSplashScreenCheck(final MainActivity activity, Timer timer, int timeout) {
        // The task runs on the Timer's own thread, timeout milliseconds after scheduling, and
        // calls hideSplashScreen from there.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.hideSplashScreen();
            }
        }, timeout);
    }
}
