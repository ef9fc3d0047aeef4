package com.torlavio.sdk.verify;

/**
 * The user that the MAR server authenticated, with the token for later server calls.
 */
public class UToken {
    private final String userID;
    private final String token;
    private final String nickName;

    public UToken(String userID, String token, String nickName) {
        this.userID = userID;
        this.token = token;
        this.nickName = nickName;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }
}
