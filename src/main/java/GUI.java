/*
 * Drives up to ten USB eight-relay boards through the D2XX driver and shows their relays in one
 * Swing window with an optional tray icon. main builds the window and creates ten handles in jd,
 * then calls Refresh, which probes each device index with OpenPort and lists only the boards that
 * answer. Picking a row sets CurrentBoard and reads that board's output byte into State. Each
 * relay button writes State with one bit changed, and ALL ON and ALL OFF write the whole byte.
 * After each read or successful write, State, the button labels and the eight LED panels are
 * brought back into step.
 */
import java.awt.AWTException;
import java.awt.Color;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jd2xx.JD2XX;

// Manager for USB Eight Channel Relay Boards (D2XX module)

public class GUI {

    /**
     * List of the boards that answered the last Refresh; its rows line up with the first
     * model1.size() entries of Ports.
     */
    static JList list1;
    /**
     * Backing model of list1; Refresh empties and refills it, and each row's index is the index
     * into Ports.
     */
    static DefaultListModel model1;
    public static Object[] devs;
    /**
     * One driver handle per device index 0 to 9; OpenPort may replace an entry with a fresh
     * handle, so callers always read jd[port] again after probing.
     */
    static JD2XX[] jd = new JD2XX[10];
    static JD2XX test = new JD2XX();

    public static int BoardsCount = 0;
    /**
     * A device index (0 to 9), not a list row; the selection listener maps the row through Ports
     * before storing it here.
     */
    public static int CurrentBoard = 0;
    /**
     * The port of each row of list1, since Refresh lists only the ports that open.
     */
    static int[] Ports = new int[10];
    //-----------------------------------------------------------------------------------
    // GUI Properties
    //-----------------------------------------------------------------------------------
    static final JFrame frame = new JFrame("Relayco USB Eight Channel Relay Board Manager - ver.1.0");
    /**
     * Frame position and size in pixels, applied together in main by frame.setBounds.
     */
    static int X = 400;
    static int Y = 200;
    static int Width = 600;
    static int Heigh = 400;
    // Set Relay Board Picture to show in Tray and frame icon
    public static String PicName = "12V_1.JPG";
    /**
     * Loaded by file name relative to the working directory; the same image serves as the tray
     * icon and the frame icon.
     */
    static Image image = Toolkit.getDefaultToolkit().getImage(PicName);
    /**
     * Shown only when Tray finds the system tray supported; the tooltip text is given here once.
     */
    static TrayIcon trayIcon = new TrayIcon(image, "USB Eight Channel Relay Board Manager\nver 1.0");

    //tags
    static final JButton B1 = new JButton("Relay 1 ON");
    static final JButton B2 = new JButton("Relay 2 ON");
    static final JButton B3 = new JButton("Relay 3 ON");
    static final JButton B4 = new JButton("Relay 4 ON");
    static final JButton B5 = new JButton("Relay 5 ON");
    static final JButton B6 = new JButton("Relay 6 ON");
    static final JButton B7 = new JButton("Relay 7 ON");
    static final JButton B8 = new JButton("Relay 8 ON");
    static final JButton B9 = new JButton("ALL ON");
    static final JButton B10 = new JButton("ALL OFF");

    /**
     * Grid for the relay buttons: column c and row r sit at x = 16 + 210c and y = 20 + 60r, so for
     * example column 1 row 3 lands at (226, 200).
     */
    static int buttonsX = 16;
    static int buttonsY = 20;
    static int buttonStepX = 210;
    static int ButtonStepY = 60;
    static int ButtonWidth = 150;
    static int ButtonHeigh = 35;

    static int ListX = 420;
    static int ListY = 40;
    static int ListWidth = 150;
    static int ListHeigh = 280;

    /**
     * LED strip geometry: 48 by 14 pixel panels on one row at y 352, just below the 350 pixel high
     * tab panel.
     */
    static int LedX = 48;
    static int LedY = 352;
    static int LedW = 48;
    static int LedH = 14;

    /**
     * Eight panels used as lamps; SetLeds colours panel n from bit n-1 of the relay byte.
     */
    static JPanel led1 = new JPanel();
    static JPanel led2 = new JPanel();
    static JPanel led3 = new JPanel();
    static JPanel led4 = new JPanel();
    static JPanel led5 = new JPanel();
    static JPanel led6 = new JPanel();
    static JPanel led7 = new JPanel();
    static JPanel led8 = new JPanel();

