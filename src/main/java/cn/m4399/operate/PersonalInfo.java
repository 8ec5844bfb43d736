/*
 * Immutable profile read once from JSON fields prefixed "personal_". A missing field becomes an
 * empty string through optString, so no getter returns null.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * 个人资料：真实姓名、生日、QQ、手机号（字段名与提交时相同）。
 */
public class PersonalInfo {
    private final String realName;
    private final String birthday;
    private final String qq;
    private final String phone;

    public PersonalInfo(JSONObject json) {
        realName = json.optString("personal_realname");
        birthday = json.optString("personal_birthday");
        qq = json.optString("personal_qq");
        phone = json.optString("personal_phone");
    }

    public String getRealName() {
        return realName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getQq() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }
}
