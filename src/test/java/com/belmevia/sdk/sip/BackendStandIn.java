package com.belmevia.sdk.sip;

import static org.junit.Assert.assertEquals;

import com.amazonaws.services.s3.AmazonS3Client;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.runtime.TaskManager;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in (stubs/backend/backend.py, started with its README command) on free loopback ports, with the
 * SDK's backend URL (SipMediator.c2callUrl: R.string.sc_c2call_url, read once per process) pointed at it.
 */
public final class BackendStandIn {
    public final int port;
    public final int s3Port;
    private final Process process;

    public BackendStandIn(String... args) throws Exception {
        try (ServerSocket http = new ServerSocket(0); DatagramSocket sip = new DatagramSocket(0); ServerSocket s3 = new ServerSocket(0)) {
            port = http.getLocalPort();
            s3Port = s3.getLocalPort();
            List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/backend/backend.py",
                    "--port", "" + port, "--sip-port", "" + sip.getLocalPort(), "--s3-port", "" + s3.getLocalPort()));
            command.addAll(Arrays.asList(args));
            process = new ProcessBuilder(command).inheritIO().start();
        }
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(100)) { // until it answers (a loaded machine starts it slowly)
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new IOException("backend stand-in not listening on " + port + (process.isAlive() ? "" : ", exited " + process.exitValue()), e);
                }
            }
        }
        Field url = SipMediator.class.getDeclaredField("c2callUrl");
        url.setAccessible(true);
        url.set(null, "http://127.0.0.1:" + port + "/app-api/APIRequest");
    }

    /** The SDK as the stand-in's client, with a test affiliate; an earlier test's app affiliate salts the hash no more. */
    public static void setUpSdkClient() throws Exception {
        Field context = C2CallSdk.class.getDeclaredField("_appContext");
        context.setAccessible(true);
        context.set(C2CallSdk.instance(), RuntimeEnvironment.getApplication());
        C2CallSdk.instance().setAffiliateCredentials(new AffiliateCredentials("aff1", "app1", "sec1"));
        TaskManager.getInstance().start();
        Field affiliate = AffiliateManager.class.getDeclaredField("affiliate"); // an earlier test's app affiliate salts the hash
        affiliate.setAccessible(true);
        affiliate.set(AffiliateManager.Companion.getInstance(), null);
    }

    /** A started stand-in whose S3 stand-in the SDK's S3 client reaches, with the SDK logged in as a new user, ann@mail.example. */
    public static BackendStandIn loggedInWithS3() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        try {
            setUpSdkClient();
            SipMediator mediator = new SipMediator();
            assertEquals(0, mediator.register(new SCRegistrationData("Ann", "Lee", "Germany", "ann@mail.example", "Secret1", "dev1"), null));
            assertEquals(0, mediator.loginWithEmailPassword("ann@mail.example", "Secret1", "Android"));
            // R.string.sc_s3_endpoint names the stand-in's default port; this one runs on a free port
            ((AmazonS3Client) AwsHandler.instance().getS3client()).setEndpoint("http://127.0.0.1:" + backend.s3Port);
            return backend;
        } catch (Throwable t) {
            backend.stop();
            throw t;
        }
    }

    public void stop() {
        process.destroy();
    }
}
