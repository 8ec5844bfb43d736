/*
 * Carries a payment outcome (type, result code, status text, subtitle and hint) and moves between
 * Android components as a Parcelable. Three ready-made results and a code-to-resource-key table
 * are built when the class is first initialized, reading their strings through ResourceUtils at
 * that moment. resolveMessage maps a code to its localized text, and isSuccess and isProcessing
 * classify an instance by its code alone.
 */
package cn.m4399.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.operate.ResourceUtils;

public class PayResult implements Parcelable {
    /**
     * Predefined results
     */
    public static final PayResult USER_CANCELED   = new PayResult(68, 6001,
            ResourceUtils.getString("m4399_rec_result_user_canclled"),
            null, ResourceUtils.getString("m4399_rec_result_recharge_cancel"));
    public static final PayResult REPEAT_MARK     = new PayResult(68, 4002,
            ResourceUtils.getString("m4399_rec_result_mark_repeat"),
            null, ResourceUtils.getString("m4399_rec_sms_hint_prefix") +
                            ResourceUtils.getString("m4399_rec_result_mark_repeat_warmtips"));

    /**
     * Shares code 4002 with REPEAT_MARK, so comparing codes cannot tell these two results apart;
     * only their texts differ.
     */
    public static final PayResult NOT_LOGGED_IN   = new PayResult(68, 4002,
            ResourceUtils.getString("m4399_ope_error_unlogin"), null, null);

    /**
     * Message resource keys by result code
     */
    public static final SparseArray<String> MESSAGE_KEYS;
    static {
        // Codes outside this table have no key, and SparseArray.get returns null for them.
        MESSAGE_KEYS = new SparseArray<String>();
        MESSAGE_KEYS.put(3002, "m4399_rec_result_no_network");
        MESSAGE_KEYS.put(3003, "m4399_rec_result_faile_fetch_online_date");
        MESSAGE_KEYS.put(9000, "m4399_rec_result_success");
        MESSAGE_KEYS.put(9001, "m4399_rec_result_on_process");
        MESSAGE_KEYS.put(9002, "m4399_rec_result_order_submitted_tips");
        MESSAGE_KEYS.put(4009, "m4399_rec_result_order_error");
        MESSAGE_KEYS.put(4000, "m4399_rec_result_system_abnormal");
        MESSAGE_KEYS.put(4001, "m4399_rec_result_error_data");
        MESSAGE_KEYS.put(4002, "m4399_rec_result_mark_repeat");
        MESSAGE_KEYS.put(6001, "m4399_rec_result_user_canclled");
        MESSAGE_KEYS.put(6002, "m4399_rec_result_failed_pay");
        MESSAGE_KEYS.put(7001, "m4399_rec_result_failed_pay_online");
        MESSAGE_KEYS.put(7002, "m4399_rec_result_failed_exchange_youbi");
        MESSAGE_KEYS.put(7003, "m4399_rec_result_miss_result");
        MESSAGE_KEYS.put(7004, "m4399_rec_result_send_sms_failed");
        MESSAGE_KEYS.put(7020, "m4399_rec_result_failed_unknown");
    }

    private int type;
    private int code;
    private String tips;

    private String subtitle;
    private String hint;

    /**
     * Fields are read in the same order writeToParcel writes them: type, code, tips, subtitle,
     * hint. Both methods must change together, or values shift into the wrong fields.
     */
    public PayResult(Parcel source) {
        this.type = source.readInt();
        this.code = source.readInt();
        this.tips = source.readString();
        this.subtitle = source.readString();
        this.hint = source.readString();
    }

    /**
     * Defaults to type 68 and code -1, so a fresh result is neither success nor processing.
     */
    public PayResult() {
        type = 68;
        code = -1;
        tips = "";
        subtitle = "";
        hint = "";
    }

    public PayResult(int type, int code, String tips, String subTitle, String hint) {
        this.type = type;
        this.code = code;
        this.tips = tips;
        this.subtitle = subTitle;
        this.hint = hint;
    }

    /**
     * Resolve the user message for the result code.
     */
    public static String resolveMessage(int status) {
        String msg;
        try {
            // Any exception raised while looking up the text falls back to the generic
            // unknown-failure message.
            msg = ResourceUtils.getString(MESSAGE_KEYS.get(status));
        } catch (Exception e) {
            // 获得 id 异常
            msg = ResourceUtils.getString("m4399_rec_result_failed_unknown");
        }
        return msg;
    }

    /**
     * Order status text
     */
    public String getTips() {
        return tips;
    }

    /**
     * Set hint
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Order status result hint.
     */
    public String getHint() {
        return hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Result type
     */
    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public boolean isProcessing() {
        // Both 9001 and 9002 count as pending. 9000 alone is success, so every other code,
        // including -1, is neither.
        return code == 9001 || code == 9002;
    }

    public boolean isSuccess() {
        return code == 9000;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Result: [");
        sb.append(code).append(", ").append(tips);
        sb.append(", ").append(type)
                .append(", ").append(subtitle)
                .append(", ").append(hint);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(code);
        dest.writeString(tips);
        dest.writeString(subtitle);
        dest.writeString(hint);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array.
     */
    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel source) {
            return new PayResult(source);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
