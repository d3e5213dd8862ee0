/*
 * Command-line tool with two jobs, chosen by --action. CLEAR scans C:/users for folders with a
 * given name and removes the folders whose cfg file names the application. Any other action writes
 * configuration. parseArgs fills the static action, path, format, help and map fields. writeconfig
 * then either merges map into the global element of a main.conf through Conf (SERVICE) or writes
 * each pair into the basic profile through Config (INTERFACE). printHelp ends the process, so main
 * relies on it never returning.
 */
package main;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class REDCarrier_ConfigWriter {

    /**
     * Holds every name=value argument that is not one of the options; a later pair with the same
     * name replaces an earlier one.
     */
    public static HashMap<String, String> map = new HashMap<>();

    public static String action = null;
    public static String path = null;
    public static String format = null;
    public static Boolean help = false;

    final static String nameService = "main.conf";
    final static String nameInterface = "basic.xml";



    public static void parseArgs(ArrayList<String> args)
    {
        Pattern patAction = Pattern.compile("^--action=(.*)$");
        Pattern patPath = Pattern.compile("^--path=(.*)$");
        Pattern patFormat = Pattern.compile("^--format=(.*)$");
        Pattern patHelp = Pattern.compile("^--help$");
        Pattern patParams = Pattern.compile("^(.*?)=(.*)$");


        for(String arg : args)
        {
            Matcher mPath = patPath.matcher(arg);
            Matcher mAction = patAction.matcher(arg);
            Matcher mHelp = patHelp.matcher(arg);
            Matcher mFormat = patFormat.matcher(arg);
            Matcher mParam = patParams.matcher(arg);


            // The options are tested before the generic pair, so --path=x never lands in map. An
            // argument that matches nothing, such as a bare word, is ignored.
            if(mAction.find())
            {
                REDCarrier_ConfigWriter.action = mAction.group(1).toUpperCase();
            }
            else if(mPath.find())
            {
                REDCarrier_ConfigWriter.path = mPath.group(1);
                // Quotes are removed anywhere in the path, not only at its ends.
                REDCarrier_ConfigWriter.path = REDCarrier_ConfigWriter.path.replace("\"", "");
            }
            else if(mFormat.find())
            {
                REDCarrier_ConfigWriter.format = mFormat.group(1).toUpperCase();
            }
            else if(mHelp.find())
            {
                REDCarrier_ConfigWriter.help = true;
            }
            else if(mParam.find())
            {
                REDCarrier_ConfigWriter.map.put(mParam.group(1), mParam.group(2));
            }
        }
    }

    public static void printHelp(Integer exitCode)
    {
        System.out.println("This program performs some actions that have to be performed before the REDCarrier is installed.");
        System.out.println("\nFOLLOWING PARAMS ALLOWED");
        System.out.println("--action=(CLEAR|CONFIG)");
        System.out.println("NEEDED !! Action to call ( CLEAR - remove old pdf driver settings, CONFIG - write config files ");
        System.out.println("--path=(pathname)");
        System.out.println("ONLY NEEDED when calling CONFIG action - Path to store config when using SERVICE as format");
        System.out.println("--format=(INTERFACE|SERVICE)");
        System.out.println("ONLY NEEDED when calling CONFIG action - Which config should be changed ( INTERFACE , SERVICE )");
        System.out.println("[VARIABLENAME]=[VALUE] [VARIABLENAME2]=[VALUE2] ...");
        System.out.println("ONLY NEEDED when calling CONFIG action - Pair of variablename and value - for example - \"serviceBaseUri=http://192.168.111.222:8941\"");
        // The process exits here, so no caller code after printHelp runs.
        System.exit(exitCode);
    }

    public static void main(String[] args) {


        ArrayList<String> argList = new ArrayList<>();

        if(args.length > 0)
            argList = new ArrayList<String>(Arrays.asList(args));
        else
        {
            // With no arguments, a fixed INTERFACE run with these preset pairs is used.
            argList.add("--format=INTERFACE");
            argList.add("serviceIp=127.0.0.1");
            argList.add("res=T3PQ");

        }



        parseArgs(argList);

        if(help)
        {
            printHelp(0);
        }

        // A missing action falls into the configuration branch below, like any value other than
        // CLEAR.
        if(REDCarrier_ConfigWriter.action == null)
            REDCarrier_ConfigWriter.action = "";

        if(REDCarrier_ConfigWriter.action.equals("CLEAR"))
        {
            clear();
        }
        else
        {
            if(REDCarrier_ConfigWriter.format == null)
            {
                printHelp(1);
            }

            // At least one name=value pair is required, even though INTERFACE adds defaults of its
            // own.
            if(REDCarrier_ConfigWriter.map.size() == 0)
            {
                printHelp(1);
            }
            writeconfig();
        }
    }

    /**
     * Static and never cleared, so it gathers every match across the whole scan.
     */
    static final ArrayList<String> foundFolder = new ArrayList<>();

    public static void clear()
    {
        System.out.println("REDCarrier_ConfigWriter - SEARCHING FOR FOLDERS TO DELETE OLD PRINTER DRIVER SETTINGS");
        final File folder = new File("C:/users");
        // Fills foundFolder with every directory under C:/users whose name matches the one
        // searched for.
        findDirectory(folder);

        System.out.print(foundFolder);


        ArrayList<String> foundRemoved = new ArrayList<>();
        ArrayList<File> foundDir = new ArrayList<>();

        for(String s : foundFolder)
        {
            File actDir = new File(s);

            // Here searchFile returns at most one file: the first one ending in cfg, in listFiles
            // order.
            ArrayList<File> cfgFiles = searchFile(actDir, "cfg");

            if(cfgFiles != null && cfgFiles.size() > 0)
            {
                for (File f : cfgFiles)
                {

                    try {

                        // Read with the platform default charset; only whether the Application
                        // line is present matters.
                        String data = new String((Files.readAllBytes(Paths.get(f.getAbsolutePath()))));

                        Pattern r = Pattern.compile("(Application=REDCarrier.*)");

                        Matcher m = r.matcher(data);

                        if (m.find())
                        {
                            // The folder holding the matching cfg file is removed, not the
                            // searched folder above it.
                            foundDir.add(f.getParentFile());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for(File f : foundDir)
        {

            // remove recursive
            deleteFiles(f);
            // Files must go first because File.delete only removes empty directories; deleteDir
            // then removes the emptied subfolders from the bottom up.
            deleteDir(f);

            // This succeeds only when everything inside was removed, and only then is the folder
            // reported.
            if (f.delete())
            {
                foundRemoved.add(f.getAbsolutePath() + " DELETED");
            }
        }

        if(foundRemoved.size() > 0)
        {
            System.out.println("FOUND FOLDERS:");
            for(String s : foundRemoved)
            {
                System.out.println(s);
            }
        }
        else
        {
            System.out.println("NO OLD FOLDERS FOUND");
        }
    }

    private static void findDirectory(File folder) {
        File[] listOfFiles = folder.listFiles();

        if(listOfFiles != null) {
            for (File file : listOfFiles) {
                // Matching folders are searched further, so nested matches are collected too.
                if (!file.isFile()) {
                    if (file.getName().equals("Softland")) {
                        foundFolder.add(file.getAbsolutePath());
                    }

                    if (file.isDirectory()) {
                        findDirectory(file);
                    }
                }
            }
        }
    }



    /**
     * Returns on the first child whose subtree has a match, so the result holds at most one file.
     * endsWith also accepts names without a dot, such as xcfg.
     */
    static ArrayList<File> searchFile(File file, String extension)
    {
        ArrayList<File> result = new ArrayList<>();
        if(file.isDirectory())
        {
            File foundFiles[] = file.listFiles();
            if(foundFiles != null) {
                for (File f : foundFiles)
                {
                    ArrayList<File> tempMyFile = searchFile(f, extension);
                    if(tempMyFile.size() > 0) {
                        return tempMyFile;
                    }
                }
            }
        }
        else
        {
            if(file.getName().endsWith(extension))
            {
                result.add(file);
            }
        }
        return result;
    }

    private static void deleteFiles(File folder) {
        File[] listOfFiles = folder.listFiles();

        if(listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isFile())
                {
                    // The return value is ignored; a file that cannot be removed keeps its folder
                    // from being deleted later.
                    file.delete();
                }
                else {

                    if (file.isDirectory()) {
                        deleteFiles(file);
                    }
                }
            }
        }
    }

    private static void deleteDir(File dir) {
        File[] listOfFiles = dir.listFiles();

        if(listOfFiles != null) {
            for (File file : listOfFiles) {
                if (file.isDirectory()) {
                    // call method again, if sub objects are available
                    deleteDir(file);
                    // Runs after the recursive call, so children are removed before their parent.
                    file.delete();
                }
            }
        }
    }



    public static void writeconfig()
    {

        System.out.println("REDCarrier_ConfigWriter - Writing Configfile for " + REDCarrier_ConfigWriter.format);

        // format was uppercased in parseArgs, so service or Service also match here; any other
        // value writes nothing.
        if(REDCarrier_ConfigWriter.format.equals("SERVICE"))
        {
            if(REDCarrier_ConfigWriter.path == null)
            {
                printHelp(1);
            }

            // The separator is appended so the file name can be joined on directly.
            REDCarrier_ConfigWriter.path = REDCarrier_ConfigWriter.path + File.separatorChar;
            Conf conf = new Conf();
            conf.workingConfig = path + nameService;

            // A new file gets the default structure first, so writeConfigStructure finds a global
            // element to merge into.
            if(!new File(conf.workingConfig).exists())
            {
                conf.createConfigStructure();
            }
            conf.writeConfigStructure(REDCarrier_ConfigWriter.map);
        }
        else if(REDCarrier_ConfigWriter.format.equals("INTERFACE"))
        {

            // just write basic config
            try {
                // A missing or empty serviceIp becomes the local host address.
                if (REDCarrier_ConfigWriter.map.get("serviceIp") == null) {
                    REDCarrier_ConfigWriter.map.put("serviceIp", Inet4Address.getLocalHost().getHostAddress());
                } else if (REDCarrier_ConfigWriter.map.get("serviceIp").length() == 0) {
                    REDCarrier_ConfigWriter.map.put("serviceIp", Inet4Address.getLocalHost().getHostAddress());
                }

                if (REDCarrier_ConfigWriter.map.get("servicePort") == null)
                    REDCarrier_ConfigWriter.map.put("servicePort", "8594");

                // Always set, replacing any serviceProtocol given on the command line.
                REDCarrier_ConfigWriter.map.put("serviceProtocol", "http");
            } catch (UnknownHostException e) {
                // If the address lookup fails, the servicePort and serviceProtocol defaults in
                // this block are skipped.
                e.printStackTrace();
            }

            Config c = new Config();

            for(String key : REDCarrier_ConfigWriter.map.keySet())
            {
                // Each pair is written to basic.xml under Config's base path, with one full file
                // rewrite per key.
                c.write("basic", key, REDCarrier_ConfigWriter.map.get(key));
            }
        }
    }






}
