/*
 * Holds one logger under the package name, shared by every caller through logger().
 */
package se.elnolia.cello.launchpad;

import java.util.logging.Logger;

/**
 * Gives the logger of the Launchpad.
 */
public final class LaunchpadLog {

    private static final Logger LOGGER = Logger.getLogger("se.elnolia.cello.launchpad");

    private LaunchpadLog() {
    }

    public static Logger logger() {
        return LOGGER;
    }
}
