/*
 * Bridges requests from the game side to Android services and device checks. start records one
 * instance as a process-wide singleton together with the activity and a Handler. Void actions are
 * posted as Messages carrying their string in a "param" extra and run later in handleMessage,
 * while string-returning actions run at once in CallRetstrAction. Subclasses add lifecycle hooks
 * and may take over either path through onHandleMessage or onHandleRetStringMessage. The static
 * entry points depend on start having run, because they read activityObj, handler and
 * singleInstance.
 */
package com.wd.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

public abstract class Utils implements Handler.Callback {
    /**
     * Overwritten by each start call, so getInstance returns the most recently started instance;
     * it is null before any start.
     */
    private static Utils singleInstance = null;
    /**
     * Made only by the first start call, on the looper of that caller's thread. Later start calls
     * keep it, so posted messages reach the handleMessage of the instance that created it.
     */
    protected static Handler handler = null;
    public static UtilsInterface activityInterface = null;
    public static Activity activityObj = null;

    public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
    public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;

    /**
     * Returning true consumes the message before the built-in switch runs.
     */
    protected boolean onHandleMessage(Message msg) { return false; }
    /**
     * Any non-null answer replaces the built-in result for that event ID, including IDs the switch
     * does not know.
     */
    protected String onHandleRetStringMessage(int eventID, final String eventPram) { return null; }

    protected abstract void onActivityCreate();
    protected abstract void onActivityStart();
    protected abstract void onActivityPause();
    protected abstract void onActivityResume();
    protected abstract void onActivityStop();
    protected abstract void onActivityDestory();

    /**
     * Order matters: the static fields are set before onActivityCreate, so the subclass can
     * already use them there.
     */
    public void start(UtilsInterface inst) {
        singleInstance = this;
        activityInterface = inst;
        activityObj = inst.getActivity();
        if (handler == null) {
            handler = new Handler(this);
        }
        onActivityCreate();
    }

    public static Utils getInstance() {
        return singleInstance;
    }

    public void onStart() {
        onActivityStart();
    }
    public void onPause() {
        onActivityPause();
    }
    public void onResume() {
        onActivityResume();
    }
    public void onStop() {
        onActivityStop();
    }
    public void onDestory() {
        onActivityDestory();
    }

    public static final int ACTION_VOID_CALLBACK_VIBRATE = 2;
    public static final int ACTION_VOID_SENDMAIL = 3;
    public static final int ACTION_VOID_GOTO_MARKET_DETAIL = 8;
    public static final int ACTION_VOID_OPEN_EMAIL = 9;

    public static void CallVoidAction(int eventID, String str) {
        CallCallBackAction(eventID, str);
    }

    /**
     * Posts rather than calls, so this returns at once and the action runs later on the handler's
     * thread. It needs start to have created the handler first.
     */
    public static void CallCallBackAction(int eventID, String str) {
        Message msg = new Message();
        msg.what = eventID;
        Bundle bundle = new Bundle();
        bundle.putString("param", str);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static final int ACTION_RET_CHECK_NETWORK_AVAILABLE = 1;
    public static final int ACTION_RET_GET_DEVICE_INFO = 4;
    public static final int ACTION_RET_HAS_NOTCH_IN_SCREEN = 5;
    public static final int ACTION_RET_GET_TIME_ZONE = 6;
    public static final int ACTION_RET_GET_LANGUAGE = 7;
    /**
     * Answers on the caller's thread, asking the subclass first. Otherwise IDs 1 and 5 turn
     * booleans into "Y" or "N", IDs 4, 6 and 7 return strings, and any other ID returns null.
     */
    public static String CallRetstrAction(final int eventID, final String eventPram) {
        String subclassAnswer = getInstance().onHandleRetStringMessage(eventID, eventPram);
        if (subclassAnswer != null) {
            return subclassAnswer;
        }
        switch (eventID) {
            case ACTION_RET_CHECK_NETWORK_AVAILABLE:
                return (isInternetConnected() ? "Y" : "N");
            case ACTION_RET_GET_DEVICE_INFO:
                return getInstance().getDeviceInfo();
            case ACTION_RET_HAS_NOTCH_IN_SCREEN:
                return (getInstance().hasNotchInScreen() ? "Y" : "N");
            case ACTION_RET_GET_TIME_ZONE:
                return getInstance().getTimeZone();
            case ACTION_RET_GET_LANGUAGE:
                return getInstance().getLanguage();
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (onHandleMessage(msg)) {
            return true;
        }

        Bundle b = msg.getData();
        String param = b.getString("param");
        // Unknown IDs are still reported as handled. For vibrate, param must be a decimal count of
        // milliseconds, so "150" vibrates for 150 ms.
        switch (msg.what) {
            case ACTION_VOID_CALLBACK_VIBRATE:
                vibrator(Long.parseLong(param));
                break;
            case ACTION_VOID_SENDMAIL:
                sendMail(param);
                break;
            case ACTION_VOID_GOTO_MARKET_DETAIL:
                gotoMarketDetail(param);
                break;
            case ACTION_VOID_OPEN_EMAIL:
                openEmail(param);
                break;
        }
        return true;
    }

    public String getDeviceInfo()
    {
        // Gives the model followed by the OS release in parentheses; for example, model X1 on
        // release 13 gives "X1(13)".
        return Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
    }

    /**
     * Returns false on any exception, including one from a null activityObj, and also when the
     * service is missing or there is no active network.
     */
    public static boolean isInternetConnected() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null) {
                    return info.isConnected();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void vibrator(long milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) activityObj.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMail(final String sendParams) {
        String[] params = sendParams.split("\\|");

        String to = !"".equals(params[0])?params[0]:null;
        String subject = (params.length >= 2)?params[1]:null;
        String body = (params.length >= 3)?params[2]:null;

        sendMail(activityObj.getApplicationContext(), to, subject, body);
    }

    /**
     * Subject and body are added only when non-empty. The NEW_TASK flag is needed because sendMail
     * above passes an application context rather than an activity. Any failure is printed, not
     * thrown.
     */
    static void sendMail(Context context, String addr, String subject, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{addr});
            intent.setType("*/*");

            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (!TextUtils.isEmpty(body)) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }

            intent = createEmailOnlyChooserIntent(context, intent, addr, "Send Email");

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the apps that handle mailto: for the address, then clones the ACTION_SEND intent once
     * per such app with its package pinned. The chooser therefore offers only mail apps while
     * keeping the attached extras. With no match, a chooser over the unpinned source is returned.
     */
    static Intent createEmailOnlyChooserIntent(Context context, Intent source, String to, String chooserTitle) {

        Stack<Intent> intents = new Stack<Intent>();
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(i, 0);

        for (ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if (!intents.isEmpty()) {
            // Stack.remove(0) takes the first intent added. It becomes the chooser's main target,
            // and the rest are shown as extra initial choices.
            Intent chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
            return chooserIntent;
        } else {
            return Intent.createChooser(source, chooserTitle);
        }
    }

    /**
     * Returns "" when the package has no meta-data, the key is absent or the lookup fails.
     * Otherwise it returns the value's toString, so an integer entry 5 yields "5".
     */
    public static String getMetaData(final String meta_name) {
        PackageManager packageManager = activityObj.getPackageManager();
        ApplicationInfo info;
        try {
            info = packageManager.getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return "";
            }
            Object object = info.metaData.get(meta_name);
            return object != null ? object.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public boolean hasNotchInScreen() {
        // From API 28 the display cutout in the window's root insets decides. Older releases use a
        // device-specific check picked by manufacturer name, compared ignoring case, and unknown
        // makers get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return activityObj.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
        }

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null || manufacturer.isEmpty()) {
            return false;
        }

        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return hasNotchHw(activityObj);
        }
        else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(activityObj);
        }
        else if (manufacturer.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(activityObj);
        }
        else if (manufacturer.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(activityObj);
        }

