/*
 * Hosts the Capacitor bridge WebView and adapts it for touch use and for leaving the app. A short
 * Back press steps back through WebView history, and asks for confirmation when no history is
 * left. A long Back press clears history and reloads the start page. After every page load, the
 * client forces a zoomable viewport and injects a floating menu. The menu's Quit button navigates
 * to a custom-scheme URL, which both URL-loading overrides catch and turn into the same exit
 * dialog. The page's zoom level is stored in the page's localStorage, so it is reapplied on later
 * loads.
 */
package vip.aideabot;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // This runs before any getBridge() call below, so the superclass has set up the bridge and its
    // WebView first.
    super.onCreate(savedInstanceState);

    // Capture the actual Back Button gesture
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        // The WebView is looked up on each press instead of being captured. The null check then
        // leads to the exit dialog rather than a crash.
        WebView webView = getBridge().getWebView();
        // On the first page canGoBack() is false, so Back asks before closing instead of leaving
        // at once. The callback is registered enabled, so the dispatcher does not finish the
        // activity by itself.
        if (webView != null && webView.canGoBack()) {
          webView.goBack();
        } else {
          showExitConfirmation();
        }
      }
    });

    // Configure the WebView to allow pinch-to-zoom with a cleaner UI
    WebView webView = getBridge().getWebView();
    // These settings are applied once to the native WebView. Only the viewport tag and the
    // injected menu have to be redone per page.
    WebSettings settings = webView.getSettings();
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false); // Hide the "+" and "-" buttons, rely on gestures
    // The injected script reads and writes the zoom level through localStorage, which depends on
    // DOM storage being enabled.
    settings.setDomStorageEnabled(true);
    // Both shouldOverrideUrlLoading overloads feed handleInjectedNavigation. This lets the exit
    // URL be caught whichever overload the platform calls.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from trying to load the URL. Any other URL gets the
        // default decision.
        return handleInjectedNavigation(url) || super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request or URL becomes null, which handleInjectedNavigation treats as no match.
        String url = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
        return handleInjectedNavigation(url) || super.shouldOverrideUrlLoading(view, request);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // This fires after each navigation, so every new document gets the viewport fix and the
        // menu again.
        super.onPageFinished(view, url);

        // Force viewport to scaling mode for gestures
        view.evaluateJavascript(
          "var meta = document.querySelector('meta[name=\"viewport\"]'); " +
          "if (meta) { meta.setAttribute('content', 'width=device-width, initial-scale=1.0, user-scalable=yes'); } " +
          "else { " +
          "  meta = document.createElement('meta'); " +
          "  meta.name = 'viewport'; " +
          "  meta.content = 'width=device-width, initial-scale=1.0, user-scalable=yes'; " +
          "  document.getElementsByTagName('head')[0].appendChild(meta); " +
          "}", null);

        // The viewport script and the menu script are queued one after the other on the same page.
        injectCustomUI(view);
      }
    });
  }

  /**
   * Builds the menu once per document. If the toggle button already exists, for example when the
   * same page reports finished twice, the script only reapplies the saved zoom and returns, so no
   * duplicate menu or handlers are added. Zoom is set as body.style.zoom in percent, in steps of
   * 10, with a floor of 50 and no upper limit. Starting at 100, five presses of minus give 50, and
   * a sixth stays at 50. Every 500 ms, paths containing '/games' hide the toggle and close the
   * panel.
   */
  private void injectCustomUI(WebView view) {
    String js = "(function() {" +
                "  if (document.getElementById('menu-toggle')) {" +
                "    var savedZoom = localStorage.getItem('aideabot_zoom');" +
                "    if (savedZoom) { document.body.style.zoom = savedZoom + '%'; }" +
                "    return;" +
                "  }" +
                "  var style = document.createElement('style');" +
                "  style.innerHTML = ` " +
                "    :root { --dashboard: rgba(94, 181, 255, 0.25); --panel-strong: rgba(16, 27, 52, 0.5); --line: rgba(150, 177, 255, 0.18); --bg: #09101d; --text: #eef3ff; --muted: #9aa8cf; } " +
                "    .menu-toggle { position: fixed; bottom: 30px; left: 20px; width: 50px; height: 50px; background: rgba(94, 181, 255, 0.25); border: 2px solid rgba(255, 255, 255, 0.3); border-radius: 50%; cursor: pointer; z-index: 2147483647; display: flex; align-items: center; justify-content: center; box-shadow: 0 4px 20px rgba(0,0,0,0.2); transition: transform 0.4s cubic-bezier(0.33, 1, 0.68, 1), background 0.3s ease, opacity 0.3s ease; padding: 0; backdrop-filter: blur(5px); -webkit-backdrop-filter: blur(5px); } " +
                "    .toggle-dot { width: 12px; height: 12px; background: rgba(255, 255, 255, 0.5); border-radius: 50%; } " +
                "    .menu-toggle.active { transform: translateY(-160px); background: rgba(94, 181, 255, 0.6); } " +
                "    .slide-nav { position: fixed; bottom: 0; left: 0; right: 0; background: rgba(16, 27, 52, 0.5); backdrop-filter: blur(10px); -webkit-backdrop-filter: blur(10px); border-top: 1px solid var(--line); border-radius: 24px 24px 0 0; padding: 12px 16px 32px; z-index: 2147483646; transform: translateY(100%); opacity: 0; transition: transform 0.4s cubic-bezier(0.33, 1, 0.68, 1), opacity 0.3s ease; display: flex; flex-direction: column; align-items: center; gap: 12px; pointer-events: none; } " +
                "    .slide-nav.active { transform: translateY(0); opacity: 1; pointer-events: auto; } " +
                "    .nav-buttons { display: flex; justify-content: space-around; width: 100%; } " +
                "    .nav-buttons button { background: transparent; border: none; color: rgba(238, 243, 255, 0.7); display: flex; flex-direction: column; align-items: center; gap: 4px; padding: 12px; flex: 1; font-size: 10px; font-weight: 600; text-transform: uppercase; } " +
                "    .nav-icon { font-size: 24px; } " +
                "    .hidden-games { opacity: 0 !important; pointer-events: none !important; } " +
                "    .font-controls { display: flex; gap: 12px; border-bottom: 1px solid var(--line); padding-bottom: 12px; width: 100%; justify-content: center; align-items: center; flex-wrap: wrap; } " +
                "    .font-btn { background: rgba(255,255,255,0.1); border: 1px solid var(--line); color: white; width: 40px; height: 40px; border-radius: 10px; font-size: 20px; display: flex; align-items: center; justify-content: center; cursor: pointer; } " +
                "    .font-label { color: white; align-self: center; font-size: 12px; letter-spacing: 0.08em; text-transform: uppercase; } " +
                "    .quit-btn { width: auto; min-width: 72px; padding: 0 14px; font-size: 11px; font-weight: 700; letter-spacing: 0.08em; text-transform: uppercase; background: rgba(240, 71, 71, 0.18); border-color: rgba(240, 71, 71, 0.45); } " +
                "  `; " +
                "  document.head.appendChild(style);" +
                "  var container = document.createElement('div');" +
                "  container.id = 'custom-ui-container';" +
                "  container.innerHTML = ` " +
                "    <button id='menu-toggle' class='menu-toggle'><div class='toggle-dot'></div></button> " +
                "    <div id='slide-nav' class='slide-nav'> " +
                "      <div class='font-controls'> " +
                "        <button class='font-btn' id='font-dec' aria-label='Decrease font size'>-</button> " +
                "        <span class='font-label'>Font Size</span> " +
                "        <button class='font-btn' id='font-inc' aria-label='Increase font size'>+</button> " +
                "        <button class='font-btn quit-btn' id='app-quit' aria-label='Quit app'>Quit</button> " +
                "      </div> " +
                "      <div class='nav-buttons'> " +
                "        <button onclick='location.href=\"/\"'><span class='nav-icon'>\u2302</span><span>Home</span></button> " +
                "        <button onclick='location.href=\"/dashboard\"'><span class='nav-icon'>\u25a3</span><span>Dash</span></button> " +
                "        <button onclick='location.href=\"/games\"'><span class='nav-icon'>\u2726</span><span>Games</span></button> " +
                "        <button onclick='location.href=\"/onlynfts\"'><span class='nav-icon'>\u25c8</span><span>NFTs</span></button> " +
                "      </div> " +
                "    </div> " +
                "  `; " +
                "  document.body.appendChild(container);" +
                "  var btn = document.getElementById('menu-toggle');" +
                "  var nav = document.getElementById('slide-nav');" +
                "  var zoomLevel = parseInt(localStorage.getItem('aideabot_zoom') || '100');" +
                "  document.body.style.zoom = zoomLevel + '%';" +
                "  function updateZoom(newZoom) { " +
                "    zoomLevel = newZoom; " +
                "    if(zoomLevel < 50) zoomLevel = 50; " +
                "    document.body.style.zoom = zoomLevel + '%'; " +
                "    localStorage.setItem('aideabot_zoom', zoomLevel.toString()); " +
                "  }" +
                "  document.getElementById('font-inc').addEventListener('click', (e) => { e.stopPropagation(); updateZoom(zoomLevel + 10); resetTimer(); });" +
                "  document.getElementById('font-dec').addEventListener('click', (e) => { e.stopPropagation(); updateZoom(zoomLevel - 10); resetTimer(); });" +
                "  document.getElementById('app-quit').addEventListener('click', (e) => { e.stopPropagation(); nav.classList.remove('active'); btn.classList.remove('active'); window.location.href = 'aideabot://exit'; });" +
                "  var timer;" +
                "  function resetTimer() { clearTimeout(timer); timer = setTimeout(() => { nav.classList.remove('active'); btn.classList.remove('active'); }, 5000); }" +
                "  function toggle() { " +
                "    var active = nav.classList.toggle('active'); " +
                "    btn.classList.toggle('active', active); " +
                "    if (active) resetTimer(); " +
                "  }" +
                "  btn.addEventListener('click', toggle);" +
                "  function checkPath() {" +
                "    var isGames = window.location.pathname.includes('/games');" +
                "    if (isGames) { btn.classList.add('hidden-games'); nav.classList.remove('active'); btn.classList.remove('active'); }" +
                "    else { btn.classList.remove('hidden-games'); }" +
                "  }" +
                "  setInterval(checkPath, 500);" +
                "  checkPath();" +
                "})();";
    // The callback is null because the script's result is not needed.
    view.evaluateJavascript(js, null);
  }

  /**
   * Only an exact match with the exit URL is handled. Null and every other URL return false, so
   * the caller falls back to the default handling.
   */
  private boolean handleInjectedNavigation(String url) {
    if ("aideabot://exit".equals(url)) {
      showExitConfirmation();
      return true;
    }
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // startTracking is what lets the framework deliver onKeyLongPress and mark the matching up
    // event as tracking. Returning true consumes the down event, so nothing else acts on it.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      event.startTracking();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    // Reached only for a Back key that is still held after the long-press timeout. Clearing
    // history before loading the start page keeps the pages visited earlier from being reached
    // again with Back.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      WebView webView = getBridge().getWebView();
      if (webView != null) {
        webView.clearHistory();
        // This hard-coded start URL is loaded on long press, regardless of the page that is
        // showing.
        webView.loadUrl("https://app.example");
      }
      return true;
    }
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // When a long press has fired, the framework marks the up event as canceled. This check
    // therefore keeps a long press from also counting as a short Back press.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
      // onBackPressed goes through the OnBackPressedDispatcher, so the key and the gesture both
      // end in the callback registered in onCreate.
      onBackPressed();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Shared by two paths: Back with no WebView history, and the injected Quit button. Cancel has no
   * listener, so it only dismisses the dialog.
   */
  private void showExitConfirmation() {
    new AlertDialog.Builder(this)
      .setTitle("Exit App")
      .setMessage("Are you sure you want to exit?")
      .setPositiveButton("Exit", (dialog, which) -> {
        // finishAffinity closes this activity and those below it in the task before System.exit
        // ends the process.
        finishAffinity();
        System.exit(0);
      })
      .setNegativeButton("Cancel", null)
      .show();
  }
}
