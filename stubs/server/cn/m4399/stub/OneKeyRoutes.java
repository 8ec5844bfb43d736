/* Part of the stand-in server (stubs/server): the endpoints of the SDK's OneKey area. */
package cn.m4399.stub;

final class OneKeyRoutes {

    static void register() {
    }

    private OneKeyRoutes() {
    }
}
