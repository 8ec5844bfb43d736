/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Anti area. */
package cn.m4399.stub;

final class AntiRoutes {

    static void register() {
    }

    private AntiRoutes() {
    }
}
