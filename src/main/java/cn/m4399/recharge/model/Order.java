/*
 * Holds the order data used both to create a payment order and to keep order history, through one
 * shared static instance. getInstance creates that instance lazily, loadFrom refills it from a
 * key/value map, and clone gives a separate copy whose ticket still writes back to the shared one.
 * getRemainingAmount subtracts the selected coupon from the amount unless the pay icon says
 * otherwise. sign hashes that remaining amount with the user fields, so the coupon and pay icon
 * should be set before signing.
 */
package cn.m4399.recharge.model;

import android.util.Base64;

import cn.m4399.operate.DeviceInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 当前用于存储两个功能所需要的数据：1.创建订单。2.本地保存历史订单
 */
public class Order {

    private String token;
    private String userName;
    private String userId;
    private String server;
    private String mark;
    private String amount;
    private String subject;
    private String deviceId;
    private String extra;
    private String payCode;
    /**
     * Built from the amount string; loadFrom and clone rebuild it so its coupons follow the
     * current amount.
     */
    private CouponHelper couponHelper;

    private String ticket;
    private String tradeNo;
    private boolean loaded = true;

    private static Order instance;

    private PayIco payIco;

    /**
     * Starts every string field except ticket at an empty string, so a fresh order holds empty
     * values rather than nulls while ticket stays null.
     */
    private Order() {
        token = "";
        userName = "";
        userId = "";
        server = "";
        mark = "";
        amount = "";
        subject = "";
        deviceId = "";
        extra = "";
        payCode = "";
        tradeNo = "";

        couponHelper = new CouponHelper(amount);
        payIco = null;
    }

    /**
     * Creates the shared order on the first call and returns the same object afterwards.
     */
    public static Order getInstance() {
        if (instance == null) {
            instance = new Order();
        }
        return instance;
    }

    /**
     * Writes into the shared instance, not into this object, and returns the shared instance. Keys
     * missing from the map leave the matching fields null, while extra, payCode, tradeNo and
     * ticket keep their earlier values.
     */
    public Order loadFrom(HashMap<String, String> extras) {
        if (instance == null) {
            instance = new Order();
        }

        instance.token = extras.get("token");
        instance.userName = extras.get("uname");
        instance.userId = extras.get("uid");
        instance.server = extras.get("server");
        instance.mark = extras.get("mark");
        instance.amount = extras.get("je");
        instance.subject = extras.get("subject");

        instance.deviceId = DeviceInfo.getInstance().getDeviceId();
        instance.loaded = true;
        // The coupon helper and pay icon are reset so that a coupon chosen for an earlier amount
        // does not carry over.
        instance.couponHelper = new CouponHelper(instance.amount);
        instance.payIco = null;

        return instance;

    }

    private Order(String token, String userName, String userId, String server,
                  String mark, String amount, String subject,
                  String ticket, String deviceId, String extra, String payCode,
                  String tradeNo) {
        setToken(token);
        setUserName(userName);
        setUserId(userId);
        setServer(server);
        setMark(mark);
        setAmount(amount);
        setSubject(subject);
        setTicket(ticket);
        setDeviceId(deviceId);
        setExtra(extra);
        setPayCode(payCode);
        setTradeNo(tradeNo);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public CouponHelper getCouponHelper() {
        return couponHelper;
    }

    public String getRemainingAmount() {
        // 订单金额需要更新时：存在优惠券情况，刷新金额更新为最新；如果已经立即刷新订单金额，此时不需要重复刷新
        // If need refresh order amount: update order amount after coupon used and returned;
        // If order has refreshed, not refresh again.
        if (getSelectedCoupon() == null || payIco.recommended || payIco.isHighlighted()) {
            return amount;
        }
        // Example: amount "100" and a selected coupon worth 20 give "80". When the coupon is worth
        // as much as the amount or more, or the amount is not a number (toInt gives -1), the
        // difference is not positive and the full amount is returned.
        int totalAmount = StringUtils.toInt(amount, -1);
        int remained = totalAmount - getSelectedCoupon().getAmount();
        if (remained > 0) {
            return String.valueOf(remained);
        } else {
            return amount;
        }
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getMark() {
        return mark;
    }

    public String getAmount() {
        return amount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Order: [").append(token).append(", ").append(userName)
                .append(", ").append(userId).append(", ").append(server)
                .append(", ").append(mark).append(", ").append(amount)
                .append(", ").append(subject).append(", ").append(deviceId)
                .append(", ").append(extra).append(", ").append(payCode)
                .append(", ").append(tradeNo).append("]");
        return sb.toString();
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;

    }

    @Override
    public Order clone() {
        // Copies the fields through the private constructor; the coupon helper is rebuilt with
        // copyWithId for the current amount, while payIco is shared by reference with the source
        // order.
        Order order = new Order(this.getToken(), this.getUserName(),
                this.getUserId(), this.getServer(), this.getMark(),
                this.getAmount(), this.getSubject(), this.getTicket(),
                this.getDeviceId(), this.getExtra(), this.getPayCode(),
                this.getTradeNo());

        order.loaded = this.loaded;
        order.couponHelper = this.couponHelper.copyWithId(this.getAmount());

        order.setPayIco(this.payIco);

        return order;
    }

    public PayIco getPayIco() {
        return payIco;
    }

    public Coupon getSelectedCoupon() {
        return couponHelper.findSelectedCoupon();
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getAmountInt() {
        return StringUtils.toInt(amount, -1);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    // 同时写入单例
    public void setTicket(String ticket) {
        // instance is already set whenever an Order exists, since every order comes from
        // getInstance, loadFrom or clone.
        instance.ticket = this.ticket = ticket;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getServer() {

        return server;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Takes the device and channel ids fresh from DeviceInfo instead of using the stored deviceId,
     * and records the full amount rather than the coupon-reduced one.
     */
    public HistoryOrder createRequest(String payType, String orderId) {
        String deviceId = DeviceInfo.getInstance().getDeviceId();
        String channelId = DeviceInfo.getInstance().getChannelId();
        return new HistoryOrder(this.userId, this.userName, deviceId, channelId,
                "", payType, this.mark, this.amount, this.subject,
                orderId, 3);
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    /**
     * Concatenates the channel id, salt, remaining amount, mark, user id, URL-encoded user name
     * and token, then Base64-encodes the bytes URL-safe without line wraps. It hashes that with
     * MD5 and keeps characters 8 to 23 of the digest string, 16 in all. If URL encoding fails, the
     * raw user name is used and the signature still forms.
     */
    public String sign(String salt) {
        String encodedName = userName;
        try {
            encodedName = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.warn("URLEncode use name failed: %s", e.getMessage());
        }
        StringBuffer sb = new StringBuffer();
        sb.append(DeviceInfo.getInstance().getChannelId()).append(salt)
                .append(getRemainingAmount()).append(mark)
                .append(userId).append(encodedName).append(token);
        String result = StringUtils.md5(
                Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE));
        return result.substring(8, 24);
    }

    public void setPayIco(PayIco payIco) {
        this.payIco = payIco;
    }
}
