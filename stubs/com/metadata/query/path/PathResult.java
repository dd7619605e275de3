/*
 * Stand-in for the metadata query library's selected node (not served by any registry): wraps the
 * served XMP Core's XMPProperty.
 */
package com.metadata.query.path;

import com.adobe.xmp.properties.XMPProperty;

public class PathResult {
    private final XMPProperty property;

    public PathResult(XMPProperty property) {
        this.property = property;
    }

    public String getValue() {
        return property == null ? null : property.getValue();
    }
}
