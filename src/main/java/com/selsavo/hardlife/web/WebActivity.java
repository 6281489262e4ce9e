/*
 * Full-screen WebView that loads a page on the game server, taking the page's path from the url
 * extra set by ActivityUtils.
 */
package com.selsavo.hardlife.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView wvView = new WebView(this);
        Intent intent = getIntent();

        wvView.setWebViewClient(new WebClient());
        // Puts the server's base address in front of the extra, so callers pass only the path
        // after it.
        wvView.loadUrl("https://www.game-server.example/" + intent.getStringExtra("url"));
        setContentView(wvView);
    }
}
