package cn.m4399.operate.control.onekey.api;

import java.util.List;

/**
 * 多账号协商。
 */
public interface AccountNegotiation {

    /**
     * 回调备选账号列表，选定账号后调用 {@link AccountCandidate#onSelected()}。
     *
     * @param phones 手机号信息
     * @param account 备选账号列表
     */
    void onMultiAccount(String phones, List<AccountCandidate> account);
}
