package com.telink.ble.mesh.model;

import java.io.Serializable;

/**
 * Combines Runnable and Serializable, so an implementation can be both run and serialized.
 */
public interface OfflineCheckTask extends Runnable, Serializable {

}
