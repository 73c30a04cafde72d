/*
 * Copies data from a source to a sink on a worker thread and reports its progress to Observers.
 * The constructor picks one of three modes: bytes from a stream to a stream, chars from a reader
 * to a writer, or bytes from a stream into a RandomAccessFile. run dispatches to the matching
 * loop. Each loop writes every buffer it reads and adds it to the running counters, and on every
 * step-th read it recomputes speed and percent and notifies observers. The cancelled flag is
 * shared with other threads: setCancelled stops the loop, and the loop itself sets it once streams
 * are closed, so observers treat it as the end signal.
 */
package unlimited.a;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Observable;

/**
 * Observers are notified on whichever thread calls run, not on the AWT event thread.
 */
public class  Transfer extends Observable implements Runnable {

    private BufferedInputStream input = null;
    private BufferedOutputStream output = null;
    private RandomAccessFile randomAccessFile = null;
    private BufferedReader reader = null;
    private BufferedWriter writer = null;

    private String name = "";
    /**
     * Volatile because another thread sets it through setCancelled while the loop reads it once
     * per buffer.
     */
    volatile boolean cancelled = false;
    boolean byteMode = true;
    boolean useRandomAccess = false;
    double speed = 0;
    int percent = 0;
    long size = 0;
    /**
     * Starts at the constructor's offset, so percent includes data already present before this
     * run; in char mode it counts chars, not bytes.
     */
    long transferred = 0;
    /**
     * Never reset, so speed is the average KB/s since startTime rather than a rate over the last
     * interval.
     */
    long intervalBytes = 0;
    boolean error = false;
    long startTime = 0;

    /**
     * Read only when a loop allocates its buffer, so the setters take effect only if called before
     * run.
     */
    int bufferSize = 2048;
    int charBufferSize = 2048;

    public void setBufferSize(int s) {
        bufferSize = s;
    }

    public void setCharBufferSize(int s) {
        charBufferSize = s;
    }


    public boolean isError() {
        return error;
    }

    public Transfer(String name, long size, long offset, BufferedInputStream input, BufferedOutputStream output) {
        this.input = input;
        this.output = output;
        this.name = name;
        this.size = size;
        this.transferred = offset;
        this.byteMode = true;
    }

    public Transfer(String name, long size, long offset, BufferedReader reader, BufferedWriter writer) {
        this.reader = reader;
        this.writer = writer;
        this.name = name;
        this.size = size;
        this.transferred = offset;
        this.byteMode = false;
    }

    /**
     * byteMode is false here, but run checks useRandomAccess first, so this mode still copies
     * bytes; isByteMode reports false for it.
     */
    public Transfer(String name, long size, long offset, BufferedInputStream input, RandomAccessFile randomAccessFile) {
        this.input = input;
        this.randomAccessFile = randomAccessFile;
        this.name = name;
        this.size = size;
        this.transferred = offset;
        this.byteMode = false;
        this.useRandomAccess = true;
    }

    public void run() {
        if (useRandomAccess)
            transferToFile();
        else
            if (byteMode)
                transferToStream();
            else
                transferChars();
    }

