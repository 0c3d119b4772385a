package unique.utils;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import unique.main.AppConfig;

/**
 *
 * class to store machine information
 * such as favorites, tasks and last menu selection
 *
 */
public class Machine {

    public static enum Type {APP, FAVORITE, TASK};

    private Properties properties = null;
    public Properties favorites = null;
    // Each task's values under "<id>.header", "<id>.description", "<id>.time" and "<id>.date", ids 0, 1, ...
    private Properties tasks = null;


    /*
     * Construct the object from a machine XML element
     * @param element the machine element with its attributes and favorites
     */
    public Machine(Element element) {
        // DOM getAttribute returns an empty string for a missing attribute, so every key is
        // present. The host is trimmed and upper-cased.
        properties = new Properties();
        properties.setProperty("host", element.getAttribute("host").trim().toUpperCase());
        properties.setProperty("port", element.getAttribute("port").trim());
        properties.setProperty("user", element.getAttribute("user").trim());
        properties.setProperty("image", element.getAttribute("image").trim());
        properties.setProperty("name", element.getAttribute("name").trim());
        properties.setProperty("fileDir", element.getAttribute("fileDir").trim());
        properties.setProperty("lastMenu", element.getAttribute("lastMenu").trim());

        favorites = new Properties();
        // Only the first favorites element is read. Duplicate names keep the later path.
        NodeList nodes = element.getElementsByTagName("favorites");
        if (nodes.getLength()>0)
        {
            nodes = nodes.item(0).getChildNodes();

            int count = nodes.getLength();

            for (int i=0; i<count; i++) {
                // Skips the whitespace text nodes between favorite elements.
                if (nodes.item(i) instanceof Element) {
                    Element favorite = (Element)nodes.item(i);
                    favorites.setProperty(favorite.getAttribute("name"),favorite.getAttribute("path"));
                }
            }
        }

        tasks = new Properties();
        // Tasks as getXML writes them (the subject and notes Base64-encoded), kept in file order.
        nodes = element.getElementsByTagName("task");
        for (int i=0; i<nodes.getLength(); i++) {
            Element task = (Element)nodes.item(i);
            setProperty(i+".header", new String(Base64.getMimeDecoder().decode(task.getAttribute("header"))), Machine.Type.TASK);
            setProperty(i+".description", new String(Base64.getMimeDecoder().decode(task.getAttribute("description"))), Machine.Type.TASK);
            setProperty(i+".time", task.getAttribute("time"), Machine.Type.TASK);
            setProperty(i+".date", task.getAttribute("date"), Machine.Type.TASK);
        }
    }

    /*
     * Construct the object from the values passed in
     * @param string the host
     * @param string the portname
     * @param string the username
     * @param string the image
     */
    public Machine(String host, String port, String user, String image, String connName) {
         // Properties rejects null values, so every argument must be non-null. fileDir and
         // lastMenu start empty, so getXML never writes null for them.
         properties = new Properties();
         properties.setProperty("host", host);
         properties.setProperty("port", port);
         properties.setProperty("user", user);
         properties.setProperty("image", image);
         properties.setProperty("name", connName);
         properties.setProperty("fileDir", "");
         properties.setProperty("lastMenu", "");

         favorites = new Properties();
         tasks = new Properties();
    }

    
    /**
     * return the machine image
     * @return imageicon
     */
    public ImageIcon getImage() {
        return UniqueIconsFactory.getImageIcon("icons/"+properties.getProperty("image"));
    }

    /**
     * sets the proeprties to the value passed in
     * @param propertyName the property to set
     * @param propertyValue the value to set
     * @param propType the property object to set
     */
    public void setProperty(String propertyName, String propertyValue, Machine.Type propType)
    {
        // General App application properties
        if (propType == Machine.Type.APP)
        {
            // Only lastMenu and fileDir trigger a config write. Other APP values stay in memory
            // until some later write saves them.
            properties.setProperty(propertyName, propertyValue);
            if (propertyName.equals("lastMenu")||propertyName.equals("fileDir"))
                AppConfig.writeConfig();
        }

        // Every favorite change is saved at once. A TASK value is saved by the next config write.
        if (propType == Machine.Type.FAVORITE)
        {
            favorites.setProperty(propertyName, propertyValue);
            AppConfig.writeConfig();
        }
        if (propType == Machine.Type.TASK)
            tasks.setProperty(propertyName, propertyValue);
    }

