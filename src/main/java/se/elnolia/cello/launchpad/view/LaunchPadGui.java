/*
 * Builds a Swing window that lists the tool names reported by a ToolServices object and starts the
 * selected tools on the given host, either by double-click or with the Start button. A failed
 * start is logged and shown in a message dialog. The components are built lazily by getter methods
 * that initialize calls through getJContentPane; each getter creates its component once, caches it
 * in a field and returns the cached one afterwards. Closing the window and the Close button both
 * go through userClosing, which asks the user how to proceed based on how many tools ToolServices
 * reports as started. The window icon is read from a file path given by ToolServices, with
 * classpath resources as a fallback.
 */
package se.elnolia.cello.launchpad.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import se.elnolia.cello.launchpad.LaunchpadLog;
import se.elnolia.cello.launchpad.toolservice.StartFailureException;
import se.elnolia.cello.launchpad.toolservice.ToolServices;

/**
 * This is the default JFrame for your application. It contains the Basic Gui.
 *
 */

public class LaunchPadGui extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;

    // Fields //

    /**
     * JContentPane.
     */
    private JPanel jContentPane = null;

    /**
     * jToolListScrollPane.
     */
    private JScrollPane jToolListScrollPane = null;

    /**
     * The list of available tools.
     */
    private JList jToolList = null;

    /**
     * jButtonPanel.
     */
    private JPanel jButtonPanel = null;

    /**
     * jLaunchToolButton.
     */
    private JButton jLaunchToolButton = null;

    /**
     * jCancelButton.
     */
    private JButton jCancelButton = null;

    /**
     * jSouthPanel.
     */
    private JPanel jSouthPanel = null;

    private ToolServices toolServices;

    private String title;

    private String hostName;

    /**
     * Static, so it is shared by all instances; each new window overwrites it in initialize.
     */
    private static Image iconImage;

    /**
     * Lets the anonymous listeners below pass this frame to startTool and use it as the dialog
     * parent, since inside them "this" names the listener.
     */
    private final LaunchPadGui launchpad;

    /**
     * Creates the gui for the given host and tool services.
     */
    public LaunchPadGui(String hostName, ToolServices toolServices) {
        // Fields are set before initialize runs because the component getters and the title read
        // hostName, toolServices and title.
        this.hostName = hostName;
        this.toolServices = toolServices;
        launchpad = this;
        title = toolServices.getTitle();
        initialize();
    }

    /**
     * Returns this frame itself, not a separate window.
     */
    public JFrame getMainWindow() {
        return this;
    }

    // Events //

    /**
     * Handles actions performed by this gui.
     *
     */
    public void actionPerformed(ActionEvent event) {
        // Only events whose source is an Exception are handled; all others are ignored. The
        // message is the action command, a newline, then the exception's message.
        if (event.getSource() instanceof Exception) {
            displayMessage(event.getActionCommand() + "\n" + ((Exception) event.getSource()).getMessage());
        }
    }

    // Methods //

    /**
     * This method initializes this Frame.
     */
    private void initialize() {
		try {
			// The look and feel is set before the components are built in getJContentPane so they
			// use it; on failure a warning is logged and the default stays.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        	LaunchpadLog.logger().warning("Could not load system look and feel");
        }
		setLocationRelativeTo(null);
		LaunchpadLog.logger().finer("Initializing Launchpad gui");
        this.setSize(560, 200);
        this.setContentPane(getJContentPane());
        // For example host "node1" and title "Tools" give "node1 - Tools".
        this.setTitle(hostName + " - " + title);
        // A null result leaves the frame's default icon in place.
        iconImage = getIconImage(toolServices.getIconImage());
        if (iconImage != null) {
            LaunchpadLog.logger().fine("Setting application image");
            this.setIconImage(iconImage);
        }
        // The frame does not close itself; processWindowEvent routes the close request to
        // userClosing, which decides whether to hide it and exit.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/**
     * This method initializes JContentPane.
     *
     * @return JPanel
     */
    private JPanel getJContentPane() {
        // The same lazy pattern is used by every component getter below: the first call builds and
        // caches, later calls return the cached instance.
        if (jContentPane == null) {
            LaunchpadLog.logger().finest("Initilizing Contentpane");
            BorderLayout borderLayout = new BorderLayout();
            jContentPane = new JPanel();
            jContentPane.setName("jContentPane");
            jContentPane.setLayout(borderLayout);
            // The list fills the center and takes the spare space; the button row sits at the
            // bottom.
            jContentPane.add(getJToolListScrollPane(), BorderLayout.CENTER);
            jContentPane.add(getJSouthPanel(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes jToolListScrollPane.
     *
     * @return JScrollPane
     */
    private JScrollPane getJToolListScrollPane() {
        if (jToolListScrollPane == null) {
            LaunchpadLog.logger().finest("Initilizing Scrollpane");
            jToolListScrollPane = new JScrollPane();
            ScrollPaneLayout layout = new ScrollPaneLayout();
            jToolListScrollPane.setLayout(layout);
            jToolListScrollPane.setViewportView(getJToolList());
        }
        return jToolListScrollPane;
    }

    /**
     * This method initializes jToolList.
     *
     * @return javax.swing.JList
     */
    private JList getJToolList() {
        if (jToolList == null) {
            LaunchpadLog.logger().finest("Initilizing tool list");
            // The tool names are copied once when the list is built, so tools that become
            // available later are not shown.
            String[] tools = toolServices.getAvailableTools().toArray(new String[0]);
            jToolList = new JList<>(tools);
            jToolList.setName("list");

            MouseListener mouseListener = new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    // A double-click with nothing selected does nothing. When several items are
                    // selected, getSelectedValue gives only the one with the lowest index, so only
                    // that tool starts.
                    if (e.getClickCount() == 2 && jToolList.getSelectedValue() != null) {
                        try {
                            LaunchpadLog.logger().info("Starting tool: " + jToolList.getSelectedValue());
                            // The null third argument and this frame are passed straight to
                            // ToolServices; a StartFailureException is logged and reported without
                            // closing the window.
                            toolServices.startTool(jToolList.getSelectedValue().toString(), hostName, null, launchpad);
                        } catch (StartFailureException ste) {
                            LaunchpadLog.logger().severe("Could not start " + jToolList.getSelectedValue());
                            displayMessage("Could not start " + jToolList.getSelectedValue() + "\n" + ste.getMessage());
                        }
                    }
                }
            };
            jToolList.addMouseListener(mouseListener);
        }
        return jToolList;
    }

    /**
     * This method initializes jSouthPanel.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJSouthPanel() {
        if (jSouthPanel == null) {
            LaunchpadLog.logger().finest("initializing south panel");
            jSouthPanel = new JPanel(new BorderLayout());

            jSouthPanel.add(getJButtonPanel(), BorderLayout.NORTH);
        }
        return jSouthPanel;
    }

    /**
     * This method initializes jButtonPanel.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJButtonPanel() {
        if (jButtonPanel == null) {
            LaunchpadLog.logger().finest("initializing button panel");
            // Right alignment puts Start and Close at the right edge, in the order they are added.
            jButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            jButtonPanel.add(getJLaunchToolButton());
            jButtonPanel.add(getJCancelButton());
        }
        return jButtonPanel;
    }

    /**
     * This method initializes jLaunchToolButton.
     *
     * @return javax.swing.JButton
     */
    private JButton getJLaunchToolButton() {
        if (jLaunchToolButton == null) {
            LaunchpadLog.logger().finest("initializing launch button");
            jLaunchToolButton = new JButton();
            jLaunchToolButton.setName("start_button");
            jLaunchToolButton.setText("Start");
            jLaunchToolButton.setMnemonic('s');
            jLaunchToolButton.setToolTipText("Start the selected tool");
            jLaunchToolButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The list keeps its default multi-selection, so one click can start several
                    // tools.
                    if (jToolList.getSelectedValue() != null) {
                        // Each selected tool is started in index order, and a failure does not
                        // stop the loop. For example, if A and C are selected and A fails, a
                        // message is shown for A and C is still started.
                        Object[] values = jToolList.getSelectedValues();
                        for (int i = 0; i < values.length; i++) {
                            try {
                                toolServices.startTool(values[i].toString(), hostName, null, launchpad);
                            } catch (StartFailureException ste) {
                                LaunchpadLog.logger().severe("Could not start " + values[i]);
                                displayMessage("Could not start " + values[i] + "\n" + ste.getMessage());
                            }
                        }
                    }
                }
            });
        }
        return jLaunchToolButton;
    }

    /**
     * This method initializes jCancelButton.
     *
     * @return javax.swing.JButton
     */
    private JButton getJCancelButton() {
        if (jCancelButton == null) {
            LaunchpadLog.logger().finest("Initializing cancel button");
            jCancelButton = new JButton();
            jCancelButton.setName("cancel_button");
            jCancelButton.setText("Close");
            jCancelButton.setMnemonic('c');
            jCancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The button goes through the same confirmation path as the window close box.
                    userClosing();
                }
            });
        }
        return jCancelButton;
    }

    /**
     * Returns the image read from the file at path, or, if reading it throws, an image from the
     * class's loader or the system loader; otherwise null. A null path throws in the File
     * constructor before the try.
     */
    private Image getIconImage(String path) {
        LaunchpadLog.logger().finer("Start fetching application image");
        Image icon = null;
        File imgFile = new File(path);
        if (imgFile != null) {
            LaunchpadLog.logger().finest("Loading image from user cache");
            try {
                FileInputStream imgStream = new FileInputStream(imgFile);
                BufferedInputStream in = new BufferedInputStream(imgStream);
                ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();

                int c;
                // Reads one byte at a time from the buffered stream until read returns -1 at end
                // of stream, so the whole file ends up in memory.
                while ((c = in.read()) != -1) {
                    byteArrayOut.write(c);
                }
                // The image is built from the collected bytes rather than from the file name.
                return Toolkit.getDefaultToolkit().createImage(byteArrayOut.toByteArray());
            } catch (Exception e) {
                // Any exception while opening or reading the file, such as a missing file, leads
                // to the classpath lookup.
                LaunchpadLog.logger().finest("Could not load image from user cache, load it from jar");
                ClassLoader classLoader = this.getClass().getClassLoader();
                // The class's own class loader is tried first, then the system class loader.
                if (null != Toolkit.getDefaultToolkit().getImage(classLoader.getResource(path))) {
                    icon = Toolkit.getDefaultToolkit().getImage(classLoader.getResource(path));
                } else if (null != Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource(path))) {
                    icon = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource(path));
                } else {
                    LaunchpadLog.logger().fine("Could not load application image.");
                    return null;
                }
                return icon;
                
            }
        }
        LaunchpadLog.logger().fine("Could not load application image.");
        return null;
    }

    /**
     * No dialog is shown when no tool is started, and the window stays open. With one started
     * tool, the user may close or cancel. With more than one, the user may close Launchpad, close
     * all listed tools, or cancel.
     */
    private void userClosing() {
        Collection<String> appNames = toolServices.getStartedTools();
        if (1 == appNames.size()) {
            String qu = "Launchpad will be closed. Do you want to proceed?                             ";
            Object[] opt = { "Close", "Cancel" };

            int answ = JOptionPane.showOptionDialog(this, qu, getTitle() + " - Exit", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, opt, opt[0]);
            // Index 0 is "Close"; "Cancel" (1) or dismissing the dialog (-1) leaves everything as
            // it is.
            if (0 == answ) {
                setVisible(false);
                toolServices.exit();
            }
        } else if (appNames.size() > 1) {
            // Each started tool name goes on its own line, for example "A\nB\n" for A and B.
            StringBuilder appStrings = new StringBuilder();
            for (String name : appNames) {
                appStrings.append(name);
                appStrings.append("\n");
            }
            String question = "Do you want to close Launchpad,\n or close all following tools towards " + hostName
                    + "?                     \n\n" + appStrings.toString();
            Object[] options = { "Close Launchpad", "Close All", "Cancel" };
            int n = JOptionPane.showOptionDialog(this, question, getTitle() + " - Exit", JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            // 0 hides the window and calls exit, 1 hides it and calls exitAllTools, and 2 or -1
            // from dismissing leaves everything open.
            if (0 == n) {
                setVisible(false);
                toolServices.exit();
            } else if (1 == n) {
                setVisible(false);
                toolServices.exitAllTools();
            }
        }
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // The superclass runs first so registered window listeners still receive
            // WINDOW_CLOSING; since the close operation does nothing, the frame stays until
            // userClosing hides it.
            super.processWindowEvent(e);
            userClosing();
        } else {
            super.processWindowEvent(e);
        }
    }

    private void displayMessage(final String message) {
        // Called from a background thread, the method queues itself on the event dispatch thread
        // and returns at once without waiting for the dialog.
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable runner = new Runnable() {

                public void run() {
                    displayMessage(message);
                }
            };
            SwingUtilities.invokeLater(runner);
            return;
        }

        Object[] options = { "Close" };
        javax.swing.JOptionPane pane = new javax.swing.JOptionPane(message, javax.swing.JOptionPane.INFORMATION_MESSAGE,
                javax.swing.JOptionPane.DEFAULT_OPTION, null, options); //$NON-NLS-1$
        // createDialog gives a modal dialog centered on this frame, so setVisible(true) blocks
        // until the user presses Close.
        javax.swing.JDialog dialog = pane.createDialog(launchpad, "Message"); //$NON-NLS-1$
        dialog.pack();
        dialog.setVisible(true);

    }

}
