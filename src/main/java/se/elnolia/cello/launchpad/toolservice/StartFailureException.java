package se.elnolia.cello.launchpad.toolservice;

/**
 * Thrown when a tool could not be started; the message tells why.
 */
public class StartFailureException extends Exception {

    /**
     * Fixed because exceptions are serializable.
     */
    private static final long serialVersionUID = 1L;

    public StartFailureException(String reason) {
        super(reason);
    }
}
