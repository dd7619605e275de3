/*
 * Contract for a parsed, cloneable document that counts and selects array items by schema
 * namespace and name, iterates nodes, reads a property value and updates a language-tagged
 * alternative text.
 */
package com.c.query;

import com.adobe.xmp.options.PropertyOptions;

public interface DocumentQuery extends Cloneable {
    int countNodes(String schemaNs, String arrayName) throws XPathException;

    com.adobe.xmp.properties.XMPProperty selectNode(String schemaNs, String arrayName, int index) throws XPathException;

    NodeIterator iterate() throws XPathException;

    void update(String schemaNs, String altTextName, String genericLang, String specificLang, String value, PropertyOptions options) throws XPathException;

    String getValue(String schemaNs, String propName) throws XPathException;

    Object clone();
}
