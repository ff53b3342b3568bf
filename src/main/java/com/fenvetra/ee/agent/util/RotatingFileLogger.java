/*
 * Writes agent log text to size-limited files in one directory, rolling to a new numbered file
 * when the current one grows too large and deleting older files. The constructor only records the
 * directory, name prefix and a start stamp, and open() must run before anything reaches a file.
 * When no directory is known, open() switches to an in-memory buffer, and a later openIn() call
 * writes that buffer into the first file. Logging methods end in writeLine, print2, println2,
 * printStackTrace or a direct println on the stream held in currentStream. rollOverIfNeeded
 * replaces that stream and hands the matching SimpleLogger to KernelLogging.
 */
package com.fenvetra.ee.agent.util;

import org.apache.commons.io.output.TeeOutputStream;
import com.fenvetra.ee.agent.appagent.kernel.spi.KernelLogging;
import com.fenvetra.ee.controller.api.dto.InstrumentationPoint;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.SimpleLogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.ee.util.string.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one open log file at a time, and fileIndex records how many rolls have happened since
 * open.
 */
public class RotatingFileLogger implements Logger2 {
    public static final String timestampFormat;
    /**
     * Stays null when the constructor gets a null directory, which is what makes open() buffer in
     * memory.
     */
    private File logDirectory;
    private final AtomicReference<PrintStream> currentStream;
    private final AtomicReference<ILogger> currentLogger;
    private File currentFile;
    /**
     * Index of the file being written; 0 for the first file, raised by one on each roll.
     */
    private int fileIndex;
    /**
     * Per-file size limit in bytes for files after the first; a value of zero or less stops
     * updateFlushTask from scheduling the repeating task.
     */
    private long rollSize;
    int maxBackups;
    private final String baseName;
    private TimedFuture flushTask;
    /**
     * Size limit used only while fileIndex is 0, set through setMaxTotalSize.
     */
    private long firstRollSize;
    private boolean rollErrorReported;
    /**
     * Fixed once at construction, so every file this instance creates shares the stamp and differs
     * only by index.
     */
    private final String startStamp;
    private FileVisitor rollListener;
    /**
     * Non-null means buffering mode: writes go here instead of to a stream.
     */
    StringBuilder pendingBuffer;
    /**
     * 3 * 1024 * 1024 characters. The limit is checked before appending, so one large append can
     * push the buffer past it.
     */
    private static final int MAX_BUFFER_SIZE = 3145728;
    private static final String teePropertyName;

    public RotatingFileLogger(String outputDirectory, String fileNamePrefix) {
        boolean countingEnabled = AgentRuntimeFlags.countingEnabled;
        // Until open() runs, output goes to a PrintStream wrapping System.out.
        this.currentStream = new AtomicReference<PrintStream>(new PrintStream(System.out));
        this.currentLogger = new AtomicReference<ILogger>(new SimpleLogger(""));
        this.fileIndex = 0;
        this.flushTask = null;
        this.rollListener = null;
        this.pendingBuffer = null;
        if (outputDirectory != null) {
            this.logDirectory = new File(outputDirectory);
        }
        this.baseName = fileNamePrefix;
        this.startStamp = new SimpleDateFormat(timestampFormat).format(new Date());
        if (countingEnabled) {
            ++AgentRuntimeFlags.constructedCount;
        }
    }

    public void openIn(String targetDirectory) {
        this.logDirectory = new File(targetDirectory);
        try {
            this.open();
        }
        catch (IOException fileException) {
            throw new RuntimeException(fileException);
        }
    }

    public void setScanner(FileVisitor listener) {
        this.rollListener = listener;
    }

