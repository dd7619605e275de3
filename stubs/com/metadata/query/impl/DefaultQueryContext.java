/*
 * Stand-in for the metadata query library's namespace context (not served by any registry): hands
 * the work on to the served XMP Core's schema registry.
 */
package com.metadata.query.impl;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.XMPSchemaRegistry;
import com.c.query.QueryContext;
import com.c.query.XPathException;
import com.metadata.query.path.PathExpression;

public class DefaultQueryContext implements QueryContext {
    private final XMPSchemaRegistry registry = XMPMetaFactory.getSchemaRegistry();

    /** The namespace URI of a prefix. */
    @Override
    public String resolve(String prefix) {
        return registry.getNamespaceURI(prefix);
    }

    /** Registers a namespace URI under a suggested prefix and returns the prefix in use. */
    @Override
    public String resolveOr(String namespaceUri, String suggestedPrefix) throws XPathException {
        try {
            return registry.registerNamespace(namespaceUri, suggestedPrefix);
        } catch (XMPException e) {
            throw new XPathException(e.getMessage(), e.getErrorCode(), e);
        }
    }

    /** The prefix of a namespace URI. */
    @Override
    public String toPath(String namespaceUri) {
        return registry.getNamespacePrefix(namespaceUri);
    }

    @Override
    public PathExpression compileExpression(String path) {
        return new PathExpression(path);
    }
}
