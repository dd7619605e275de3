/*
 * Stand-in for the metadata query library's parser (not served by any registry): parses with the
 * served XMP Core and answers queries through its XMPMeta.
 */
package com.metadata.query.impl;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.c.query.DocumentQuery;
import com.c.query.NodeIterator;
import com.c.query.XPathException;
import com.adobe.xmp.options.ParseOptions;
import com.adobe.xmp.options.PropertyOptions;
import com.adobe.xmp.properties.XMPProperty;

public final class DocumentFactory {

    public static DocumentQuery parse(String content, ParseOptions options) throws XPathException {
        try {
            return new Document(XMPMetaFactory.parseFromString(content, options));
        } catch (XMPException e) {
            throw wrap(e);
        }
    }

    public static DocumentQuery parse(byte[] bytes, ParseOptions options) throws XPathException {
        try {
            return new Document(XMPMetaFactory.parseFromBuffer(bytes, options));
        } catch (XMPException e) {
            throw wrap(e);
        }
    }

    private static XPathException wrap(XMPException e) {
        return new XPathException(e.getMessage(), e.getErrorCode(), e);
    }

    private static final class Document implements DocumentQuery {
        private final XMPMeta meta;

        Document(XMPMeta meta) {
            this.meta = meta;
        }

        @Override
        public int countNodes(String schemaNs, String arrayName) throws XPathException {
            try {
                return meta.countArrayItems(schemaNs, arrayName);
            } catch (XMPException e) {
                throw wrap(e);
            }
        }

        @Override
        public XMPProperty selectNode(String schemaNs, String arrayName, int index) throws XPathException {
            try {
                return meta.getArrayItem(schemaNs, arrayName, index);
            } catch (XMPException e) {
                throw wrap(e);
            }
        }

        @Override
        public NodeIterator iterate() throws XPathException {
            try {
                final XMPIterator it = meta.iterator();
                return new NodeIterator() {
                    public boolean hasNext() { return it.hasNext(); }
                    public Object next() { return it.next(); }
                };
            } catch (XMPException e) {
                throw wrap(e);
            }
        }

        @Override
        public void update(String schemaNs, String altTextName, String genericLang, String specificLang,
                           String value, PropertyOptions options) throws XPathException {
            try {
                meta.setLocalizedText(schemaNs, altTextName, genericLang, specificLang, value, options);
            } catch (XMPException e) {
                throw wrap(e);
            }
        }

        @Override
        public String getValue(String schemaNs, String propName) throws XPathException {
            try {
                return meta.getPropertyString(schemaNs, propName);
            } catch (XMPException e) {
                throw wrap(e);
            }
        }

        @Override
        public Object clone() {
            return new Document((XMPMeta) meta.clone());
        }
    }
}
