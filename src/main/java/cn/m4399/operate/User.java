/*
 * Snapshot of an account as passed to the login and init callbacks. The no-argument constructor
 * gives a placeholder whose uid, name, nick and state are empty strings, while suid and
 * phoneNumber stay null.
 */
package cn.m4399.operate;

/**
 * 用户信息
 */
public final class User {
    private String uid = "";
    private String name = "";
    private String nick = "";
    private String state = "";
    private String suid;
    private boolean activated;
    private int phoneBound;
    private String phoneNumber;
    private int vipState;
    private boolean idCheckedReal;
    private int idCardState;
    private boolean idcardEditable;             /*可否修改身份证*/

    public User() {
    }

    public User(final String uid, final String suid, final String name, final String nick,
                final String state, boolean activated, int phoneBound, String phoneNumber, int vipState,
                final boolean idCheckedReal, int idCardState, boolean idcardEditable) {
        this.uid = uid;
        this.suid = suid;
        this.name = name;
        this.nick = nick;
        this.state = state;
        this.activated = activated;
        this.phoneBound = phoneBound;
        this.idCheckedReal = idCheckedReal;
        this.phoneNumber = phoneNumber;
        this.vipState = vipState;
        this.idCardState = idCardState;
        this.idcardEditable = idcardEditable;
    }

    public int getIdCardState() {
        return idCardState;
    }

    public String getName() {
        return this.name;
    }

    public String getNick() {
        return this.nick;
    }

    public int getPhoneBound() {
        return phoneBound;
    }

    public String getState() {
        return this.state;
    }

    protected String getSuid() {
        return suid;
    }

    public String getUid() {
        // When SdkCore has game info that says the game uses suid, suid is returned instead of
        // uid, and with no game info uid is used; an empty User in suid mode therefore returns
        // null, because suid has no default.
        if (SdkCore.getInstance().getGameInfo() != null) {
            if (SdkCore.getInstance().getGameInfo().usesSuid()) {
                return suid;
            }
        }

        return this.uid;
    }

    public int getVipState() {
        return vipState;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isIdCardEditable() {
        return idcardEditable;
    }

    public boolean isIdCheckedReal() {
        return idCheckedReal;
    }

    @Override
    public String toString() {
        // Goes through getUid(), so the printed id follows the same suid rule.
        return "User: [" + getUid() + "," + this.name + ", " + this.nick
                + ", " + this.state + "]";
    }
}
