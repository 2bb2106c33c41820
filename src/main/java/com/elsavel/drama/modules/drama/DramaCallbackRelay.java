/*
 * Serves two SDK callback interfaces with one class, and the type target must have depends on the
 * callback in use. For start completion target must be a Function1. For report entries it must be
 * the activity type that kind selects. DramaDetailActivity2 registers an instance with kind 2 as
 * its custom report delegate.
 */
package com.elsavel.drama.modules.drama;

import android.content.Context;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXReportDelegate;
import com.bytedance.sdk.djx.model.DJXError;

import kotlin.jvm.functions.Function1;

/**
 * Shared callback for SDK start results and custom report entries; {@code kind} selects the target.
 */
public final class DramaCallbackRelay implements DJXSdk.StartListener, IDJXReportDelegate {
    public final int kind;
    public final Object target;

    public DramaCallbackRelay(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // com.bytedance.sdk.djx.DJXSdk.StartListener
    public void onStartComplete(boolean success, String msg, DJXError error) {
        // The kind field is not consulted here, so this path needs target to be a Function1.
        DJXHolder.handleStartComplete((Function1) this.target, success, msg, error);
    }

    @Override // com.bytedance.sdk.djx.IDJXReportDelegate
    public void onEnter(Context context, long gid) {
        // Kind 1 needs a DramaDetailActivity target and any other kind a DramaDetailActivity2,
        // otherwise the cast throws ClassCastException.
        switch (this.kind) {
            case 1:
                DramaDetailActivity.forwardToCustomReport((DramaDetailActivity) this.target, context, gid);
                return;
            default:
                DramaDetailActivity2.forwardToCustomReport((DramaDetailActivity2) this.target, context, gid);
                return;
        }
    }
}
