/*
 * Tests the registration screen, opened from the login screen's link, against the in-process game
 * server. One test completes a registration and reads the new account back from the server. The
 * other walks through the screen's refusals and its two page links.
 */
package com.selsavo.hardlife.login;

import android.widget.CheckBox;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends GameHarness {

    /**
     * Opens the login screen, follows its register link and returns the activity that link
     * started.
     */
    private RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvRegister);
        return open(login, RegisterActivity.class);
    }

    @Test
    public void registerCreatesTheAccount() {
        RegisterActivity register = openRegister();
        ((CheckBox) register.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        type(register, R.id.etUsername, "uustulnuk");
        type(register, R.id.etEmail, "uustulnuk@example.org");
        // The non-ASCII character checks that the password survives the form encoding, which the
        // server decodes as UTF-8.
        type(register, R.id.etPassword, "salasõna");
        click(register, R.id.bRegister);
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals(register.getString(R.string.register_success), toastText());
        open(register, LoginActivity.class);
        assertEquals("uustulnuk@example.org", server.account("uustulnuk").email);
        assertEquals("salasõna", server.account("uustulnuk").password);
    }

    @Test
    public void refusalsAndPageLinks() {
        GameServer.Account taken = newPlayer();
        RegisterActivity register = openRegister();
        // Each field is filled only after the refusal for the one before it. That fixes the order
        // of checks: terms first, then username, email and password.
        click(register, R.id.bRegister);
        assertEquals(register.getString(R.string.register_error_terms), dialogMessage());

        ((CheckBox) register.findViewById(R.id.cbAcceptTerms)).setChecked(true);
        click(register, R.id.bRegister);
        assertEquals(register.getString(R.string.error_username_empty), dialogMessage());
        type(register, R.id.etUsername, taken.username);
        click(register, R.id.bRegister);
        assertEquals(register.getString(R.string.error_email_empty), dialogMessage());
        type(register, R.id.etEmail, "teine@example.org");
        click(register, R.id.bRegister);
        assertEquals(register.getString(R.string.error_password_empty), dialogMessage());
        type(register, R.id.etPassword, "teine");
        click(register, R.id.bRegister);
        // The username is already taken, and the server compares usernames ignoring case, so the
        // new email does not help. The server's refusal comes back through the register_error
        // format.
        String refused = register.getString(R.string.register_error, "Kasutajanimi või e-posti aadress on juba kasutusel");
        waitFor(() -> refused.equals(dialogMessage()));
        // The refused attempt must leave the existing account untouched; the test expects the
        // player from newPlayer to keep the password parool.
        assertEquals("parool", taken.password);
        assertNull(shadowOf(register).peekNextStartedActivity());

        // Both links open fixed pages on the game's site, which are read back through openedPage.
        click(register, R.id.tvTerms);
        assertEquals("https://www.game-server.example/hl/terms.php", openedPage(register));
        click(register, R.id.tvPrivacyPolicy);
        assertEquals("https://www.game-server.example/hardlife/privacypolicy.html", openedPage(register));
    }
}
