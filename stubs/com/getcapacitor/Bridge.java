// Stand-in for Capacitor's Bridge (Capacitor's Android runtime is served by no registry reached
// here): a WebView with JavaScript on that loads server.url from assets/capacitor.config.json.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Bridge {
  private final WebView webView;

  Bridge(Activity activity) {
    webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(serverUrl(activity));
  }

  private static String serverUrl(Activity activity) {
    try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
      String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      return new JSONObject(json).getJSONObject("server").getString("url");
    } catch (Exception e) {
      throw new IllegalStateException("capacitor.config.json has no server.url", e);
    }
  }

  public WebView getWebView() {
    return webView;
  }
}
