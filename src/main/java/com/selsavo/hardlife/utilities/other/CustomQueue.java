/*
 * Wraps a Volley request queue with a gate: while it is closed, add drops new requests. close and
 * open only flip the gate, so requests already queued keep running.
 */
package com.selsavo.hardlife.utilities.other;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class CustomQueue {
    private RequestQueue queue;
    private boolean isClosed;
    public CustomQueue(Context context)
    {
        queue = Volley.newRequestQueue(context);
        isClosed = false;
    }

    public void add(Request request)
    {
        if (!isClosed)
            queue.add(request);
    }

    public void close()
    {
        isClosed = true;
    }

    public void open()
    {
        isClosed = false;
    }
}
