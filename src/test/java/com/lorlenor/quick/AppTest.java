package com.lorlenor.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.lorlenor.quick.config.GlobalValue;
import com.lorlenor.quick.fragment.AllBookFragment;
import com.lorlenor.quick.fragment.BookMarkFragment;
import com.lorlenor.quick.fragment.HomeFragment;
import com.lorlenor.quick.fragment.LastestFragment;
import com.lorlenor.quick.fragment.MostViewedFragment;
import com.lorlenor.quick.fragment.MyOrderFragment;
import com.lorlenor.quick.modelmanager.ModelManager;
import com.lorlenor.quick.modelmanager.ModelManagerListener;
import com.lorlenor.quick.modelmanager.ParserUtility;
import com.lorlenor.quick.object.User;
import com.lorlenor.quick.pulltorefresh.library.PullToRefreshBase;
import com.lorlenor.quick.util.MySharedPreferences;

import com.android.volley.VolleyError;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Each test starts from a new install: fresh backend data, no stored user, the app's globals as at launch. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void newInstall() throws Exception {
        if (Host.server != null) {
            Host.server.stop();
            Host.server = null;
        }
        server = Host.startServer();
        Field instance = MySharedPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
        GlobalValue.preferences = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        GlobalValue.CACHE_FOLDER = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath() + "/";
        GlobalValue.isExpired = false;
        GlobalValue.book = null;
        GlobalValue.bookWaitPurcharse = null;
        GlobalValue.currentChapter = null;
        GlobalValue.arrChapter = new ArrayList<>();
        GlobalValue.listBookmarkByUser = new ArrayList<>();
        HomeFragment.isGridView = LastestFragment.isGridView = MostViewedFragment.isGridView = AllBookFragment.isGridView = true;
        MyOrderFragment.isGridView = BookMarkFragment.isGridView = true;
    }

    @After
    public void letRequestsEnd() {
        Host.run(200);
    }

    /** Registers a user with the backend and stores it as the app's logged-in user, as login does. */
    protected User signIn(String email) {
        String reply = call(listener -> ModelManager.register(RuntimeEnvironment.getApplication(), email, "secret1",
                "Reader " + email, "555", "", null, false, listener));
        try {
            User user = ParserUtility.parseUser(reply);
            user.setPassword("secret1");
            MySharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setUserLogin(user);
            return user;
        } catch (Exception e) {
            throw new AssertionError(reply, e);
        }
    }

    /** Sends one ModelManager request and returns the reply the app's listener gets (or the error). */
    protected static String call(Consumer<ModelManagerListener> request) {
        AtomicReference<String> reply = new AtomicReference<>();
        request.accept(new ModelManagerListener() {
            @Override
            public void onSuccess(Object info) {
                reply.set((String) info);
            }

            @Override
            public void onError(VolleyError error) {
                reply.set(error.toString());
            }
        });
        await(reply);
        return reply.get();
    }

    /** Runs the app until the reference is set, or ten seconds. */
    protected static void await(AtomicReference<?> reference) {
        for (int i = 0; i < 200 && reference.get() == null; i++) {
            Host.run(50);
        }
    }

    /** Runs the app until the condition holds, or ten seconds. */
    protected static void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Host.run(50);
        }
    }

    /** Does what a pull down or up on the view does: shows its loading row and calls the screen's listener. */
    @SuppressWarnings("rawtypes")
    protected static void pull(PullToRefreshBase view, boolean down) throws Exception {
        Method refresh = PullToRefreshBase.class.getDeclaredMethod("refresh", boolean.class);
        refresh.setAccessible(true);
        refresh.invoke(view, down);
    }

    /** Whether the view still shows a pull's loading row, and so takes no new pull. */
    @SuppressWarnings("rawtypes")
    protected static boolean refreshing(PullToRefreshBase view) {
        try {
            Field state = PullToRefreshBase.class.getDeclaredField("mState");
            state.setAccessible(true);
            return state.getInt(view) != 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Pulls down offline, then puts the device back online: the pull ends and the no-network message shows over the view, which stays for the next pull. */
    @SuppressWarnings("rawtypes")
    protected static void pullOffline(Activity screen, PullToRefreshBase view) throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = network.getActiveNetworkInfo();
        offline();
        pull(view, true);
        TextView label = screen.findViewById(R.id.lblNoChappers);
        assertEquals(screen.getString(R.string.no_network), label.getText().toString());
        assertTrue(label.isShown() && view.isShown() && !refreshing(view));
        shadowOf(network).setActiveNetworkInfo(info);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        Host.run(1500);
    }

    /** Takes the device off the network, as the app's NetworkUtil sees it. */
    protected static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : Class.forName(intent.getComponent().getClassName());
    }
}
