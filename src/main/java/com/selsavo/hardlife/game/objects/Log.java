/*
 * Reads one log entry from JSON: a time string, content text and a seen flag; a missing key throws
 * JSONException.
 */
package com.selsavo.hardlife.game.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Log {
    private String time;
    private String content;
    private boolean seen;

    public Log(JSONObject json) throws JSONException {
        this.time = json.getString("time");
        this.content = json.getString("content");
        // Only the integer 1 counts as seen; any other value is unseen.
        seen = json.getInt("seen") == 1;
    }

    public String getTime(){
        return this.time;
    }
    public String getContent(){
        return this.content;
    }
    public boolean isSeen(){ return seen; }
}
