/*
 * Static logging: write echoes each message to standard output and appends a timestamped line to a
 * per-level file derived from workinglog. On the instance side, one thread shared by all instances
 * is started at most once. getLastLines prints a log file to standard output.
 */
package main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger  implements Runnable {

    private static Thread t;

    public static final Integer LOG_LEVEL_DEBUG = 0;
    public static final Integer LOG_LEVEL_WARNING = 1;
    public static final Integer LOG_LEVEL_ERROR = 2;

    static String[] loglevelArr = { "DEBUG", "WARNI", "ERROR" };

    static String workinglog = System.getProperty("user.dir") + File.separator + "org" + File.separator + "main.log";


    public void run()
    {

    }

    public void start()
    {
        // t is static, so only the first start call on any instance creates and starts a thread.
        if(t == null)
        {
            t = new Thread(this);
            t.start();
        }
    }

    public static boolean write(Integer loglevel, String msg)
    {
        Writer writer = null;

        try {

            // This is where the level suffix goes, so main.log becomes main_interface_debug.log,
            // main_interface_warning.log or main_interface_error.log.
            Integer beginIndex = workinglog.lastIndexOf(".");

            System.out.println(msg);

            // With no dot in the path, the suffix is added at the end.
            if(beginIndex == -1)
                beginIndex = workinglog.length();

            String logLevelType = "";

            // Any level other than debug or warning goes to the error file.
            if (loglevel == Logger.LOG_LEVEL_DEBUG)
                logLevelType = "debug";
            else if (loglevel == Logger.LOG_LEVEL_WARNING)
                logLevelType = "warning";
            else
                logLevelType = "error";


            File f = new File(workinglog);

            if (!f.getParentFile().exists())
            {
                f.getParentFile().mkdirs();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS z/Z");
            Date dateresult = new Date();

            StackTraceElement[] calls = new Exception().getStackTrace();
            // Index 0 is write itself, so index 1 names the method that called it.
            String caller = calls[1].toString();


            // The file is opened in append mode, so existing lines are kept, and it is created if
            // absent.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(workinglog.substring(0, beginIndex) +  "_interface_" + logLevelType +  workinglog.substring(beginIndex), true), "utf-8"));

            String writeline = sdf.format(dateresult) + " - " + Logger.loglevelArr[loglevel] + ": " + msg + ";" + caller;
            writer.write(writeline + "\n");
        } catch (IOException ex) {
            System.out.println(ex.toString());
            return false;
        } finally {
            try {
                // writer is null if an error came before it was opened; the failure to close it is
                // then ignored.
                writer.close();
            } catch (Exception ex) {}
        }

        return true;
    }

    public void getLastLines()
    {
        BufferedReader br = null;

        try {

            String sCurrentLine;
            // This reads workinglog itself, not the per-level files that write appends to, and it
            // prints every line.
            br = new BufferedReader(new FileReader(workinglog));

            while ((sCurrentLine = br.readLine()) != null) {
                System.out.println(sCurrentLine);
            }

        } catch (Exception e) {
            System.out.println(e.toString());
        } finally {
            try {
                br.close();
            } catch (Exception ex) {}
        }
    }



}
