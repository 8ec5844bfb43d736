/* Part of the stand-in server (stubs/server): the endpoints of the SDK's UserCenter area. */
package cn.m4399.stub;

final class UserCenterRoutes {

    static void register() {
    }

    private UserCenterRoutes() {
    }
}
