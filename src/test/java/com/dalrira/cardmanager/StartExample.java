package com.dalrira.cardmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalrira.cardmanager.cmengraft.OverlayService;
import com.dalrira.news.view.NewsListView;
import com.dalrira.news.view.NewsPageView;
import com.dalrira.news.view.widget.NewsErrorView;
import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

import unnamed.BannerPagerAdapter;
import unnamed.OperateData;

import static org.robolectric.Shadows.shadowOf;


/**
 * The start: does what a launcher does to show the minus-one screen, and no more. It binds the overlay
 * service, attaches its window, resumes it and scrolls it in, then prints what the window shows and saves
 * target/screen.png. With -Dclick="text" it then taps the view with that text and prints what opens.
 * Host settings given as -D options (-Ddebug.cardmanager.config_url=...) are set before the app starts.
 * Run: mvn -q -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false [-Dclick="text"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-hdpi", application = StartExample.StartedApplication.class)
public class StartExample {

    /** The app with the host settings of the -D options (system properties of this JVM) over the closed ports. */
    public static class StartedApplication extends TestCardManagerApplication {
        @Override
        protected void hostSettings() {
            super.hostSettings();
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("debug.cardmanager.")) {
                    ShadowSystemProperties.override(name, System.getProperty(name));
                    System.out.println("Host setting " + name + "=" + System.getProperty(name));
                }
            }
        }
    }

    private static final String LAUNCHER = "com.android.launcher3";
    private static org.robolectric.android.controller.ServiceController<CardManagerService> cardManager;
    private static final Map<View, Integer> requestsAtTap = new IdentityHashMap<>();
    private static final AtomicInteger callsBegun = new AtomicInteger();
    private static final AtomicInteger callsEnded = new AtomicInteger();
    private static int callsAtTap;

    @Test
    public void start() throws Exception {
        countServerCalls();
        ILauncherOverlay overlay = bindOverlay();
        scrollIn(overlay);

        View decor = window();
        if (decor == null) {
            System.out.println("The overlay shows no window.");
            return;
        }
        System.out.println("The minus-one screen shows:");
        print(decor, "  ");
        saveScreen(decor);

        String click = System.getProperty("click");
        if (click != null && !click.isEmpty()) {
            View target = find(decor, click);
            if (target == null) {
                System.out.println("No view shows \"" + click + "\".");
                return;
            }
            System.out.println("Tap \"" + click + "\"");
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            callsAtTap = callsBegun.get();
            countRequests(decor);
            target.performClick();
            settle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                System.out.println("Opens: " + started);
            }
            System.out.println("The minus-one screen now shows:");
            print(decor, "  ");
            saveScreen(decor);
        }
        printNews(decor);
    }

    /**
     * Android's and the launcher's part: the card service is bound when asked for, the device is set up and on
     * Wi-Fi, and the launcher binds the overlay service, attaches its window and resumes it.
     */
    static ILauncherOverlay bindOverlay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AndroidPart.componentBroadcastsToTheirComponentOnly(RuntimeEnvironment.getApplication());
        // Android's part that Robolectric leaves out: binding the app's card service creates it.
        ComponentName cardService = new ComponentName(context, CardManagerService.class);
        cardManager = Robolectric.buildService(CardManagerService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(cardService), cardService, cardManager.get().onBind(new Intent()));
        AndroidPart.device(context);
        // The device is on Wi-Fi (Robolectric's default network has no type name, which the news requests send).
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The launcher binds the service with its package and uid in the data.
        Intent intent = new Intent("com.android.launcher3.WINDOW_OVERLAY")
                .setPackage(context.getPackageName())
                .setData(Uri.parse("app://" + LAUNCHER + ":" + Process.myUid()));
        OverlayService service = Robolectric.buildService(OverlayService.class, intent).create().get();
        IBinder binder = service.onBind(intent);
        ILauncherOverlay overlay = ILauncherOverlay.Stub.asInterface(binder);

        ILauncherOverlayCallback callback = new ILauncherOverlayCallback.Stub() {
            @Override
            public void overlayScrollChanged(float progress) {
                System.out.println("launcher: overlayScrollChanged(" + progress + ")");
            }

            @Override
            public void overlayStatusChanged(int status) {
                System.out.println("launcher: overlayStatusChanged(" + status + ")");
            }
        };
        // The launcher's own window token.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.token = new Binder();
        overlay.windowAttached(params, callback, 3);
        overlay.enableScroll(true, false);
        overlay.onResume();
        settle();
        return overlay;
    }

    /** The user scrolls the overlay in. */
    static void scrollIn(ILauncherOverlay overlay) throws Exception {
        overlay.startScroll();
        overlay.onScroll(1f);
        overlay.endScroll();
        settle();
    }

    /** What the window manager holds on the launcher's token: the overlay's window. */
    static View window() {
        View decor = null;
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            decor = WindowManagerGlobal.getInstance().getRootView(name);
        }
        return decor;
    }

    /** The user scrolls down to the news section: it fills the screen, shows its channel tabs and loads a channel. */
    private static void printNews(View decor) throws Exception {
        // The news loads from its server in real time: the clock follows it, so no request outlives its time limit.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        RecyclerView list = decor.findViewById(com.dalrira.cardhostsdk.R.id.card_container);
        scrollDown(list);
        View news = list == null ? null : find(list, NewsListView.class);
        if (news == null) {
            return;
        }
        // The wait ends when the news request has ended (items, or the error view that it produced), at most 30 s.
        for (long end = System.currentTimeMillis() + 30000; !newsRequestEnded(news) && System.currentTimeMillis() < end; ) {
            looper.idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("Scrolled down to the news section, it shows:");
        print(news, "  ");
        saveScreen(decor);
    }

    /** The user scrolls the card list down to its end, half a screen at a time. */
    static void scrollDown(RecyclerView list) {
        while (list != null && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Each news page's request count at the tap, and the server calls begun by then: later ones are the start's own. */
    private static void countRequests(View view) throws ReflectiveOperationException {
        if (view instanceof NewsPageView) {
            requestsAtTap.put(view, (Integer) pageField(view, "loadCount"));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            countRequests(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * The news section's request has ended: the shown page has items, or its request made after the tap has
     * ended with its error view; with no page yet, the list shows its error view and no server call made after
     * the tap (the categories request) is still running.
     */
    private static boolean newsRequestEnded(View news) throws ReflectiveOperationException {
        if (find(news, com.dalrira.news.R.id.txtText) != null) {
            return true;
        }
        View page = find(news, NewsPageView.class);
        if (page != null) {
            return !(Boolean) pageField(page, "loading") && find(page, NewsErrorView.class) != null
                    && (Integer) pageField(page, "loadCount") > requestsAtTap.getOrDefault(page, 0);
        }
        return find(news, NewsErrorView.class) != null && callsBegun.get() > callsAtTap
                && callsEnded.get() == callsBegun.get();
    }

    /** Counts the app's Retrofit calls (RxJava's subscribe hook): begun, and ended with an answer, an error or a cancel. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void countServerCalls() {
        RxJavaPlugins.setOnObservableSubscribe((observable, observer) -> {
            if (!observable.getClass().getName().startsWith("retrofit2.adapter.rxjava2.Call")) {
                return observer;
            }
            callsBegun.incrementAndGet();
            AtomicBoolean ended = new AtomicBoolean();
            Runnable end = () -> {
                if (ended.compareAndSet(false, true)) {
                    callsEnded.incrementAndGet();
                }
            };
            return new Observer() {
                @Override
                public void onSubscribe(Disposable call) {
                    observer.onSubscribe(new Disposable() {
                        @Override
                        public void dispose() {
                            end.run();
                            call.dispose();
                        }

                        @Override
                        public boolean isDisposed() {
                            return call.isDisposed();
                        }
                    });
                }

                @Override
                public void onNext(Object value) {
                    observer.onNext(value);
                }

                @Override
                public void onError(Throwable e) {
                    end.run();
                    observer.onError(e);
                }

                @Override
                public void onComplete() {
                    end.run();
                    observer.onComplete();
                }
            };
        });
    }

    private static Object pageField(View page, String name) throws ReflectiveOperationException {
        Field field = NewsPageView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(page);
    }

    /** Runs the main looper, with the clock moving, until nothing is left to run now. */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        looper.idleFor(Duration.ofMillis(500));
        // The card host works on its own thread: give it time, and run what it posts back.
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            looper.idle();
            // Android's part too: the card providers start the card service with their data.
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getComponent() != null
                        && started.getComponent().getClassName().equals(CardManagerService.class.getName())) {
                    cardManager.withIntent(started).startCommand(0, 0);
                }
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof RecyclerView && view.getId() == com.dalrira.cardhostsdk.R.id.card_container) {
            // The card list: one block a card, scrolled through as the user does, then back to the top.
            RecyclerView list = (RecyclerView) view;
            int printed = -1;
            while (true) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    int position = list.getChildAdapterPosition(list.getChildAt(i));
                    if (position > printed) {
                        System.out.println(indent + "card " + (position + 1) + ":");
                        print(list.getChildAt(i), indent + "  ");
                        printed = position;
                    }
                }
                if (!list.canScrollVertically(1)) {
                    break;
                }
                list.scrollBy(0, list.getHeight() / 2);
            }
            while (list.canScrollVertically(-1)) {
                list.scrollBy(0, -list.getHeight());
            }
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() instanceof BannerPagerAdapter) {
            // A banner shows its image: print each banner's title and image, in the pager's order.
            BannerPagerAdapter banners = (BannerPagerAdapter) ((ViewPager) view).getAdapter();
            int count = banners.getCount() > 1 ? banners.getCount() - 2 : banners.getCount();
            for (int i = 0; i < count; i++) {
                OperateData banner = banners.getEntity(banners.getCount() > 1 ? i + 1 : i);
                System.out.println(indent + "banner " + (i + 1) + ": " + banner.title + " (" + banner.imageLink + ")");
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static View find(View view, int id) {
        View found = view.findViewById(id);
        return found != null && found.isShown() ? found : null;
    }

    static View find(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void saveScreen(View decor) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
