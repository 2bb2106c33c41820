package app.drama.listeners;

import com.elsavel.drama.core.event.Bus;
import com.elsavel.drama.modules.video.AzVideoViewPager;
import com.elsavel.drama.ui.DramaViewActivity;

/**
 * Pauses the pager on a mode-0 bus event and resumes it on any other, remembering across the pair
 * whether playback should come back.
 */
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
                activity.pendingPlay = false;
                // Equivalent to playbackBlocked = playbackBlocked || pager playing, so a second
                // pause event never clears the flag.
                if (!activity.playbackBlocked) {
                    AzVideoViewPager videoPager = activity.videoPager;
                    if (videoPager == null || !videoPager.isPlaying()) {
                        activity.playbackBlocked = false;
                    } else {
                        activity.playbackBlocked = true;
                    }
                } else {
                    activity.playbackBlocked = true;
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
                if (activity.playbackBlocked) {
                    AzVideoViewPager videoPager = activity.videoPager;
                    if (videoPager != null) {
                        // When the activity is not resumed, pendingPlay defers playback and the
                        // flag stays set.
                        if (activity.resumed) {
                            videoPager.play();
                            activity.playbackBlocked = false;
                            return;
                        } else {
                            activity.pendingPlay = true;
                            return;
                        }
                    }
                }
                // Reached when there is nothing to resume, so the flag is cleared.
                activity.playbackBlocked = false;
            }
        }
    }
}
