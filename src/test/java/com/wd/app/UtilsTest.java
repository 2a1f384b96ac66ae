/*
 * Checks the general Utils actions as Unity calls them: device and network queries answered as
 * strings, unknown codes, vibration, mail, store page and email-app intents, and manifest
 * meta-data lookup. Intent tests register ResolveInfo entries with Robolectric's package manager
 * so the app sees chosen apps as installed, then read what it started from the application's
 * started-activity queue. The device test changes JVM-wide defaults and restores them in finally.
 */
package com.wd.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.wd.base.Utils;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

public class UtilsTest extends UnityTestBase {
    /**
     * Makes the package manager resolve this exact intent to packageName, with an activity named
     * packageName plus ".Main".
     */
    private void resolvable(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void mailApp(String address, String packageName) {
        // An empty address gives a bare "mailto:" Uri, as the openEmail tests use.
        resolvable(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)), packageName);
    }

    @Test
    public void networkAvailableFollowsTheActiveNetwork() {
        assertEquals("Y", retstr(Utils.ACTION_RET_CHECK_NETWORK_AVAILABLE, ""));
        // Clearing the active network info is enough to turn the answer to "N".
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("N", retstr(Utils.ACTION_RET_CHECK_NETWORK_AVAILABLE, ""));
    }

    @Test
    public void deviceQueriesGiveTheDevicesOwnAnswers() {
        ShadowBuild.setModel("Pixel 9");
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            Locale.setDefault(Locale.FRANCE);
            assertEquals("Pixel 9(15)", retstr(Utils.ACTION_RET_GET_DEVICE_INFO, ""));
            assertEquals("N", retstr(Utils.ACTION_RET_HAS_NOTCH_IN_SCREEN, ""));
            assertEquals("Asia/Tokyo", retstr(Utils.ACTION_RET_GET_TIME_ZONE, ""));
            // The language answer takes the Locale.toString form, language and country joined by
            // an underscore.
            assertEquals("fr_FR", retstr(Utils.ACTION_RET_GET_LANGUAGE, ""));
        } finally {
            // TimeZone and Locale defaults are JVM-wide, so they are put back even when an
            // assertion fails.
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unknownCodesAnswerNullAndDoNothing() {
        assertNull(retstr(12345, ""));
        callVoid(12345, "x");
        assertNull(nextStartedActivity());
    }

    @Test
    public void vibrateRunsForTheGivenMilliseconds() {
        callVoid(Utils.ACTION_VOID_CALLBACK_VIBRATE, "200");
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void sendMailOffersTheMailAppsWithTheMessage() {
        mailApp("to@example.com", "com.mail.one");
        // The parameter splits on "|" into address, subject and body.
        callVoid(Utils.ACTION_VOID_SENDMAIL, "to@example.com|Hello|Body text");

        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent is pinned to the one app that resolves the mailto intent for this
        // address.
        assertEquals("com.mail.one", send.getPackage());
        assertArrayEquals(new String[] {"to@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendMailWithoutAddressOrMailAppStillOffersTheMessage() {
        callVoid(Utils.ACTION_VOID_SENDMAIL, "|Hello");

        Intent send = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        // With no address the email extra is still a one-element array, holding null; with no body
        // part no text extra is added.
        assertNull(send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(send.hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storePageTriesMarketThenWebThenNothing() {
        String market = "market://details?id=com.game";
        String web = "https://play.google.com/store/apps/details?id=com.game";
        callVoid(Utils.ACTION_VOID_GOTO_MARKET_DETAIL, "com.game");
        // Nothing resolves either the market or the web Uri, so nothing starts.
        assertNull(nextStartedActivity());

        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.browser");
        callVoid(Utils.ACTION_VOID_GOTO_MARKET_DETAIL, "com.game");
        // Only the browser resolves, so the web page opens.
        assertEquals(web, nextStartedActivity().getDataString());

        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), "com.store");
        callVoid(Utils.ACTION_VOID_GOTO_MARKET_DETAIL, "com.game");
        // Once both resolve, the market Uri is preferred.
        assertEquals(market, nextStartedActivity().getDataString());
    }

    @Test
    public void openEmailOffersEachMailAppOnce() {
        mailApp("", "com.mail.one");
        mailApp("", "com.mail.two");
        // com.mail.one is registered twice to show that duplicates collapse.
        mailApp("", "com.mail.one");
        for (String pkg : new String[] {"com.mail.one", "com.mail.two"}) {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(pkg);
            // Each mail package also resolves an ACTION_MAIN intent with CATEGORY_INFO.
            resolvable(launch, pkg);
        }
        callVoid(Utils.ACTION_VOID_OPEN_EMAIL, "Open mail");

        Intent chooser = nextStartedActivity();
        assertEquals("Open mail", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("com.mail.one", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // Two distinct apps remain after dropping the duplicate: the first becomes the chooser's
        // main intent and the other its single initial intent.
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
    }

    @Test
    public void openEmailWithoutMailAppsOpensTheEmailSelector() {
        callVoid(Utils.ACTION_VOID_OPEN_EMAIL, "Open mail");

        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        // With no mail app resolving mailto, the fallback is a main intent whose selector asks for
        // the email app category.
        assertTrue(intent.getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));

        // With no email app at all, nothing opens and nothing throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        callVoid(Utils.ACTION_VOID_OPEN_EMAIL, "Open mail");
        assertNull(nextStartedActivity());
    }

    @Test
    public void metaDataGivesTheValueOrEmpty() {
        Bundle metaData = new Bundle();
        metaData.putString("channel", "store");
        metaData.putInt("level", 7);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;

        assertEquals("store", Utils.getMetaData("channel"));
        // Non-string values come back through their string form, so the int 7 reads "7".
        assertEquals("7", Utils.getMetaData("level"));
        assertEquals("", Utils.getMetaData("missing"));
    }
}
