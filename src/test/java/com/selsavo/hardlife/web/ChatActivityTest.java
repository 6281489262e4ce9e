/*
 * Tests the chat screen reached from the hub's menu. Its WebView shows the chat URL, and the send
 * button posts the typed line to the in-process server. After a successful send the screen clears
 * the field, reloads the page and enables the button again. After a failed send it keeps the text.
 */
package com.selsavo.hardlife.web;

import android.webkit.WebView;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.UserActivity;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatActivityTest extends GameHarness {

    private static final String CHAT = "https://www.game-server.example/hl/app/chat.php";

    @Test
    public void chatSendsTheMessageAndReloads() {
        GameServer.Account player = newPlayer();
        UserActivity hub = logIn(player);
        tapMenu(hub, R.id.id_chat);
        ChatActivity chat = open(hub, ChatActivity.class);
        WebView page = chat.findViewById(R.id.wvChat);
        assertEquals(CHAT, shadowOf(page).getLastLoadedUrl());

        // An empty message is refused by the screen with its own text, before any request is sent.
        click(chat, R.id.bSend);
        assertEquals("Tühja teksti pole mõtet kirjutada", dialogMessage());

        // Pointing the page elsewhere first lets the later URL check prove a reload after sending,
        // rather than the first load.
        page.loadUrl("about:blank");
        type(chat, R.id.etText, "Tere kõigile");
        click(chat, R.id.bSend);
        waitFor(() -> text(chat, R.id.etText).isEmpty());
        // The server stores each message as the sender's username, a colon and the text.
        assertTrue(server.chat.contains(player.username + ": Tere kõigile"));
        assertEquals(CHAT, shadowOf(page).getLastLoadedUrl());
        assertTrue(chat.findViewById(R.id.bSend).isEnabled());
    }

    @Test
    public void failedSendGivesTheButtonBack() {
        UserActivity hub = logIn(newPlayer());
        tapMenu(hub, R.id.id_chat);
        ChatActivity chat = open(hub, ChatActivity.class);
        // The send request goes to this path with a query that has no failing entry of its own.
        // The server therefore falls back to the path entry and answers 503 with an empty body.
        server.failing.put("/hl/app/chat.php", 503);
        type(chat, R.id.etText, "Tere");
        // Here the generic message is shown bare, not wrapped the way login failures are.
        assertEquals(chat.getString(R.string.something_went_wrong), dialogAfter(() -> click(chat, R.id.bSend)));
        assertTrue(chat.findViewById(R.id.bSend).isEnabled());
        assertEquals("Tere", text(chat, R.id.etText));
    }
}
