/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Pay area. */
package cn.m4399.stub;

final class PayRoutes {

    static void register() {
    }

    private PayRoutes() {
    }
}
