/*
 * Builds signed request parameters: the model's entries plus a timestamp in seconds and a sign
 * value. The sign is computed from the sorted entries, the URL's last path segment, the timestamp
 * and a per-URL key from ApiEndpoints.signKeys.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class RequestSigner {
    /** 返回带签名的参数 */
    public static RequestParams buildSignedParams(Map<String, String> model, String url) {
        RequestParams params = new RequestParams();
        for (String k : model.keySet()) {
            params.put(k, model.get(k));
        }
        // Seconds since the epoch; the same stamp goes into both the "time" parameter and the
        // signature input.
        final String stamp = String.valueOf(new Date().getTime() / 1000);
        params.put("time", stamp);
        String sign = computeSign(stamp, model, url);
        params.put("sign", sign);

        return params;
    }

    /** 对传入的参数值进行签名 */
    private static String computeSign(String stamp, Map<String, String> values, String url) {
        // Keys are sorted in ascending order, so a model {b=2, a=1} gives "a=1&b=2&" before the
        // trailing & is cut.
        final Map<String, String> sorted = sortParams(values);
        String parameters = "";
        for (String key : sorted.keySet()) parameters += key + "=" + sorted.get(key) + "&";
        // 去掉末尾的&，拼接[接口名 + "&" + time + "&" + key] + values
        parameters = parameters.substring(0, parameters.length() - 1);
        // The segment keeps its leading slash and is lowercased, so a URL ending in "/Pay/Notify"
        // gives "/notify".
        String interfaceName = url.substring(url.lastIndexOf("/"), url.length()).toLowerCase();
        String toEncrypt = interfaceName + "&" + stamp + "&" + ApiEndpoints.signKeys.get(url) + "&" + parameters;
        String encrypted = StringUtils.digest(toEncrypt);
        // The signature is characters 10 to 19 of the digest, which is ten characters long.
        return encrypted.substring(10, 20);
    }

    /** 对传入的参数做一个排序，排序规则见 {@link KeyComparator} */
    public static Map<String, String> sortParams(Map<String, String> source) {
        Map<String, String> result = null;
        if (source != null && !source.isEmpty()) {
            result = new TreeMap<>(new KeyComparator());
            result.putAll(source);
        }
        return result;
    }

    // 排序规则：对key进行升序排序（字典序）
    static class KeyComparator implements Comparator<String> {
        @Override
        public int compare(String one, String other) {
            return one.compareTo(other);
        }
    }
}
