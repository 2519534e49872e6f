/*
 * Stand-in for the phone, the README's start. Under Robolectric it starts the stand-in server, then
 * the manifest's launcher activity, follows the activities that the app starts, runs the services it
 * starts, carries out the system download manager's requests, prepares the framework's video views
 * whose stream the server answers, and, after each step, prints the current activity with its
 * visible texts (and the dialog of that activity) and saves a PNG of the screen under target/screens/.
 * When the app ends its process (System.exit), the phone ends its activities, prints "== app exited"
 * and opens the launcher again on the same data. Steps come in the system property "steps",
 * separated by ";". What a user does:
 *   tap <visible text or id name>   longtap <visible text or id name>   type <id name> <text>
 *   menu <item id name or title>    back    nav    scroll <id name> [n]    choose <spinner id name> <item text>
 *   search <text>    seek <id name> <value>    start <activity class> [key=value,...]    wait <seconds>
 * What the world outside the phone does, through the stand-ins' hooks:
 *   push key=value,...   notification   tv <name>   tv off   account <email>
 *   facebook <email> <first> <last>   twitter <id> <name>   google <email> <first> <last>
 *   gcm <token>   install <package>
 * and a gallery: a request to pick an image is answered with a small picture that the phone makes.
 */
package stubs.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es")
public class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<VideoView, String> opened = new WeakHashMap<>();
    private Application app;
    private int shot;
    private int startId;
    private long nextDownload;
    private ConnectableDevice tv;
    private volatile boolean exited;

    @Test
    public void run() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The system's push sender holds this permission, which the app's receiver requires
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            // Java ends the process on System.exit, but here checkExit only records the exit and
            // throws, so the run goes on and settle() later calls relaunch(). The empty
            // checkPermission above grants every other check.
            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("the app ended its process");
            }
        });
        File[] screens = new File("target/screens").listFiles();
        for (File old : screens != null ? screens : new File[0]) {
            old.delete();
        }
        try {
            start(launcher());
            show("start");
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (!step.isEmpty()) {
                    try {
                        perform(step);
                    } catch (SecurityException e) {
                        if (!exited) {
                            throw e;
                        }
                    }
                    settle();
                    show(step);
                }
            }
        } finally {
            System.setSecurityManager(null);
        }
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void perform(String step) throws Exception {
        String[] words = step.split(" ", 3);
        String rest = step.substring(words[0].length()).trim();
        Activity activity = current();
        View view = null;
        if (step.matches("(nav|menu|search)( .*)?") && topDialog() != null) {
            System.out.println("a dialog is in the way of " + step);
            return;
        }
        if (step.matches("(tap|longtap|type|scroll|choose|seek) .*")
                && (view = find(words[0].endsWith("tap") ? rest : words[1])) == null) {
            System.out.println("nothing to " + step);
            return;
        }
        switch (words[0]) {
            case "tap":
            case "longtap":
                tap(view, words[0].equals("longtap"));
                break;
            case "type":
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
                break;
            case "menu":
                menu(activity, rest);
                break;
            case "back":
                Dialog dialog = topDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "nav":
                for (Toolbar bar : views(activity.getWindow().getDecorView(), Toolbar.class)) {
                    for (ImageButton button : views(bar, ImageButton.class)) {
                        if (button.getDrawable() != null && button.getDrawable() == bar.getNavigationIcon()) {
                            button.performClick();
                            return;
                        }
                    }
                }
                System.out.println("no navigation button");
                break;
            case "scroll":
                scroll(view, words.length > 2 ? Integer.parseInt(words[2]) : -1);
                break;
            case "choose":
                Spinner spinner = (Spinner) view;
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (String.valueOf(spinner.getItemAtPosition(i)).equals(words[2])) {
                        spinner.setSelection(i);
                    }
                }
                break;
            case "search":
                search(activity, rest);
                break;
            case "seek":
                seek((SeekBar) view, Integer.parseInt(words[2]));
                break;
            case "start":
                start(new Intent().setClassName(app, words[1]).putExtras(extras(words.length > 2 ? words[2] : "")));
                break;
            case "wait":
                for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000); System.currentTimeMillis() < end; ) {
                    tick();
                }
                break;
            case "push":
                GoogleCloudMessaging.deliverTestMessage(app, extras(rest));
                break;
            case "notification":
                notification();
                break;
            case "tv":
                if (rest.equals("off")) {
                    DiscoveryManager.removeTestDevice(tv);
                } else {
                    tv = DiscoveryManager.addTestDevice(rest);
                }
                break;
            case "account":
                shadowOf(AccountManager.get(app)).addAccount(new Account(rest, "com.google"));
                break;
            case "facebook":
                String[] fb = rest.split(" ");
                LoginManager.setNextAccount(new JSONObject().put("id", String.valueOf(fb[0].hashCode() & 0x7fffffff))
                        .put("email", fb[0]).put("name", fb[1] + " " + fb[2]).put("first_name", fb[1])
                        .put("last_name", fb[2]).put("link", "").put("gender", ""));
                break;
            case "twitter":
                Twitter.setNextAccount(new User(words[1], words[2], "", "", ""));
                break;
            case "google":
                String[] google = rest.split(" ");
                Plus.setNextAccount(google[0], new Person(String.valueOf(google[0].hashCode() & 0x7fffffff),
                        google[1] + " " + google[2], google[1], google[2], "", 0, null, null));
                break;
            case "gcm":
                GoogleCloudMessaging.setTestToken(rest);
                break;
            case "install":
                PackageInfo installed = new PackageInfo();
                installed.packageName = rest;
                shadowOf(app.getPackageManager()).installPackage(installed);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** key=value,... as string extras. */
    private static Bundle extras(String pairs) {
        Bundle extras = new Bundle();
        for (String pair : pairs.isEmpty() ? new String[0] : pairs.split(",")) {
            extras.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return extras;
    }

    /** A tap or long press on the view, or on the list row or the clickable view that holds it. */
    private void tap(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (!longPress) {
                    // Unlike a finger on the screen, no touch events are sent here. The list's
                    // item click is called directly. A long press reaches only the item long-click
                    // listener, so nothing else answers it, such as a context menu.
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            if (longPress ? v.isLongClickable() : v.isClickable() || v.hasOnClickListeners()) {
                if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
                return;
            }
        }
        view.performClick();
    }

    /** A toolbar item by id name or title, tapped as the toolbar does; else the options item of that id. */
    private void menu(Activity activity, String what) {
        for (Toolbar bar : views(activity.getWindow().getDecorView(), Toolbar.class)) {
            for (int i = 0; i < bar.getMenu().size(); i++) {
                MenuItem item = bar.getMenu().getItem(i);
                if (what.equals(name(item.getItemId())) || what.equals(String.valueOf(item.getTitle()))) {
                    ((MenuBuilder) bar.getMenu()).performItemAction(item, 0);
                    return;
                }
            }
        }
        shadowOf(activity).clickMenuItem(id(what));
    }

    private void search(Activity activity, String text) {
        for (Toolbar bar : views(activity.getWindow().getDecorView(), Toolbar.class)) {
            for (int i = 0; i < bar.getMenu().size(); i++) {
                MenuItem item = bar.getMenu().getItem(i);
                if (item.getActionView() instanceof SearchView) {
                    item.expandActionView();
                    ((SearchView) item.getActionView()).setQuery(text, true);
                    return;
                }
            }
        }
        System.out.println("no search box");
    }

    /** n screens down, or to the end without n. */
    private static void scroll(View view, int screens) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (screens < 0) {
                list.setSelection(list.getCount() - 1);
            } else {
                list.scrollListBy(list.getHeight() * screens);
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (screens < 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            } else {
                list.scrollBy(0, list.getHeight() * screens);
            }
        } else if (view instanceof ScrollView && screens < 0) {
            ((ScrollView) view).fullScroll(View.FOCUS_DOWN);
        } else {
            view.scrollBy(0, view.getHeight() * Math.max(screens, 1));
        }
    }

    /** A finger put down and lifted where the bar shows the value. */
    private static void seek(SeekBar bar, int value) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        long time = SystemClock.uptimeMillis();
        // Unlike a finger on the screen, only a down and an up at one x are sent, with no moves
        // between, so the bar jumps straight to the value. For example, value 50 of 0..100 on a
        // 200-pixel bar with 10 pixels of padding each side gives x = 10 + 180 * 0.5 = 100.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Taps the latest notification. */
    private void notification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification latest = null;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (latest == null || posted.getPostTime() >= latest.getPostTime()) {
                latest = posted;
            }
        }
        if (latest == null) {
            System.out.println("no notification");
            return;
        }
        latest.getNotification().contentIntent.send();
        if ((latest.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(latest.getTag(), latest.getId());
        }
    }

    /** A visible view of the top dialog, or of the current activity when it shows none, by its text or its id name. */
    private View find(String what) {
        Dialog dialog = topDialog();
        return find((dialog != null ? dialog.getWindow() : current().getWindow()).getDecorView(), what);
    }

    private View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && what.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view.getId() > 0 && what.equals(name(view.getId()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = covered(view, child) ? null : find(child, what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the child is a drawer layout's content while one of its drawers is out over it. */
    private static boolean covered(View parent, View child) {
        return parent instanceof DrawerLayout && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY
                && (((DrawerLayout) parent).isDrawerVisible(GravityCompat.START) || ((DrawerLayout) parent).isDrawerVisible(GravityCompat.END));
    }

    /** The views of that type in the tree. */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The latest dialog still showing that belongs to the current activity. */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && owner(dialogs.get(i).getContext()) == current()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) throws Exception {
        if ((Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                && String.valueOf(intent.getType()).startsWith("image/")) {
            // The gallery: the user picks a picture
            Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(0xff, 0x98, 0x00));
            // Unlike Android, no picker activity is shown. The current activity gets RESULT_OK at
            // once, with the fixed 96x96 bitmap in the "data" extra and no content Uri, whatever
            // the request asked for.
            shadowOf(current()).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no activity for " + intent + (intent.getData() != null ? " on " + intent.getData() : ""));
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            end();
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    /** Created once, then onStartCommand for each start, as the system runs a started service. */
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** The system download manager fetches each new request, stores it and reports it complete. */
    private boolean download() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean any = false;
        // Unlike the system's manager, which downloads in the background, each request is fetched
        // here at once on the test thread, in id order from nextDownload. The completion broadcast
        // goes out whether the copy succeeded or failed.
        for (DownloadManager.Request request; (request = shadowOf(manager).getRequest(nextDownload)) != null; nextDownload++) {
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload));
            any = true;
        }
        return any;
    }

    /** The media player opens each new stream of the screen's video views: prepared if the server answers it, an error if not. */
    private boolean play() throws Exception {
        boolean any = false;
        for (VideoView video : views(current().getWindow().getDecorView(), VideoView.class)) {
            String uri = shadowOf(video).getVideoURIString();
            if (uri != null && !uri.equals(opened.get(video))) {
                opened.put(video, uri);
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setRequestMethod("HEAD");
                int status;
                try {
                    status = connection.getResponseCode();
                } catch (Exception e) {
                    status = -1;
                }
                if (status == HttpURLConnection.HTTP_OK && shadowOf(video).getOnPreparedListener() != null) {
                    // Android's VideoView hands its listeners its own player. Here each listener
                    // gets a new MediaPlayer unrelated to the view. Prepared or error rests only
                    // on the status of a HEAD request, so a stream that answers 200 but could not
                    // be played still counts as prepared.
                    shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
                } else if (status != HttpURLConnection.HTTP_OK && shadowOf(video).getOnErrorListener() != null) {
                    shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
                any = true;
            }
        }
        return any;
    }

    /** The app ended its process: its activities end, and the launcher opens it again. */
    private void relaunch() throws Exception {
        exited = false;
        System.out.println("== app exited");
        // Unlike a real restart, the process does not end. The same Application object, static
        // fields and running threads carry on. Only the activity stack, the service controllers
        // and the queued starts are dropped.
        end();
        services.clear();
        while (shadowOf(app).getNextStartedActivity() != null || shadowOf(app).getNextStartedService() != null) {
            // what the ended process had asked for is gone with it
        }
        start(launcher());
    }

    /** Ends every activity of the task. */
    private void end() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            stack.get(i).destroy();
        }
        stack.clear();
    }

    /** 100 ms of the phone's time: what the app posts to the main thread for then runs. */
    private void tick() throws Exception {
        try {
            // Unlike a phone, where the main looper's clock runs on its own, that clock moves only
            // here, by 100 ms per call. The real 100 ms sleep after it gives the app's own threads
            // wall-clock time to progress meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } catch (SecurityException e) {
            if (!exited) {
                throw e;
            }
        }
        Thread.sleep(100);
    }

    /**
     * Runs what the app posts to the main thread, its own threads' and services' work too, and
     * follows its activities, until all is quiet.
     */
    private void settle() throws Exception {
        for (int quiet = 0, round = 0; quiet < 10 && round < 600; round++) {
            boolean busy = appThreadsWorking();
            tick();
            if (exited) {
                relaunch();
                return;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                busy = true;
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                busy = true;
            }
            busy |= download() | play();
            // Unlike Android, where finishing the last activity ends the task, the loop stops at
            // one activity, so the bottom activity stays current even while finishing. The
            // activity under a finished top gets only restart() and resume(), and no activity
            // result is passed back to it.
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                if (stack.get(i).get().isFinishing()) {
                    boolean top = i == stack.size() - 1;
                    ActivityController<? extends Activity> finished = stack.remove(i);
                    if (top) {
                        finished.pause().stop();
                    }
                    finished.destroy();
                    if (top) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                    busy = true;
                }
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Whether one of the app's own threads (plain, pooled or a service's) is running or sleeping, not idle. */
    private static boolean appThreadsWorking() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // Busy is judged by thread name prefix and state alone. A thread that is RUNNABLE,
            // BLOCKED or TIMED_WAITING (sleeping) counts as busy, and one in WAITING counts as
            // idle. Threads with other names are never counted.
            if ((name.startsWith("Thread-") || name.startsWith("pool-") || name.startsWith("IntentService["))
                    && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    private void show(String step) throws Exception {
        Activity activity = current();
        Dialog dialog = topDialog();
        String screen = null;
        // Drawn first: a drawer layout, for one, moves its drawer as it is drawn
        View root = activity.getWindow().getDecorView().getRootView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialog != null) {
                View box = dialog.getWindow().getDecorView();
                canvas.drawColor(0x99000000);
                canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
                box.draw(canvas);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", shot++, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            screen = "   screen: " + file;
        }
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        if (dialog != null) {
            texts.append("\n  [dialog]");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName() + texts);
        if (screen != null) {
            System.out.println(screen);
        }
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.append("\n  ").append(text);
            } else if (hint != null && hint.length() > 0) {
                out.append("\n  (").append(hint).append(")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
