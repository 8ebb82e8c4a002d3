/* Stand-in for the Easemob chat SDK's EMNotifierEvent: the event an EMEventListener is told of, with its data. */
package com.easemob;

public class EMNotifierEvent {

    public enum Event {
        /** A message came in; the data is the EMMessage. */
        EventNewMessage
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