        return false;
    }

    /**
     * Queries a platform feature class by reflection; any failure prints the stack trace and
     * returns false.
     */
    private static boolean hasNotchVIVO(Activity activity) {
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method getFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) getFeatureSupport.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasNotchOPPO(Activity activity) {
        // True when the package manager reports the given system feature string.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Reads a system property through reflection, defaulting to 0 when unset; only the value 1
     * counts as a notch.
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            if ((int) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The class is loaded through the activity's class loader. Any failure, such as the class not
     * existing, returns false silently.
     */
    private static boolean hasNotchHw(Activity activity) {
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }

    public String getTimeZone() {
        // The default zone ID, for example "Europe/London".
        return TimeZone.getDefault().getID();
    }

    public String getLanguage() {
        // Locale toString joins language and country with an underscore, for example "en_US".
        return Locale.getDefault().toString();
    }

    /**
     * Tries the market scheme first, then the store web page. Resolving each intent before
     * starting it avoids ActivityNotFoundException, and when neither resolves nothing is opened.
     */
    public void gotoMarketDetail(final String pkgName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + pkgName));

            if (intent.resolveActivity(activityObj.getPackageManager()) != null) {
                activityObj.startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName));
                if (intent.resolveActivity(activityObj.getPackageManager()) != null) {
                    activityObj.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openEmail(final String title) {
        // Falls back to the system email app selector when no chooser could be started. With no
        // email app at all, nothing happens.
        if (!tryOpenEmail(title)) {
            Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activityObj.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists mailto: handlers and keeps one launch intent per package, since an app may register
     * several matching activities, then opens a chooser of those apps. Returns true only when the
     * chooser was started, and false when no app matches or anything throws.
     */
    public boolean tryOpenEmail(final String title) {
        try {
            String url = "mailto:";
            Uri uri = Uri.parse(url);

            List<ResolveInfo> mailApps = activityObj.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO, uri), 0);
            if (mailApps != null) {
                List<String> emails = new ArrayList<>();
                List<Intent> intents = new ArrayList<>();

                for (ResolveInfo info: mailApps) {
                    String pkgName = info.activityInfo.packageName;
                    if (!emails.contains(pkgName)) {
                        emails.add(pkgName);
                        intents.add(activityObj.getPackageManager().getLaunchIntentForPackage(pkgName));
                    }
                }

                if (!intents.isEmpty()) {
                    // The first app becomes the chooser's main target, and the rest are passed as
                    // initial intents.
                    Intent chooserIntent = Intent.createChooser(intents.remove(0), title);
                    if (chooserIntent != null) {
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[0]));
                        activityObj.startActivity(chooserIntent);
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }
}
