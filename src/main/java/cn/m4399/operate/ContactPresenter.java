/*
 * Supplies customer-service contact details: a QQ number and a phone number.
 */
package cn.m4399.operate;

/**
 * 客服联系方式
 */
public interface ContactPresenter {
    String getQq();

    String getPhone();
}
