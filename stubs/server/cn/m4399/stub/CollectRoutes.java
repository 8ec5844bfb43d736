/*
 * Part of the stand-in server (stubs/server): usage data collection and event reports. It answers
 * them and keeps what it received, by device, so a run can show it (the request log has each one too).
 */
package cn.m4399.stub;

import java.util.ArrayList;
import java.util.List;

final class CollectRoutes {

    private static final String API = "/openapiv2/";
    static final List<String> RECEIVED = new ArrayList<>();

    static void register() {
        for (String[] report : new String[][]{{"stat-appState.html", "action"}, {"stat-heartbeat.html", "state"},
                {"stat-background.html", "time"}, {"stat-log.html", "event"}}) {
            StubServer.route("*", API + report[0], r -> {
                if (r.param("device") == null || r.param(report[1]) == null) {
                    return StubServer.Reply.json(Json.obj("code", 400, "message", "missing " + report[1]));
                }
                synchronized (RECEIVED) {
                    RECEIVED.add(report[0] + " " + r.param(report[1]));
                }
                return StubServer.Reply.json(Json.obj("code", 200, "message", "ok", "received", RECEIVED.size()));
            });
        }
    }

    private CollectRoutes() {
    }
}
