package com.quavivan.playview;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.quavivan.playview.core.Database;
import com.quavivan.playview.util.mExecutorService;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stand-in server: each test starts with the server's
 * data as data.json has it and with an empty local database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithStubServer {

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        server.reset();
        context = RuntimeEnvironment.getApplication();
        // Database keeps its instance and handle in static fields, which outlive a test's application
        Field instance = Database.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Database.myWritableDb = null;
        // So do EventBus's subscribers: the screens that an earlier test left open
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // And Glide its loads, where one that an earlier test left waiting would hold up the same load here
        Method glide = Glide.class.getDeclaredMethod("tearDown");
        glide.setAccessible(true);
        glide.invoke(null);
    }

    /** The app's pooled work ends with its test: a task left over would post into the next test's start. */
    @After
    public void drainThePool() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) mExecutorService.exec;
        if (pool != null) {
            settle(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        }
    }

    /** Waits for what the app does on its own threads. */
    protected static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** Waits as await does, running meanwhile what the app's threads post to the main thread. */
    protected static void settle(Callable<Boolean> done) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return done.call();
        });
    }

    /** The next screen the app starts, once it has. */
    protected static Intent nextActivity() throws Exception {
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
