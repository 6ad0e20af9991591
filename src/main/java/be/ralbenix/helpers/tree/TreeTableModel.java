package be.ralbenix.helpers.tree;

import javax.swing.tree.TreeModel;

/**
 * A TreeModel interface that provides the information necessary to display each
 * node as a set of columns.
 * 
 */
public interface TreeTableModel extends TreeModel
{
    /**
     * The number of columns to display.
     * 
     * @return The number of columns to display.
     */
    int getColumnCount();

    /**
     * Returns the name for a particular column.
     * 
     * @param columnIndex The column index.
     * @return A String containing the column name.
     */
    String getColumnName(int columnIndex);

    /**
     * Returns the type of value stored in a particular column.
     * 
     * @param columnIndex The column index.
     * @return The column's class.
     */
    Class<?> getColumnClass(int columnIndex);

    /**
     * The value to display for a particular node and column.
     * 
     * @param node The node.
     * @param columnIndex The column index.
     * @return A String containing the value.
     */
    Object getValueAt(Object node, int columnIndex);

    /**
     * Indicates whether the cell for a particular node and column can be edited or
     * not.
     * 
     * @param node The node.
     * @param columnIndex The column index.
     * @return True iff the cell can be edited.
     */
    boolean isCellEditable(Object node, int columnIndex);

    /**
     * Sets the value for a particular node and column, if the cell is editable.
     * Corresponds to the JTable method of the same name.
     * 
     * @param aValue The value.
     * @param node The node.
     * @param columnIndex The column index.
     */
    void setValueAt(Object aValue, Object node, int columnIndex);

}
