/*
 * Stand-in for the metadata query library's parse options (not served by any registry): carries
 * the served XMP Core's ParseOptions.
 */
package com.metadata.query.options;

public class ParseOptions {
    private final com.adobe.xmp.options.ParseOptions options = new com.adobe.xmp.options.ParseOptions();

    public com.adobe.xmp.options.ParseOptions toXmp() {
        return options;
    }
}