    /**
     * Throws IOException when the directory cannot be created or is not both readable and
     * writable; any buffered text is written in one println into the new file and then dropped.
     */
    public void open() throws IOException {
        // Without a directory, output is kept in memory until a directory is opened.
        if (this.logDirectory == null) {
            // Nulling the stream means direct writes must not happen here; the write methods check
            // pendingBuffer first and so never reach it.
            this.currentStream.set(null);
            this.currentLogger.set(null);
            this.pendingBuffer = new StringBuilder();
            return;
        }
        if (!(this.logDirectory.exists() || this.logDirectory.mkdirs())) {
            throw new IOException(decodedStrings[22] + this.logDirectory);
        }
        if (!this.logDirectory.canWrite() || !this.logDirectory.canRead()) {
            throw new IOException(decodedStrings[23] + this.logDirectory);
        }
        // The repeating task is only started or stopped here, so calling setMaxFileSize after
        // open() does not change scheduling until open() runs again.
        this.updateFlushTask();
        this.currentStream.set(this.createStream());
        if (this.pendingBuffer != null) {
            this.currentStream.get().println(this.pendingBuffer.toString());
            this.pendingBuffer = null;
        }
    }

    private void updateFlushTask() {
        if (this.rollSize > 0L && this.flushTask == null) {
            // First run after 15 seconds, then every 15 seconds; the task receives this logger.
            this.flushTask = ScheduledExecutorProvider.getInstance().scheduleRepeating(new ErrorReportingTask(this), 15L, 15L, AgentTimeUnit.SECONDS);
        }
        if (this.rollSize <= 0L && this.flushTask != null) {
            this.flushTask.cancel(false);
            this.flushTask = null;
        }
    }

    /**
     * Returns false without rolling when the current file is gone or no stream is open. The limit
     * is firstRollSize for file 0 and rollSize afterwards; the stream is flushed before the length
     * check so that buffered bytes are counted.
     */
    public boolean rollOverIfNeeded() throws FileNotFoundException {
        File oldFile;
        long targetSize;
        if (!this.currentFile.exists() || this.currentStream.get() == null) {
            return false;
        }
        targetSize = this.fileIndex == 0 ? this.firstRollSize : this.rollSize;
        this.currentStream.get().flush();
        if (this.currentFile.length() < targetSize) {
            return false;
        }
        File nextFile = new File(this.buildFilePath(this.fileIndex + 1));
        // Opened with append false, so a leftover file with the same index is truncated.
        FileOutputStream nextOut = new FileOutputStream(nextFile, false);
        PrintStream nextStream = teeToConsole() ? new PrintStream(new TeeOutputStream(nextOut, ConsoleOutput.stream()), true) : new PrintStream(nextOut, true);
        // The new stream is installed before the old one is closed, so callers reading the
        // reference after the swap get the open file.
        PrintStream pStream = this.currentStream.getAndSet(nextStream);
        // the kernel logger moves to the new file with the stream
        this.currentLogger.set(new SimpleLogger("", nextStream));
        KernelLogging.setLogger(this.currentLogger.get());
        ++this.fileIndex;
        pStream.close();
        if (this.rollListener != null) {
            // Receives the file that has just been finished, before currentFile moves on.
            this.rollListener.scan(this.currentFile, false);
        }
        this.currentFile = nextFile;
        int removeIndex = 1;
        // With maxBackups 5 and fileIndex now 7, the bound is 7 - 3 = 4, deleting indices 1 to 3
        // and keeping 0 and 4 to 7, five files. Index 0 is never removed here because removeIndex
        // starts at 1.
        while (removeIndex < this.fileIndex - (this.maxBackups - 2)) {
            oldFile = new File(this.buildFilePath(removeIndex));
            if (oldFile.exists()) {
                oldFile.delete();
            }
            ++removeIndex;
        }
        return true;
    }

    private String buildFilePath(int idx) {
        // Joins directory, separator, prefix, start stamp, index and a fixed suffix, so the index
        // alone tells the files of one instance apart.
        return this.logDirectory + File.separator + this.baseName + "" + this.startStamp + "" + idx + decodedStrings[0];
    }

