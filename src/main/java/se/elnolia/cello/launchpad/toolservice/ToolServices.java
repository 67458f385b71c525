package se.elnolia.cello.launchpad.toolservice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Starts the tools of a settings file towards a node, and keeps track of those that run.
 * The settings hold the title, the icon and one tool.NAME=COMMAND LINE for each tool.
 */
public class ToolServices {

    private static final String TOOL = "tool.";

    private final Properties settings = new Properties();

    /**
     * Keeps start order, so getStartedTools lists tools in the order they were started.
     */
    private final Map<Process, String> startedTools = new LinkedHashMap<>();

    /**
     * Reads the settings file.
     */
    public ToolServices(String settingsFile) throws IOException {
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
    }

    public String getTitle() {
        return settings.getProperty("title");
    }

    public String getIconImage() {
        return settings.getProperty("icon");
    }

    /**
     * Gives the names of the tools, sorted.
     */
    public Collection<String> getAvailableTools() {
        Collection<String> tools = new TreeSet<>();
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(TOOL)) {
                tools.add(key.substring(TOOL.length()));
            }
        }
        return tools;
    }

    /**
     * Runs the tool's command line with the host and the arguments appended. The listener hears of
     * a tool that ends with an error, through an event whose source is the exception.
     */
    public void startTool(String tool, String host, String[] args, ActionListener listener)
            throws StartFailureException {
        String commandLine = settings.getProperty(TOOL + tool);
        if (commandLine == null) {
            throw new StartFailureException("Unknown tool: " + tool);
        }
        // Trimmed first so leading blanks give no empty first word, then split on runs of
        // whitespace, so no single argument can hold a space.
        List<String> command = new ArrayList<>(Arrays.asList(commandLine.trim().split("\\s+")));
        command.add(host);
        if (args != null) {
            command.addAll(Arrays.asList(args));
        }
        Process process;
        try {
            process = new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            // Only the message is kept; the listener and dialogs show it as the reason.
            throw new StartFailureException(e.getMessage());
        }
        synchronized (this) {
            startedTools.put(process, tool);
        }
        // This callback may run on a thread other than the Swing event thread.
        process.onExit().thenAccept(ended -> {
            boolean running;
            synchronized (this) {
                // A tool already removed by exitAllTools gives null here, so a tool ended on
                // purpose is not reported as an error.
                running = startedTools.remove(ended) != null;
            }
            if (running && ended.exitValue() != 0) {
                Exception error = new Exception(tool + " ended with exit code " + ended.exitValue());
                listener.actionPerformed(new ActionEvent(error, ActionEvent.ACTION_PERFORMED, "Tool error"));
            }
        });
    }

    /**
     * Gives the Launchpad itself, then each running tool.
     */
    public synchronized Collection<String> getStartedTools() {
        // The copy is made under the lock, so callers can iterate it freely.
        Collection<String> names = new ArrayList<>();
        names.add(getTitle());
        names.addAll(startedTools.values());
        return names;
    }

    /**
     * Ends the Launchpad; the tools go on.
     */
    public void exit() {
        // Not final, so the tests can override it and stay alive.
        System.exit(0);
    }

    /**
     * Ends every running tool, then the Launchpad.
     */
    public void exitAllTools() {
        synchronized (this) {
            // Destroys and clears under the same lock the exit callback takes, so no destroyed
            // tool is reported.
            startedTools.keySet().forEach(Process::destroy);
            startedTools.clear();
        }
        exit();
    }
}
