/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Core area. */
package cn.m4399.stub;

final class CoreRoutes {

    static void register() {
    }

    private CoreRoutes() {
    }
}
