/*
 * Part of the stand-in server (stubs/server): game updates. It holds two releases of the game's APK
 * (version code 1, the "installed" one, and version code 2, the latest), answers CHECK_UPDATE from the
 * version code and installed-APK MD5 it is sent, and serves the new APK and a bsdiff patch from the
 * installed release to it.
 */
package cn.m4399.stub;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class UpdateRoutes {

    static final int LATEST_VERSION = 2;
    static final String HOST = "cdn.sdk-host.example";
    static final byte[] INSTALLED = release(1);
    static final byte[] LATEST = release(LATEST_VERSION);
    private static byte[] patch;
    /** Test-only switch (GET or POST /stub/update-down?down=true|false): the check answers 503, as a server that is down. */
    private static volatile boolean down;

    static void register() {
        StubServer.route("*", "/stub/update-down", r -> {
            down = Boolean.parseBoolean(r.param("down"));
            return StubServer.Reply.json(Json.obj("code", "200"));
        });
        StubServer.route("*", "/openapiv2/sdk-checkUpdate.html", r -> {
            if (down) return StubServer.Reply.status(503, "服务不可用");
            int versionCode;
            try {
                versionCode = Integer.parseInt(r.param("versioncode"));
            } catch (NumberFormatException e) {
                return StubServer.Reply.json(Json.obj("code", "10502", "message", "版本号错误"));
            }
            if (versionCode >= LATEST_VERSION) {
                return StubServer.Reply.json(Json.obj("code", "10501", "message", "已是最新版本"));
            }
            boolean patchable = md5(INSTALLED).equals(r.param("md5File"));
            byte[] download = patchable ? patch() : LATEST;
            return StubServer.Reply.json(Json.obj("code", "200", "message", "发现新版本", "result", Json.obj(
                    "type", patchable ? 1 : 0,
                    "version_name", "1." + LATEST_VERSION, "version_code", String.valueOf(LATEST_VERSION),
                    "upgrade_msg", "修复问题，优化体验", "upgrade_time", "2026-12-01",
                    "upgrade_size", String.format("%.2f", download.length / 1048576.0),
                    "new_apk_size", String.format("%.2f", LATEST.length / 1048576.0),
                    "is_compel", versionCode < 1,
                    "apk_url", "https://" + HOST + "/update/game-" + LATEST_VERSION + ".apk",
                    "apk_size", LATEST.length, "apk_md5", md5(LATEST),
                    "patch_url", "https://" + HOST + "/update/game-1-" + LATEST_VERSION + ".patch",
                    "patch_size", patch().length)));
        });
        StubServer.route(HOST, "/update/game-" + LATEST_VERSION + ".apk",
                r -> StubServer.Reply.bytes("application/vnd.android.package-archive", LATEST));
        StubServer.route(HOST, "/update/game-1.apk",
                r -> StubServer.Reply.bytes("application/vnd.android.package-archive", INSTALLED));
        StubServer.route(HOST, "/update/game-1-" + LATEST_VERSION + ".patch",
                r -> StubServer.Reply.bytes("application/octet-stream", patch()));
    }

    /** A release: an APK (zip) whose code is the same for a version every time, the newer one partly changed and longer. */
    private static byte[] release(int version) {
        byte[] code = new byte[96 * 1024 + version * 4096];
        new Random(1).nextBytes(code);
        for (int i = 0; i < code.length; i += 997) code[i] = (byte) (version * 31 + i);
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            ZipEntry entry = new ZipEntry("classes.dex");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(code);
            zip.closeEntry();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return apk.toByteArray();
    }

    private static synchronized byte[] patch() throws Exception {
        if (patch == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Diff.diff(INSTALLED, LATEST, out);
            patch = out.toByteArray();
        }
        return patch;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private UpdateRoutes() {
    }
}
