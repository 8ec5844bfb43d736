/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Account area. */
package cn.m4399.stub;

final class AccountRoutes {

    static void register() {
    }

    private AccountRoutes() {
    }
}
