package com.c.query;

public class XPathException extends Exception {
    /**
     * Numeric code kept alongside the message; PathFormatter uses 104 for an invalid array index.
     */
    private int code;

    public XPathException(String msg, int code2) {
        super(msg);
        this.code = code2;
    }

    public XPathException(String msg, int code2, Throwable cause) {
        super(msg, cause);
        this.code = code2;
    }

    public int getCode() {
        return this.code;
    }
}
