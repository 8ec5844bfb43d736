/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Update area. */
package cn.m4399.stub;

final class UpdateRoutes {

    static void register() {
    }

    private UpdateRoutes() {
    }
}
