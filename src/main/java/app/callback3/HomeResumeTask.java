/*
 * Delayed task for home-page resume that does nothing unless the video pager exists and currentTab
 * is "2". It then resumes playback if that was requested and the pager is not playing, and seeks
 * to the saved progress if a reload was requested.
 */
package app.callback3;

import android.util.Log;

import com.elsavel.drama.ui.frag.HomeFragment;

public final class HomeResumeTask implements Runnable {
    public final boolean resumePlayback;
    public final HomeFragment fragment;
    public final boolean reloadOnResume;

    public HomeResumeTask(HomeFragment homeFragment, boolean resumePlayback, boolean reloadOnResume) {
        this.fragment = homeFragment;
        this.resumePlayback = resumePlayback;
        this.reloadOnResume = reloadOnResume;
    }

    @Override
    public final void run() {
        HomeFragment homeFragment = this.fragment;
        if (homeFragment.videoPager == null || !"2".equals(homeFragment.currentTab))
            return;
        // The extra resume runs only when the pager is not already playing, so playback is not
        // started twice.
        if (this.resumePlayback && !homeFragment.videoPager.isPlaying()) {
            Log.d("HomeResume", "延迟补播一次");
            homeFragment.resumeFeedPlayback();
        }
        // Independent of the resume branch: this seek can run with or without the playback
        // restart.
        if (this.reloadOnResume)
            homeFragment.seekToSavedProgress();
    }
}
