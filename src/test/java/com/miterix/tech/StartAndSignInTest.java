/*
 * Covers start-up and sign-in: the splash delay and font, the login form's own checks, how login
 * reacts to each reply, remember-me, and which screen home's tiles open for each user. Login
 * replies carry status and msg nested under response; every refused case leaves the login screen
 * open, and a success opens home and finishes login.
 */
package com.miterix.tech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miterix.tech.activities.AttendanceActivity;
import com.miterix.tech.activities.DialerActivity;
import com.miterix.tech.activities.HomeActivity;
import com.miterix.tech.activities.LoginActivity;
import com.miterix.tech.activities.SimActivateActivity;
import com.miterix.tech.activities.SplashActivity;
import com.miterix.tech.activities.ViewAttendanceActivity;
import com.miterix.tech.model.Global;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndSignInTest extends AppTestBase {

    @Test
    public void splashShowsItsFontsThenOpensLoginWithTheVersion() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The loading text uses a custom typeface rather than the default.
        assertNotEquals(Typeface.DEFAULT, ((TextView) splash.findViewById(R.id.txtLoading)).getTypeface());
        // Nothing is started at 1.5 seconds; by 2 seconds login has been opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LoginActivity login = next(splash, LoginActivity.class);
        assertEquals("Version: 1.20", text(login, R.id.txtVersion));
    }

    @Test
    public void emptyUsernameIsRefusedWithoutPosting() {
        LoginActivity login = startApp();
        type(login, R.id.edtPassword, "secret");
        click(login, R.id.btnLogin);
        assertEquals("Input Username", toast());
        // A blank username is refused before any request is sent.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void signInPostsTheFormStoresTheUserAndOpensHome() throws Exception {
        LoginActivity login = startApp();
        type(login, R.id.edtUsername, "tech1");
        type(login, R.id.edtPassword, "pass1");
        reply("{\"response\":{\"status\":true,\"msg\":\"ok\"}}");
        click(login, R.id.btnLogin);

        Map<String, String> form = posted();
        assertEquals("/tech/login.php", form.get("path"));
        assertEquals("tech1", form.get("username"));
        assertEquals("pass1", form.get("password"));
        // Only the presence of imei is checked, since its value comes from the device.
        assertTrue(form.containsKey("imei"));
        assertEquals("1.20", form.get("app_version"));
        // With remember-me off, the password is kept only in memory; preferences hold the username
        // but no password key.
        assertEquals("pass1", Global.password);
        assertNull(Global.spGlobal.getString("password", null));
        assertEquals("tech1", Global.spGlobal.getString("username", ""));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedSignInsShowWhyAndStay() {
        LoginActivity login = startApp();
        type(login, R.id.edtUsername, "tech1");
        type(login, R.id.edtPassword, "pass1");

        reply("{\"response\":{\"status\":false,\"msg\":\"Blocked\"}}");
        click(login, R.id.btnLogin);
        // The "Blocked" msg is replaced by a fixed text, while other msgs are shown unchanged.
        assertEquals(" Login Blocked, Please Contact Distributor !", toast());

        reply("{\"response\":{\"status\":false,\"msg\":\"Invalid Password\"}}");
        click(login, R.id.btnLogin);
        assertEquals("Invalid Password", toast());

        // A reply that is not JSON shows the timeout toast.
        reply("<html>down</html>");
        click(login, R.id.btnLogin);
        assertEquals("Server Connection Timeout!", toast());

        // "Update Application" opens the store page for the app's package and keeps login open.
        reply("{\"response\":{\"status\":false,\"msg\":\"Update Application\"}}");
        click(login, R.id.btnLogin);
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.miterix.tech", store.getDataString());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void rememberMeFillsTheNextStart() throws Exception {
        LoginActivity login = startApp();
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(true);
        signIn("tech1");

        // A later start fills the username, the password and the box from what was stored.
        LoginActivity again = startApp();
        assertEquals("tech1", text(again, R.id.edtUsername));
        assertEquals("secret", text(again, R.id.edtPassword));
        assertTrue(((CheckBox) again.findViewById(R.id.chkRememberMe)).isChecked());
    }

    @Test
    public void simTileOpensTheScreenOfTheUsersKind() throws Exception {
        // tech1 gets SIM activation with no request on open; the dialer and report post when they
        // open, hence their replies. Mixed-case AgentOne still gets the dialer.
        open(signIn("tech1"), R.id.imgSimActivate, SimActivateActivity.class);
        HomeActivity agent = signIn("AgentOne");
        reply("{\"status\":false}");
        open(agent, R.id.imgSimActivate, DialerActivity.class);
        HomeActivity sales = signIn("salesone");
        reply("{\"status\":false}");
        open(sales, R.id.imgSimActivate, ViewAttendanceActivity.class);
        HomeActivity thirdSales = signIn("salesthree");
        reply("{\"status\":false}");
        open(thirdSales, R.id.imgSimActivate, ViewAttendanceActivity.class);
    }

    @Test
    public void homeTilesOpenTheirScreensAndExitCloses() throws Exception {
        HomeActivity home = signIn("tech1");
        // The attendance screen posts a status check when it opens, so its reply is queued first.
        reply("{\"status\":false}");
        open(home, R.id.imgAttendance, AttendanceActivity.class);
        click(home, R.id.imgExit);
        assertTrue(home.isFinishing());
    }
}
