/*
 * Stand-in for part of QuickSDK, the channel aggregator that loads this adapter as a plug-in (the host
 * program, not served by any registry). Only the members the adapter and DownloadTask call, plus what
 * the host itself sets; it records what it is told so a run can print it.
 */
package com.quicksdk.entity;

public class UserInfo {
    private String uid;
    private String userName;
    private String token;
    private String realName;
    private String age;

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", userName=" + userName + ", token=" + token + ", realName=" + realName
                + ", age=" + age + "}";
    }
}
