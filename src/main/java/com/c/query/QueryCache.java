package com.c.query;

/**
 * Version information of the query engine; QueryEngine keeps a field of this type.
 */
public interface QueryCache {
}