    /**
     * ColorOff is null, and a component with a null background takes its parent's background, so
     * an off LED simply blends into the frame.
     */
    static Color ColorOn = Color.green;
    static Color ColorOff = null;

    /**
     * Last relay byte written to or read from the current board, bit 0 for relay 1 up to bit 7 for
     * relay 8; the buttons combine it with a mask, so it must match the board before the next
     * click.
     */
    public static int State;

    static int StateX = 270;
    static int StateY = 20;

    static int StepState = 20;
    static int StateWidth = 100;
    static int StateHeigh = 20;

    //********************* OpenPort() ****************************
    // Checks whether the port is usable; if not, reopens it in bit-bang mode
    //*************************************************************
    public static boolean OpenPort(int port) {
        // Stays false only when the existing handle fails and the reopen also fails.
        boolean OpenedState = false;
        try {
            // Used purely as a liveness probe: a working open handle answers, while a closed,
            // never opened or unplugged one throws and falls into the reopen path.
            jd[port].getBitMode();
            OpenedState = true;
        } catch (IOException ex) {
            try {
                // The old handle is closed before it is replaced, so the device is free to open
                // again. A handle that was never opened refuses, and that is ignored.
                jd[port].close();
            } catch (IOException c) {
            }
            try {
                // A new handle object is needed because the old one was closed above.
                jd[port] = new JD2XX();
                jd[port].open(port);
                // Mask 255 makes all eight data lines outputs and mode 1 selects asynchronous
                // bit-bang, so each byte written later sets the relay lines directly.
                jd[port].setBitMode(255, 1);
                OpenedState = true;
            } catch (IOException f) {
                // board not available; a handle opened without its bit mode is closed, so the
                // next probe fails and retries
                try {
                    jd[port].close();
                } catch (IOException c) {
                }
            }
        }
        // True means jd[port] holds an open handle; callers must index jd again afterwards, since
        // the array entry may now be a different object.
        return OpenedState;
    }

