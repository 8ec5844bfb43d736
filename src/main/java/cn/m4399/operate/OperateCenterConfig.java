/*
 * Sdk settings built through the nested Builder. The Builder starts from defaults, each setter
 * returns the Builder for chaining, and build() copies every field into a new OperateCenterConfig,
 * whose fields then have no setters. Only the four fixed portrait and landscape orientation
 * constants are accepted; any other value keeps the earlier setting. setOrientation also writes
 * the resulting orientation to SdkCore storage, so it is saved even if build() is never called.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class OperateCenterConfig {
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    public static class Builder {
        boolean debugEnabled;
        /**
         * -1 means no separate login orientation was chosen, and getLoginOrientation() then falls
         * back to orientation.
         */
        int loginOrientation = -1;
        int orientation;
        boolean supportExcess;
        Context appContext;
        String gameKey;
        PopLogoStyle popLogoStyle;
        PopWinPosition popWinPosition;
        boolean smEnable;

        public Builder(final Context context) {
            this.initDefaultValues();
            // Only the application context is kept, so the config holds no reference to the
            // activity that was passed in.
            this.appContext = context.getApplicationContext();
        }

        private void initDefaultValues() {
            this.debugEnabled = false;
            // 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so landscape is the default.
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            this.supportExcess = false;
            this.gameKey = "40027";
            this.popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
            this.popWinPosition = PopWinPosition.POS_LEFT;
            this.smEnable = true;
        }

        public OperateCenterConfig build() {
            return new OperateCenterConfig(this);
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        public Builder setLoginOrientation(final int loginOrientation) {
            // Values other than these four, such as SCREEN_ORIENTATION_SENSOR (4), are ignored and
            // the earlier value stays.
            if ((loginOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    || (loginOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    || (loginOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    || (loginOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                this.loginOrientation = loginOrientation;
            }
            return this;
        }

        public Builder setOrientation(final int orientation) {
            if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    || (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                    || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                this.orientation = orientation;
            }

            // Runs on every call, including rejected ones, and stores the current value as a
            // string; for example, an ignored value with the default still in place stores "0".
            SdkCore.getInstance().storeString("screen_orientation",
                    String.valueOf(this.orientation));

            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            this.popLogoStyle = popLogoStyle;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            this.popWinPosition = popWinPosition;
            return this;
        }

        public Builder setSMEnable(boolean enable) {
            this.smEnable = enable;
            return this;
        }

        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }
    }

    public enum PopWinPosition {
        POS_LEFT, POS_BOTTOM, POS_RIGHT, POS_TOP
    }

    private Context appContext;
    private boolean debugEnabled;
    private int orientation;
    private int loginOrientation = -1;
    private boolean supportExcess;
    private String gameKey;
    private PopLogoStyle popLogoStyle;
    private PopWinPosition popWinPosition;
    private boolean smEnable;

    public OperateCenterConfig(final Builder builder) {
        this.appContext = builder.appContext;
        this.debugEnabled = builder.debugEnabled;
        this.orientation = builder.orientation;
        this.loginOrientation = builder.loginOrientation;
        this.supportExcess = builder.supportExcess;
        this.gameKey = builder.gameKey;
        this.popLogoStyle = builder.popLogoStyle;
        this.popWinPosition = builder.popWinPosition;
        this.smEnable = builder.smEnable;
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public String getGameKey() {
        return this.gameKey;
    }

    public int getLoginOrientation() {
        // Example: with loginOrientation left at -1 and orientation 1 (portrait), this returns 1;
        // with loginOrientation set to 0, it returns 0 whatever orientation is.
        return this.loginOrientation == -1 ? this.orientation
                : this.loginOrientation;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getPopLogoStyle() {
        // Maps the style to a 0-based index, ONE to 0 through FOUR to 3; a null style set through
        // setPopLogoStyle makes the switch throw a NullPointerException.
        switch (this.popLogoStyle) {
            case POPLOGOSTYLE_TWO:
                return 1;
            case POPLOGOSTYLE_THREE:
                return 2;
            case POPLOGOSTYLE_FOUR:
                return 3;
            case POPLOGOSTYLE_ONE:
            default:
                return 0;
        }
    }

    public PopWinPosition getPopWinPosition() {
        return this.popWinPosition;
    }

    public boolean getSMEnable() {
        return this.smEnable;
    }

    public boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public boolean isSupporExcess() {
        return this.supportExcess;
    }

    @Override
    public String toString() {
        // appContext, loginOrientation and smEnable are not included in the text.
        return "OperateCenterConfig [mDebugEnabled=" + this.debugEnabled
                + ", mOrientation=" + this.orientation + ", mSupportExcess="
                + this.supportExcess + ", mGameKey=" + this.gameKey
                + ", mPopLogoStyle=" + this.popLogoStyle + ", mPopWinPosition="
                + this.popWinPosition + "]";
    }
}
