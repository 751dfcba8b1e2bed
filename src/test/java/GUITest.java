/*
 * JUnit tests that drive the relay program through its static Swing components while the D2XX stub
 * reads and writes relay bytes in a temporary folder of board files. start() plugs in boards at
 * ports 0 and 1 and launches the program once, so every test shares one window and one set of
 * board files. JUnit fixes no test order, so each test that depends on relay state first writes
 * the board file or selects the board it needs. clickWhileWriteFails swaps the current board's
 * handle in GUI.jd for one whose writes fail, then puts the original back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

import jd2xx.JD2XX;

import org.junit.BeforeClass;
import org.junit.Test;

// Runs the program once against a temporary board folder of the D2XX stand-in.
public class GUITest {

    static Path boards;
    /**
     * Index i holds the button and LED of relay i + 1, matching bit i of a board byte in
     * assertRelays.
     */
    static JButton[] relays = {GUI.B1, GUI.B2, GUI.B3, GUI.B4, GUI.B5, GUI.B6, GUI.B7, GUI.B8};
    static JPanel[] leds = {GUI.led1, GUI.led2, GUI.led3, GUI.led4, GUI.led5, GUI.led6, GUI.led7, GUI.led8};

    @BeforeClass
    public static void start() throws IOException {
        boards = Files.createTempDirectory("boards");
        Files.writeString(boards.resolve("0"), "0");
        Files.writeString(boards.resolve("1"), "0");
        // The stub reads this property on every open, so it must be set before GUI.main opens any
        // port.
        System.setProperty("jd2xx.boards", boards.toString());
        GUI.main(new String[0]);
    }

    static int board(int port) throws IOException {
        return Integer.parseInt(Files.readString(boards.resolve(Integer.toString(port))));
    }

    static void select(int index) {
        GUI.list1.clearSelection();
        // Clearing first makes the selection change even when this index is already selected,
        // since setting an unchanged selection fires no event.
        GUI.list1.setSelectedIndex(index);
    }

    // The button or menu item with this text among the container's children.
    static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + text);
    }

    // Clicks the button while the current board's writes fail, and closes the error dialog it opens.
    static void clickWhileWriteFails(AbstractButton b) {
        JD2XX board = GUI.jd[GUI.CurrentBoard];
        // The base class's resetDevice would throw on this never-opened handle, so it becomes a
        // no-op and only write fails.
        GUI.jd[GUI.CurrentBoard] = new JD2XX() {
            @Override
            public void resetDevice() {
            }

            @Override
            public void write(int value) throws IOException {
                throw new IOException("write failed");
            }
        };
        // The error dialog blocks doClick until it closes, so a timer closes the first visible
        // dialog 100 ms later and then stops itself.
        Timer close = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isVisible()) {
                    w.dispose();
                    ((Timer) e.getSource()).stop();
                }
            }
        });
        close.start();
        b.doClick();
        // Restoring the real handle keeps the later tests on the file-backed board.
        GUI.jd[GUI.CurrentBoard] = board;
    }

    // Each relay's label and LED show the bit of its relay in state.
    static void assertRelays(int state) {
        for (int i = 0; i < 8; i++) {
            // For state 129 only bits 0 and 7 are set, so relays 1 and 8 are on: their buttons
            // read "Relay 1 OFF" and "Relay 8 OFF", and their LEDs are green.
            boolean on = (state & (1 << i)) != 0;
            assertEquals("Relay " + (i + 1) + (on ? " OFF" : " ON"), relays[i].getText());
            assertEquals(on, Color.green.equals(leds[i].getBackground()));
        }
    }

    @Test
    public void startListsTheAttachedBoards() {
        assertEquals(2, GUI.model1.size());
        assertEquals("USB Relay Board 1", GUI.model1.get(0));
        assertEquals("USB Relay Board 2", GUI.model1.get(1));
        // Port 5 has no board file, so opening it fails.
        assertFalse(GUI.OpenPort(5));
    }

    @Test
    public void choosingABoardReadsItsRelays() throws IOException {
        // The byte is written before the selection, so 129 is what the board read returns.
        Files.writeString(boards.resolve("1"), "129");
        select(1);
        assertEquals(1, GUI.CurrentBoard);
        assertRelays(129);
    }

    @Test
    public void relayButtonTogglesItsRelay() throws IOException {
        Files.writeString(boards.resolve("0"), "0");
        select(0);
        GUI.B2.doClick();
        assertEquals(0x02, board(0));
        assertRelays(0x02);
        GUI.B2.doClick();
        assertEquals(0, board(0));
        assertRelays(0);
    }

    @Test
    public void allOnAndAllOffSwitchEveryRelay() throws IOException {
        select(0);
        GUI.B9.doClick();
        assertEquals(255, board(0));
        assertRelays(255);
        GUI.B10.doClick();
        assertEquals(0, board(0));
        assertRelays(0);
        // A failed ALL ON or ALL OFF leaves State, so the next relay click switches that relay alone.
        clickWhileWriteFails(GUI.B9);
        // The failed write left every relay off, so the buttons and LEDs still show 0.
        assertRelays(0);
        GUI.B1.doClick();
        assertEquals(0x01, board(0));
        clickWhileWriteFails(GUI.B10);
        assertRelays(0x01);
        GUI.B2.doClick();
        // Relay 1 stays on from the earlier click, so adding relay 2 gives 0x01 | 0x02 = 3.
        assertEquals(0x03, board(0));
        assertRelays(0x03);
    }

    @Test
    public void refreshFollowsPluggedAndUnpluggedBoards() throws IOException {
        // A file named 2 plugs in a third board at port 2.
        Files.writeString(boards.resolve("2"), "0");
        button(GUI.frame.getContentPane(), "Refresh").doClick();
        assertEquals(3, GUI.model1.size());
        assertEquals("USB Relay Board 3", GUI.model1.get(2));
        Files.delete(boards.resolve("2"));
        button(GUI.frame.getContentPane(), "Refresh").doClick();
        assertEquals(2, GUI.model1.size());
    }

    @Test
    public void trayIconActionTogglesTheWindow() {
        // Calling the first action listener directly behaves like clicking the tray icon.
        ActionListener action = GUI.trayIcon.getActionListeners()[0];
        ActionEvent e = new ActionEvent(GUI.trayIcon, ActionEvent.ACTION_PERFORMED, "");
        action.actionPerformed(e);
        assertFalse(GUI.frame.isVisible());
        action.actionPerformed(e);
        assertTrue(GUI.frame.isVisible());
    }

    @Test
    public void trayMenuOpensOnPressAndHidesAndShows() {
        // A right-button press at (500, 500) with the popup-trigger flag set, handed to every
        // mouse listener of the tray icon.
        MouseEvent press = new MouseEvent(GUI.frame, MouseEvent.MOUSE_PRESSED, 0, 0, 500, 500, 1, true, MouseEvent.BUTTON3);
        for (MouseListener l : GUI.trayIcon.getMouseListeners()) {
            l.mousePressed(press);
        }
        // The popup that opened is read from the first element of the menu selection path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertTrue(menu.isVisible());
        button(menu, "Hide").doClick();
        assertFalse(GUI.frame.isVisible());
        button(menu, "Show").doClick();
        assertTrue(GUI.frame.isVisible());
    }
}
