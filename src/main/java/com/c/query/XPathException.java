/*
 * Checked exception that carries an integer error code along with its message and optional cause,
 * such as 104 from PathFormatter.
 */
package com.c.query;

public class XPathException extends Exception {
    private int code;

    public XPathException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public XPathException(String msg, int code, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
