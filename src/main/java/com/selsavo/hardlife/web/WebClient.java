package com.selsavo.hardlife.web;

import android.webkit.WebViewClient;

/**
 * Keeps the pages that a WebView opens inside that WebView instead of a browser.
 */
public class WebClient extends WebViewClient {
}
