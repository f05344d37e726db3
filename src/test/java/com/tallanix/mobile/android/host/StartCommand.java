package com.tallanix.mobile.android.host;

import com.telnevex.sip.SipSandboxRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: runs the app from its launcher and follows the steps of the file named by
 * -Dsteps=..., one step a line (see Host; # starts a comment).
 */
@RunWith(StartCommand.Runner.class)
public class StartCommand {

    /**
     * The runner of the app's tests (gov.nist stays out of the sandbox) that draws for `shot` in
     * Robolectric's native graphics mode where Robolectric ships its native runtime for this
     * machine (Linux x86_64 in 4.18.1; elsewhere the legacy mode draws the window frame only).
     */
    public static class Runner extends SipSandboxRunner {
        static {
            // Robolectric reads its default graphics mode once, when the first runner is made
            String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
            if (System.getProperty("robolectric.graphicsMode") == null
                    && Runner.class.getClassLoader().getResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") != null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        host.launch();
        String steps = System.getProperty("steps");
        for (String line : steps == null ? new String[] {"wait 1500", "show"} : Files.readAllLines(Paths.get(steps)).toArray(new String[0])) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                try {
                    host.step(line);
                } catch (Exception e) {
                    System.out.println("  failed: " + e);
                }
            }
        }
    }
}
