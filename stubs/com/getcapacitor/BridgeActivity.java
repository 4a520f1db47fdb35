// Stand-in for Capacitor's BridgeActivity (Capacitor's Android runtime is served by no registry
// reached here). It makes the Bridge, whose WebView fills the screen and loads the start address.
package com.getcapacitor;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public class BridgeActivity extends ComponentActivity {
  private Bridge bridge;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bridge = new Bridge(this);
    setContentView(bridge.getWebView());
  }

  public Bridge getBridge() {
    return bridge;
  }
}
