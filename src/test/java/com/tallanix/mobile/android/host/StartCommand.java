package com.tallanix.mobile.android.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command: runs the app from its launcher and follows the steps of the file named by
 * -Dsteps=..., one step a line (tap, type, back, menu, wait, show, shot; # starts a comment).
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {
    static {
        // real drawing for `shot` where Robolectric ships its native graphics (Linux x86_64)
        if (System.getProperty("robolectric.graphicsMode") == null && "amd64".equals(System.getProperty("os.arch"))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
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
