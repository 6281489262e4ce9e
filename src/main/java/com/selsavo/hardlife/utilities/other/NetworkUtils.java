/*
 * Network checks for an activity. isConnection asks ConnectivityManager for the active network,
 * and checkConnectivity shows the no-connection dialog through ActivityUtils when there is none.
 */
package com.selsavo.hardlife.utilities.other;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.utilities.activities.ActivityUtils;

public class NetworkUtils {
    public static void checkConnectivity(Activity activity)
    {
        if (!isConnection(activity))
            ActivityUtils.showDialog(activity.getString(R.string.no_internet_connection), activity);
    }

    public static boolean isConnection(Activity activity)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which counts as offline. A
        // network that is present but not yet connected also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
