/*
 * Keeps a single text file, FILE_NAME under DIR_PATH inside the app's private files directory,
 * holding whatever writeLog last stored. writeLog looks the file up with getLogFile and creates it
 * through createLogFile when it is absent, then writeToFile replaces its content. readLog only
 * looks the file up and never creates it, returning the stored lines joined without line breaks. A
 * null context makes both lookups return null, so reads give "" and writes do nothing.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import app.monitor.ExceptionReporter;

public class LogFileStore {

    /**
     * Appended directly to getFilesDir(), so the leading slash acts as the separator, giving
     * <files dir>/eAccount/Log/.
     */
    private static final String DIR_PATH = "/eAccount/Log/";
    private static final String FILE_NAME = "ipa_ol.ds";

    /**
     * create an empty log file, replacing any existing one
     */
    private static File createLogFile(Context context) {
        if (context == null) {
            return null;
        }

        try {
            try {

                String filePath = context.getFilesDir() + DIR_PATH;
                File dir = new File(filePath);
                // mkdirs also creates any missing parent folders. Its result is not checked, so a
                // failure here only surfaces when createNewFile throws.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, FILE_NAME);
                // Deleting first makes the returned file start empty, even when an earlier log is
                // already present.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }

        return null;
    }

    /**
     * get the existing log file, or null if there is none
     */
    private static File getLogFile(Context context) {
        if (context == null) {
            return null;
        }

        try {
            try {

                String filePath = context.getFilesDir() + DIR_PATH;
                File dir = new File(filePath);
                // A lookup never creates anything: a missing directory and a missing file both
                // give null, which writeLog takes as the cue to create one.
                if (!dir.exists()) {
                    return null;
                }
                File file = new File(dir, FILE_NAME);
                if (!file.exists()) {
                    return null;
                }
                return file;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }

        return null;
    }

    /**
     * read log from ipa_ol.ds
     */
    public static String readLog(Context context) {
        try {
            File file = getLogFile(context);
            StringBuilder sb = new StringBuilder();
            // A missing file yields "", so a caller cannot tell an empty log apart from no log at
            // all.
            if (file == null || !file.exists()) {
                return "";
            }
            FileInputStream in = null;
            InputStreamReader isr = null;
            BufferedReader bufferedReader = null;
            try {
                in = new FileInputStream(file);
                isr = new InputStreamReader(in);
                bufferedReader = new BufferedReader(isr);
                String log;
                // readLine strips line terminators and nothing is added back, so a file holding
                // "a\nb" reads as "ab".
                while ((log = bufferedReader.readLine()) != null) {
                    sb.append(log);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Each reader is closed in its own try, so a failure closing one still lets the
                // following ones be closed.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Whatever was read before an error is still returned, so the result may hold only the
            // first part of the file.
            return sb.toString();
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    /**
     * write log into ipa_ol.ds
     */
    public static void writeLog(Context context, String content) {
        try {
            // The lookup comes first so that an existing file is reused; creation only happens
            // when the lookup finds nothing.
            File file = getLogFile(context);
            if (file == null || !file.exists()) {
                file = createLogFile(context);
            }
            // If creation also failed, file is null here and writeToFile returns without writing.
            writeToFile(file, content);
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * overwrite ipa_ol.ds with the given content
     */
    private static void writeToFile(File file, String content) {
        try {
            // writeToFile never creates the file itself; it relies on writeLog having done so.
            if (file == null || !file.exists()) {
                return;
            }

            FileWriter fw = null;
            BufferedWriter buf = null;
            try {

                // true:append,false:rewrite
                fw = new FileWriter(file, false);
                buf = new BufferedWriter(fw);
                // Null or empty content writes nothing, but the file is still truncated to zero
                // length because the writer was opened with append set to false.
                buf.write(TextUtils.isEmpty(content) ? "" : content);
                buf.flush();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing the BufferedWriter flushes it and closes the FileWriter under it, so the
                // later close of fw is a second close on the same stream.
                if (buf != null) {
                    try {
                        buf.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }
}
