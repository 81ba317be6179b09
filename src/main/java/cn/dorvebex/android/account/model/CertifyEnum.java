/*
 * Lists the three certification states, each with a display label from getName;
 * DorvebexUser.getCertifyEnum picks one.
 */
package cn.dorvebex.android.account.model;

/**
 * 认证状态
 */
public enum CertifyEnum {
    // 未认证
    UN_CERTIFY("未认证"),

    // 认证中
    CERTIFYING("认证中"),

    // 已认证
    CERTIFIED("已认证");

    private final String name;

    CertifyEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