    private void transferToFile() {
        try {
            int i = 0, step = 3;

            startTime = (new Date()).getTime();

            byte buffer[] = new byte[bufferSize];
            
            int len=0;
            
            while ((len = input.read(buffer)) != -1) {
                // The cancel check comes after the read, so the chunk just read is dropped and not
                // written.
                if (cancelled) break;

                randomAccessFile.write(buffer,0,len);
                transferred += len;
                intervalBytes += len;

                // i is read before it is incremented, so the first read (i=0) always notifies;
                // with step=3 the reads numbered 0, 3, 6 and so on notify.
                if (i++ % step == 0) {

                    long currentTime = (new Date()).getTime();
                    double currentDurationSeconds = (double)(currentTime-startTime)/1000;

                    // On a very fast first read the elapsed time can be 0 ms, giving Infinity;
                    // ProgressDialog shows "unknown" for that text.
                    speed = ((double)intervalBytes/1024) / currentDurationSeconds;
                    // For example, transferred 512000 of size 2048000 gives 25.
                    percent = (int) Math.round(((double)transferred/size*100));

                    notifyProgress();

                    // notify less often as the transfer speeds up
                    if (i > 30) {
                        // Once more than 30 reads have passed, step grows with speed: 100 KB/s
                        // gives 100/4+1 = 26, so only every 26th read notifies; below 4 KB/s step
                        // stays 1.
                        long roundedSpeed = Math.round(speed);
                        step = (int)( (roundedSpeed)/4 + 1);
                    }
                }

            }
                
            input.close();
            randomAccessFile.close();
            // Set only after both ends are closed, so an observer that sees isCancelled true can
            // rely on the transfer being finished; it is true after normal completion as well as
            // after a cancel.
            cancelled = true;
            notifyProgress();
        } catch (IOException e) {
            try {
                // A "Socket closed" message is treated as a normal end and leaves error false; any
                // other failure sets it, and the cleanup below still runs.
                if (!"Socket closed".equals(e.getMessage()))
                    error = true;
                input.close();
                randomAccessFile.close();
                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                if (!"Socket closed".equals(e1.getMessage()))
                    error = true;
                // A failure while closing is judged by the same message rule, and in that case
                // cancelled stays false and no final notification is sent.
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }


    private void transferChars() {
        try {

            int i = 0, step = 3;

            startTime = (new Date()).getTime();

            char buffer[] = new char[charBufferSize];

            int len=0;
            // Same loop as the byte modes, but over chars, so speed here is in thousands of chars
            // per second.
            while ((len = reader.read(buffer)) != -1) {
                if (cancelled) break;
                
                writer.write(buffer, 0, len);
                transferred += len;
                intervalBytes += len;

                if (i++ % step == 0) {

                    long currentTime = (new Date()).getTime();
                    double currentDurationSeconds = (double) (currentTime - startTime) / 1000;

                    speed = ((double) intervalBytes / 1024) / currentDurationSeconds;
                    percent = (int) Math.round(((double) transferred / size * 100));

                    notifyProgress();

                    if (i > 30) {
                        long roundedSpeed = Math.round(speed);
                        step = (int) ((roundedSpeed) / 4 + 1);
                    }
                }



            }
            reader.close();
            // The writer is flushed before close so that buffered chars reach the sink.
            writer.flush();
            writer.close();

            cancelled = true;
            notifyProgress();
        } catch (IOException e) {
            // Unlike the byte modes, any IOException here sets error, including "Socket closed".
            error = true;
            try {

                reader.close();
                writer.flush();
                writer.close();

                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }


    private void transferToStream() {
        try {
            int i = 0, step = 3;

            startTime = (new Date()).getTime();

            
            byte buffer[] = new byte[bufferSize];

            int len=0;

            while ((len = input.read(buffer)) != -1) {
                if (cancelled) break;

                output.write(buffer, 0, len);
                transferred += len;
                intervalBytes += len;

                if (i++ % step == 0) {

                    long currentTime = (new Date()).getTime();
                    double currentDurationSeconds = (double) (currentTime - startTime) / 1000;

                    speed = ((double) intervalBytes / 1024) / currentDurationSeconds;
                    percent = (int) Math.round(((double) transferred / size * 100));

                    notifyProgress();

                    if (i > 30) {
                        long roundedSpeed = Math.round(speed);
                        step = (int) ((roundedSpeed) / 4 + 1);
                    }
                }


            }

            input.close();
            // Flushed before close so that the last buffered bytes are written.
            output.flush();
            output.close();

            cancelled = true;
            notifyProgress();
        } catch (IOException e) {
            try {
                if (!"Socket closed".equals(e.getMessage()))
                    error = true;
                input.close();
                output.flush();
                output.close();

                cancelled = true;
                notifyProgress();
            } catch (IOException e1) {
                if (!"Socket closed".equals(e1.getMessage()))
                    error = true;
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * setChanged is needed first, because Observable ignores notifyObservers unless the object is
     * marked changed.
     */
    public void notifyProgress() {
        setChanged();
        notifyObservers();

    }

    public int getPercent() {
        // Computed fresh from the counters, so it can be newer than the percent field, which is
        // only updated on sampled reads.
        double dPercent = ((double)transferred / size * 100);
        return (int) Math.round(dPercent);
    }

    public double getSpeed() {
        return speed;
    }

    public String getName() {
        return name;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getSize() {
        return size;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean value) {
        cancelled = value;
    }

    public double getElapsedSeconds() {
        // Measured from startTime, which is 0 until a loop starts, so calls made before run return
        // seconds since the epoch.
        long currentTime = (new Date()).getTime();
        return  (double) (currentTime - startTime) / 1000;
    }

    public boolean isByteMode() {
        return this.byteMode;
    }

}
