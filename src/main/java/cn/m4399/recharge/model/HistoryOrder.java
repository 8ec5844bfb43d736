/*
 * Holds one past recharge order as strings plus a PayState, built either with the current time or
 * with a supplied transaction time. toArray flattens the fields in the same order as the
 * twelve-argument constructor's parameters, with the state reduced to its code. Those values can
 * therefore be passed back to that constructor to rebuild the order.
 */
package cn.m4399.recharge.model;

/**
 * 历史充值订单
 */
public final class HistoryOrder {
    /**
     * 4399 用户 id
     */
    private String uid;
    /**
     * 4399 用户昵称
     */
    private String uname;
    /**
     * 游戏 key
     */
    private String gname;
    /**
     * 联运 id
     */
    private String gunion;
    /**
     * 游戏区服
     */
    private String server;
    /**
     * 渠道类型
     */
    private String ctype;
    /**
     * 订单号
     */
    private String mark;
    /**
     * 充值额度
     */
    private String money;
    /**
     * 商品标题（例如：120元）
     */
    private String subject;
    /**
     * 交易时间
     */
    private String ptime;
    /**
     * 4399 订单号
     */
    private String porder;
    /**
     * 交易状态
     */
    private PayState state;

    public HistoryOrder() {
    }

    /**
     * 交易时间取当前时间
     */
    public HistoryOrder(String uid, String uname, String gname, String gunion, String server, String ctype,
                        String mark, String money, String subject, String porder, int state) {
        this.uid = uid;
        this.uname = uname;
        this.gname = gname;
        this.gunion = gunion;
        this.server = server;
        this.ctype = ctype;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
        // The transaction time is the current epoch milliseconds written as a decimal string.
        this.ptime = String.valueOf(System.currentTimeMillis());
        this.porder = porder;
        // The integer code is converted through PayState.fromCode; what an unrecognized code turns
        // into depends on that method.
        this.state = PayState.fromCode(state);
    }

    /**
     * @param ptime 交易时间
     */
    public HistoryOrder(String uid, String uname, String gname, String gunion, String server, String ctype,
                        String mark, String money, String subject, String ptime, String porder, int state) {
        // Delegates to set every field, then replaces the current-time stamp with the supplied
        // one, so ptime is the only field that differs between the two constructors.
        this(uid, uname, gname, gunion, server, ctype, mark, money, subject, porder, state);
        this.ptime = ptime;
    }

    /**
     * @return 充值额度
     */
    public String getMoney() {
        return money;
    }

    /**
     * @return 4399 平台订单号
     */
    public String getPorder() {
        return porder;
    }

    /**
     * @return 交易时间
     */
    public String getPtime() {
        return ptime;
    }

    /**
     * @return 交易状态
     */
    public PayState getState() {
        return state;
    }

    /**
     * All fields as an array, state as its code
     */
    public Object[] toArray() {
        // Requires state to be set, since its code is read directly; the no-argument constructor
        // leaves it null.
        return new Object[]{
                this.uid,
                this.uname,
                this.gname,
                this.gunion,
                this.server,
                this.ctype,
                this.mark,
                this.money,
                this.subject,
                this.ptime,
                this.porder,
                this.state.getCode()
        };
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("HistoryOrder [");
        sb.append("uid=").append(this.uid);
        sb.append(", uname=").append(this.uname);
        sb.append(", gname=").append(this.gname);
        sb.append(", gunion=").append(this.gunion);
        sb.append(", server=").append(this.server);
        sb.append(", ctype=").append(this.ctype);
        sb.append(", mark=").append(this.mark);
        sb.append(", money=").append(this.money);
        sb.append(", subject=").append(this.subject);
        sb.append(", ptime=").append(this.ptime);
        sb.append(", porder=").append(this.porder);
        sb.append(", state=").append(this.state);
        sb.append("]");
        return sb.toString();
    }
}
