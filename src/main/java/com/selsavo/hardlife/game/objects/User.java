/*
 * Immutable user record read from the JSON keys id, username, score, faction and online; a missing
 * key throws JSONException. UserAdapter treats lastOnline as epoch seconds, hides a negative
 * score, and treats a faction above 0 as membership.
 */
package com.selsavo.hardlife.game.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private final int id;
    private final String username;
    private final int score;
    private final int faction;
    private final long lastOnline;

    public User(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.username = json.getString("username");
        this.score = json.getInt("score");
        this.faction = json.getInt("faction");
        this.lastOnline = json.getLong("online");
    }

    public int getId(){ return this.id; }
    public String getUsername(){
        return this.username;
    }
    public int getScore(){ return this.score; }
    public int getFaction(){ return this.faction; }
    public long getLastOnline() {
        return lastOnline;
    }
}
