/*
 * Unit tests of Transfer that build one over in-memory or temporary-file endpoints, call run() on
 * the current thread, and then check the copied data and the flags and counters it leaves. The
 * cases are reader to writer, stream to RandomAccessFile with a starting offset, cancelling from
 * an observer, and read failures.
 */
package unlimited.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

public class TransferTest {

    @Test
    public void copiesCharsFromReaderToWriter() {
        StringWriter out = new StringWriter();
        Transfer transfer = new Transfer("text", 11, 0,
            new BufferedReader(new StringReader("hello world")), new BufferedWriter(out));
        transfer.run();
        assertEquals("hello world", out.toString());
        // run() leaves the cancelled flag set even after a normal, complete copy, so isCancelled
        // alone does not mean the copy was stopped early.
        assertTrue(transfer.isCancelled());
        assertFalse(transfer.isError());
    }

    @Test
    public void writesIntoRandomAccessFileAtItsPointerCountingTheOffset() throws Exception {
        File file = File.createTempFile("transfer", ".bin");
        Files.write(file.toPath(), "0123".getBytes("US-ASCII"));
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        randomAccessFile.seek(4);
        // The offset 4 matches the four bytes already in the file and the pointer set by seek, and
        // the length 10 is that offset plus the six new bytes.
        Transfer transfer = new Transfer("file", 10, 4,
            new BufferedInputStream(new ByteArrayInputStream("abcdef".getBytes("US-ASCII"))),
            randomAccessFile);
        transfer.run();
        assertEquals("0123abcdef", new String(Files.readAllBytes(file.toPath()), "US-ASCII"));
        // The count includes the offset: 4 + 6 = 10, and 10 of 10 gives 100 percent.
        assertEquals(10, transfer.getTransferred());
        assertEquals(100, transfer.getPercent());
    }

    @Test
    public void cancelFromAnObserverEndsTheCopyShort() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Transfer transfer = new Transfer("big", 100000, 0,
            new BufferedInputStream(new ByteArrayInputStream(new byte[100000])),
            new BufferedOutputStream(out));
        // Cancelling at the first notification stops the copy well before all 100000 bytes, which
        // both the counter and the output size show.
        transfer.addObserver((observable, arg) -> transfer.setCancelled(true));
        transfer.run();
        assertTrue(transfer.isCancelled());
        assertTrue(transfer.getTransferred() < 100000);
        assertTrue(out.size() < 100000);
    }

    @Test
    public void failedReadSetsTheErrorFlagButSocketClosedDoesNot() {
        assertTrue(copyFailingWith("disk error").isError());
        // An IOException whose message is exactly Socket closed is not counted as an error, while
        // any other message is; either way the transfer ends cancelled.
        assertFalse(copyFailingWith("Socket closed").isError());
    }

    static Transfer copyFailingWith(final String message) {
        InputStream failing = new InputStream() {
            public int read() throws IOException {
                throw new IOException(message);
            }
        };
        Transfer transfer = new Transfer("failing", 10, 0, new BufferedInputStream(failing),
            new BufferedOutputStream(new ByteArrayOutputStream()));
        transfer.run();
        assertTrue(transfer.isCancelled());
        return transfer;
    }
}
