// Stand-in for androidx.activity.OnBackPressedDispatcher (AndroidX is served only from Google's
// repository, which is not reached here): the last added enabled callback handles a back press;
// with none, the fallback (the platform's back) runs.
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

public final class OnBackPressedDispatcher {
  private final List<OnBackPressedCallback> callbacks = new ArrayList<>();
  private final Runnable fallback;

  public OnBackPressedDispatcher(Runnable fallback) {
    this.fallback = fallback;
  }

  public void addCallback(ComponentActivity owner, OnBackPressedCallback callback) {
    callbacks.add(callback);
  }

  public void onBackPressed() {
    for (int i = callbacks.size() - 1; i >= 0; i--) {
      if (callbacks.get(i).isEnabled()) {
        callbacks.get(i).handleOnBackPressed();
        return;
      }
    }
    fallback.run();
  }
}
