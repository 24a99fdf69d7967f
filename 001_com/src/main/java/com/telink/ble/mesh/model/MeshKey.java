/*
 * Read-only view of a key, giving its name, raw bytes and index.
 */
package com.telink.ble.mesh.model;

public interface MeshKey {
    String getName();

    byte[] getKey();

    int getIndex();
}
