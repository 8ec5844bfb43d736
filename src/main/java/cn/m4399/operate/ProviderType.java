package cn.m4399.operate;

/**
 * The carriers with a one-key login: China Telecom (the default) and China Unicom.
 */
enum ProviderType {
    CT, CU;

    static ProviderType getDefault() {
        return CT;
    }
}