    /**
     * Installs the tray icon and its popup menu only when the platform supports a system tray;
     * otherwise nothing happens and the frame alone controls the program.
     */
    public static void Tray() {
        //SystemTray
        if (SystemTray.isSupported()) {
            // Single shared tray instance; the icon added to it keeps the listeners registered
            // below alive.
            final SystemTray tray = SystemTray.getSystemTray();
            trayIcon.setImageAutoSize(true);
            // A plain click on the tray icon (the icon's action event) toggles the frame, so the
            // window can be hidden and brought back without the menu.
            trayIcon.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (frame.isVisible()) {
                        frame.setVisible(false);
                    } else {
                        frame.setVisible(true);
                    }
                }
            });
            // If the tray refuses the icon, the failure is ignored and the menu is still built,
            // but it then has no icon to open it from.
            try {
                tray.add(trayIcon);
            } catch (AWTException ex) {
            }

            // Lightweight Swing popup shown by hand from the tray mouse listener, because a tray
            // icon is not a Swing component and cannot own it.
            final JPopupMenu jpopup = new JPopupMenu();

            JLabel label = new JLabel("  www.relayco.example");
            label.setBounds(0, 0, 10, 20);
            jpopup.add(label);

            jpopup.addSeparator();

            JMenuItem Restore = new JMenuItem("Show", new ImageIcon("computer.png"));
            jpopup.add(Restore);

            JMenuItem Hide = new JMenuItem("Hide", new ImageIcon("desktop_empty.png"));
            jpopup.add(Hide);

            JMenuItem OpenFile = new JMenuItem("Open File", new ImageIcon("arrow_left.png"));
            jpopup.add(OpenFile);

            jpopup.addSeparator();

            JMenuItem exitMI = new JMenuItem("Exit", new ImageIcon("cross.png"));
            jpopup.add(exitMI);

            // Both press and release route to the same check so the menu opens on whichever event
            // the platform marks as the popup trigger.
            trayIcon.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // On X11 the popup trigger comes with the press, elsewhere with the release.
                    mouseReleased(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        // The popup is placed 110 pixels above the click point so it opens upward
                        // from the taskbar, for example a click at (800, 1060) places it at (800,
                        // 950).
                        jpopup.setLocation(e.getX(), e.getY() - 110);
                        // With no Swing component behind the tray icon, the popup is set as its
                        // own invoker so setVisible can show it.
                        jpopup.setInvoker(jpopup);
                        jpopup.setVisible(true);

                    }
                }
            }
            );
            // Hide and Show only change visibility; board handles and State stay as they are.
            Hide.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    frame.setVisible(false);
                }
            });
            Restore.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    frame.setVisible(true);
                }
            });
            exitMI.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Ends the JVM directly; open board handles are not closed first.
                    System.exit(0);
                }
            });
        }

    }

    /**
     * Maps the low eight bits of LedState to the eight panels, bit 0 to led1 up to bit 7 to led8;
     * for example 0x05 lights led1 and led3 and clears the rest. Higher bits are ignored, so a
     * sign-extended negative value shows the same as its low byte.
     */
    public static void SetLeds(int LedState) {
        if ((LedState & 0x01) == 0) {
            led1.setBackground(ColorOff);
        } else {
            led1.setBackground(ColorOn);
        }
        if ((LedState & 0x02) == 0) {
            led2.setBackground(ColorOff);
        } else {
            led2.setBackground(ColorOn);

        }
        if ((LedState & 0x04) == 0) {
            led3.setBackground(ColorOff);
        } else {
            led3.setBackground(ColorOn);
        }
        if ((LedState & 0x08) == 0) {
            led4.setBackground(ColorOff);
        } else {
            led4.setBackground(ColorOn);
        }
        if ((LedState & 0x10) == 0) {
            led5.setBackground(ColorOff);
        } else {
            led5.setBackground(ColorOn);
        }
        if ((LedState & 0x20) == 0) {
            led6.setBackground(ColorOff);
        } else {
            led6.setBackground(ColorOn);
        }
        if ((LedState & 0x40) == 0) {
            led7.setBackground(ColorOff);
        } else {
            led7.setBackground(ColorOn);
        }
        if ((LedState & 0x80) == 0) {
            led8.setBackground(ColorOff);
        } else {
            led8.setBackground(ColorOn);
        }
    }

    /**
     * Rebuilds the board list from scratch: every one of the ten device indexes is probed with
     * OpenPort, and only those that answer get a row.
     */
    public static void Refresh() {
        model1.removeAllElements();
        // The bound of 10 matches the sizes of jd and Ports, so a board at device index 10 or
        // higher is never listed.
        for (int i = 0; i < 10; i++) {
            if (OpenPort(i)) {
                // The row number is taken before the add, so it equals the new row's index; for
                // example, if only indexes 0 and 3 open, Ports becomes {0, 3} and the rows read
                // "USB Relay Board 1" and "USB Relay Board 4".
                Ports[model1.size()] = i;
                model1.addElement("USB Relay Board " + (i + 1));
            }
        }
    }//End of Refresh()

    //*************************************************************************************************
    // GUI
    //*************************************************************************************************
    public static void main(String args[]) {

        // Exit on close means closing the window ends the program even when a tray icon exists;
        // Hide is the way to keep it running.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        // With a null layout every component's position comes only from its setBounds call, so
        // each component added below needs explicit bounds or it will not show.
        frame.setLayout(null);

        // The 400 by 350 panel holds the tabbed pane on the left; the board list and Refresh
        // button sit to its right, from x 420.
        final JPanel Panel1 = new JPanel();
        Panel1.setBounds(0, 0, 400, 350);
        Panel1.setLayout(null);
        frame.add(Panel1);

        final JTabbedPane tab = new JTabbedPane();
        tab.setBounds(0, 0, 400, 350);
        Panel1.add(tab);

        final JPanel panel1 = new JPanel();
        tab.add("Control", panel1);
        panel1.setLayout(null);

        // Set Leds At The BOTTOM
        frame.add(led1);
        led1.setVisible(true);
        // Each LED is placed at x = 49n + 2 for n from 0 to 7, a 48 pixel panel plus a one pixel
        // gap; led8 therefore spans x 345 to 393, inside the 400 pixel panel width.
        led1.setBounds(LedX * 0 + 2, LedY, LedW, LedH);
        frame.add(led2);
        led2.setVisible(true);
        led2.setBounds(LedX * 1 + 3, LedY, LedW, LedH);

        frame.add(led3);
        led3.setVisible(true);
        led3.setBounds(LedX * 2 + 4, LedY, LedW, LedH);

        frame.add(led4);
        led4.setVisible(true);
        led4.setBounds(LedX * 3 + 5, LedY, LedW, LedH);

        frame.add(led5);
        led5.setVisible(true);
        led5.setBounds(LedX * 4 + 6, LedY, LedW, LedH);

        frame.add(led6);
        led6.setVisible(true);
        led6.setBounds(LedX * 5 + 7, LedY, LedW, LedH);

        frame.add(led7);
        led7.setVisible(true);
        led7.setBounds(LedX * 6 + 8, LedY, LedW, LedH);

        frame.add(led8);
        led8.setVisible(true);
        led8.setBounds(LedX * 7 + 9, LedY, LedW, LedH);

        // Buttons B1..B10
        panel1.add("Tab 1", B1);
        panel1.setLayout(null);
        // Relays 1 to 4 fill the left column from top to bottom.
        B1.setBounds(buttonsX + buttonStepX * 0, buttonsY + ButtonStepY * 0, ButtonWidth, ButtonHeigh);
        B1.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B2);
        panel1.setLayout(null);

        B2.setBounds(buttonsX + buttonStepX * 0, buttonsY + ButtonStepY * 1, ButtonWidth, ButtonHeigh);
        B2.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B3);
        panel1.setLayout(null);
        B3.setBounds(buttonsX + buttonStepX * 0, buttonsY + ButtonStepY * 2, ButtonWidth, ButtonHeigh);
        B3.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B4);
        panel1.setLayout(null);
        B4.setBounds(buttonsX + buttonStepX * 0, buttonsY + ButtonStepY * 3, ButtonWidth, ButtonHeigh);
        B4.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B5);
        panel1.setLayout(null);
        // Relays 5 to 8 fill the right column from bottom to top, so relay 5 sits beside relay 4
        // and relay 8 beside relay 1.
        B5.setBounds(buttonsX + buttonStepX * 1, buttonsY + ButtonStepY * 3, ButtonWidth, ButtonHeigh);
        B5.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B6);
        panel1.setLayout(null);
        B6.setBounds(buttonsX + buttonStepX * 1, buttonsY + ButtonStepY * 2, ButtonWidth, ButtonHeigh);
        B6.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B7);
        panel1.setLayout(null);
        B7.setBounds(buttonsX + buttonStepX * 1, buttonsY + ButtonStepY * 1, ButtonWidth, ButtonHeigh);
        B7.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B8);
        panel1.setLayout(null);

        B8.setBounds(buttonsX + buttonStepX * 1, buttonsY + ButtonStepY * 0, ButtonWidth, ButtonHeigh);
        B8.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B9);
        panel1.setLayout(null);

        // ALL ON and ALL OFF share row 4 under the two relay columns.
        B9.setBounds(buttonsX + buttonStepX * 0, buttonsY + ButtonStepY * 4, ButtonWidth, ButtonHeigh);
        B9.setIcon(new ImageIcon("joystick.png"));

        panel1.add("Tab 1", B10);
        panel1.setLayout(null);

        B10.setBounds(buttonsX + buttonStepX * 1, buttonsY + ButtonStepY * 4, ButtonWidth, ButtonHeigh);
        B10.setIcon(new ImageIcon("joystick.png"));

        // Board List
        JLabel label1 = new JLabel("Select USB Relay Board");
        // The label is given the list's 280 pixel height but starts at y = 40 - 140 - 11 = -111; a
        // JLabel centres its text vertically, so the text lands near y 29, just above the list at
        // y 40.
        label1.setBounds(ListX, ListY - ListHeigh / 2 - 11, ListWidth, ListHeigh);
        frame.add(label1);

        // The model must exist before Refresh runs further down, since Refresh writes into it.
        model1 = new DefaultListModel();  //Custom model for jlist
        list1 = new JList(model1);
        // Wrapping list1 in the scroll pane below moves it into the pane's viewport, because a
        // Swing component has a single parent; the scroll pane is what stays on the frame.
        frame.add(list1);

        // Add Scroll Pane
        JScrollPane spanel2 = new JScrollPane(list1);
        spanel2.setBounds(ListX, ListY, ListWidth, ListHeigh);

        frame.add(spanel2);

        final JButton Refresh = new JButton("Refresh");
        frame.add(Refresh);
        // Placed 10 pixels under the list: y = 40 + 280 + 10 = 330.
        Refresh.setBounds(ListX, ListY + ListHeigh + 10, ListWidth, ButtonHeigh);
        Refresh.setIcon(new ImageIcon("arrow_refresh.png"));

        // The frame is shown before the boards are probed, so a slow probe happens with the window
        // already on screen.
        frame.setIconImage(image);
        frame.setBounds(X, Y, Width, Heigh);
        frame.setVisible(true);

        // Every slot needs a handle before Refresh, because OpenPort calls a method on jd[port]
        // before anything else and a null entry would not be caught.
        jd[0] = new JD2XX();
        jd[1] = new JD2XX();
        jd[2] = new JD2XX();
        jd[3] = new JD2XX();
        jd[4] = new JD2XX();
        jd[5] = new JD2XX();
        jd[6] = new JD2XX();
        jd[7] = new JD2XX();
        jd[8] = new JD2XX();
        jd[9] = new JD2XX();
        // First probe of all ten indexes; no row is selected yet, so CurrentBoard stays 0 until
        // the user picks a board.
        Refresh();

        // State is still 0 here, so all LEDs start off to match the "ON" labels the relay buttons
        // start with.
        SetLeds(State);
        Tray();

        // The empty handler adds no behaviour; the exit-on-close setting above still decides what
        // closing does.
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
            }//windowClosing(WindowEvent we)
        });


