package com.wj.db;

/**
 * Marks classes that work with the app's local database (CommDBUtil and the DAOs).
 */
public interface DbCallback {
}