    private void deleteOldFiles() {
        List<File> fullList;
        // Lists matching files in the directory; a null result (unreadable directory) or an empty
        // one means nothing to delete.
        File[] candidates = this.logDirectory.listFiles(new PrefixFilenameFilter(this));
        if (candidates == null || candidates.length == 0) {
            return;
        }
        List<File> listReference = Arrays.asList(candidates);
        Collections.sort(listReference, new ReverseFileNameComparator(this));
        // Group files whose names share the first, second and fourth name components.
        LinkedList<List<File>> fileSets = new LinkedList<List<File>>();
        LinkedList<File> curSet = new LinkedList<File>();
        fileSets.add(curSet);
        for (File curFile : listReference) {
            String[] nameParts;
            String[] lastNameParts;
            if (curSet.isEmpty()) {
                curSet.add(curFile);
            } else if ((lastNameParts = curSet.get(curSet.size() - 1).getName().split(decodedStrings[30])).length == 4 && (nameParts = curFile.getName().split(decodedStrings[30])).length == 4 && lastNameParts[0].equals(nameParts[0]) && lastNameParts[1].equals(nameParts[1]) && lastNameParts[3].equals(nameParts[3])) {
                curSet.add(curFile);
            } else {
                curSet = new LinkedList<File>();
                curSet.add(curFile);
                fileSets.add(curSet);
            }
        }
        // With 6 sets and maxBackups 5, stillNeed is 1: sets 0 and 1 are deleted and the loop
        // stops at -1, leaving 4. With 4 sets, stillNeed is -1 and nothing is deleted.
        int stillNeed = fileSets.size() - this.maxBackups;
        int listIdx = 0;
        while (stillNeed >= 0 && listIdx < fileSets.size()) {
            fullList = fileSets.get(listIdx++);
            for (File file : fullList) {
                file.delete();
            }
            --stillNeed;
        }
    }

    /**
     * Prunes old file sets first, then opens the file for the current index, truncating it, and
     * writes a header before installing the logger in KernelLogging.
     */
    private PrintStream createStream() throws IOException {
        ILogger logger;
        this.deleteOldFiles();
        PrintStream printStream = null;
        // currentFile is set before the writability check, so it names the file even when the
        // method throws.
        this.currentFile = new File(this.buildFilePath(this.fileIndex));
        if (this.logDirectory.canWrite()) {
            if (teeToConsole()) {
                PrintStream teePrintStream = new PrintStream(new TeeOutputStream(new FileOutputStream(this.currentFile, false), ConsoleOutput.stream()), true);
                logger = new SimpleLogger("", teePrintStream);
                printStream = teePrintStream;
            } else {
                PrintStream nonTeePrintStream = new PrintStream(new FileOutputStream(this.currentFile, false), true);
                logger = new SimpleLogger("", nonTeePrintStream);
                printStream = nonTeePrintStream;
            }
            this.currentLogger.set(logger);
            printStream.println(decodedStrings[15]);
            printStream.println(decodedStrings[9] + new Date());
            printStream.println(decodedStrings[15]);
            KernelLogging.setLogger(this.currentLogger.get());
        } else {
            // When the directory is not writable, the message goes to standard output as well as
            // into the thrown exception, since no log file exists.
            String message = decodedStrings[12] + this.currentFile.getAbsolutePath() + decodedStrings[11] + decodedStrings[13] + decodedStrings[16] + this.logDirectory + decodedStrings[14];
            System.out.println(message);
            System.out.println(decodedStrings[8]);
            throw new IOException(message);
        }
        return printStream;
    }

    // the log is also copied to the console when the tee property asks for it
    private static boolean teeToConsole() {
        // Read each time a stream is created, so a change to the system property takes effect at
        // the next roll or open. An empty property name skips the lookup and compares against
        // null.
        return StringUtils.equalsNullSafe(teePropertyName.isEmpty() ? null : System.getProperty(teePropertyName), decodedStrings[10]);
    }

