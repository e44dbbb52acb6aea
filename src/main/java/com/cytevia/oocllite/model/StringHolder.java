package com.cytevia.oocllite.model;

/**
 * Holder for a single string value.
 */
public class StringHolder {
    /**
     * Public and non-final, so anyone holding the instance can change it. Null is kept as given.
     */
    public String text;

    public StringHolder(String text) {
        this.text = text;
    }
}
