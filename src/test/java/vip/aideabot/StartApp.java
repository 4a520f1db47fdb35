package vip.aideabot;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

// The start: launches MainActivity under Robolectric as the launcher does, plays a finished page
// load and prints what the app shows. Run with `mvn -q test -Dtest=StartApp`; it asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    WebView webView = activity.getBridge().getWebView();
    ShadowWebView shadow = shadowOf(webView);
    shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
    WebSettings settings = webView.getSettings();
    String script = shadow.getLastEvaluatedJavascript();
    System.out.println("Title: " + activity.getTitle());
    System.out.println("Loaded: " + shadow.getLastLoadedUrl());
    System.out.println("Zoom: " + settings.supportZoom() + ", built-in controls: "
        + settings.getBuiltInZoomControls() + ", on-screen buttons: " + settings.getDisplayZoomControls());
    System.out.println("DOM storage: " + settings.getDomStorageEnabled());
    System.out.println("Last script: " + script.substring(0, Math.min(40, script.length())));
  }
}
