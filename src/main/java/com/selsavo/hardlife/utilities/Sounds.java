/*
 * Keeps two shared MediaPlayer clips and a sound-on flag. init loads the clips once and reads the
 * setting, update re-reads it after a change, and play starts a clip by index only while sound is
 * enabled. init must run before play, because the list is null until then.
 */
package com.selsavo.hardlife.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.selsavo.hardlife.R;

import java.util.ArrayList;
import java.util.List;

public class Sounds {

    private static List<MediaPlayer> sounds;

    private static boolean isEnabled = false;

    public static void init(Context context) {
        load(context);
        update(context);
    }

    private static void load(Context context) {
        if (sounds == null) {
            sounds = new ArrayList<>();
            // Index 0 is coins and 1 is book, fixed by the order of these adds.
            sounds.add(MediaPlayer.create(context, R.raw.coins));
            sounds.add(MediaPlayer.create(context, R.raw.book));
        }
    }

    // Update sound status
    public static void update(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.selsavo.hardlife.settings", Context.MODE_PRIVATE);
        isEnabled = preferences.getBoolean("soundEnabled", true);
    }

    // Play sound with given index
    public static void play(int index) {
        if (isEnabled && sounds.size() > index) {
            sounds.get(index).start();
        }
    }
}
