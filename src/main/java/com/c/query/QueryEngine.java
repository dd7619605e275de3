/*
 * Static entry points that parse a document from a string or a byte array into a DocumentQuery by
 * delegating to DocumentFactory. The plain forms pass null options. The class also exposes one
 * shared QueryContext, created when the class loads.
 */
package com.c.query;

import com.metadata.query.impl.DefaultQueryContext;
import com.metadata.query.impl.DocumentFactory;
import com.adobe.xmp.options.ParseOptions;

public final class QueryEngine {
    private static QueryContext factory = new DefaultQueryContext();
    private static QueryCache cache = null;

    public static DocumentQuery parse(String content) throws XPathException {
        return parseWithOptions(content, null);
    }

    public static DocumentQuery parseWithOptions(String content, ParseOptions options) throws XPathException {
        return DocumentFactory.parse(content, options);
    }

    public static DocumentQuery parseBytes(byte[] bytes) throws XPathException {
        return parseBytesWithOptions(bytes, null);
    }

    public static DocumentQuery parseBytesWithOptions(byte[] bytes, ParseOptions options) throws XPathException {
        return DocumentFactory.parse(bytes, options);
    }

    public static QueryContext getFactory() {
        return factory;
    }
}
