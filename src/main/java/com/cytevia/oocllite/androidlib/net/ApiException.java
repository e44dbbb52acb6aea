package com.cytevia.oocllite.androidlib.net;

/**
 * Exception class to catch errors, add more errors to catch if needed
 */
public class ApiException extends Exception {
    /**
     * This field is separate from getMessage(), which comes from the wrapped cause.
     */
    public String message;
    public int code;


    public ApiException(Throwable e, int code) {
        super(e);
        this.code = code;
    }
}
