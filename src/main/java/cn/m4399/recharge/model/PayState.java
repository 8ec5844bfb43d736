/*
 * Maps the three numeric payment result codes to enum states and gives each state a display label
 * from string resources.
 */
package cn.m4399.recharge.model;

import cn.m4399.operate.ResourceUtils;

public enum PayState {
    SUCCESS(1), FAILED(2), PROCESSING(3);

    private int code;
    private String label;

    PayState(int code) {
        this.code = code;
        // The label is looked up in resources once, when the enum constants are built on first use
        // of the class; toString returns that label.
        switch (code) {
            case 1:
                label = ResourceUtils.getString("m4399_rec_refresh_pay_state_success");
                break;
            case 2:
                label = ResourceUtils.getString("m4399_rec_refresh_pay_state_failed");
                break;
            case 3:
                label = ResourceUtils.getString("m4399_rec_refresh_pay_state_processing");
                break;
            default:
                break;
        }
    }

    /**
     * Codes other than 1, 2 and 3 give null, so callers must check the result.
     */
    public static PayState fromCode(int code) {
        PayState state;
        switch (code) {
            case 1:
                state = SUCCESS;
                break;
            case 2:
                state = FAILED;
                break;
            case 3:
                state = PROCESSING;
                break;
            default:
                state = null;
                break;
        }

        return state;
    }

    @Override
    public String toString() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
