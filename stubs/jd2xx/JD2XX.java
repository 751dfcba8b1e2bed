// Stand-in for FTDI's D2XX driver (jd2xx) and the USB relay boards on it: no USB device exists here.
// Each attached board is a file named by its port index (0 to 9) in the folder given by the system
// property jd2xx.boards (default stubs/boards). The file holds the byte on the board's eight output
// lines as decimal text, so the relay state outlasts close(), open() and a restart, as a latched
// board's does. Deleting the file unplugs the board; creating it plugs one in.
package jd2xx;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

public class JD2XX {

    private Path board;

    public void open(int port) throws IOException {
        Path file = Paths.get(System.getProperty("jd2xx.boards", "stubs/boards"), Integer.toString(port));
        if (!Files.isRegularFile(file)) {
            throw new IOException("No board at port " + port);
        }
        board = file;
    }

    public void close() throws IOException {
        board();
        board = null;
    }

    public int getBitMode() throws IOException {
        return Integer.parseInt(Files.readString(board()).trim());
    }

    /**
     * Ignores mask and mode and only checks that the handle is open, whereas the D2XX driver sets
     * the chip's bit mode and pin directions.
     */
    public void setBitMode(int mask, int mode) throws IOException {
        board();
    }

    public void resetDevice() throws IOException {
        board();
    }

    public void write(int b) throws IOException {
        Files.writeString(board(), Integer.toString(b & 0xff));
    }

    public byte[] read(int n) throws IOException {
        byte[] bytes = new byte[n];
        Arrays.fill(bytes, (byte) getBitMode());
        return bytes;
    }

    // The open board's file; fails when the handle isn't open or the board was unplugged.
    private Path board() throws IOException {
        if (board == null || !Files.isRegularFile(board)) {
            throw new IOException("Device not opened");
        }
        return board;
    }
}
