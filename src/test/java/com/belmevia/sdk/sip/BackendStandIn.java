package com.belmevia.sdk.sip;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The backend stand-in (stubs/backend/backend.py, started with its README command) on free loopback ports, with the
 * SDK's backend URL (SipMediator.c2callUrl: R.string.sc_c2call_url, read once per process) pointed at it.
 */
public final class BackendStandIn {
    public final int port;
    private final Process process;

    public BackendStandIn(String... args) throws Exception {
        try (ServerSocket http = new ServerSocket(0); DatagramSocket sip = new DatagramSocket(0)) {
            port = http.getLocalPort();
            List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/backend/backend.py",
                    "--port", "" + port, "--sip-port", "" + sip.getLocalPort()));
            command.addAll(Arrays.asList(args));
            process = new ProcessBuilder(command).inheritIO().start();
        }
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
        Field url = SipMediator.class.getDeclaredField("c2callUrl");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:" + port + "/app-api/APIRequest");
    }

    public void stop() {
        process.destroy();
    }
}
