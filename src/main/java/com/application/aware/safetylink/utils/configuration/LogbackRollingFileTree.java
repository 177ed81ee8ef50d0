package com.application.aware.safetylink.utils.configuration;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Timber tree that appends every log line to {@code files/logs/app.log}. When that file reaches
 * MAX_FILE_SIZE it is rolled to app.1.log (app.1 to app.2, and so on), keeping at most MAX_FILES
 * files; send logs attaches them.
 */
public class LogbackRollingFileTree extends Timber.Tree {

    private static final String LOG_DIRECTORY = "logs";
    private static final String LOG_NAME = "app";
    private static final long MAX_FILE_SIZE = 512 * 1024;
    private static final int MAX_FILES = 3;
    /** Letters of the priorities Log.VERBOSE (2) to Log.ASSERT (7). */
    private static final String PRIORITIES = "VDIWEA";

    private final File mDirectory;
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LogbackRollingFileTree(Context context) {
        mDirectory = getLogDirectory(context);
    }

    /**
     * The log files that hold anything, newest first; empty when nothing was logged.
     */
    public static List<File> getLogFilesList(Context context) {
        final List<File> files = new ArrayList<>();
        final File directory = getLogDirectory(context);
        for (int i = 0; i < MAX_FILES; i++) {
            final File file = new File(directory, fileName(i));
            if (file.isFile() && file.length() > 0) {
                files.add(file);
            }
        }
        return files;
    }

    private static File getLogDirectory(Context context) {
        return new File(context.getFilesDir(), LOG_DIRECTORY);
    }

    private static String fileName(int index) {
        return index == 0 ? LOG_NAME + ".log" : LOG_NAME + "." + index + ".log";
    }

    @Override
    protected synchronized void log(int priority, String tag, String message, Throwable t) {
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            return;
        }
        final File current = new File(mDirectory, fileName(0));
        if (current.length() >= MAX_FILE_SIZE) {
            roll();
        }
        final int index = priority - 2;
        final char level = index >= 0 && index < PRIORITIES.length() ? PRIORITIES.charAt(index) : '?';
        // The message already carries the stack trace of t (Timber appends it).
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(current, true), StandardCharsets.UTF_8)) {
            writer.write(mDateFormat.format(new Date()) + " " + level + "/" + (tag != null ? tag : "-")
                    + ": " + message + "\n");
        } catch (IOException e) {
            // Logging must never stop the app; the line is lost.
        }
    }

    /**
     * Drops the oldest file and moves each other one index up, freeing app.log.
     */
    private void roll() {
        new File(mDirectory, fileName(MAX_FILES - 1)).delete();
        for (int i = MAX_FILES - 2; i >= 0; i--) {
            final File file = new File(mDirectory, fileName(i));
            if (file.exists()) {
                file.renameTo(new File(mDirectory, fileName(i + 1)));
            }
        }
    }
}
