/*
 * Turns a JSON object whose keys are decimal integers and whose values are numbers into a HashMap
 * of integers; an empty object gives an empty map.
 */
package com.selsavo.hardlife.utilities.other;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    // Numeric keys and values, such as {"1":5,"2":0}, to a map
    public static Map<Integer, Integer> createMap(JSONObject json) throws JSONException {
        Map<Integer, Integer> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key that is not numeric throws NumberFormatException. Keys such as "1" and "01"
            // both become 1, so whichever is iterated later overwrites the other.
            map.put(Integer.valueOf(key), json.getInt(key));
        }
        return map;
    }
}