//---------------------------------------------------------------------------
// Programm "bodi"
//---------------------------------------------------------------------------

// B1
        B1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A failed probe leaves State, the label and the LEDs untouched and only reports
                // the error.
                if (OpenPort(CurrentBoard)) {

                    try {
                        // The board is reset before every write, and the write then sends the full
                        // byte, so the board ends up showing exactly the byte in State.
                        jd[CurrentBoard].resetDevice();
                        // The button label records the relay state. "ON" means the relay is
                        // currently off, so this click sets the bit. The label must flip together
                        // with State, or the next click inverts the wrong way. Each branch writes the
                        // new byte first, so State and the label change only when the write succeeds.
                        if (B1.getText() == "Relay 1 ON") {
                            jd[CurrentBoard].write(State | 0x01);
                            State |= 0x01;
                            B1.setText("Relay 1 OFF");
                        } else {
                            jd[CurrentBoard].write(State & 0xfe);
                            State &= 0xfe;
                            B1.setText("Relay 1 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    // Runs on success and on a write error; after an error State is unchanged, so
                    // the LEDs keep showing the last state that was written.
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B1.addActionL....

// B2
        B2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OpenPort(CurrentBoard)) {

                    try {
                        jd[CurrentBoard].resetDevice();
                        // Same toggle as relay 1 on bit 1; for example with State 0x05 a click
                        // writes 0x07 and the label turns to "Relay 2 OFF".
                        if (B2.getText() == "Relay 2 ON") {
                            jd[CurrentBoard].write(State | 0x02);
                            State |= 0x02;
                            B2.setText("Relay 2 OFF");
                        } else {
                            // 0xfd is every bit but bit 1, so only relay 2 is cleared: 0x07
                            // becomes 0x05.
                            jd[CurrentBoard].write(State & 0xfd);
                            State &= 0xfd;
                            B2.setText("Relay 2 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B2.addActionL....

// B3
        B3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OpenPort(CurrentBoard)) {

                    try {
                        jd[CurrentBoard].resetDevice();
                        if (B3.getText() == "Relay 3 ON") {
                            jd[CurrentBoard].write(State | 0x04);
                            State |= 0x04;
                            B3.setText("Relay 3 OFF");
                        } else {
                            jd[CurrentBoard].write(State & 0xfb);
                            State &= 0xfb;
                            B3.setText("Relay 3 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B3.addActionL....

// B4
        B4.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OpenPort(CurrentBoard)) {

                    try {
                        jd[CurrentBoard].resetDevice();
                        // Bit 3 (0x08) for relay 4; the clear mask 0xf7 keeps the other seven
                        // bits.
                        if (B4.getText() == "Relay 4 ON") {
                            jd[CurrentBoard].write(State | 0x08);
                            State |= 0x08;
                            B4.setText("Relay 4 OFF");
                        } else {
                            jd[CurrentBoard].write(State & 0xf7);
                            State &= 0xf7;
                            B4.setText("Relay 4 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B4.addActionL....

// B5
        B5.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OpenPort(CurrentBoard)) {

                    try {
                        jd[CurrentBoard].resetDevice();
                        if (B5.getText() == "Relay 5 ON") {
                            // Bit 4 (0x10) for relay 5, which sits in the right column bottom row;
                            // the mask 0xef clears only it.
                            jd[CurrentBoard].write(State | 0x10);
                            State |= 0x10;
                            B5.setText("Relay 5 OFF");
                        } else {
                            jd[CurrentBoard].write(State & 0xef);
                            State &= 0xef;
                            B5.setText("Relay 5 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B5.addActionL....

// B6
        B6.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OpenPort(CurrentBoard)) {

                    try {
                        jd[CurrentBoard].resetDevice();
                        if (B6.getText() == "Relay 6 ON") {
                            jd[CurrentBoard].write(State | 0x20);
                            State |= 0x20;
                            B6.setText("Relay 6 OFF");
                        } else {
                            jd[CurrentBoard].write(State & 0xdf);
                            State &= 0xdf;
                            B6.setText("Relay 6 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B6.addActionL....

// B7
        B7.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OpenPort(CurrentBoard)) {

                    try {
                        jd[CurrentBoard].resetDevice();
                        if (B7.getText() == "Relay 7 ON") {
                            // Bit 6 (0x40) for relay 7; 0xbf clears only that bit.
                            jd[CurrentBoard].write(State | 0x40);
                            State |= 0x40;
                            B7.setText("Relay 7 OFF");
                        } else {
                            jd[CurrentBoard].write(State & 0xbf);
                            State &= 0xbf;
                            B7.setText("Relay 7 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B7.addActionL....

// B8
        B8.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (OpenPort(CurrentBoard)) {

                    try {
                        jd[CurrentBoard].resetDevice();
                        if (B8.getText() == "Relay 8 ON") {
                            // Bit 7 (0x80) is the top bit of the byte; clearing it with 0x7f also
                            // drops any bits above the low eight that State may hold.
                            jd[CurrentBoard].write(State | 0x80);
                            State |= 0x80;
                            B8.setText("Relay 8 OFF");
                        } else {
                            jd[CurrentBoard].write(State & 0x7f);
                            State &= 0x7f;
                            B8.setText("Relay 8 ON");
                        }
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }
                    SetLeds(State);

                } //OpenPort(CurrentBoard)==false
                else {
                    JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                }

            }//actionPerformed
        }); //B8.addActionL....

// B9  ALL  ON
        B9.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                {

                    try {
                        // Writes straight to the handle of CurrentBoard; an IOException from the
                        // reset or the write skips every update below and shows the error.
                        jd[CurrentBoard].resetDevice();
                        // State, the labels and the LEDs change only after the write succeeds.
                        jd[CurrentBoard].write(0xff);
                        State = 0xff;
                        B1.setText("Relay 1 OFF");
                        B2.setText("Relay 2 OFF");
                        B3.setText("Relay 3 OFF");
                        B4.setText("Relay 4 OFF");
                        B5.setText("Relay 5 OFF");
                        B6.setText("Relay 6 OFF");
                        B7.setText("Relay 7 OFF");
                        B8.setText("Relay 8 OFF");
                        SetLeds(State);

                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }

                }
            }//actionPerformed
        }); //B9.addActionL....

// B10  ALL OFF
        B10.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                {

                    try {
                        // Writing 0x00 drives all eight lines low, and all labels return to "ON",
                        // their starting text.
                        jd[CurrentBoard].resetDevice();
                        // This mirrors ALL ON: State, the labels and the LEDs follow only on success.
                        jd[CurrentBoard].write(0x00);
                        State = 0x00;
                        B1.setText("Relay 1 ON");
                        B2.setText("Relay 2 ON");
                        B3.setText("Relay 3 ON");
                        B4.setText("Relay 4 ON");
                        B5.setText("Relay 5 ON");
                        B6.setText("Relay 6 ON");
                        B7.setText("Relay 7 ON");
                        B8.setText("Relay 8 ON");
                        SetLeds(State);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(frame, "Command not sent !", "Write Error", JOptionPane.ERROR_MESSAGE);
                    }

                }
            }//actionPerformed
        }); //B10.addActionL....

// Refresh
        Refresh.addActionListener(new ActionListener() {
            // Re-running the probe rebuilds the rows and Ports; CurrentBoard keeps its old device
            // index until a row is picked again.
            @Override
            public void actionPerformed(ActionEvent e) {
// Check if USBRelay_Board list is changed and filling manu
                Refresh();
            }//actionPerformed
        }); //Refresh.addActionL....

// MyList
        list1.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                // Intermediate events while the selection is still moving are skipped, so each
                // pick reads the board once.
                if (!event.getValueIsAdjusting()) {
                    // With no row selected (index -1), CurrentBoard keeps its previous value and
                    // that board is probed and read again.
                    if (list1.getSelectedIndex() >= 0) {
                        CurrentBoard = Ports[list1.getSelectedIndex()];
                    }
                    // Open Com Port
                    {
                        // The probe guarantees an open handle in jd[CurrentBoard] before it is
                        // closed and reopened below.
                        if (OpenPort(CurrentBoard)) {
                            try {
                                // The existing handle is closed before the same device index is
                                // opened again on the same object, which the driver requires
                                // before a second open.
                                jd[CurrentBoard].close();
                                jd[CurrentBoard].open(CurrentBoard);

                                // Read current DO state
                                byte[] rd = jd[CurrentBoard].read(1);
                                // rd[0] is a signed byte, so a value with bit 7 set, such as 0x81,
                                // makes State -127; SetLeds and the label tests below read single
                                // bits, so they still see relays 1 and 8 on.
                                State = rd[0];
                                SetLeds(State);
                                // Update buttons
                                if ((rd[0] & 0x01) != 0) {
                                    // A set bit means the relay is on, so its button is labelled
                                    // to switch it OFF; this keeps each label in the form the
                                    // relay listeners test for.
                                    B1.setText("Relay 1 OFF");
                                } else {
                                    B1.setText("Relay 1 ON");
                                }
                                if ((rd[0] & 0x02) != 0) {
                                    B2.setText("Relay 2 OFF");
                                } else {
                                    B2.setText("Relay 2 ON");
                                }
                                if ((rd[0] & 0x04) != 0) {
                                    B3.setText("Relay 3 OFF");
                                } else {
                                    B3.setText("Relay 3 ON");
                                }
                                if ((rd[0] & 0x08) != 0) {
                                    B4.setText("Relay 4 OFF");
                                } else {
                                    B4.setText("Relay 4 ON");
                                }
                                if ((rd[0] & 0x10) != 0) {
                                    B5.setText("Relay 5 OFF");
                                } else {
                                    B5.setText("Relay 5 ON");
                                }
                                if ((rd[0] & 0x20) != 0) {
                                    B6.setText("Relay 6 OFF");
                                } else {
                                    B6.setText("Relay 6 ON");
                                }
                                if ((rd[0] & 0x40) != 0) {
                                    B7.setText("Relay 7 OFF");
                                } else {
                                    B7.setText("Relay 7 ON");
                                }
                                if ((rd[0] & 0x80) != 0) {
                                    B8.setText("Relay 8 OFF");
                                } else {
                                    B8.setText("Relay 8 ON");
                                }

                            } catch (IOException ex) {
                                // Any read or reopen failure leaves State and the labels as they
                                // were before the selection changed.
                                JOptionPane.showMessageDialog(frame, "Board not fount, please refresh !", "Read Error", JOptionPane.ERROR_MESSAGE);
                            }

                        } // if (OpenPort(CurrentBoard)){
                        else {
                            JOptionPane.showMessageDialog(frame, "Board not fount, please refresh !", "Read Error", JOptionPane.ERROR_MESSAGE);
                        }//else {
                    }

                }//if (!event.getValueIsAdjusting()){
            }//public void valueChanged(ListSelectionEvent event) {
        });
    }// mAIN
}
