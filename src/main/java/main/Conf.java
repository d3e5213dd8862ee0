/*
 * Keeps an XML configuration document in the shared doc field; by default the file is main.conf in
 * an org folder under the working directory. loadConfig parses workingConfig into doc, and
 * getAttribute and getTest then read from doc, so a successful load or create has to come first.
 * createConfigStructure builds a fresh document with a configuration root and one global element
 * carrying default attributes, then writes it to workingConfig. writeConfigStructure reloads that
 * file, merges the given pairs into the global element's attributes and writes the result back. A
 * caller that changes workingConfig must do so before any of these calls.
 */
package main;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Conf
{
    /**
     * Public so callers can point the instance at another file; every load and save reads this
     * field at the moment it runs.
     */
    public String workingConfig = System.getProperty("user.dir") + File.separator + "org" + File.separator + "main.conf";
    /**
     * One factory serves every load and create; loadConfig sets the doctype feature on it each
     * time before it builds a parser.
     */
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    Document doc = null;

    public String getTest()
    {
        // Gives the root element's tag name, for example configuration for a file made by
        // createConfigStructure; doc must already be loaded or created.
        return doc.getDocumentElement().getNodeName();
    }

    public String getAttribute(String tagName, String attribute)
    {
        String val = null;

        try
        {
            // Only the first element with the tag is read. A missing element, a missing attribute
            // or an unloaded doc all throw here; the exception is logged and val stays null.
            val = doc.getElementsByTagName(tagName).item(0).getAttributes().getNamedItem(attribute).getNodeValue();
        } catch(Exception e)
        {
            Logger.write(Logger.LOG_LEVEL_ERROR, "Error while getting attribute (" + tagName + " : " + attribute + ")");
        }

        // This check also runs after the error above, so a failed lookup logs both an error and a
        // warning and then returns null.
        if (val == null)
        {
            Logger.write(Logger.LOG_LEVEL_WARNING, "Warning: " + tagName + " -> " + attribute + " is null / not set");
        }

        return val;
    }


    /**
     * A missing file ends the process with exit status 0 instead of returning. Other exceptions
     * are logged and return false.
     */
    public boolean loadConfig()
    {
        try {


            File configFile = new File(workingConfig);

            if (!configFile.exists())
            {
                Logger.write(Logger.LOG_LEVEL_ERROR, "While loading configuration file: file not exists");
                System.exit(0);
            }

            // no DOCTYPE declarations, so no external entities are resolved
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            // Replaces any document held before, so attributes that were set but not saved are
            // lost.
            doc = docBuilder.parse(workingConfig);

            // Merges adjacent text nodes so that later reads see a single node for each run of
            // text.
            doc.getDocumentElement().normalize();
            Logger.write(Logger.LOG_LEVEL_DEBUG, "Configuration file loaded");
           return true;
        } catch (ParserConfigurationException e)
        {
            Logger.write(Logger.LOG_LEVEL_ERROR, "While loading configuration file: ParserConfigurationException");
        }
        catch (Exception e)
        {
            Logger.write(Logger.LOG_LEVEL_ERROR, "While loading configuration file: " + e);
        }
        return false;
    }

    public void writeConfigStructure(HashMap<String, String> settings)
    {
        // The file on disk is reloaded first, so the merge always starts from what was last saved
        // and not from doc in memory; if the load fails nothing is written.
        if (!loadConfig())
        {
            return;
        }

        // The file must contain a global element, and only the first one is changed.
        Element conf = (Element) doc.getElementsByTagName("global").item(0);

        for(String key : settings.keySet())
        {
            // setAttribute replaces an attribute of the same name and leaves the others alone; for
            // example, settings {scope=x} changes scope and keeps orgPath.
            conf.setAttribute(key, settings.get(key));
        }

        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(workingConfig));
            // Overwrites workingConfig with the whole document.
            transformer.transform(source, result);
            Logger.write(Logger.LOG_LEVEL_DEBUG, "Configuration file (" + workingConfig + ") saved");
        } catch(TransformerException e)
        {
            e.printStackTrace();
            Logger.write(Logger.LOG_LEVEL_ERROR, "While creating configuration file: TransformerException");
        }
    }

    public void createConfigStructure()
    {
        try {
            // Starts from an empty document and drops anything loaded earlier.
            doc = docFactory.newDocumentBuilder().newDocument();
        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
            Logger.write(Logger.LOG_LEVEL_ERROR, "While creating configuration file: ParserConfigurationException");
        }
        catch (Exception e)
        {
        }
        // root element
        Element rootElement = doc.createElement("configuration");
        doc.appendChild(rootElement);

        Element global = doc.createElement("global");
        rootElement.appendChild(global);
        // orgPath is made absolute from the working directory; the other paths below are stored
        // exactly as given.
        global.setAttribute("orgPath", System.getProperty("user.dir") + File.separator + "org");

        global.setAttribute("flatDBPath", "flatDB");
        global.setAttribute("assetsPath", "assets");
        global.setAttribute("encryptLogging", "1");
        global.setAttribute("documentFormat", "A4");
        global.setAttribute("onlineLicensing", "0");
        global.setAttribute("licenseFilename", "license.cfx");
        global.setAttribute("scope", "examplecorp");
        global.setAttribute("sendToPrintType", "ilss");
        global.setAttribute("sendToPrintHost", "ws.examplecorp.example");
        global.setAttribute("sendToPrintPort", "443");
        global.setAttribute("sendToPrintPath", "/webservice/dataTransfer/pdf.php");
        global.setAttribute("sendToPrintSecu", "1");
        global.setAttribute("serial", "1");

        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(workingConfig));
            // Writes over any file already at workingConfig.
            transformer.transform(source, result);
            Logger.write(Logger.LOG_LEVEL_DEBUG, "Configuration file (" + workingConfig + ") created");
        } catch(TransformerException e)
        {
            e.printStackTrace();
            Logger.write(Logger.LOG_LEVEL_ERROR, "While creating configuration file: TransformerException");
        }
    }
}
