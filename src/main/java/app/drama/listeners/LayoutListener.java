/*
 * Runs on each global layout pass of the tree it is registered on and acts by the type given at
 * construction.
 */
package app.drama.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.elsavel.drama.ui.AdolescentActivity;

/**
 * Global layout callback with two uses. Type 0 reapplies the adolescent header padding on every
 * layout.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  public final Object target;
  public final int type;

  public LayoutListener(Object target, int caseValue) {
    this.type = caseValue;
    this.target = target;
  }

  @Override
  public final void onGlobalLayout() {
    int type = this.type;
    Object target = this.target;
    switch (type) {
      case 0:
        // Type 0 requires the target to be an AdolescentActivity, or the cast throws; every other
        // type does nothing.
        AdolescentActivity activity = (AdolescentActivity) target;
        int n = AdolescentActivity.DEFAULT_TAB;
        activity.updateHeaderPadding();
        break;
    }
  }
}
