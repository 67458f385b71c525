/*
 * Drives LaunchPadGui towards node1 through its named components and dialogs, with tools read from
 * test.properties. Each test builds a fresh window on the event thread. Afterwards exitAllTools
 * destroys any started processes and every window is disposed. ToolServices is subclassed so that
 * exit records a flag instead of ending the test JVM. Clicks that open a dialog are queued with
 * invokeLater, which leaves the test thread free to find and press the dialog's option through
 * answer.
 */
package se.elnolia.cello.launchpad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import se.elnolia.cello.launchpad.toolservice.StartFailureException;
import se.elnolia.cello.launchpad.toolservice.ToolServices;
import se.elnolia.cello.launchpad.view.LaunchPadGui;

/**
 * Runs the Launchpad's jobs through its window, with tools from test.properties.
 */
class LaunchpadTest {

    private static final String SETTINGS = "src/test/resources/test.properties";

    private ToolServices toolServices;

    private LaunchPadGui gui;

    private JList<?> list;

    /**
     * Volatile because exit may be called on the event thread while the flag is read on the test
     * thread.
     */
    private volatile boolean exited;

    @BeforeEach
    void open() throws Exception {
        toolServices = new ToolServices(SETTINGS) {
            @Override
            public void exit() {
                exited = true;
            }
        };
        // invokeAndWait makes sure gui is assigned before find searches it.
        SwingUtilities.invokeAndWait(() -> gui = new LaunchPadGui("node1", toolServices));
        list = (JList<?>) find(gui, c -> "list".equals(c.getName()));
    }

    @AfterEach
    void close() throws Exception {
        // The overridden exit runs here, so the JVM keeps going and only the processes are
        // destroyed.
        toolServices.exitAllTools();
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    @Test
    void startOpensTheWindowListingTheTools() throws Exception {
        Launchpad.main(new String[] { "node2", SETTINGS });
        // An empty task waits for the window creation that main queued ahead of it.
        SwingUtilities.invokeAndWait(() -> { });
        Frame started = List.of(Frame.getFrames()).stream().filter(Frame::isShowing).findFirst().orElseThrow();
        // The expected title is the host followed by the title setting.
        assertEquals("node2 - Test Manager", started.getTitle());
        assertNotNull(started.getIconImage());
        ListModel<?> tools = ((JList<?>) find(started, c -> "list".equals(c.getName()))).getModel();
        // The four tool names are expected in sorted order, as getAvailableTools returns them.
        assertEquals("alarms failing missing nodes", tools.getElementAt(0) + " " + tools.getElementAt(1) + " "
                + tools.getElementAt(2) + " " + tools.getElementAt(3));
    }

    @Test
    void doubleClickStartsTheTool() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            list.setSelectedIndex(0);
            // The seventh argument, 2, is the click count, so this acts as a double click on the
            // selected first row, alarms.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        // Started tools are listed after the title, in start order.
        assertEquals(List.of("Test Manager", "alarms"), toolServices.getStartedTools());
    }

    @Test
    void startStartsTheSelectedToolsAndNothingWithoutSelection() throws Exception {
        click("start_button");
        assertEquals(List.of("Test Manager"), toolServices.getStartedTools());
        // In the sorted list, indices 0 and 3 are alarms and nodes.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndices(new int[] { 0, 3 }));
        click("start_button");
        assertEquals(List.of("Test Manager", "alarms", "nodes"), toolServices.getStartedTools());
    }

    @Test
    void toolThatCannotStartIsReported() throws Exception {
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(2));
        // The click is queued rather than waited on, so the test thread can answer the error
        // dialog it opens.
        SwingUtilities.invokeLater(() -> clickNow("start_button"));
        assertTrue(answer("Message", "Close").startsWith("Could not start missing\n"));
        // An unknown name fails before any process starts.
        assertThrows(StartFailureException.class, () -> toolServices.startTool("unknown", "node1", null, gui));
        assertEquals(List.of("Test Manager"), toolServices.getStartedTools());
    }

    @Test
    void toolEndingWithAnErrorIsReported() throws Exception {
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        // The error dialog appears only later, when the process ends with code 2, so answer polls
        // for it.
        click("start_button");
        assertTrue(answer("Message", "Close").endsWith("\nfailing ended with exit code 2"));
        // The ended process was removed from the running tools before the error was reported.
        assertEquals(List.of("Test Manager"), toolServices.getStartedTools());
    }

    @Test
    void closeWithNoToolRunningAsksFirst() throws Exception {
        SwingUtilities.invokeLater(() -> clickNow("cancel_button"));
        assertTrue(answer("Exit", "Cancel").startsWith("Launchpad will be closed."));
        assertFalse(exited);
        // Closing the window leads to the same exit question.
        SwingUtilities.invokeLater(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
        answer("Exit", "Close");
        assertTrue(exited);
    }

    @Test
    void closeWithToolsRunningClosesLaunchpadOrAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        click("start_button");
        SwingUtilities.invokeLater(() -> clickNow("cancel_button"));
        // The message lists the title and each running tool, one per line.
        assertTrue(answer("Exit", "Cancel").endsWith("\n\nTest Manager\nalarms\n"));
        assertFalse(exited);
        SwingUtilities.invokeLater(() -> clickNow("cancel_button"));
        answer("Exit", "Close Launchpad");
        assertTrue(exited);
        // Close Launchpad ends only the Launchpad, so alarms is still listed.
        assertEquals(List.of("Test Manager", "alarms"), toolServices.getStartedTools());
        // The flag is reset, so the next assertion shows that Close All sets it again.
        exited = false;
        SwingUtilities.invokeLater(() -> clickNow("cancel_button"));
        answer("Exit", "Close All");
        assertTrue(exited);
        assertEquals(List.of("Test Manager"), toolServices.getStartedTools());
    }

    /**
     * The click runs on the event thread and returns only after its handler has finished.
     */
    private void click(String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> clickNow(name));
    }

    private void clickNow(String name) {
        ((AbstractButton) find(gui, c -> name.equals(c.getName()))).doClick();
    }

    /** Presses the option of the window's dialog, once shown, and gives its message. */
    private String answer(String title, String option) throws Exception {
        // Polls up to 100 times, 100 ms apart, about ten seconds, before failing.
        for (int i = 0; i < 100; i++) {
            for (Window window : gui.getOwnedWindows()) {
                // Each owned window is taken to be a JDialog.
                if (window.isShowing() && ((JDialog) window).getTitle().endsWith(title)) {
                    JOptionPane pane = (JOptionPane) find(window, c -> c instanceof JOptionPane);
                    Component button = find(pane, c -> c instanceof AbstractButton
                            && option.equals(((AbstractButton) c).getText()));
                    SwingUtilities.invokeAndWait(((AbstractButton) button)::doClick);
                    // An empty task lets the events queued by the press be handled before the
                    // message is read.
                    SwingUtilities.invokeAndWait(() -> { });
                    return pane.getMessage().toString();
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No dialog " + title);
    }

    /**
     * Depth-first, checking each component before its children; returns the first match, or null
     * when there is none.
     */
    private static Component find(Container container, Predicate<Component> wanted) {
        for (Component component : container.getComponents()) {
            if (wanted.test(component)) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
