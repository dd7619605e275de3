package com.c.query;

import com.adobe.xmp.options.PropertyOptions;

public interface DocumentQuery extends Cloneable {
    int countNodes(String str, String str2) throws XPathException;

    com.adobe.xmp.properties.XMPProperty selectNode(String str, String str2, int i) throws XPathException;

    NodeIterator iterate() throws XPathException;

    void update(String str, String str2, String str3, String str4, String str5, PropertyOptions saveOptions) throws XPathException;

    String getValue(String str, String str2) throws XPathException;

    /**
     * Redeclared as a public clone returning Object, because Cloneable alone does not make clone
     * callable.
     */
    Object clone();
}
