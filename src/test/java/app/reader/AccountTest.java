/*
 * Checks sign-up, sign-in, password reset and an unanswering server on the account screen, against
 * a ContentServer on a local port. open starts the reader once per test, pointed at the given
 * port, and commits the account fragment the way the menu's branch does. submit fills in whichever
 * inputs the current screen has and presses its single button. pollUntil runs the main looper
 * until the screen's message or the stored sign-in flag shows the outcome. The After method stops
 * the server once the test ends.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.R;

import app.prefs.PreferenceStore;
import server.ContentServer;

/**
 * Job 22: the account screen against the server stand-in's sign-in. The screen has no menu row
 * (NavMenuFragment keeps a branch for it under the tag "MyAccount"), so it is opened as that branch does.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Stays null in the silent-socket test, which is why stopServer checks it first.
     */
    private ContentServer server;
    private BibleReaderActivity reader;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * The reader is created only on the first call, so a second open in the same test replaces the
     * fragment in the same activity. The back stack entry lets the home click pop the screen.
     */
    private AccountFragment open(int port) {
        if (reader == null) reader = ServerApp.start(port);
        reader.getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_maincontent, new AccountFragment(), "MyAccount").addToBackStack("MyAccount").commit();
        // commit only schedules the transaction; idling the looper runs it so findFragmentByTag
        // can find the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (AccountFragment) reader.getSupportFragmentManager().findFragmentByTag("MyAccount");
    }

    /** Runs the main looper, 3 s of polls at a time, until the condition holds. */
    private static void pollUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds. Each round sleeps 20 ms of real time so the network call can
        // progress off the main thread, then advances the looper by 3 s so posted and delayed
        // callbacks run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // The condition is checked once more after the loop, so a condition that first holds on
        // the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Each screen (register, log in, forgot password) builds only its own inputs, so absent ones
     * are skipped. The button pressed is the first one present, checked in the order sign-up,
     * log-in, forgot-password.
     */
    private static void submit(AccountFragment account, String name, String email, String password, String again) {
        if (account.nameInput != null) account.nameInput.setText(name);
        account.emailInput.setText(email);
        if (account.passwordInput != null) account.passwordInput.setText(password);
        if (account.rePasswordInput != null) account.rePasswordInput.setText(again);
        (account.signupButton != null ? account.signupButton : account.loginButton != null ? account.loginButton : account.forgotPasswordButton).performClick();
    }

    /**
     * The screen shows the server's outcome as text in errorWindow; the tests compare it with the
     * app's string resources.
     */
    private static String shown(AccountFragment account) {
        return account.errorWindow.getText().toString();
    }

    @Test
    public void signUpSignInAndTheSignedInView() throws Exception {
        server = ServerApp.server();
        AccountFragment account = open(server.getPort());
        reader.findViewById(R.id.link_signup).performClick();
        assertEquals("REGISTER", account.currentScreen);
        // A second password that differs is caught on the form: the repeat field gets an error and
        // the sign-up button stays enabled.
        submit(account, "Ann", "ann@example.org", "secret1", "secret2");
        assertNotNull(account.rePasswordInput.getError());
        assertTrue(account.signupButton.isEnabled());
        submit(account, "Ann", "ann@example.org", "secret1", "secret1");
        // With matching passwords the request reaches the server, and its acceptance shows as the
        // registration-sent message.
        pollUntil(() -> shown(account).equals(reader.getString(R.string.registration_request_sent)));

        reader.findViewById(R.id.link_login).performClick();
        // A wrong password is refused by the server, and LOGGED_IN is left false.
        submit(account, null, "ann@example.org", "wrong12", null);
        pollUntil(() -> shown(account).equals(reader.getString(R.string.invalid_login_request)));
        assertFalse(new PreferenceStore(reader).prefs.getBoolean("LOGGED_IN", false));
        submit(account, null, "ann@example.org", "secret1", null);
        // The right password stores LOGGED_IN as true together with a non-empty ACCESS_TOKEN.
        pollUntil(() -> new PreferenceStore(reader).prefs.getBoolean("LOGGED_IN", false));
        assertFalse(new PreferenceStore(reader).prefs.getString("ACCESS_TOKEN", "").isEmpty());

        // The home click leaves the screen. Reopening it reads the stored sign-in and shows the
        // LOGGEDIN view, which has no log-in button.
        reader.onHomeClick(new View(reader));
        shadowOf(Looper.getMainLooper()).idle();
        AccountFragment again = open(server.getPort());
        assertEquals("LOGGEDIN", again.currentScreen);
        assertNull(reader.findViewById(R.id.btn_login));
    }

    @Test
    public void passwordResetAndEmptyFields() throws Exception {
        server = ServerApp.server();
        AccountFragment account = open(server.getPort());
        // Pressing log-in with both fields empty sets an error on each input.
        account.loginButton.performClick();
        assertNotNull(account.emailInput.getError());
        assertNotNull(account.passwordInput.getError());
        reader.findViewById(R.id.link_forgot_password).performClick();
        assertEquals("PWFORGOT", account.currentScreen);
        // An address the server does not know ends with the invalid-request message.
        submit(account, null, "nobody@example.org", null, null);
        pollUntil(() -> shown(account).equals(reader.getString(R.string.invalid_request)));
    }

    @Test
    public void aServerThatDoesNotAnswerEndsTheSignUpWithServerUnavailable() throws Exception {
        // A socket bound to port 0 gets a free port but never reads or answers, so the sign-up
        // request waits until the client gives up.
        try (ServerSocket silent = new ServerSocket(0)) {
            AccountFragment account = open(silent.getLocalPort());
            reader.findViewById(R.id.link_signup).performClick();
            submit(account, "Ann", "ann@example.org", "secret1", "secret1");
            pollUntil(() -> shown(account).equals(reader.getString(R.string.server_unavailable)));
            // After the failure the button is enabled again, so the user can retry.
            assertTrue(account.signupButton.isEnabled());
            // The screen is left while the socket is still open; the socket closes only when the
            // try block ends.
            reader.onHomeClick(new View(reader));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
