package be.ralbenix.helpers.tree;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * An adapter that presents a TreeTableModel as a table model.
 * 
 */
public class TreeTableModelAdapter extends AbstractTableModel
{

    JTree tree;

    TreeTableModel treeTableModel;

    /**
     * Constructor, sets the treetable model and tree.
     * 
     * @param treeTableModel The model for the treeTable.
     * @param tree The tree.
     */
    public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree)
    {

        this.tree = tree;
        this.treeTableModel = treeTableModel;
        // Expanding or collapsing changes which nodes are visible, and with them the row count and
        // the mapping from row to node. So the whole table is refreshed.
        tree.addTreeExpansionListener(new TreeExpansionListener()
        {
            public void treeExpanded(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }
            public void treeCollapsed(TreeExpansionEvent event)
            {
                fireTableDataChanged();
            }
        });
        ((DefaultTreeCellRenderer) tree.getCellRenderer()).setOpenIcon(new javax.swing.ImageIcon(getClass().getResource("/images/opened2.png")));
        ((DefaultTreeCellRenderer) tree.getCellRenderer()).setClosedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/closed2.png")));
        ((DefaultTreeCellRenderer) tree.getCellRenderer()).setLeafIcon(new javax.swing.ImageIcon(getClass().getResource("/images/bullet.png")));
    }

    /**
     * Get the number of columns.
     * 
     * @return int value representing the number of columns.
     */
    public int getColumnCount()
    {
        return treeTableModel.getColumnCount();
    }

    @Override
    /**
     * Get the columnname of the given column.
     * 
     * @param column The column number.
     * @return String, which is the name of the given column.
     */
    public String getColumnName(int column)
    {
        return treeTableModel.getColumnName(column);
    }

    @Override
    /**
     * Get the class of the given column.
     * 
     * @param column The column number.
     * @return Class containing information about the class of the given column.
     */
    public Class<?> getColumnClass(int column)
    {
        return treeTableModel.getColumnClass(column);
    }

    /**
     * Get the number of rows.
     * 
     * @return int value representing the number of rows.
     */
    public int getRowCount()
    {
        // Only visible tree rows are table rows, so children of collapsed nodes have none.
        return tree.getRowCount();
    }

    /**
     * Get the object representing the node.
     * 
     * @param row The row.
     * @return The node.
     */
    protected Object nodeForRow(int row)
    {
        // getPathForRow gives null outside 0..getRowCount()-1, so row must be a currently visible
        // row.
        TreePath treePath = tree.getPathForRow(row);

        return treePath.getLastPathComponent();
    }

    /**
     * Get the value for the row and column.
     * 
     * @param row The row number.
     * @param column The column number.
     * @return object containing the value.
     */
    public Object getValueAt(int row, int column)
    {
        // The same row index can name a different node after an expand or collapse, so the node is
        // looked up on every call.
        return treeTableModel.getValueAt(nodeForRow(row), column);
    }

    /**
     * Get the editable status.
     * 
     * @param row The row number.
     * @param column The column number.
     * @return boolean telling if the cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return treeTableModel.isCellEditable(nodeForRow(row), column);
    }

    /**
     * Set the value at the row and column in the model.
     * 
     * @param value The new value.
     * @param row The row number.
     * @param column The column number.
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        treeTableModel.setValueAt(value, nodeForRow(row), column);
    }

}
