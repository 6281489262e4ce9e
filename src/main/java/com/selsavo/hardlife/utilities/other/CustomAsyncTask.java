/*
 * Repeating timer: the background loop calls publishProgress every frequency milliseconds until
 * cancelled. Each tick reaches onUpdate on the UI thread, and subclasses override onUpdate.
 */
package com.selsavo.hardlife.utilities.other;

import android.os.AsyncTask;

public class CustomAsyncTask extends AsyncTask<Object, Object, Object> {

    private int frequency = 1000;

    public CustomAsyncTask(int frequency){
        this.frequency = frequency;
    }

    @Override
    protected Object doInBackground(Object... args) {
        while (!isCancelled()){
            publishProgress(args);
            try {
                // An interrupt only cuts the sleep short; the loop then checks isCancelled again.
                Thread.sleep(frequency);
            } catch (InterruptedException e) {}
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... args) {
        onUpdate();
    }

    protected void onUpdate(){

    }
}
