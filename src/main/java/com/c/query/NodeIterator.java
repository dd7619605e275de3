/*
 * Raw Iterator type that DocumentQuery.iterate returns over a document's nodes.
 */
package com.c.query;

import java.util.Iterator;

public interface NodeIterator extends Iterator {
}
