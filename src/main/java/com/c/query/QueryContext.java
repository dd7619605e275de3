/*
 * Contract for mapping between namespace prefixes and URIs and for compiling path strings into
 * PathExpression objects.
 */
package com.c.query;

import com.metadata.query.path.PathExpression;

public interface QueryContext {
    String resolve(String prefix);

    String resolveOr(String namespaceUri, String suggestedPrefix) throws XPathException;

    String toPath(String namespaceUri);

    PathExpression compileExpression(String path);
}
