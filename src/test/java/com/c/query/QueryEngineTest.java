/*
 * Checks the XMP query layer end to end: a small packet is parsed, its properties are read by
 * namespace and local name, a new one is written and read back, and two bad inputs are shown to
 * raise XPathException with a code.
 */
package com.c.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QueryEngineTest {

    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final String XMP = "http://ns.adobe.com/xap/1.0/";

    private static final String PACKET =
            "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description rdf:about=\"\" xmlns:xmp=\"" + XMP + "\" xmlns:dc=\"" + DC + "\">"
            + "<xmp:CreatorTool>Score Editor</xmp:CreatorTool>"
            + "<dc:creator><rdf:Seq><rdf:li>Ann</rdf:li><rdf:li>Bo</rdf:li></rdf:Seq></dc:creator>"
            + "</rdf:Description></rdf:RDF></x:xmpmeta>";

    @Test
    public void packetParsesAndPropertiesReadBack() throws XPathException {
        DocumentQuery doc = QueryEngine.parseBytes(PACKET.getBytes());
        assertEquals("Score Editor", doc.getValue(XMP, "CreatorTool"));
        assertEquals(2, doc.countNodes(DC, "creator"));
        // Item indexes are 1-based: index 2 selects the second creator.
        assertEquals("Bo", doc.selectNode(DC, "creator", 2).getValue());

        // Adds dc:title under the x-default language with the value Etude; title[1] then reads its
        // first item.
        doc.update(DC, "title", null, "x-default", "Etude", null);
        assertEquals("Etude", doc.getValue(DC, "title[1]"));
        assertTrue(doc.iterate().hasNext());
        // The factory maps the DC namespace back to its prefix, colon included.
        assertEquals("dc:", QueryEngine.getFactory().toPath(DC));
    }

    @Test
    public void brokenPacketAndBadIndexFailWithXPathException() {
        try {
            QueryEngine.parse("<x:xmpmeta");
            fail();
        } catch (XPathException expected) {
            assertTrue(expected.getCode() > 0);
        }
        try {
            // An index of 0 is refused; the test pins the error code it raises.
            PathFormatter.appendIndex("dc:creator", 0);
            fail();
        } catch (XPathException expected) {
            assertEquals(104, expected.getCode());
        }
    }
}
