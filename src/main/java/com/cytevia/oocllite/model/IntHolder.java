package com.cytevia.oocllite.model;

/**
 * Holder for a single int value.
 */
public class IntHolder {
    /**
     * Public and non-final, so anyone holding the instance can change it.
     */
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
