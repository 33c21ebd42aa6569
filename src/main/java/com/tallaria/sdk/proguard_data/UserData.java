package com.tallaria.sdk.proguard_data;

/**
 * The signed-in user. Phone users have a tel; WeChat users have an openid and no tel. The token
 * goes with every request once the user is stored.
 */
public class UserData {
    private String tel;
    private String openid;
    private String nickname;
    private String headimg;
    private String token;

    public String getTel() {
        return tel;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getToken() {
        return token;
    }
}
