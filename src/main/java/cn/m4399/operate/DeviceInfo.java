/*
 * Holds the device details reported to the server. Model and OS version come from Build when the
 * object is created, and an optional JSON file on external storage can override the model and add
 * a model version. refresh() reloads that file and then fetches the stored udid, device id, IMSI
 * and phone number. serialize() packs these fields, the platform and the current network type into
 * a JSON string; the network type is looked up on every call rather than stored. setUdid() writes
 * changes to SdkCore's string storage, which is where refresh() reads the udid back from.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** 设备信息。 */
public class DeviceInfo {
    /**
     * Empty until refresh() runs; the udid is then read from storage with a null default, so it
     * may become null.
     */
    private String deviceId = "", imsi = "", phone = "", udid = "";
    /**
     * Defaults to the build model; loadModelFromSdcard can replace it.
     */
    private String model = Build.MODEL;
    private String modelVersion = "";
    private String systemVersion = Build.VERSION.RELEASE;
    private String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

    public String getDeviceId() {
        return deviceId;
    }

    public String getImsi() {
        return imsi;
    }

    public String getModel() {
        return model;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getNetwork() {
        return NetworkUtils.getNetworkType(SdkCore.getInstance().getContext());
    }

    public String getPhone() {
        return phone;
    }

    public static String getPlatform() {
        return "Android";
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public final String getUdid() {
        return udid;
    }

    public void refresh() {
        loadModelFromSdcard();

        // Read with a null default, which is why serialize substitutes "" and getChannelId tests
        // with isEmpty.
        udid = SdkCore.getInstance().getStoredString("udid", null);
        final Context context = SdkCore.getInstance().getContext();
        deviceId = NetworkUtils.getDeviceId(context);
        imsi = NetworkUtils.getImsi(context);
        phone = NetworkUtils.getPhoneNumber(context);
    }

    public void loadModelFromSdcard() {
        FileReader reader = null;
        BufferedReader buff = null;
        // The whole file is read into memory one character at a time before it is parsed.
        final StringBuilder dataBuilder = new StringBuilder(1024);

        try {
            reader = new FileReader("/mnt/sdcard/model.json");
            buff = new BufferedReader(reader, 1024);

            int ch;
            while ((ch = buff.read()) != -1) {
                dataBuilder.append((char) ch);
            }

            final JSONObject jsonObject = new JSONObject(dataBuilder.toString());
            // A missing "model" keeps the current model, but a missing "version" resets
            // modelVersion to "".
            model = jsonObject.optString("model", model);
            modelVersion = jsonObject.optString("version", "");
        } catch (JSONException e) {
            Logger.log("Format json error...");
        } catch (FileNotFoundException e) {
            Logger.log("/mnt/sdcard/model.json not exists...");
        } catch (IOException e) {
            Logger.log("Error occurred when read /mnt/sdcard/model.json");
        } finally {
            // Both readers are closed in turn, and a failed close is only printed so the other
            // close still runs.
            if (buff != null) {
                try {
                    buff.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "id='" + deviceId + '\'' +
                ", model='" + model + '\'' +
                ", modelVersion='" + modelVersion + '\'' +
                ", systemVersion='" + systemVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", imsi='" + imsi + '\'' +
                ", phone='" + phone + '\'' +
                ", udid='" + udid + '\'' +
                ", network='" + getNetwork() + '\'' +
                '}';
    }

    public static DeviceInfo getInstance() {
        return SdkCore.getInstance().getDeviceInfo();
    }

    /** The game-box udid when there is one, else the game's channel. */
    public String getChannelId() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the game's channel.
        return TextUtils.isEmpty(udid) ? SdkCore.getInstance().getGameConfig().getChannel() : udid;
    }

    /** The device description sent to the server as the "device" parameter. */
    public String serialize() {
        // All values are strings; if building the object throws JSONException, "{}" is returned
        // instead.
        try {
            return new JSONObject().put("device_id", deviceId).put("imsi", imsi).put("phone", phone)
                    .put("udid", udid == null ? "" : udid).put("model", model).put("model_version", modelVersion)
                    .put("system_version", systemVersion).put("sdk_version", sdkVersion)
                    .put("platform", getPlatform()).put("network", getNetwork()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public void setUdid(String udid) {
        // An unchanged value, null to null included, is neither assigned nor written to storage.
        if (TextUtils.equals(this.udid, udid)) {
            return;
        }

        this.udid = udid;
        SdkCore.getInstance().storeString("udid", udid);
    }
}
