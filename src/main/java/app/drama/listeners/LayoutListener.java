package app.drama.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.elsavel.drama.ui.AdolescentActivity;
import com.qq.e.ads.cfg.VideoOption;

import ads.task.AdHolder;

/**
 * Global layout callback with two uses. Type 0 reapplies the adolescent header padding on every
 * layout; other types bind an ad's media view.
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
        AdolescentActivity activity = (AdolescentActivity) target;
        int n = AdolescentActivity.DEFAULT_TAB;
        activity.updateHeaderPadding();
        break;
      default:
        AdHolder holder = (AdHolder) target;
        // Binding waits until the media view is visible; until then the listener stays registered
        // and tries again on later layouts.
        if (holder.mediaView.getVisibility() == View.VISIBLE) {
          if (holder.nativeAd != null) {
            // When the holder has no VideoOption, a default-built one is used.
            holder.nativeAd.bindMediaView(
                holder.mediaView,
                holder.videoOption != null
                    ? holder.videoOption
                    : new VideoOption.Builder().build(),
                holder.adListener);
          }
          // After the visible pass the listener removes itself, so the ad is not bound again on
          // every layout.
          if (holder.mediaView.getViewTreeObserver() != null) {
            holder.mediaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          }
        }
    }
  }
}
