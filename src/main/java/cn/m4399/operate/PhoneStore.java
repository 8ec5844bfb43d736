/*
 * One in-memory phone number shared by the process; it is null until setPhone is called and is
 * lost when the process ends.
 */
package cn.m4399.operate;

/**
 * 短信充值时玩家填写的手机号（充值结果页据此记住号码）。
 */
public class PhoneStore {
    private static final PhoneStore INSTANCE = new PhoneStore();
    private String phone;

    public static PhoneStore getInstance() {
        return INSTANCE;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
