/*
 * Serializable group record holding a name, an address, and a selected flag that starts false.
 */
package com.telink.ble.mesh.model;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    public String name;
    public int address;
    public boolean selected = false;
}
