/*
 * Holds the access and refresh token the server issues, with the issue time and lifetime as int
 * epoch seconds. HeartThread keeps one in a static tokenContext and renews it once less than a
 * minute remains before createTime plus expiresIn.
 */
package com.solrozo.iHotel.tv.context;

/**
 * 服务端下发的授权信息，时间单位为秒
 */
public class TokenContext {
    private String accessToken;
    private String refreshToken;
    private int createTime;
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }
}
