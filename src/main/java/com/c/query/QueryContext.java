package com.c.query;

import com.metadata.query.path.PathExpression;

public interface QueryContext {
    String resolve(String str);

    /**
     * Unlike resolve, this is declared to throw XPathException.
     */
    String resolveOr(String str, String str2) throws XPathException;

    String toPath(String str);

    PathExpression compileExpression(String str);
}
