/*
 * Gives each test a fresh MockWebServer and points both server base URLs at it before any screen
 * opens. Tests queue a reply with reply() before the action that posts, since the server answers
 * requests in the order the replies were queued, then read the request with posted(). Screens are
 * reached the way the app starts them: startApp runs the splash until it opens login, signIn fills
 * and submits the login form, and open clicks a view and builds whatever activity the click
 * started. click idles the main looper, so results and screen starts are done when it returns.
 */
package com.miterix.tech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miterix.tech.activities.HomeActivity;
import com.miterix.tech.activities.LoginActivity;
import com.miterix.tech.activities.SplashActivity;
import com.miterix.tech.model.Global;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the server with MockWebServer and drives the app as it joins its screens, from
 * SplashActivity on. CommonAsyncTask's work runs at once; idle() delivers its result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Matches one form part: the quoted name, any further header lines, a blank line, then the
     * value up to the CRLF before the next boundary. The lazy value keeps one part from running
     * into the next, so 'name="username"', a blank line and "tech1" give username mapped to tech1.
     */
    private static final Pattern FIELD = Pattern.compile("name=\"([^\"]+)\"(?:\r\n[^\r\n]+)*\r\n\r\n((?s:.*?))\r\n--");

    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set per test, before any screen reads Global, because each test's server may listen on
        // another port.
        Global.SERVER_URL = server.url("/tech/").toString();
        Global.SERVER_URL2 = server.url("/dialer/").toString();
        // Background work then runs on the thread that calls execute, so a click has sent its
        // request before it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /** The form fields of the next request, with its path under "path". */
    protected Map<String, String> posted() throws InterruptedException {
        // Requests come out in arrival order, so each call must pair with one post; after five
        // seconds with none, takeRequest returns null.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        Map<String, String> form = new HashMap<>();
        Matcher m = FIELD.matcher(request.getBody().readUtf8());
        while (m.find()) {
            form.put(m.group(1), m.group(2));
        }
        // Put last, so the request path replaces any form field named "path".
        form.put("path", request.getPath());
        return form;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected LoginActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash opens login after a delay; two seconds of simulated time is enough, and the
        // splash test finds nothing started at 1.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash, LoginActivity.class);
    }

    /** Signs in from the app's start and returns the HomeActivity that login opens. */
    protected HomeActivity signIn(String username) throws InterruptedException {
        LoginActivity login = startApp();
        type(login, R.id.edtUsername, username);
        type(login, R.id.edtPassword, "secret");
        // Queued before the click, because the click posts and reads the reply at once.
        reply("{\"response\":{\"status\":true,\"msg\":\"ok\"}}");
        click(login, R.id.btnLogin);
        // Takes the login request off the queue, so a caller's next posted() sees its own request.
        posted();
        return next(login, HomeActivity.class);
    }

    protected <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        click(from, id);
        return next(from, screen);
    }

    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the click opened another screen, then builds a new activity from the
        // same intent so it receives any extras.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of a row's views, each followed by "|". */
    protected String row(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return s.toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
