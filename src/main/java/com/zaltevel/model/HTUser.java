package com.zaltevel.model;

/** The signed-in user: the game's user id and the channel's. */
public class HTUser {
    public String userId;
    public String platformUserId;

    @Override
    public String toString() {
        return "HTUser{userId=" + userId + ", platformUserId=" + platformUserId + "}";
    }
}
