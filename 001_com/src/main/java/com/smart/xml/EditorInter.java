/*
 * Interface for putting and deleting string values by key, then committing.
 */
package com.smart.xml;

public interface EditorInter {
    void commit();

    void delete(String key);

    void put(String key, String value);
}
