package event;

import logging.HeaderInfo;

/** 一次事件上报的参数：上报头信息。 */
public class EventParams {
    public HeaderInfo headerInfo;

    public EventParams(HeaderInfo headerInfo) {
        this.headerInfo = headerInfo;
    }
}
