/*
 * Builds one shared two-column tree table that lists ship particulars under six category headings,
 * with descriptions on the left and live values on the right. The constructor creates the root and
 * InfoModel, which adds the heading nodes. Then buildTree fills infoList with one InfoObject per
 * particular, and buildTreeTable inserts each one under its heading through addInfo. Values are
 * not stored in the tree; each refresh through update, or a focus loss, makes the table fetch them
 * again from ShipData via InfoObject. A resize listener chooses between stretching the columns and
 * scrolling horizontally.
 */
package be.ralbenix.generalinfo;

import be.ralbenix.helpers.table.NumberRenderer;
import be.ralbenix.helpers.tree.JTreeTable;
import be.ralbenix.helpers.tree.TreeTableModel;
import be.ralbenix.helpers.tree.TreeTableModelAdapter;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipParticular;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class InfoPanel extends JPanel {
	
	/**
	 * These indices select the heading nodes by their position among the root's children, so they
	 * must match the order in which InfoModel.createCategories adds them.
	 */
	public static final int CONDITION = 0;
	public static final int CARGO = 1;
	public static final int BALLAST = 2;
	public static final int DRAUGHT = 3;
	public static final int STABILITY = 4;
	public static final int STRENGTH = 5;
	
	private JTreeTable treetable;
	private JScrollPane scroll;
	private JTree tree;
	private InfoModel model;
	private DefaultMutableTreeNode top;
	
	private static InfoPanel uniqueInstance = null;
	
	/**
	 * Field initialisers run right after the super call, so the bundle is ready before the
	 * constructor body reads it.
	 */
	private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();
	
	private ArrayList<InfoObject> infoList;
	
	/**
	 * Creates the panel on the first call and returns the same instance afterwards; building it
	 * also fills the whole tree.
	 */
	public static InfoPanel getInstance(){
		
		if(uniqueInstance == null)
			uniqueInstance = new InfoPanel();
		return uniqueInstance;
	}
	
	private InfoPanel() {
		
		super(new BorderLayout());
		
		InfoObject object = new InfoObject(languageResource.getString("generalInfo"));
		top = new DefaultMutableTreeNode(object);
		model = new InfoModel(top);
		treetable = new JTreeTable(model);
        
        // JTreeTable renders its tree column with a JTree, which is kept here so addInfo can
        // scroll newly added nodes into view.
        tree = (JTree)treetable.getDefaultRenderer(TreeTableModel.class);
        
        treetable.setDefaultRenderer(Float.class, new NumberRenderer(3));
        
        treetable.addFocusListener(new FocusAdapter() {
	        // Refreshing on focus loss makes the value column re-read the current ship
	        // particulars.
	        public void focusLost(FocusEvent e) {
	            ((TreeTableModelAdapter)treetable.getModel()).fireTableDataChanged();
	        }
	    });
	    
	    // The minimum widths keep descriptions and values readable when auto-resize is off and the
	    // scroll pane scrolls instead.
	    treetable.getColumnModel().getColumn(0).setMinWidth(185);
	    treetable.getColumnModel().getColumn(1).setMinWidth(65);
	    
	    scroll = new JScrollPane(treetable,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    scroll.addComponentListener(new ScrollResizeListener());
	    add("Center",scroll);
	    
	    
	    buildTree();
	    buildTreeTable();
	}
	
	public void addInfo(int category, InfoObject object){
		
		// The category must be 0 to 5, because any other index makes getChildAt throw. The node is
		// appended after the heading's existing children, so items keep their insertion order.
		DefaultMutableTreeNode categoryNode = (DefaultMutableTreeNode)(model.getRoot()).getChildAt(category);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(object);
		model.insertNodeInto(node, categoryNode, categoryNode.getChildCount());
		update();
		// Scrolling to the new path also expands its heading, so each added item becomes visible.
		tree.scrollPathToVisible(new TreePath(node.getPath()));
		
	}
	
	private void buildTree(){
		
		// The list is rebuilt on each call, and the same description key may appear under two
		// headings, as the volume and weight keys do under cargo and ballast.
		infoList = new ArrayList<InfoObject>();
		
		//Condition
		infoList.add(new InfoObject(languageResource.getString("waterdensNode"),ShipParticular.DENSITY,CONDITION));
		infoList.add(new InfoObject(languageResource.getString("displacementNode"),ShipParticular.DISPLACEMENT,CONDITION));
		infoList.add(new InfoObject(languageResource.getString("deadweightNode"),ShipParticular.DEADWEIGHT,CONDITION));
		infoList.add(new InfoObject(languageResource.getString("deadweightleftNode"),ShipParticular.DEADWEIGHTLEFT,CONDITION));
		//Cargo
		infoList.add(new InfoObject(languageResource.getString("totalvolumeNode"),ShipParticular.CARGO_VOLUME,CARGO));
		infoList.add(new InfoObject(languageResource.getString("totalvolumeleftNode"),ShipParticular.CARGO_VOLUME_LEFT,CARGO));
		infoList.add(new InfoObject(languageResource.getString("totalweightNode"),ShipParticular.CARGO_WEIGHT,CARGO));
		//Ballast
		infoList.add(new InfoObject(languageResource.getString("totalvolumeNode"),ShipParticular.BALLAST_VOLUME,BALLAST));
		infoList.add(new InfoObject(languageResource.getString("totalweightNode"),ShipParticular.BALLAST_WEIGHT,BALLAST));
		//Draught
		infoList.add(new InfoObject(languageResource.getString("trimNode"),ShipParticular.TRIM,DRAUGHT));
		infoList.add(new InfoObject(languageResource.getString("tmdNode"),ShipParticular.TMD,DRAUGHT));
		infoList.add(new InfoObject(languageResource.getString("dfwdNode"),ShipParticular.DFWD,DRAUGHT));
		infoList.add(new InfoObject(languageResource.getString("daftNode"),ShipParticular.DAFT,DRAUGHT));
		//Stability
		infoList.add(new InfoObject(languageResource.getString("heelNode"),ShipParticular.HEEL,STABILITY));
		infoList.add(new InfoObject(languageResource.getString("gmNode"),ShipParticular.GM,STABILITY));
		infoList.add(new InfoObject(languageResource.getString("fscNode"),ShipParticular.FSC,STABILITY));
		infoList.add(new InfoObject(languageResource.getString("vcgNode"),ShipParticular.VCG,STABILITY));
		infoList.add(new InfoObject(languageResource.getString("lcgNode"),ShipParticular.LCG,STABILITY));
		infoList.add(new InfoObject(languageResource.getString("tcgNode"),ShipParticular.TCG,STABILITY));
		//Strength
		infoList.add(new InfoObject(languageResource.getString("maxsfNode"),ShipParticular.ABS_MAX_SF,STRENGTH));
		infoList.add(new InfoObject(languageResource.getString("maxsfdistNode"),ShipParticular.ABS_MAX_SF_DIST,STRENGTH));
		infoList.add(new InfoObject(languageResource.getString("maxbmNode"),ShipParticular.ABS_MAX_BM,STRENGTH));
		infoList.add(new InfoObject(languageResource.getString("maxbmdistNode"),ShipParticular.ABS_MAX_BM_DIST,STRENGTH));
		
	}
	
	private void buildTreeTable(){
		
		// Each addInfo call already fires a refresh; the final update repeats it once all items
		// are in place.
		for(InfoObject object : infoList) addInfo(object.getCategory(),object);		
		update();
					
	}
	
	public void update(){
		
((TreeTableModelAdapter)treetable.getModel()).fireTableDataChanged();
	}
	
	/**
	 * This listener resizes the columns of the table
	 * to fill the available space or to scroll in case
	 * there is too little space
	 */
	
	private class ScrollResizeListener extends ComponentAdapter {
		
		  public void componentResized(ComponentEvent e) {
			  // If the tree table's preferred width fits the visible width, the columns stretch to
			  // fill it; otherwise auto-resize is turned off and a horizontal scrollbar takes
			  // over.
			  if (treetable.getPreferredSize().width <= scroll.getViewport().getExtentSize().width)
	        		treetable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	        	else {
	        		treetable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	        	}
		  }
	}

	
}
