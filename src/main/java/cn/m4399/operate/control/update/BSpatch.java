/*
 * Declares a native routine that takes old, new and patch paths and returns an int.
 */
package cn.m4399.operate.control.update;

public class BSpatch {
    public static native int applyPatch(String oldDir, String newDir, String patchDir);
}