    private String timestamp() {
        // Date.toString followed by a fixed suffix, used as the prefix of timestamped lines.
        return "" + new Date() + decodedStrings[29];
    }

    /**
     * In buffering mode, text is appended without a newline; once the buffer has reached
     * MAX_BUFFER_SIZE, only a fixed marker is appended instead of the text.
     */
    public void print2(String text) {
        if (this.pendingBuffer == null) {
            this.currentStream.get().print(text);
        } else if (this.pendingBuffer.length() < MAX_BUFFER_SIZE) {
            this.pendingBuffer.append(text);
        } else {
            this.pendingBuffer.append(decodedStrings[6]);
        }
    }

    /**
     * The noTimestamp argument is not read; callers add any timestamp to the message themselves.
     * Buffered lines end with lineSeparator.
     */
    public void writeLine(String message, boolean noTimestamp) {
        if (this.pendingBuffer == null) {
            this.currentStream.get().println(message);
        } else if (this.pendingBuffer.length() < MAX_BUFFER_SIZE) {
            this.pendingBuffer.append(message).append(lineSeparator);
        } else {
            this.pendingBuffer.append(decodedStrings[6]);
        }
    }

    /**
     * Writes only when a stream is open; in buffering mode the message is not kept.
     */
    public void println2(String message) {
        if (this.pendingBuffer == null) {
            this.currentStream.get().println(message);
        }
    }

    /**
     * Like println2, this prints nothing while output is buffered.
     */
    public void printTimestampedLine(String message) {
        if (this.pendingBuffer == null) {
            this.currentStream.get().println(this.timestamp() + message);
        }
    }

    public void logLine(String text) {
        this.writeLine(this.timestamp() + text, true);
    }

    public void log(String text) {
        this.logLine(text);
    }

    public void report(String text) {
        this.logLine(text);
    }

    public void debug(String text) {
        this.logLine(text);
    }

    public void info(String text) {
        this.logLine(text);
    }

    public void error(Throwable t) {
        this.printStackTrace(t);
    }

    public void logException(Throwable t) {
        this.printStackTrace(t);
    }

    public void logTagged(String text) {
        this.writeLine(this.timestamp() + decodedStrings[26] + text, true);
    }

    public void logPrefixed(String text) {
        this.writeLine(this.timestamp() + decodedStrings[24] + text, true);
    }

    /**
     * The leading newline puts a blank line before each warning.
     */
    public void warn(String text) {
        this.writeLine("\n" + this.timestamp() + decodedStrings[1] + text, true);
    }

    /**
     * Builds a single line from source name, text, marker and line number joined with fixed
     * separators.
     */
    public void logWithLocation(String text, String markerText, String srcName, int lineNum) {
        this.writeLine(decodedStrings[31] + srcName + decodedStrings[20] + text + "" + markerText + decodedStrings[18] + lineNum, true);
    }

    public void logWithLocationRange(String text, String markerText, String srcName, int startLine, int endLine) {
        this.writeLine(decodedStrings[21] + srcName + decodedStrings[20] + text + "" + markerText + decodedStrings[18] + startLine + decodedStrings[19] + endLine, true);
    }

    public void printTagged(String text) {
        this.println2(decodedStrings[3] + text);
    }

    public void printBoolean(boolean flag) {
        this.println2(flag ? decodedStrings[5] : decodedStrings[4]);
    }

    public void printLabeled(String text) {
        this.println2(decodedStrings[7] + text);
    }

    public void logWithDetail(String text, InstrumentationPoint instrumentationPoint) {
        // Calls toString on instrumentationPoint, so a null point throws NullPointerException.
        this.writeLine(decodedStrings[27] + text + decodedStrings[28] + instrumentationPoint.toString() + "", true);
    }

    public void printWithTimestamp(String text) {
        this.print2(this.timestamp() + decodedStrings[17] + text);
    }

    public void printBlankLine() {
        this.print2(decodedStrings[2]);
    }

