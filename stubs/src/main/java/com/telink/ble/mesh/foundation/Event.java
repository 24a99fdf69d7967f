// Stand-in for the Telink Bluetooth-mesh SDK (called members only).
package com.telink.ble.mesh.foundation;

public class Event<T> {
    private final T type;

    public Event(Object sender, T type) {
        this.type = type;
    }

    public T getType() {
        return type;
    }
}
