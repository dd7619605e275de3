/*
 * Stand-in for the metadata query library's compiled path (not served by any registry): a schema
 * namespace and a property path, composed with the served XMP Core's XMPPathFactory.
 */
package com.metadata.query.path;

public class PathExpression {
    private final String path;

    public PathExpression(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
