/*
 * Stand-in for the metadata query library's property options (not served by any registry):
 * carries the served XMP Core's PropertyOptions.
 */
package com.metadata.query.options;

import com.adobe.xmp.options.PropertyOptions;

public class SaveOptions {
    private final PropertyOptions options = new PropertyOptions();

    public PropertyOptions toXmp() {
        return options;
    }
}
