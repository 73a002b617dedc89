package unnamed;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Starts what a search result or search action leads to: apps, the dialer, messages, contacts,
 * the app store and web searches.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    /**
     * Starts the intent, in a new task when the context is no activity. Returns false when nothing
     * handles it.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtil.w("AppLauncher", "cannot start " + intent + ": " + e);
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the package's launcher activity; false when it has none. */
    public static boolean launchApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startActivity(context, intent);
    }

    public static boolean startApp(Context context, String packageName) {
        return launchApp(context, packageName);
    }

    public static boolean launchPackage(Context context, String packageName) {
        return launchApp(context, packageName);
    }

    public static boolean launchComponent(Context context, ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        return startActivity(context, intent);
    }

    /** Opens the dialer with the number. */
    public static boolean call(Context context, String number) {
        return startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /** Opens a new message to the number. */
    public static boolean sendSms(Context context, String number) {
        return startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    /** Opens the conversation with the address. */
    public static boolean openSms(Context context, String address) {
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", address, null)));
    }

    public static boolean viewContact(Context context, String contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        return startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Hands the word to the phone's web search; without one, opens the engine's result page.
     */
    public static boolean launchSearch(Context context, String keyword) {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, keyword);
        if (intent.resolveActivity(context.getPackageManager()) != null && startActivity(context, intent)) {
            return true;
        }
        return openWebSearch(context, keyword);
    }

    /**
     * Opens the search engine's result page for the word in the browser; a web address given in
     * its place is opened as it is.
     */
    public static boolean openWebSearch(Context context, String keyword) {
        String url;
        if (keyword != null && (keyword.startsWith("http://") || keyword.startsWith("https://"))) {
            url = keyword;
        } else {
            return launchSearchEngine(context, keyword, SearchEngineManager.getInstance().getSearchEngine());
        }
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the engine's result page for the word in the browser. */
    public static boolean launchSearchEngine(Context context, String keyword, EngineConfig engine) {
        String url = engine.url.replace("%s", Uri.encode(keyword == null ? "" : keyword));
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the web address in the browser, in a new task when asked; false for an empty one. */
    public static boolean openUrl(Context context, String url, boolean newTask) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startActivity(context, intent);
    }

    /**
     * Opens the app store: its search for the word, or with details set the page of the app whose
     * package name is given.
     */
    public static boolean launchAppStore(Context context, String keyword, boolean details) {
        Uri uri = details ? Uri.parse("market://details?id=" + Uri.encode(keyword))
                : Uri.parse("market://search?q=" + Uri.encode(keyword));
        return startActivity(context, new Intent(Intent.ACTION_VIEW, uri));
    }
}
