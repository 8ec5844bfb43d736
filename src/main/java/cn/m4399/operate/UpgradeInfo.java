/*
 * Result of an update check: a result code from the APK_CHECK_ constants, a message and, for a
 * real upgrade, version, description, time, sizes and whether the update is forced. The
 * two-argument constructor covers error and no-update results and leaves the other fields at Java
 * defaults: null strings, type 0 and false flags. The full constructor chains to it and then fills
 * the rest. InvalidUpgrade is the shared instance returned when a manual check is refused.
 */
package cn.m4399.operate;

/**
 * SDK升级信息
 */
public final class UpgradeInfo {
    public static final int APK_CHECK_APK_MD5 = 4;
    public static final int APK_CHECK_ERROR = 5;
    public static final int APK_CHECK_INVALID_CHECK = 7;
    public static final int APK_CHECK_NEED_UPDATE = 1;
    public static final int APK_CHECK_NO_UPDATE = 0;
    public static final int APK_CHECK_PARAM_ERROR = 2;
    public static final int APK_CHECK_STORAGE_ERROR = 3;
    public static final int APK_CHECK_UNKNOWN_ERROR = 6;
    /**
     * Values of upgradeType; toString prints "patch" only for 1 and "apk" for any other value,
     * including the default 0.
     */
    public static final int UPGRADE_TYPE_APK = 0;
    public static final int UPGRADE_TYPE_PATCH = 1;
    /**
     * Created when the class is first loaded, so its message is read from resources at that point
     * and then reused for every refused check.
     */
    public static UpgradeInfo InvalidUpgrade = new UpgradeInfo(
            APK_CHECK_INVALID_CHECK, ResourceUtils.getString("m4399_ope_update_invlid_check"));
    private int resultCode; // 检查结果
    private String resultMsg; // 检查结果的消息
    private int upgradeType; // 升级类型 0:apk 1:patch
    private String versionName; // 新版本名字
    private String versionCode; // 版本号
    private String upgradeMsg; // 新版本升级描述
    private String upgradeTime; // 新版本发布时间
    private String upgradeSize; // 更新包大小
    private String newApkSize; //升级包大小
    private boolean isCompel; // 是否强制
    private boolean haveLocalSrc;

    public UpgradeInfo(final int resultCode, final String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public UpgradeInfo(final int resultCode, final String resultMsg, final int upgradeType,
                       final String versionName, final String versionCode,
                       final String upgradeMsg, final String upgradeTime, final String upgradeSize,
                       final String newApkSize, final boolean isCompel, final boolean haveLocalSrc) {
        this(resultCode, resultMsg);
        this.upgradeType = upgradeType;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.upgradeMsg = upgradeMsg;
        this.upgradeTime = upgradeTime;
        this.upgradeSize = upgradeSize;
        this.newApkSize = newApkSize;
        this.isCompel = isCompel;
        this.haveLocalSrc = haveLocalSrc;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public String getResultMsg() {
        return this.resultMsg;
    }

    public String getUpgradeMsg() {
        return this.upgradeMsg;
    }

    public String getUpgradeSize() {
        return this.upgradeSize;
    }

    public String getNewApkSize() {
        return newApkSize;
    }

    public String getUpgradeTime() {
        return this.upgradeTime;
    }

    public int getUpgradeType() {
        return this.upgradeType;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean haveLocalSrc() {
        return this.haveLocalSrc;
    }

    public boolean isCompel() {
        return this.isCompel;
    }

    @Override
    public String toString() {
        final StringBuilder info = new StringBuilder();
        info.append("Upgrade info : {\n");
        info.append("upgradeType: ")
                .append(this.upgradeType == UPGRADE_TYPE_PATCH ? "patch"
                        : "apk");
        info.append("\nversionName: ").append(this.versionName);
        info.append("\nversionCode: ").append(this.versionCode);
        info.append("\nupgradeMsg: ").append(this.upgradeMsg);
        info.append("\nupgradeTime: ").append(this.upgradeTime);
        // The sizes are labelled in megabytes but printed exactly as the strings given to the
        // constructor.
        info.append("\nupgradeSize(M): ").append(this.upgradeSize);
        info.append("\nnewApkSize(M): ").append(this.newApkSize);
        info.append("\nisCompel: ").append(this.isCompel);
        info.append("\nhaveLocalApk(Patch)").append(this.haveLocalSrc);
        info.append("}");
        return info.toString();
    }

}
