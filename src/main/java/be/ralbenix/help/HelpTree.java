/*
 * Builds the help topic tree by SAX-parsing a bundled XML resource, turning each element into a
 * node that holds a HelpInfo made from the element's title and file attributes. Element nesting
 * becomes node nesting: the inner handler attaches each new node under the current one and
 * descends into it, and each closing element climbs back to the parent. The first element becomes
 * the root, kept in the field top, which createNodes returns and the constructor installs as the
 * model root. On I/O, parser-setup or parse errors it logs, shows a localized warning and still
 * returns whatever root was built so far, which is null if no element was read.
 */
package be.ralbenix.help;

import be.ralbenix.gui.Log;
import be.ralbenix.settings.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HelpTree extends JTree
{
    private static final String helpxml = "/help/helpcontent.xml";

    /**
     * Written by the handler and returned by createNodes; it is null until the first element is
     * parsed.
     */
    private DefaultMutableTreeNode top = null;
    
    private ResourceBundle languageResource;
    
    
    public HelpTree()
    {
	// The bundle is fetched before createNodes runs because its error paths read their dialog text
	// from it.
	languageResource = Settings.getInstance().getResourceBundle();
	
        ((DefaultTreeModel)this.getModel()).setRoot(createNodes());
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(new ImageIcon(getClass().getResource("/images/opened.gif")));
        renderer.setClosedIcon(new ImageIcon(getClass().getResource("/images/closed.gif")));
        renderer.setLeafIcon(new ImageIcon(getClass().getResource("/images/leaf.gif")));
        setCellRenderer(renderer);
    }

    private DefaultMutableTreeNode createNodes()
    {
        try
        {
            InputStream in = getClass().getResource(helpxml).openStream();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Asks for DTD validation, but DefaultHandler's error method ignores recoverable
            // validation errors, so only fatal parse errors reach the SAXException handler below.
            spf.setValidating(true);
            spf.setNamespaceAware(false);
            SAXParser parser = spf.newSAXParser();
            parser.parse(in, new TreeHandler());
        }
        catch(IOException exc)
	{
	    exc.printStackTrace();
	    Log.getInstance().add(Log.JAVA, exc);
	    JOptionPane.showMessageDialog(
		this,
		languageResource.getString("exceptionMessage"),
		languageResource.getString("exceptionTitle"),
		JOptionPane.WARNING_MESSAGE);
	}
        catch(ParserConfigurationException exc)
	{
	    exc.printStackTrace();
	    Log.getInstance().add(Log.JAVA, exc); 
	    JOptionPane.showMessageDialog(
		this,
		languageResource.getString("exceptionMessage"),
		languageResource.getString("exceptionTitle"),
		JOptionPane.WARNING_MESSAGE);
	}
        catch(SAXException exc)
	{ 
	    exc.printStackTrace();
	    Log.getInstance().add(Log.JAVA, exc); 
	    JOptionPane.showMessageDialog(
		this,
		languageResource.getString("exceptionMessage"),
		languageResource.getString("exceptionTitle"),
		JOptionPane.WARNING_MESSAGE);
	}
        return top;
    }

    class TreeHandler extends DefaultHandler
    {
      private DefaultMutableTreeNode current;

      public void startElement(String uri, String lName, String qName, Attributes attrs) throws SAXException
      {
        DefaultMutableTreeNode node;
        String title;
        String url;
        // A null top means this is the document's first element, so it becomes the root rather
        // than a child.
        if(top == null)
        {
          title = attrs.getValue("title");
          url = attrs.getValue("file");
          top = new DefaultMutableTreeNode(new HelpInfo(title, url));
          current = top;
        }
        else
        {
          title = attrs.getValue("title");
          url = attrs.getValue("file");

          node = new DefaultMutableTreeNode(new HelpInfo(title, url));
          current.add(node);
          current = node;
        }
      }

      public void endElement(String uri, String lName, String qName) throws SAXException
      {
        // After the root element closes, current becomes null because the root has no parent.
        current = (DefaultMutableTreeNode)current.getParent();
      }
    }
}
