/*
 * Checks the login, remember-me and forgot-password screens under Robolectric against the
 * in-process game server. Each test makes a new player on the server, fills fields and clicks
 * through the harness, then reads dialogs, toasts, button state, started activities and the
 * server's account. Refusals the screen makes before any request are read right after the click.
 * Anything that waits on a server answer goes through waitFor or dialogAfter.
 */
package com.selsavo.hardlife.login;

import android.view.View;
import android.widget.CheckBox;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginFlowTest extends GameHarness {

    @Test
    public void logInOpensTheHubWithTheSession() {
        GameServer.Account player = newPlayer();
        UserActivity hub = logIn(player);

        // The session is held in the static UserActivity.account, and its key must be the one the
        // server's login drew for this player.
        assertEquals(player.id, UserActivity.account.getID());
        assertEquals(player.key, UserActivity.account.getKey());
        assertEquals(player.username, text(hub, R.id.tvUsername));
    }

    @Test
    public void emptyPasswordAndWrongPasswordAreRefused() {
        GameServer.Account player = newPlayer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, player.username);
        // With no password typed, the screen refuses at once with its own message, before any
        // request is sent.
        click(login, R.id.bLogin);
        assertEquals(login.getString(R.string.error_password_empty), dialogMessage());

        type(login, R.id.etPassword, "vale");
        click(login, R.id.bLogin);
        // Read right after the click, while the request is still out, the button shows the busy
        // caption. Once the refusal arrives it must return to the login caption and be enabled
        // again.
        assertEquals(login.getString(R.string.logging_in), text(login, R.id.bLogin));
        // The server's refusal text is passed into the logging_in_failed format, so the dialog
        // shows the wrapped message rather than the bare one.
        String failed = login.getString(R.string.logging_in_failed, "Vale kasutajanimi või parool");
        waitFor(() -> failed.equals(dialogMessage()));
        assertEquals(login.getString(R.string.login), text(login, R.id.bLogin));
        assertTrue(login.findViewById(R.id.bLogin).isEnabled());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The server sets a key only after the password matches, so a refused login leaves this
        // player's key null.
        assertNull(player.key);
    }

    @Test
    public void rememberedDetailsArePrefilledUntilForgotten() {
        GameServer.Account player = newPlayer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cbRemember)).setChecked(true);
        // Ticking the box shows a notice dialog at once, before anything is typed.
        assertEquals(login.getString(R.string.notice_remember_me), dialogMessage());
        type(login, R.id.etUsername, player.username);
        type(login, R.id.etPassword, player.password);
        click(login, R.id.bLogin);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        // The remembered password must not sit verbatim in this preferences file. A new screen
        // still fills it in, so it is kept in some other form.
        assertFalse(login.getSharedPreferences("com.selsavo.hardlife.login", 0).getAll().containsValue(player.password));
        // A fresh activity reads the remembered details back, which proves they were stored and
        // not just left in the old screen's fields.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(player.username, text(next, R.id.etUsername));
        assertEquals(player.password, text(next, R.id.etPassword));
        assertEquals(View.VISIBLE, next.findViewById(R.id.tvForget).getVisibility());

        click(next, R.id.tvForget);
        assertEquals("", text(next, R.id.etUsername));
        assertEquals(View.INVISIBLE, next.findViewById(R.id.tvForget).getVisibility());
        // Yet another fresh screen shows an empty password, so forgetting cleared the stored copy
        // as well as the fields.
        assertEquals("", text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.etPassword));
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        GameServer.Account player = newPlayer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForgotPw);
        ForgotPasswordActivity forgot = open(login, ForgotPasswordActivity.class);
        click(forgot, R.id.bSend);
        assertEquals(forgot.getString(R.string.error_email_empty), dialogMessage());

        // An unknown address gets the server's refusal as the dialog text itself, with no wrapping
        // format.
        type(forgot, R.id.etEmail, "tundmatu@example.org");
        click(forgot, R.id.bSend);
        waitFor(() -> "Selle e-posti aadressiga kasutajat ei leitud".equals(dialogMessage()));

        // The server matches the email ignoring case and answers with a message. The screen shows
        // that message as a toast and then starts the next activity.
        type(forgot, R.id.etEmail, player.email);
        click(forgot, R.id.bSend);
        waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        assertEquals("Parooli taastamise juhend saadeti aadressile " + player.email, toastText());
        open(forgot, LoginActivity.class);
    }

    @Test
    public void failedOrUnreadableLoginGivesTheButtonBack() {
        GameServer.Account player = newPlayer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, player.username);
        type(login, R.id.etPassword, player.password);
        String failed = login.getString(R.string.logging_in_failed, login.getString(R.string.something_went_wrong));
        // The server answers a failing path with that status and an empty body. 503 is a plain
        // failure, while 200 is a success status with no JSON to read. Both must end in the
        // generic something_went_wrong message with the button restored. The second put replaces
        // the entry for the same path.
        for (int status : new int[] {503, 200}) {
            server.failing.put("/hl/app/login.php", status);
            assertEquals(failed, dialogAfter(() -> click(login, R.id.bLogin)));
            assertTrue(login.findViewById(R.id.bLogin).isEnabled());
            assertEquals(login.getString(R.string.login), text(login, R.id.bLogin));
        }
    }
}
