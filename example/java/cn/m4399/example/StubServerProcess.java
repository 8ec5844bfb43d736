package cn.m4399.example;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in server (stubs/server) in a process of its own, once per JVM, at the address the
 * build gives (-Dstub.ip), and stops it when the JVM exits. Its request log can be read back.
 */
public final class StubServerProcess {

    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null) return;
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        File classes = new File(System.getProperty("stub.classes"));
        File buildDir = classes.getParentFile();
        File pidFile = new File(buildDir, "stub.pid");
        if (pidFile.exists()) {
            // a server left by a run that was killed: stop it first
            new ProcessBuilder("kill", new String(Files.readAllBytes(pidFile.toPath())).trim()).start().waitFor();
            Thread.sleep(300);
        }
        log().delete();
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.add("-Dstub.paid=" + new File(buildDir, "stub-paid.txt"));
        cmd.add("-cp");
        cmd.add(classes.getPath() + File.pathSeparator + System.getProperty("java.class.path"));
        cmd.add("cn.m4399.stub.StubServer");
        cmd.add(ip);
        cmd.add(System.getProperty("stub.keystore"));
        cmd.add(log().getPath());
        process = new ProcessBuilder(cmd).inheritIO().start();
        Files.write(pidFile.toPath(), String.valueOf(process.pid()).getBytes());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            process.destroy();
            pidFile.delete();
        }));
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(ip, 443), 500);
                return;
            } catch (Exception e) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the stand-in server did not start", e);
                }
                process.waitFor(100, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** The server's request log: a line per request, "METHOD host/path {params} -> status". */
    public static File log() {
        return new File(new File(System.getProperty("stub.classes")).getParentFile(), "stub-requests.log");
    }

    public static String requests() throws Exception {
        return log().exists() ? new String(Files.readAllBytes(log().toPath()), "UTF-8") : "";
    }

    private StubServerProcess() {
    }
}
