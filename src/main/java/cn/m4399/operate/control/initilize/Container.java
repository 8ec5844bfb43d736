/*
 * Marker interface with no members; AbsBaseDialog implements it with Dialog.
 */
package cn.m4399.operate.control.initilize;

public interface Container<T> {
}
