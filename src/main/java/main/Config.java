/*
 * Stores string settings as java.util.Properties XML files, one file per profile name, at basePath
 * + profile + .xml. The constructor sets basePath from the CARRIERPRINTERPATH environment variable
 * and creates that directory, so the methods below work in that folder. read, readInteger and
 * readAll only load a file. write and delete load the whole file, change one key and rewrite the
 * file, and deleteFile removes a profile.
 */
package main;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class Config {

    /**
     * The constructor replaces this with getBasePath(), so the code-source value exists only
     * during field initialisation.
     */
    private String basePath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath() + "resources/config/";

    private String deliveryPath = basePath + "delivery_list.xml";


    private String encryptedEnd = ".enc";
    private String decryptedEnd = ".xml";


    public Config()
    {
        basePath = getBasePath();
        File f = new File(basePath);

        if(!f.exists())
            f.mkdirs();
    }

    public static String getBasePath()
    {
        // TODO: can throw an exception if not exists
        File f = new File(System.getenv("CARRIERPRINTERPATH"));
        // The result ends with a separator so callers can append a file name directly; for
        // example, CARRIERPRINTERPATH=cfg gives the absolute cfg folder plus a separator, and
        // basic.xml can follow.
        return  f.getAbsolutePath() + File.separatorChar;
    }

    @SuppressWarnings("resource")
    private void encrypt(String fileName)
    {
        try {
            InputStream is = new FileInputStream(basePath + fileName + encryptedEnd);

            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void decrypt(String fileName)
    {

    }



    public String read(String profilename, String key)
    {
        InputStream input;
        String out = "";

        try {
            // decryptedEnd is .xml, so this is the same file the other methods use.
            input = new FileInputStream(basePath + profilename + decryptedEnd);

            Properties prop = new Properties();
            prop.loadFromXML(input);
            // getProperty gives null for a missing key. If loading throws an IOException this line
            // is skipped and the method returns the empty string instead.
            out = prop.getProperty(key);

            input.close();
        } catch (FileNotFoundException e) {
            Logger.write(Logger.LOG_LEVEL_ERROR,"CONFIG FILE NOT FOUND WHILE READ");
            // A missing profile file returns null, the same as a missing key.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return out;
    }

    public Integer readInteger(String profilename, String key)
    {
        String value = read(profilename, key);
        if (value == null)
            return null;
        try {
            // Decimal text such as 8594 becomes 8594. Text such as 80a makes the method return
            // null, as a missing key or file does.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public HashMap<String,String> readAll(String profilename)
    {
        HashMap<String, String> out = new HashMap<String, String>();

        // A missing profile gives an empty map, not null.
        if(!new File(basePath + profilename + ".xml").exists())
            return out;

        Properties fileProp = null;
        try {

            FileInputStream configfile = new FileInputStream(basePath + profilename + ".xml");
            fileProp = new Properties();

            try {
                // A parse error is only printed; the loop below then copies whatever was loaded,
                // which may be nothing.
                fileProp.loadFromXML(configfile);
            } catch (InvalidPropertiesFormatException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Enumeration enuKeys = fileProp.propertyNames();
            while (enuKeys.hasMoreElements()) {
                String key = (String) enuKeys.nextElement();
                String value = fileProp.getProperty(key);
                out.put(key, value);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return out;
    }

    public boolean deleteFile(String profile)
    {
        // Returns false when the file was not there or could not be removed.
        return new File(basePath + profile + ".xml").delete();
    }

    public boolean delete(String profilename, String key)
    {
        try {
            InputStream input = new FileInputStream(basePath + profilename + ".xml");

            Properties prop = new Properties();
            prop.loadFromXML(input);

            input.close();

            // Removing a key that is absent is not an error; the file is still rewritten and true
            // is returned.
            prop.remove(key);

            try (OutputStream os = new FileOutputStream(basePath + profilename + ".xml")) {
                prop.storeToXML(os, "");
            }

            return true;
        } catch (FileNotFoundException e) {
            Logger.write(Logger.LOG_LEVEL_ERROR,"CONFIG FILE NOT FOUND WHILE DELETE");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void write(String profilename, String key, String value)
    {
        InputStream input = null;
        Properties prop = null;

        try {

            prop = new Properties();

            //check if file exists
            try {
                input = new FileInputStream(basePath + profilename + ".xml");
                prop.loadFromXML(input);
            } catch (FileNotFoundException e) {
                // A missing file is not fatal: prop stays empty, and the write below creates the
                // file holding only this key.
                Logger.write(Logger.LOG_LEVEL_ERROR,"CONFIG FILE NOT FOUND CREATING NEW FILE " + basePath + profilename + ".xml");
            }

            // setProperty replaces any earlier value for the same key.
            prop.setProperty(key, value);

            // The whole file is rewritten on every call, so writing n keys rewrites it n times.
            try (OutputStream os = new FileOutputStream(basePath + profilename + ".xml")) {
                prop.storeToXML(os, "");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
