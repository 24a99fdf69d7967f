// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.foundation.Event;

/** A status message a node sent; its type is the status message's class name or EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN. */
public class StatusNotificationEvent extends Event<String> {
    public static final String EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN = "com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN";
    private final NotificationMessage notificationMessage;

    public StatusNotificationEvent(Object sender, String type, NotificationMessage notificationMessage) {
        super(sender, type);
        this.notificationMessage = notificationMessage;
    }

    public NotificationMessage getNotificationMessage() {
        return notificationMessage;
    }
}
