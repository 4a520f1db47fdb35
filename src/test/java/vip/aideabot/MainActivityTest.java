/*
 * Robolectric tests that launch MainActivity and check it through the shadow of the Bridge's
 * WebView: start address and settings, script injection after a finished page, the exit URL, and
 * the back paths through the dispatcher and through raw key events. Each test gets its own
 * activity from launch. Exit prompts are counted as dialogs shown, so each assertion on the count
 * tells how many prompts the steps so far have opened.
 */
package vip.aideabot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;
  private WebView webView;
  private ShadowWebView shadow;

  @Before
  public void launch() {
    // setup() drives the activity through create, start and resume, so onCreate has already built
    // the Bridge and getBridge is not null here.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.getBridge().getWebView();
    shadow = shadowOf(webView);
  }

  @Test
  public void launchLoadsStartAddressWithZoomAndStorage() {
    WebSettings settings = webView.getSettings();
    // The Bridge loads server.url from assets/capacitor.config.json, so this expects that config
    // to name this address.
    assertEquals("https://app.example", shadow.getLastLoadedUrl());
    assertTrue(settings.getJavaScriptEnabled());
    assertTrue(settings.supportZoom() && settings.getBuiltInZoomControls());
    assertFalse(settings.getDisplayZoomControls());
    assertTrue(settings.getDomStorageEnabled());
    assertEquals("AideaBot", activity.getTitle().toString());
  }

  @Test
  public void finishedPageGetsInjectedUi() {
    // Without this, the shadow only records loadUrl and never calls onPageStarted or
    // onPageFinished on the client.
    shadow.performSuccessfulPageLoadClientCallbacks();
    webView.loadUrl("https://app.example/dashboard");
    // Runs anything posted to the main looper before the script is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shadow.getLastEvaluatedJavascript().contains("menu-toggle"));
  }

  @Test
  public void quitUrlIsCancelledAndAsksToExitOtherUrlsAreNot() {
    WebViewClient client = shadow.getWebViewClient();
    assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/games"));
    // The same URLs go through the WebResourceRequest overload, which must agree with the String
    // one.
    assertFalse(client.shouldOverrideUrlLoading(webView, request("https://app.example/games")));
    assertEquals(0, dialogs());
    // Each exit URL is cancelled and opens one prompt, so the count goes 0, 1, 2 over the two
    // overloads.
    assertTrue(client.shouldOverrideUrlLoading(webView, "aideabot://exit"));
    assertEquals(1, dialogs());
    assertTrue(client.shouldOverrideUrlLoading(webView, request("aideabot://exit")));
    assertEquals(2, dialogs());
  }

  @Test
  public void backGoesThroughHistoryThenAsksToExit() {
    // With history available, back must call goBack once and open no prompt.
    shadow.setCanGoBack(true);
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, shadow.getGoBackInvocations());
    assertEquals(0, dialogs());
    shadow.setCanGoBack(false);
    activity.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(1, dialogs());
  }

  @Test
  public void backKeyReleaseReachesBackUnlessCanceled() {
    KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    assertTrue(activity.dispatchKeyEvent(down));
    // A release marked FLAG_CANCELED must not count as a back press, so no prompt appears.
    activity.dispatchKeyEvent(KeyEvent.changeFlags(up, KeyEvent.FLAG_CANCELED));
    assertEquals(0, dialogs());
    activity.dispatchKeyEvent(down);
    activity.dispatchKeyEvent(up);
    assertEquals(1, dialogs());
  }

  @Test
  public void longPressOnBackClearsHistoryAndLoadsStart() {
    webView.loadUrl("https://app.example/games");
    KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    activity.dispatchKeyEvent(down);
    // A repeat with count 1 and FLAG_LONG_PRESS is how a held key arrives; after it, the release
    // must not prompt.
    activity.dispatchKeyEvent(
        KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), 1, KeyEvent.FLAG_LONG_PRESS));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertTrue(shadow.wasClearHistoryCalled());
    assertEquals("https://app.example", shadow.getLastLoadedUrl());
    assertEquals(0, dialogs());
  }

  @Test
  public void exitDialogCancelOnlyDismisses() {
    // canGoBack defaults to false in the shadow, so this back opens the exit prompt.
    activity.onBackPressed();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Exit App", shadowOf(dialog).getTitle().toString());
    assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
    assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // Lets the dismissal posted by the click run before isShowing is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertFalse(activity.isFinishing());
  }

  /**
   * Counts every dialog shown, not only alert dialogs.
   */
  private static int dialogs() {
    return ShadowDialog.getShownDialogs().size();
  }

  /**
   * A main-frame GET with a gesture, no redirect and no headers.
   */
  private static WebResourceRequest request(String url) {
    return new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse(url); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return true; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
  }
}
