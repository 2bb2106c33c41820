/*
 * Bus event carrying whether a start step succeeded, held in a public, mutable flag.
 */
package com.elsavel.drama.modules.drama.bus.event;

import com.elsavel.drama.modules.drama.bus.BusEvent;

public class DPStartEvent extends BusEvent {

    public boolean isSuccess;

    public DPStartEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
