/*
 * Writes log lines to a file asynchronously and rolls the file when it grows too large. Each log
 * call formats a timestamped line and puts it on a bounded queue, blocking the caller when the
 * queue is full. A background thread started in the constructor takes lines off the queue, opens
 * the file lazily in append mode, writes each line as UTF-8 and flushes it. When the file reaches
 * maxFileSize, it is closed, older copies are shifted to numbered names, the oldest is dropped and
 * a fresh file is opened. Producers and the writer share the queue's monitor: producers notify on
 * it after each put, and the writer waits on it while the queue is empty.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FileAppender implements LogAppender {

    // 日志文件的目录
    private String directory = null;
    // 日志文件的基本名称
    private String baseName = null;
    // 日志文件的扩展名称
    private String extension = "";
    // 当前日志文件的最大限制大小
    private long maxFileSize = 1024 * 1024;
    // 日志文件保存的最多数量
    private int maxRollCount = 5;
    // 日志输出的文件路径
    private String filePath = null;
    // 当前的日志文件对象
    private File currentFile = null;
    // 当前的日志文件输出流
    private FileOutputStream outputStream = null;
    // 日志操作的任务队列
    private BlockingQueue<String> queue = null;
    // 日志写入文件的线程
    private Thread writerThread = null;
    // 日志操作是否结束
    private boolean closed = false;
    // 日志操作的时间戳格式化
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * 构造日志输出的文件路径
     * @param filePath
     */
    public FileAppender(String filePath) {
        if (isEmpty(filePath)) {
            throw new IllegalArgumentException("empty file url");
        }

        // The capacity is 1024 with fair ordering. When the writer falls behind, put blocks
        // callers in arrival order instead of dropping lines.
        this.queue = new ArrayBlockingQueue<String>(1024, true);
        this.writerThread = new Thread("file.logger") {
            @Override
            public void run() {
                printMessage("[" + getName() + "] logger thread start ...");
                drainQueue(this);
                printMessage("[" + getName() + "] logger thread done ...");
            }
        };
        this.writerThread.start();// 启动日志文件的写入处理线程

        File aFile = new File(filePath);
        this.filePath = filePath;
        this.directory = aFile.getParent();// 目录的路径
        String aFileName = aFile.getName(); // 日志文件的名称
        // For "app.log" the last dot is at index 3, giving baseName "app" and extension ".log".
        // For "app" lastIndexOf returns -1, so the whole name becomes the base and the extension
        // stays empty.
        int i = aFileName.lastIndexOf(".");
        if (i >= 0 && i < aFileName.length()) {// 提取名称的基本名称和扩展名称
            this.baseName = aFileName.substring(0, i);
            this.extension = aFileName.substring(i);
        } else {// 设置为整个日志文件的名称
            this.baseName = aFileName;
            this.extension = "";
        }
    }

    /**
     * 设置日志文件的最大限制大小，单位为字节
     * @param maxFileSize
     */
    public void setMaxFileSize(int maxFileSize) {
        // Values of 1024 bytes or less are only reported on stdout, and the previous limit (1 MiB
        // by default) stays in effect.
        if (maxFileSize > 1024) {
            printMessage("[" + maxFileSize + "] set max file size ...");
            this.maxFileSize = maxFileSize;
        }
        else {
            printMessage("[" + maxFileSize + "] max file size must larger than 1024 ...");
        }
    }

    /**
     * 设置日志文件需滚动的最多数量
     * @param maxRollCount
     */
    public void setMaxRollCount(int maxRollCount) {
        // Zero or negative counts are refused with a message, and the previous count (5 by
        // default) stays.
        if (maxRollCount > 0) {
            printMessage("[" + maxRollCount + "] set max roll count ...");
            this.maxRollCount = maxRollCount;
        }
        else {
            printMessage("[" + maxRollCount + "] roll count must larger than 0 ...");
        }
    }

    @Override
    public void setLevel(int level) {
        // No filtering is done by this appender: every line passed to log is queued regardless of
        // level.
        printMessage("[" + level + "] set log level ...");
    }

    @Override
    public void log(String tag, String level, String message, Throwable throwable) {
        // The stack trace is appended after a newline and the text goes through the plain log
        // path. The message and its trace therefore become one queued entry with a single trailing
        // CRLF.
        log(tag, level, message + "\n" + android.util.Log.getStackTraceString(throwable));
    }

    @Override
    public void log(String tag, String level, String message) {
        try {
            String line = formatLine(tag, level, message);
            // put blocks while 1024 lines are waiting. An InterruptedException there is caught
            // below, and the line is lost with only a stdout message.
            this.queue.put(line);
            // notifyAll must hold the queue's own monitor, which is the one the writer waits on in
            // pollLine.
            synchronized (this.queue) {
                this.queue.notifyAll();
            }
        }
        catch (Exception e) {
            printMessage("[" + tag + "][" + level + "][" + message + "] put log failed(Exception): " + e.getMessage());
        }
    }

    /**
     * The result is timestamp, level, tag and message separated by single spaces and ended by
     * CRLF. A null tag or message prints as the word null.
     */
    private String formatLine(String tag, String level, String message) {
        StringBuffer buffer = new StringBuffer(128);
        buffer.append(timestamp());
        buffer.append(" ");
        buffer.append(formatLevel(level));
        buffer.append(" ");
        buffer.append(tag == null ? "null" : tag);
        buffer.append(" ");
        buffer.append(message == null ? "null" : message);
        buffer.append("\r\n");
        return buffer.toString();
    }

    /**
     * INFO and WARN gain a trailing space so they line up with five-letter names such as ERROR.
     * Other values pass through unchanged, and null becomes "null ".
     */
    private String formatLevel(String level) {
        if (level != null) {
            if("INFO".equals(level)) {
                return "INFO ";
            }
            else if("WARN".equals(level)) {
                return "WARN ";
            }
            else {
                return level;
            }
        }
        return "null ";
    }

    /**
     * Runs only on the writer thread. The finally releases the stream when the loop ends or when
     * an Error escapes writeLine.
     */
    private void drainQueue(Thread aThread) {
        try {
            while (!this.closed) {
                // 从队列中取出写入的数据项
                String line = pollLine(aThread);
                if (line != null) {
                    // 将数据写入到日志文件
                    writeLine(aThread, line);
                }
            }
        }
        finally {
            closeFile();// 关闭文件
        }
    }

    private String pollLine(Thread aThread) {
        String line = null;
        // poll takes a queued line without locking, and the thread locks and waits only when poll
        // returns null. The isEmpty re-check under the lock catches a line put between poll and
        // synchronized, so the writer does not wait after missing that producer's notifyAll.
        while (!this.closed && (line = this.queue.poll()) == null) {
            try {
                synchronized (this.queue) {
                    if (this.queue.isEmpty()) {
                        this.queue.wait();// 需要等待写入的数据
                    }
                }
            }
            catch (InterruptedException e) {
                // An interrupt is only printed, and the loop polls again.
                printMessage("[" + aThread.getName() + "] poll failed(InterruptedException): " + e.getMessage());
            }
        }
        return line;
    }

    private void writeLine(Thread aThread, String line) {
        try {
            // The file is first opened on the first line written, and again after a roll or after
            // a failed open.
            ensureOpen();// 保证文件是打开的
            // outputStream stays null when openFile failed. The line is then dropped, and the open
            // is retried with the next line.
            if (this.outputStream != null) {
                // 写入数据到文件
                this.outputStream.write(line.getBytes("UTF-8"));
                this.outputStream.flush();
                // 判断是否达到最大的文件大小，则需滚动文件
                if (this.currentFile.length() >= this.maxFileSize) {
                    printMessage("[" + aThread.getName() + "] file(" + this.currentFile.length() + ") beyond maxFileSize(" + this.maxFileSize + ") roll log files");
                    rollFiles();
                }
            }
        }
        catch (Exception e) {
            printMessage("[" + aThread.getName() + "][" + this.filePath + "] write log failed(" + e.getClass().getSimpleName() + "): " + e.getMessage());
        }
    }

    private void ensureOpen() {
        if (this.outputStream == null) {
            printMessage("[" + this.filePath + "] open log file ...");
            openFile();// 打开文件
        }
    }

    private void openFile() {
        try {
            this.currentFile = new File(this.filePath);
            // 目录是否存在，如果不存在需要创建目录
            if (this.currentFile.getParentFile() != null && !this.currentFile.getParentFile().exists()) {
                this.currentFile.getParentFile().mkdirs();
            }
            // 如果文件是不存在，则需要创建文件
            if (!this.currentFile.exists()) {
                this.currentFile.createNewFile();
            }
            // 创建文件输出流对象
            this.outputStream = new FileOutputStream(this.currentFile, true);
        }
        catch (IOException e) {
            printError("[" + this.filePath + "] open file failed(IOException)", e);
            // Clearing both fields makes ensureOpen retry on the next write.
            this.currentFile = null;
            this.outputStream = null;
        }
    }

    private void rollFiles() {
        // Closing first ends writes to the live file before it is renamed to index 1 below.
        closeFile();// 关闭当前的日志文件
        // 删除备份数量最旧的日志文件
        if (this.maxRollCount > 0) {
            // With maxRollCount 5 and app.log, app.4.log is deleted first. Then app.3→app.4,
            // app.2→app.3, app.1→app.2 and app.log→app.1.log are renamed, oldest first, so no
            // existing file is overwritten.
            String aFile = rolledName(this.maxRollCount - 1);
            deleteFile(aFile);
            // 从较旧的文件开始，依次向后移动名称
            if (maxRollCount > 1) {
                for (int i = this.maxRollCount - 2; i >= 0; i--) {
                    String bFile = rolledName(i);
                    String eFile = rolledName(i + 1);
                    renameFile(bFile, eFile);
                }
            }
        }
        // The live name was renamed away above, so this normally starts a new empty file.
        openFile();// 打开文件
    }

    private void closeFile() {
        try {
            if (this.outputStream != null) {
                printMessage("[" + this.filePath + "] close log file ...");
                this.outputStream.close();// 关闭文件输出流
            }
        }
        catch (Exception e) {
            printError("[" + this.filePath + "] close file failed(Exception)", e);
        }
        finally {
            // Because the fields are cleared in finally, a failed close still lets ensureOpen open
            // a new stream.
            this.outputStream = null;
            this.currentFile = null;
        }
    }

    private void deleteFile(String aFile) {
        File file = new File(aFile);
        if (file.exists()) {
            printMessage("[" + aFile + "] delete file");
            file.delete();
        }
    }

    private void renameFile(String bFile, String eFile) {
        File file = new File(bFile);
        if (file.exists()) {
            printMessage("file(" + bFile + ") rename to file(" + eFile + ")");
            file.renameTo(new File(eFile));
        }
    }

    /**
     * Index 0 maps to the live file name, and index n inserts ".n" before the extension. A
     * separator is added only when directory does not already end with one.
     */
    private String rolledName(int index) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.directory);
        if (!this.directory.endsWith(File.separator)) {
            buffer.append(File.separator);
        }
        buffer.append(this.baseName);
        String suffix = index > 0 ? "." + index : "";
        buffer.append(suffix);
        buffer.append(this.extension);
        return buffer.toString();
    }

    private boolean isEmpty(String string) {
        return string == null || string.length() <= 0;
    }

    private String timestamp() {
        try {
            // log runs on callers' threads, so formatting is serialized on the shared
            // SimpleDateFormat. Any failure yields an empty timestamp.
            synchronized (this.dateFormat) {
                return this.dateFormat.format(new Date());
            }
        }
        catch (Exception e) {
            return "";
        }
    }

    private void printMessage(String message) {
        // Diagnostics go to stdout rather than through the queue, so failures inside this appender
        // do not feed back into it.
        System.out.println("[FileAppender] " + message);
    }

    private void printError(String message, Throwable aThrowable) {
        System.out.println("[FileAppender] " + message + "\n" + android.util.Log.getStackTraceString(aThrowable));
    }
}