    /**
     * returns the value of the propery value
     * @param propertyName the property to get
     * @param propType the property object to interrogate
     * @return property value
     */
    public String getProperty(String propertyName, Machine.Type propType)
    {
        if (propType == Machine.Type.APP)
            return properties.getProperty(propertyName);
        if (propType == Machine.Type.FAVORITE)
            return favorites.getProperty(propertyName);

        return tasks.getProperty(propertyName);
    }

    /**
     * @return the XML object of this class
     */
    public String getXML()
    {
        String returnString = "<machine";
        returnString += " host=\""+Utilities.escapeXml(getProperty("host", Machine.Type.APP))+"\"";
        returnString += " port=\""+Utilities.escapeXml(getProperty("port", Machine.Type.APP))+"\"";
        returnString += " user=\""+Utilities.escapeXml(getProperty("user", Machine.Type.APP))+"\"";
        returnString += " image=\""+Utilities.escapeXml(getProperty("image", Machine.Type.APP))+"\"";
        returnString += " name=\""+Utilities.escapeXml(getProperty("name", Machine.Type.APP))+"\"";
        returnString += " fileDir=\""+Utilities.escapeXml(getProperty("fileDir", Machine.Type.APP))+"\"";
        returnString += " lastMenu=\""+Utilities.escapeXml(getProperty("lastMenu", Machine.Type.APP))+"\">";

        // Favorites come out in hash-table order, not insertion order. With none, the favorites
        // element is omitted entirely.
        if (favorites.size()>0)
        {
            returnString+="\r\n<favorites>";
            Enumeration e = favorites.keys();

            while (e.hasMoreElements())
            {
                String key = String.valueOf(e.nextElement());
                returnString+="\r\n<favorite name=\""+Utilities.escapeXml(key)+"\" path=\""+Utilities.escapeXml(favorites.getProperty(key))+"\"/>";
            }
            returnString+="\r\n</favorites>\r\n";
        }
        // Tasks in the order kept. The subject and notes are typed freely, so they are written
        // Base64-encoded, as the proxy password is.
        Task[] list = getTasks();
        if (list.length>0)
        {
            returnString+="\r\n<tasks>";
            for (int i=0; i<list.length; i++)
                returnString+="\r\n<task time=\""+list[i].getTime()+"\" date=\""+list[i].getDate()+"\" header=\""
                        +Base64.getEncoder().encodeToString(list[i].getHeader().getBytes())+"\" description=\""
                        +Base64.getEncoder().encodeToString(list[i].getDescription().getBytes())+"\"/>";
            returnString+="\r\n</tasks>\r\n";
        }
        returnString += "</machine>";

        return returnString;

    }

    /**
     * adds a favorite to the current machine object
     * @param favoriteName the favorite name
     * @param path the favorites path
     */
    public void addFavorite(String favoriteName, String path) throws Exception
    {
        // A duplicate name throws before anything is stored or written.
        if (favorites.getProperty(favoriteName)!=null)
            throw new Exception("Favorite Name already in use");

        favorites.setProperty(favoriteName, path);
        AppConfig.writeConfig();
    }

    /**
     * @return the tasks kept for this machine, in their order
     */
    public Task[] getTasks()
    {
        ArrayList list = new ArrayList();
        for (int i=0; getProperty(i+".date", Machine.Type.TASK)!=null; i++)
            list.add(new Task(getProperty(i+".header", Machine.Type.TASK), getProperty(i+".description", Machine.Type.TASK),
                    getProperty(i+".time", Machine.Type.TASK), getProperty(i+".date", Machine.Type.TASK), String.valueOf(i)));
        return (Task[])list.toArray(new Task[0]);
    }

    /**
     * keeps the tasks passed in, in place of those kept before; the next config write saves them
     * @param list the tasks
     */
    public void setTasks(Task[] list)
    {
        tasks.clear();
        for (int i=0; i<list.length; i++)
        {
            setProperty(i+".header", list[i].getHeader(), Machine.Type.TASK);
            setProperty(i+".description", list[i].getDescription(), Machine.Type.TASK);
            setProperty(i+".time", list[i].getTime(), Machine.Type.TASK);
            setProperty(i+".date", list[i].getDate(), Machine.Type.TASK);
        }
    }

    /**
     * checks if actionCmd is a value in the current favorites object
     * @param actionCmd the value to check
     * @return boolean result
     */
    public boolean isFavorite(String actionCmd)
    {
        // Matches on the path value, not the favorite name. A null actionCmd throws once at least
        // one favorite exists.
        if (favorites.size()==0) return false;

        Enumeration e = favorites.keys();
        while (e.hasMoreElements())
            if (actionCmd.equals(favorites.getProperty(String.valueOf(e.nextElement()))))
                return true;

        return false;
    }







}
