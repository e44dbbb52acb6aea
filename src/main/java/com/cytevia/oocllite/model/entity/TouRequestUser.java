package com.cytevia.oocllite.model.entity;

public class TouRequestUser {

    private String userId;

    public TouRequestUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "TouRequestUser{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
