/* Part of the stand-in server (stubs/server): the endpoints of the SDK's Captcha area. */
package cn.m4399.stub;

final class CaptchaRoutes {

    static void register() {
    }

    private CaptchaRoutes() {
    }
}
