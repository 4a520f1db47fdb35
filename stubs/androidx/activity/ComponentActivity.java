// Stand-in for androidx.activity.ComponentActivity (AndroidX is served only from Google's
// repository, which is not reached here): Back goes through the OnBackPressedDispatcher.
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
  private final OnBackPressedDispatcher onBackPressedDispatcher =
      new OnBackPressedDispatcher(super::onBackPressed);

  public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
    return onBackPressedDispatcher;
  }

  @Override
  public void onBackPressed() {
    onBackPressedDispatcher.onBackPressed();
  }
}
