/*
 * Runs a single help window: a split pane with a card panel on the left, showing either the topic
 * tree or search results, and an HTML pane on the right, plus back, forward and home buttons and a
 * search field. Visited pages are kept in history, and backvalue counts how far the shown page
 * sits behind the newest entry; any new visit first drops the entries ahead of it and then
 * appends. Each navigation shows a page through displayURL and then calls searchAndExpand to
 * select the matching topic, with hyperlink set to true around that call so TreeListener does not
 * record the code's own selection as a new visit. Closing the window clears the singleton, so the
 * next getInstance call builds a fresh window.
 */
package be.ralbenix.help;

import be.ralbenix.gui.Log;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class HelpViewer extends JFrame
{
    /**
     * Label and page for the root of every results tree; each search wraps it in a new root node.
     */
    private static final HelpInfo searchtopnode = new HelpInfo("Search results", "/help/searchresults.html");

    private JEditorPane htmlPane;
    private HelpTree tree;
    private JTree searchtree;
    private DefaultMutableTreeNode searchtop;
    private DefaultTreeModel model;
    private JTextField search;
    private JButton back, forward;
    private JPanel cards;
    private JPanel searchpanel;
    private JPanel treepanel;
    private JScrollPane treeView;

    /**
     * With history [A, B, C] and backvalue 1, the shown page is at index size-(1+backvalue) = 1,
     * which is B.
     */
    private ArrayList<URL> history = new ArrayList<URL>();
    private int backvalue = 0;
    /**
     * True while code changes a tree selection, so the selection listeners skip adding a history
     * entry.
     */
    private boolean hyperlink = false;


    
    private static HelpViewer uniqueInstance;

    /**
     * The first call builds the window and makes it visible, because the constructor ends with
     * setVisible.
     */
    public static HelpViewer getInstance()
    {
	if(uniqueInstance == null)
	    uniqueInstance = new HelpViewer();
	
	return uniqueInstance;
    }
    
    private HelpViewer()
    {

	///////////////
	// TREE-VIEW //
	///////////////
        JPanel content = new JPanel();
        content.setLayout(new BorderLayout());

        tree = new HelpTree();
        tree.addTreeSelectionListener(new TreeListener());
        // Model of the topic tree, walked by search and searchHelp.
        model = (DefaultTreeModel)tree.getModel();

        treeView = new JScrollPane(tree);

        treepanel = new JPanel();
        treepanel.setLayout(new BorderLayout());
        treepanel.add("Center", treeView);

	
	//////////////////
	// SEARCH-VIEW  //
	//////////////////
        searchtop = new DefaultMutableTreeNode(searchtopnode);
        // Starts with only the label root; each search replaces this model.
        searchtree = new JTree(searchtop);
        searchtree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setOpenIcon(new ImageIcon(getClass().getResource("/images/opened.gif")));
        renderer.setClosedIcon(new ImageIcon(getClass().getResource("/images/closed.gif")));
        renderer.setLeafIcon(new ImageIcon(getClass().getResource("/images/leaf.gif")));
        searchtree.setCellRenderer(renderer);

        searchtree.addTreeSelectionListener(new SearchTreeListener());

        JScrollPane searchTreeView = new JScrollPane(searchtree);

        JPanel searchControls = new JPanel();
        searchControls.setLayout(new BorderLayout());

        JButton closeSearch = new JButton(new ImageIcon(HelpViewer.class.getResource("/images/close.png")));
        closeSearch.setToolTipText("Close search results.");
        closeSearch.addActionListener(new CloseListener());

        searchControls.add("East", closeSearch);

        searchpanel = new JPanel();
        searchpanel.setLayout(new BorderLayout());
        searchpanel.add("North", searchControls);
        searchpanel.add("Center", searchTreeView);

	
	/////////////////
	// CARD-VIEW   //
	/////////////////
        cards = new JPanel(new CardLayout());
        // CloseListener and SearchListener switch between the panels by these two names.
        cards.add(treepanel, "TREE");
        cards.add(searchpanel, "SEARCH");

	
	/////////////////
	// HTML-VIEW   //
	/////////////////
        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.addHyperlinkListener(new Hyperactive());

        JScrollPane htmlView = new JScrollPane(htmlPane);

	
	///////////////////////
	// TREE&HTML COMBINE //
	///////////////////////
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, cards, htmlView);
        splitPane.setOneTouchExpandable(true);
        htmlView.setPreferredSize(new Dimension(400, 550));
        cards.setPreferredSize(new Dimension(250, 550));
        splitPane.setDividerLocation(200);
        splitPane.setPreferredSize(new Dimension(650, 550));

        content.add("Center", splitPane);

	
	///////////// BEGIN BUTTONS AREA
        JToolBar buttons = new JToolBar();
        buttons.setFloatable(false);
        buttons.setRollover(true);
	
        back = new JButton(new ImageIcon(HelpViewer.class.getResource("/images/previous.png")));
        back.setToolTipText("Go to previous page");
        forward = new JButton(new ImageIcon(HelpViewer.class.getResource("/images/next.png")));
        forward.setToolTipText("Go to following page");
        JButton home = new JButton(new ImageIcon(HelpViewer.class.getResource("/images/home.png")));
        home.setToolTipText("Go home");
	
        // Both buttons start disabled; updateButtons enables them as history grows.
        back.setEnabled(false);
        back.addActionListener(new BackListener());
        forward.setEnabled(false);
        forward.addActionListener(new ForwardListener());
        home.addActionListener(new HomeListener());
	
        buttons.add(back);
        buttons.add(forward);
        buttons.add(home);

	///////////////// BEGIN SEARCH AREA
        JPanel searchFieldPanel = new JPanel();
	searchFieldPanel.setLayout(new BoxLayout(searchFieldPanel, BoxLayout.Y_AXIS));
	
        search = new JTextField();
        search.setPreferredSize(new Dimension(100, 20));
        search.setMinimumSize(new Dimension(100, 20));
        search.setMaximumSize(new Dimension(100, 20));

        // Placeholder text; SearchFocusListener selects it all on focus, so typing replaces it.
        search.setText("search");

        search.addFocusListener(new SearchFocusListener());
        search.addActionListener(new SearchListener());

	searchFieldPanel.setBorder(new EmptyBorder(8, 0, 8, 8));

	searchFieldPanel.add("Center", search);

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
	
        topPanel.add("West", buttons);
        topPanel.add("East", searchFieldPanel);

        
	
        content.add("First", topPanel);
	
        setTitle("RalbeNix Help");
	
        // Runs before the frame is shown; getPage is still null, so HomeListener loads the
        // preface, records it as the first history entry and selects it in the tree.
        home.doClick();
        getContentPane().add(content);
	
	setIconImage(new ImageIcon(getClass().getResource("/images/icon.png")).getImage());
	
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        pack();
	setLocationRelativeTo(null);
        setVisible(true);

	
        // Nulling the field lets getInstance build a new window after this one is disposed by
        // DISPOSE_ON_CLOSE.
        addWindowListener(new WindowAdapter()
	    {
		public void windowClosing(WindowEvent winEvt)
		{
		    uniqueInstance = null;
		}
	    });
    }

    /**
     * Selects and expands the topic whose URL matches, and leaves the tree unchanged if none does.
     * Selecting fires TreeListener, which is why callers set hyperlink around this call.
     */
    private void searchAndExpand(URL url)
    {
	TreeNode[] nodes = search((DefaultMutableTreeNode)model.getRoot(), url);

	if(nodes != null)
	{
	    TreePath path = new TreePath(nodes);
	    tree.scrollPathToVisible(path);
	    tree.setSelectionPath(path);
	    tree.expandPath(path);
	}
    }

    /**
     * Does a depth-first, pre-order walk that stops at the first node whose helpURL equals url,
     * returning the path from the root to that node, or null when nothing matches.
     */
    private TreeNode[] search(DefaultMutableTreeNode node, URL url)
    {
	TreeNode[] nodes = null;
	if(url.equals(((HelpInfo)node.getUserObject()).helpURL))
	    nodes = model.getPathToRoot(node);
	else
	{
	    int i = 0, count = model.getChildCount(node);
	    while(i < count && nodes == null)
	    {
		nodes = search(
		    (DefaultMutableTreeNode)model.getChild(node, i), url);
		i++;
	    }
	}
	return nodes;
    }

    /**
     * Reads each topic page into an HTML document and takes its plain text, with tags removed. It
     * lowercases that text and looks for key, which the caller has already lowercased. Each page
     * that matches is appended under searchtop, so results keep the tree's pre-order.
     */
    private void searchHelp(DefaultMutableTreeNode node, String key)
    {
        HelpInfo info = (HelpInfo)node.getUserObject();

        InputStream in = null;
        String str = null;
        EditorKit kit = new HTMLEditorKit();
        Document doc = kit.createDefaultDocument();
        // Tells the HTML reader to ignore a meta charset tag, which would otherwise abort reading
        // through this Reader with a ChangedCharSetException.
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try
        {
            in = info.helpURL.openStream();
            kit.read(new InputStreamReader(in), doc, 0);
            str = doc.getText(0, doc.getLength());
        }
        catch(IOException exc)
	{
	    exc.printStackTrace();
	    Log.getInstance().add(Log.JAVA, exc);
	}
        catch(BadLocationException exc) 
	{ 
	    exc.printStackTrace();
	    Log.getInstance().add(Log.JAVA, exc); 
	}
        finally
	{
	    try { if(in != null) in.close(); } catch(IOException exc) { Log.getInstance().add(Log.JAVA, exc); }
	}

        if(str.toLowerCase().indexOf(key) != -1)
        {
            ((DefaultTreeModel)searchtree.getModel()).insertNodeInto(
		new DefaultMutableTreeNode(info),
		searchtop, model.getChildCount(searchtop));
	}

        // Recurses into every child, so each topic is checked after its parent.
        for(int i = 0, count = model.getChildCount(node); i < count; ++i)
            searchHelp((DefaultMutableTreeNode)model.getChild(node, i), key);
    }

    /**
     * Shows history entry i and refreshes the buttons; if loading throws IOException, the buttons
     * are left as they were.
     */
    private void displayURL(int i)
    {
        try
        {
            htmlPane.setPage(history.get(i));
            updateButtons();
        }
        catch(IOException exc)
	{
	    exc.printStackTrace();
	    Log.getInstance().add(Log.JAVA, exc);
	}
    }

    /**
     * With history size 3 and backvalue 2, the shown page is index 0: forward is enabled because 2
     * > 0, and back is disabled because 2 < 2 is false.
     */
    public void updateButtons()
    {
        if(backvalue > 0) 
            forward.setEnabled(true);
        else
            forward.setEnabled(false);
        if((history.size() > 1) && (backvalue < history.size()-1))
            back.setEnabled(true);
        else
            back.setEnabled(false);
    }

    class Hyperactive implements HyperlinkListener
    {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
            // Reacts only to clicks, not to mouse entering or leaving a link.
            if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            {
                JEditorPane pane = (JEditorPane)e.getSource();
                // Links that target a frame are handled inside the frame document and are not
                // added to history.
                if(e instanceof HTMLFrameHyperlinkEvent)
                {
                    HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                }
                else
                {
                    try
                    {
                        // With history [A, B, C, D] and backvalue 2, B is shown; following a link
                        // to E removes D and C and then appends E, giving [A, B, E].
                        if(backvalue != 0)
                        {
                            for(int i = 0; i < backvalue; ++i)
                                history.remove(history.size()-1);
                            backvalue = 0;
                        }
                        history.add(e.getURL());
                        displayURL(history.size()-1);
                        hyperlink = true;
                        searchAndExpand(e.getURL());
                        hyperlink = false;
                    }
                    catch(Exception exc)
		    { 
			exc.printStackTrace();
			Log.getInstance().add(Log.JAVA, exc); 
		    }
                }
            }
        }
    }

    private class TreeListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            DefaultMutableTreeNode node =
		(DefaultMutableTreeNode)
		 tree.getLastSelectedPathComponent();
            // Null when the selection is cleared, for example when the model changes.
            if(node == null)
		return;
            HelpInfo info = (HelpInfo)node.getUserObject();
            // Skips selections made by searchAndExpand, which would otherwise add the page a
            // second time.
            if(!hyperlink)
            {
                if(backvalue != 0)
                {
                    for(int i = 0; i < backvalue; ++i)
                        history.remove(history.size()-1);
                    backvalue = 0;
                }
                history.add(info.helpURL);
                displayURL(history.size()-1);
            }
        }
    }

    private class SearchTreeListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            DefaultMutableTreeNode node =
		(DefaultMutableTreeNode)
		 searchtree.getLastSelectedPathComponent();

            if(node == null)
		return;
            HelpInfo info = (HelpInfo)node.getUserObject();
            if(!hyperlink)
            {
                if(backvalue != 0)
                {
                    for(int i = 0; i < backvalue; ++i)
                        history.remove(history.size()-1);
                    backvalue = 0;
                }
                history.add(info.helpURL);
                displayURL(history.size()-1);
            }

	    // Also selects the same topic in the main tree, guarded so that TreeListener does not
	    // record it again.
	    hyperlink = true;
            searchAndExpand(info.helpURL);
	    hyperlink = false;
        }
    }

    private class HomeListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if(htmlPane.getPage() == null
                || !htmlPane.getPage().equals(getClass().getResource("/help/preface.html")))
            {
                // Like a link, going home after stepping back drops the forward entries.
                history.subList(history.size()-backvalue, history.size()).clear();
                backvalue = 0;
                history.add(getClass().getResource("/help/preface.html"));
                displayURL(history.size()-1);
                hyperlink = true;

                searchAndExpand(getClass().getResource("/help/preface.html"));
                hyperlink = false;
            }
        }
    }

    private class ForwardListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Relies on forward being enabled only while backvalue > 0; with size 3 and backvalue
            // 1, backvalue becomes 0 and index 2 is shown.
            --backvalue;
            displayURL(history.size()-(1+backvalue));
            hyperlink = true;
            searchAndExpand(history.get(history.size()-(1+backvalue)));
            hyperlink = false;
        }
    }

    private class BackListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // With size 3 and backvalue 0, backvalue becomes 1 and index 1 is shown; back is
            // enabled only while an older entry exists.
            ++backvalue;
            displayURL(history.size()-(1+backvalue));
            hyperlink = true;
            searchAndExpand(history.get(history.size()-(1+backvalue)));
            hyperlink = false;
        }
    }

    private class CloseListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Only switches panels; the results stay until the next search replaces them.
            CardLayout cl = (CardLayout)cards.getLayout();
            cl.show(cards, "TREE");
        }
    }

    private class SearchListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Each search starts with a fresh root and model. The searchtop field is replaced too,
            // because searchHelp appends results to whatever it holds.
            searchtop = new DefaultMutableTreeNode(searchtopnode);
            searchtree.setModel(new DefaultTreeModel(searchtop));
            DefaultTreeModel resultModel = (DefaultTreeModel)searchtree.getModel();

            JTextField input = (JTextField)e.getSource();
            // Walks the main help tree, not the results tree.
            searchHelp((DefaultMutableTreeNode)HelpViewer.this.model.getRoot(),
		       input.getText().toLowerCase());

            // When there are results, the first one is selected.
            if(resultModel.getChildCount(searchtop) != 0)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                    resultModel.getChild(searchtop, 0);

                TreeNode[] nodes = resultModel.getPathToRoot(node);
                TreePath path = new TreePath(nodes);
                searchtree.scrollPathToVisible(path);
                // Runs while hyperlink is still false, so SearchTreeListener records and displays
                // the first result's page.
                searchtree.setSelectionPath(path);
                searchtree.expandPath(path);
                hyperlink = true;

                HelpInfo info = (HelpInfo)node.getUserObject();
                searchAndExpand(info.helpURL);

                hyperlink = false;
            }

            // Shows the results panel even when it holds only the label root.
            CardLayout cl = (CardLayout)cards.getLayout();
            cl.show(cards, "SEARCH");
        }
    }

    private class SearchFocusListener implements FocusListener
    {
        /**
         * Selecting all lets the next keystroke replace the placeholder or the previous query.
         */
        public void focusGained(FocusEvent e)
        {
            ((JTextField)e.getSource()).selectAll();
        }

        public void focusLost(FocusEvent e) {}
    }
}
