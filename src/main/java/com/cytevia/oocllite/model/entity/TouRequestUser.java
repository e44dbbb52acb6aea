/*
 * Immutable holder of one user id, set by the constructor; toString prints it in quotes, e.g.
 * TouRequestUser{userId='u1'}.
 */
package com.cytevia.oocllite.model.entity;

/**
 * The user part of a TouRequest.
 */
public class TouRequestUser {

    private String userId;

    public TouRequestUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "TouRequestUser{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
