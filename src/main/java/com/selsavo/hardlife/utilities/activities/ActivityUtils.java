/*
 * Static helpers shared by activities: intent navigation (including opening a server page in
 * WebActivity), alert and yes/no dialogs, a single custom toast, tab creation, and bulk setters
 * for visibility, enabled state, alpha and EditText content. Each method acts on the Activity or
 * Context it is given. The class keeps no state except the last toast, which each showToast call
 * replaces.
 */
package com.selsavo.hardlife.utilities.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavo.hardlife.R;
import com.selsavo.hardlife.utilities.Utilities;
import com.selsavo.hardlife.web.WebActivity;

public class ActivityUtils {
    /**
     * Last toast shown by showToast, kept so the next call can cancel it before showing its own,
     * leaving at most one on screen.
     */
    private static Toast toast;
    /**
     * Binds a click listener to the view with id res, and every click starts a new instance of
     * target from the captured activity. If res is not in the activity's layout, findViewById
     * returns null and the setOnClickListener call throws.
     */
    public static void viewGoTo(int res, final Activity activity, final Class target)
    {
        activity.findViewById(res).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTo(activity, target);
            }
        });
    }

    public static void goTo(Context context, Class target)
    {
        context.startActivity(new Intent(context, target));
    }

    // Creates alert and displays it if the activity is not finishing
    public static void showDialog(String message, Activity activity)
    {
        // Showing a dialog for an activity that is finishing can fail because its window is going
        // away, so in that case the message is dropped without showing anything.
        if (!activity.isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Teade");
            builder.setIcon(R.drawable.icon_info);
            // The close button has no listener; AlertDialog buttons dismiss the dialog themselves,
            // so pressing it only closes the dialog.
            builder.setMessage(message)
                    .setNegativeButton(activity.getString(R.string.close), null).create().show();
        }
    }

    public static void updateProgressBar(ProgressBar progressBar, int progress, int max)
    {
        // Max is set before progress because setProgress clamps to the current max. For example,
        // with old max 100, new max 200 and progress 150, setting progress first would store 100.
        if (progressBar.getMax() != max)
            progressBar.setMax(max);
        progressBar.setProgress(progress);
    }

    public static void setVisibilityAll(boolean visible, View... views)
    {
        int visibility;
        // INVISIBLE rather than GONE, so hidden views keep their space in the layout.
        if (visible)
            visibility = View.VISIBLE;
        else
            visibility = View.INVISIBLE;
        for (View v : views) { v.setVisibility(visibility); }
    }

    public static void setEnabledAll(boolean enabled, View... views)
    {
        for (View v : views) { v.setEnabled(enabled); }
    }

    public static void setAlphaAll(float alpha, View... views)
    {
        for (View v : views) { v.setAlpha(alpha); }
    }

    /**
     * Only the positive button gets the listener, and the negative one just dismisses. Unlike
     * showDialog, this method does not check isFinishing first.
     */
    public static void showConfirmationDialog(String message, String negativeButton, String positiveButton, DialogInterface.OnClickListener listener, Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(negativeButton, null);
        builder.setPositiveButton(positiveButton, listener);
        builder.create();
        builder.show();
    }

    public static void showConfirmationDialog(String message, DialogInterface.OnClickListener listener, Context context)
    {
        // Uses the no and yes string resources as the negative and positive button labels.
        showConfirmationDialog(message, context.getString(R.string.no), context.getString(R.string.yes), listener, context);
    }

    public static void showToast(String message, Activity activity)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.linearLayout));
        TextView tvMessage = layout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        layout.findViewById(R.id.layout).setAnimation(AnimationUtils.loadAnimation(activity, R.anim.toast));
        // Cancels the previous toast so rapid calls replace it instead of queuing several one
        // after another.
        if (toast != null) toast.cancel();
        toast = new Toast(activity);
        // Shown at the bottom, lifted 75 dp converted to pixels for the current screen density.
        toast.setGravity(Gravity.BOTTOM, 0, Utilities.dpsToPixels(75));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void addTab(TabHost tabHost, String tag, int res, String title)
    {
        // The tab's content is the view with id res already inside the TabHost's layout, and tag
        // identifies the tab within the host.
        tabHost.addTab(tabHost.newTabSpec(tag).setContent(res).setIndicator(title));
    }

    public static void addTab(TabHost tabHost, String tag, int res, String title, int drawable)
    {
        // Same as the overload above, with an icon loaded from the drawable resource shown next to
        // the title.
        tabHost.addTab(tabHost.newTabSpec(tag).setContent(res).setIndicator(title,
                tabHost.getResources().getDrawable(drawable)));
    }

    public static void clear(EditText... editTexts)
    {
        // Sets each field to empty text; with no arguments the loop does nothing.
        for (EditText et : editTexts) { et.setText(""); }
    }

    public static void goToWeb(final String url, final Activity activity)
    {
        // url is only the path that WebActivity appends to the server's base address, not a full
        // address.
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void viewGoToWeb(int res, final String url, final Activity activity)
    {
        // On each click of view res, does what goToWeb does.
        activity.findViewById(res).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        });
    }
}
