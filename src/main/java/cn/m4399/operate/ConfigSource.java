/*
 * Contract for a configuration provider that exposes a key, user info, an enabled flag and
 * response settings.
 */
package cn.m4399.operate;

public interface ConfigSource {

    String getKey();

    UserInfo getUserInfo();

    boolean isEnabled();

    ResponseHolder getSettings();
}
