/*
 * Pauses and resumes the drama player around some outside event, depending on the mode set at
 * creation. Mode 0 records whether playback should be restored and then pauses the pager. Any
 * other mode restores playback if it was recorded. The two modes share the activity's playBlocked
 * and resumeAfterAd flags, so a mode-0 event is expected before the matching resume event.
 */
package app.drama.listeners;

import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.video.AzVideoViewPager;
import com.elsavel.drama.ui.DramaViewActivity;

public final class DramaViewBusListener implements Bus.Listener {
    public final int mode;
    public final DramaViewActivity activity;

    public DramaViewBusListener(DramaViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onEvent(Object obj) {
        switch (mode) {
            case 0: {
                DramaViewActivity activity = this.activity;
                activity.resumeAfterAd = false;
                // playBlocked ends true if it was already true or if the pager is playing right
                // now. A second pause event while already blocked therefore keeps the pending
                // resume.
                if (!activity.playBlocked) {
                    AzVideoViewPager videoPager = activity.videoPager;
                    // A null pager counts as not playing, so nothing is marked for resume.
                    if (videoPager == null || !videoPager.isPlaying()) {
                        activity.playBlocked = false;
                    } else {
                        activity.playBlocked = true;
                    }
                } else {
                    activity.playBlocked = true;
                }
                AzVideoViewPager videoPager = activity.videoPager;
                if (videoPager != null) {
                    videoPager.pause();
                    return;
                }
                return;
            }
            default: {
                DramaViewActivity activity = this.activity;
                if (activity.playBlocked) {
                    AzVideoViewPager videoPager = activity.videoPager;
                    if (videoPager != null) {
                        // Playback restarts only while the activity is in the foreground.
                        // Otherwise resumeAfterAd is set and playBlocked stays true, so the resume
                        // can be done later.
                        if (activity.resumed) {
                            videoPager.play();
                            activity.playBlocked = false;
                            return;
                        } else {
                            activity.resumeAfterAd = true;
                            return;
                        }
                    }
                }
                // Reached when nothing was blocked or the pager is gone, which clears any stale
                // block.
                activity.playBlocked = false;
            }
        }
    }
}
