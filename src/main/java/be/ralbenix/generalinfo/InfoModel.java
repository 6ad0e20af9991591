package be.ralbenix.generalinfo;

import be.ralbenix.helpers.tree.TreeTableModel;
import be.ralbenix.settings.Settings;

import java.util.ResourceBundle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model for the general info table: the root holds six category nodes whose indices match the
 * InfoPanel category constants, and each value row holds an InfoObject.
 */
class InfoModel extends DefaultTreeModel implements TreeTableModel {

	protected DefaultMutableTreeNode root;
	
	// Names of the columns.
    static protected String[]  cNames; 
    // Types of the columns. 
    static protected Class[]  cTypes = {TreeTableModel.class, Float.class};
    
	private ResourceBundle languageResource;

	public InfoModel(DefaultMutableTreeNode root) {
		
		super(root);
		this.root = root;
		languageResource = Settings.getInstance().getResourceBundle();
		// cNames is static, so every new instance rewrites the shared column names in the current
		// language.
		cNames = new String[2]; 
    	cNames[0] = languageResource.getString("description");
		cNames[1] = languageResource.getString("value");   	
		
		// Category order here fixes the child indices 0 to 5 that InfoPanel.addInfo looks up, so
		// reordering these nodes breaks that lookup.
		createCategories();
		}
	
	private void createCategories(){
		
		DefaultMutableTreeNode node = null;
		
		//Condition
		node = new DefaultMutableTreeNode(new InfoObject(languageResource.getString("conditionCategory")));
		root.add(node);
		
		//Cargo
		node = new DefaultMutableTreeNode(new InfoObject(languageResource.getString("cargoCategory")));
		root.add(node);
		
		//Ballast
		node = new DefaultMutableTreeNode(new InfoObject(languageResource.getString("ballastCategory")));
		root.add(node);
		
		//Draught
		node = new DefaultMutableTreeNode(new InfoObject(languageResource.getString("draughtCategory")));
		root.add(node);
		
		//Stability
		node = new DefaultMutableTreeNode(new InfoObject(languageResource.getString("stabilityCategory")));
		root.add(node);
		
		//Strength
		node = new DefaultMutableTreeNode(new InfoObject(languageResource.getString("strengthCategory")));
		root.add(node);
		
	}
	
	// TreeModel interface implementation

	/**
     * Returns the number of children of <code>node</code>.
     */

	public int getChildCount(Object node) {
		
		return ((DefaultMutableTreeNode)node).getChildCount();
	}

	/**
     * Returns the child of <code>parent</code> at index <code>idx</code>.
     */

	public Object getChild(Object parent, int idx) {
		
		return ((DefaultMutableTreeNode)parent).getChildAt(idx);
	}
	
	 /**
	 * Returns true if <code>node</code> is a leaf. A node is a leaf if it
	 * has no children. A sample implementation is to return
	 * <code>getChildCount(node) == 0</code>.
	 *
	 * @param node the node to check
	 * @return true if the node is a leaf
	 */

	public boolean isLeaf(Object node) {
		
		return ((DefaultMutableTreeNode)node).isLeaf();
	}
	
	/** 
	* Delivers the number of columns. 
	*/   

	public int getColumnCount() {
		
		return cNames.length;
	}
	
	  /** 
	  * Returns the name of a column. 
	  */    

     public String getColumnName(int column) {
		
		return cNames[column];
	}
     
     /** 
      * Returns the type of a column. 
      */    

    public Class getColumnClass(int column) {
        
    	return cTypes[column];
    }
	
	/**
	 * @see be.ralbenix.helpers.tree.TreeTableModel#getValueAt(Object,int)
	 */
	  
	   public Object getValueAt(Object node, int column) {
		
		Object userObject = ((DefaultMutableTreeNode)node).getUserObject();
	       
		// Every node must carry an InfoObject as its user object, or this cast fails.
		return ((InfoObject)userObject).get(column);
	}
	
	public TreeNode getRoot(){
		  
		  return root;
	   }
	  
	  public boolean isCellEditable(Object node, int column) {
			
		  // Only the tree column counts as editable, which lets the tree column take clicks for
		  // expanding and collapsing; the value column is read-only and setValueAt ignores input.
		  return getColumnClass(column) == TreeTableModel.class;
	  }
	  
	  public void setValueAt(Object aValue, Object node, int column) {
		
		  
	   }

	
}
