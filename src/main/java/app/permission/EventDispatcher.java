/*
 * Reacts to bus events for a FloatBall: kind 0 hides it, and any other kind shows it again on its
 * stored Activity unless the ball was closed or that Activity is missing or finishing.
 */
package app.permission;

import android.app.Activity;

import com.elsavel.drama.core.event.Bus;

public final class EventDispatcher implements  Bus.Listener{

 public final int kind;
  public final FloatBall owner;
 public  EventDispatcher(FloatBall owner,int kind){
  this.kind = kind;
 this.owner = owner; 
 }

 @Override
 public final void onEvent(Object obj) {
  switch (kind) {
   case 0:
    owner.hide();
    return;
   default:
    if (!owner.closed) {
     Activity activity = owner.activity;
     if (activity != null && !activity.isFinishing()) {
      owner.show(owner.activity);
     }
    }
   
  }

}
}