    public void printDivider() {
        this.print2(decodedStrings[25]);
    }

    public void setMaxFileSize(long value) {
        this.rollSize = value;
    }

    public void setMaxFileCount(int value) {
        this.maxBackups = value;
    }

    /**
     * A null throwable is ignored; in buffering mode the trace is rendered to a string and stored
     * through print2, so it obeys the same size limit.
     */
    public void printStackTrace(Throwable throwable) {
        if (throwable != null) {
            if (this.pendingBuffer == null) {
                throwable.printStackTrace(this.currentStream.get());
            } else {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                this.print2(trace.toString());
            }
        }
    }

    public void setMaxTotalSize(long value) {
        this.firstRollSize = value;
    }

    public void printMarked(String text) {
        this.println2(decodedStrings[32] + text);
    }

    public void printNoted(String text) {
        this.println2(decodedStrings[33] + text);
    }

    /**
     * Package-level accessor for rollErrorReported; returns the value just stored.
     */
    static boolean setRollErrorReported(RotatingFileLogger logger, boolean value) {
        logger.rollErrorReported = value;
        return logger.rollErrorReported;
    }

    static boolean isRollErrorReported(RotatingFileLogger logger) {
        return logger.rollErrorReported;
    }

    static String getBaseName(RotatingFileLogger logger) {
        return logger.baseName;
    }

    static File getCurrentFile(RotatingFileLogger logger) {
        return logger.currentFile;
    }

    /**
     * Only a one-character input is changed, by XOR of its character with 98; other inputs come
     * back as their plain character arrays.
     */
    private static char[] prepare(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            char[] cArray2 = cArray;
            cArray2[0] = (char)(cArray2[0] ^ 98);
        }
        return cArray;
    }

    // Reverses the XOR encoding applied to the string constants.
    private static String decode(char[] chars) {
        // The XOR key repeats every five positions; for index 7, 7 % 5 is 2, so key 92 is used.
        // The array is changed in place.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning gives equal results the same String instance.
        return new String(chars).intern();
    }

    static {
        // Every constant, including the array read by the instance methods, is built here when the
        // class loads.
        String[] strings = new String[34];
        teePropertyName = decode(prepare(""));
        timestampFormat = decode(prepare(""));
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
        strings[4] = decode(prepare(""));
        strings[5] = decode(prepare(""));
        strings[6] = decode(prepare(""));
        strings[7] = decode(prepare(""));
        strings[8] = decode(prepare(""));
        strings[9] = decode(prepare(""));
        strings[10] = decode(prepare(""));
        strings[11] = decode(prepare(""));
        strings[12] = decode(prepare(""));
        strings[13] = decode(prepare(""));
        strings[14] = decode(prepare(""));
        strings[15] = decode(prepare(""));
        strings[16] = decode(prepare(""));
        strings[17] = decode(prepare(""));
        strings[18] = decode(prepare(""));
        strings[19] = decode(prepare(""));
        strings[20] = decode(prepare(""));
        strings[21] = decode(prepare(""));
        strings[22] = decode(prepare(""));
        strings[23] = decode(prepare(""));
        strings[24] = decode(prepare(""));
        strings[25] = decode(prepare(""));
        strings[26] = decode(prepare(""));
        strings[27] = decode(prepare(""));
        strings[28] = decode(prepare(""));
        strings[29] = decode(prepare(""));
        strings[30] = decode(prepare(""));
        strings[31] = decode(prepare(""));
        strings[32] = decode(prepare(""));
        strings[33] = decode(prepare(""));
        decodedStrings = strings;
        String separatorKey = decode(prepare(""));
        // An empty key falls back to System.lineSeparator(); otherwise the separator is read from
        // the system property of that name.
        lineSeparator = separatorKey.isEmpty() ? System.lineSeparator() : System.getProperty(separatorKey);
    }

    private static final String[] decodedStrings;
    private static final String lineSeparator;
}
