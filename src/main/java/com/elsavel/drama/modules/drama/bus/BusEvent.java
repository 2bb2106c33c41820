package com.elsavel.drama.modules.drama.bus;

/**
 * 短剧模块总线事件的基类（DJXStartEvent、DPStartEvent 继承它）。
 */
public class BusEvent {
}
