/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Collect area. */
package cn.m4399.stub;

final class CollectRoutes {

    static void register() {
    }

    private CollectRoutes() {
    }
}
