/*
 * Contract for receivers of bus events, each delivered as a BusEvent through one method.
 */
package com.elsavel.drama.modules.drama.bus;

public interface IBusListener {

    void onBusEvent(BusEvent event);
}
