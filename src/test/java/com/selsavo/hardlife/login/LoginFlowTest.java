package com.selsavo.hardlife.login;

import com.selsavo.hardlife.GameHarness;
import com.selsavo.hardlife.R;
import com.selsavo.hardlife.game.activities.UserActivity;

import org.junit.Test;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginFlowTest extends GameHarness {

    @Test
    public void logInShowsTheLoadedAccount() {
        GameServer.Account player = newPlayer();
        player.variables.put("cash", "12345");
        UserActivity hub = logIn(player);

        assertEquals(player.username, text(hub, R.id.tvUsername));
        assertTrue(text(hub, R.id.tvData), text(hub, R.id.tvData).startsWith("12,345"));
    }
}
