/*
 * Immutable result of pre-login holding a result code, a desensitised phone number and an operator
 * type, which is turned from a string tag into one of four int constants at construction.
 */
package cn.m4399.operate.control.onekey.api;

import android.support.annotation.NonNull;

public class PreLoginStatus {
    public final static int Mobile = 0;
    public final static int Unicom = 1;
    public final static int Telecom = 2;
    public final static int Other = 3;

    private final long code;
    private final int operatorType;
    private final String desensitisedPhone;

    public PreLoginStatus(long code, String operatorType, String desensitisedPhone) {
        this.code = code;
        this.desensitisedPhone = desensitisedPhone;
        this.operatorType = toOperatorCode(operatorType);
    }

    /**
     * Exact, case-sensitive match: "CU" gives 1, while null, "cu" or any unlisted tag gives Other
     * (3); calling equals on the literal keeps null input from throwing.
     */
    private static int toOperatorCode(final String operator) {
        return "CM".equals(operator) ? Mobile : "CU".equals(operator) ? Unicom : "CT".equals(operator) ?
                Telecom : Other;
    }

    public long code() {
        return code;
    }

    public String desensitisedPhone() {
        return desensitisedPhone;
    }

    /**
     * 详见 {@link #Mobile} {@link #Unicom} {@link #Telecom} {@link #Other}
     */
    public int operatorType() {
        return operatorType;
    }

    @NonNull
    @Override
    public String toString() {
        return "PreLoginStatus{" +
                "code=" + code +
                ", operatorType=" + operatorType +
                ", desensitisedPhone='" + desensitisedPhone + '\'' +
                '}';
    }
}
