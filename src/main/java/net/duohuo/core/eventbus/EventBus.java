package net.duohuo.core.eventbus;

import android.content.Context;
import android.content.Intent;

/** App-wide events: each is sent as an in-app broadcast whose action is the event's name. */
public class EventBus {

    private final Context context;

    public EventBus(Context context) {
        this.context = context;
    }

    public void fireEvent(String event) {
        // setPackage keeps the broadcast inside this app; receivers listen for the event name as
        // the action.
        context.sendBroadcast(new Intent(event).setPackage(context.getPackageName()));
    }
}
