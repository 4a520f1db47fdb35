// Stand-in for androidx.activity.OnBackPressedCallback (AndroidX is served only from Google's
// repository, which is not reached here).
package androidx.activity;

public abstract class OnBackPressedCallback {
  private final boolean enabled;

  public OnBackPressedCallback(boolean enabled) {
    this.enabled = enabled;
  }

  public final boolean isEnabled() {
    return enabled;
  }

  public abstract void handleOnBackPressed();
}
