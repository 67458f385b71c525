/*
 * Starts the Launchpad window towards the host given as the first argument. With no arguments it
 * prints usage and exits with status 2. The settings path is the second argument, or
 * launchpad.properties when none is given.
 */
package se.elnolia.cello.launchpad;

import java.io.IOException;

import javax.swing.SwingUtilities;

import se.elnolia.cello.launchpad.toolservice.ToolServices;
import se.elnolia.cello.launchpad.view.LaunchPadGui;

/**
 * Starts the Launchpad towards a host: Launchpad HOST [SETTINGS].
 */
public class Launchpad {

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            System.err.println("Usage: java -jar launchpad.jar HOST [SETTINGS]");
            System.exit(2);
        }
        // The settings are read on the main thread, so an unreadable file ends start-up with an
        // IOException before any window exists.
        ToolServices toolServices = new ToolServices(args.length > 1 ? args[1] : "launchpad.properties");
        // The window is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(() -> new LaunchPadGui(args[0], toolServices).getMainWindow().setVisible(true));
    }
}
