/*
 * Applies a speed picked in the speed dialog to one of three player activities, chosen by
 * playerType, then closes the dialog. Each branch stores the speed on the activity, updates that
 * screen's speed label and passes the speed to its player.
 */
package app.drama.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.djx.DJXPlaySpeedScope;
import com.bytedance.sdk.djx.IDJXWidget;
import com.elsavel.drama.ui.DramaPlayerActivity;
import com.elsavel.drama.ui.DramaViewActivity;
import com.elsavel.drama.ui.PlayerActivity;

import app.permission.PopupDialog;
import app.util.ValueHelper;

public final class SpeedOptionClickListener implements View.OnClickListener {
  public final AppCompatActivity activity;
  public final PopupDialog dialog;
  public final float speed;
  public final int playerType;

  public SpeedOptionClickListener(AppCompatActivity activity, float speed, PopupDialog dialog, int type) {
    this.playerType = type;
    this.activity = activity;
    this.speed = speed;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View v) {
    // 0 expects a DramaPlayerActivity, 1 a DramaViewActivity and any other value a PlayerActivity;
    // a mismatched activity makes the cast throw.
    switch (this.playerType) {
      case 0:
        DramaPlayerActivity dp = (DramaPlayerActivity) activity;
        float spd = speed;
        dp.playbackSpeed = spd;
        TextView st = dp.speedButton;
        // Speed 1 restores the plain label; whole speeds lose their decimal, so 2.0 becomes "2"
        // and 1.5 stays "1.5", before ValueHelper.appendTwo joins it with "X".
        st.setText(spd == 1 ? "倍数" : ValueHelper.appendTwo(new StringBuilder(), spd == (int)spd ? String.valueOf((int)spd) : String.valueOf(spd), "X"));
        IDJXWidget dw = dp.dramaWidget;
        // The speed is saved even when dramaWidget is null; only the call to the widget is
        // skipped.
        if (dw != null) dw.setSpeedPlay(spd, DJXPlaySpeedScope.DJX_VIDEO_SPEED_SCOPE_DRAMA);
        dialog.dismiss();
        break;
      case 1:
        DramaViewActivity dv = (DramaViewActivity) activity;
        float spd2 = speed;
        dv.playSpeed = spd2;
        dv.modeButton.setText(spd2 == 1 ? "倍数" : DramaViewActivity.formatNumber(dv.playSpeed) + "X");
        dv.videoPager.setSpeedPlay(spd2);
        dialog.dismiss();
        break;
      default:
        PlayerActivity pa = (PlayerActivity) activity;
        float spd3 = speed;
        pa.playbackRate = spd3;
        pa.topBar.setText(spd3 == 1 ? "倍数" : PlayerActivity.formatFloat(spd3) + "X");
        pa.videoPager.setSpeedPlay(spd3);
        dialog.dismiss();
        break;
    }
  }
}
