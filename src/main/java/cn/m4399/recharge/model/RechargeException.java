/*
 * Checked exception subclass that declares no fields, constructors or methods of its own.
 */
package cn.m4399.recharge.model;

public class RechargeException extends Exception {
}
