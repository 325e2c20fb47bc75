package net.beltaza.tools.lib.storage;

import java.util.Map;

/**
 * Rows of text fields, grouped by namespace and keyed by a string.
 */
public interface Storage {

    /** Every row of the namespace: key to (field name to text). */
    Map<String, Map<String, String>> readAll(String namespace);

    void write(String namespace, String key, Map<String, String> row);

    /** Puts what was written on disk. */
    void flush();

    void close();
}
