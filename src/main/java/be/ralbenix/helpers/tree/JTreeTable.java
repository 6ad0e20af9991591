package be.ralbenix.helpers.tree;

import be.ralbenix.settings.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;

/**
 * A table that has a column with a tree in it.
 * 
 */
public class JTreeTable extends JTable
{
    /**
     * A sub-class of JTree used to render the tree column.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer
    {
        /**
         * The row the tree is to be drawn in.
         */
        protected int visibleRow;

        /**
         * Creates a new instance of TreeTableCellRenderer.
         * 
         * @param model The treetablemodel to use in this cell.
         */
        public TreeTableCellRenderer(TreeModel model)
        {
            super(model);

            // This forces the tree specified in constructor to use custom
            // renderer
            setCellRenderer(new MyTreeCellRenderer());
        }

        @Override
        public void setBounds(int x, int y, int w, int h)
        {
            // The tree always takes the table's full height from y = 0, whatever cell bounds are
            // passed. This lays out every row so that paint can shift the one row it wants into
            // view.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g)
        {
            // Shifts the drawing up so that only row visibleRow falls inside the cell being
            // painted. For example, with a row height of 16 and visibleRow 3, the shift is -48.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        /*
        * @see javax.swing.table.TableCellRenderer#getTableCellRendererCompontent(javax.swing.JTable,
        * java.lang.Object, boolean, boolean, int, int)
        */
        /**
         * getTableCellRendererComponent.
         * 
         * @param table The tabel.
         * @param o The object.
         * @param isSelected Is the obj. selected.
         * @param hasFocus Has the tree focus.
         * @param row The row on which the tree should be rendered.
         * @param column The column on which the tree should be rendered.
         * @return Returns the renderer.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object o, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            if (isSelected)
            {
                setBackground(table.getSelectionBackground());
            }
            else
            {
                setBackground(table.getBackground());
            }
            // One tree component serves every row, so this value is overwritten on each call. The
            // next paint uses it.
            visibleRow = row;

            return this;
        }

        /**
         * A sub-class of DefaultTreeCellRenderer used to set the icons of the tree
         * rows.
         */
        @SuppressWarnings("serial")
        private class MyTreeCellRenderer extends DefaultTreeCellRenderer
        {
            /**
             * @param tree The JTree.
             * @param value The value.
             * @param sel Is a node selected.
             * @param expanded Is a node expanded.
             * @param leaf Is a node a leaf.
             * @param row The row.
             * @param hasFocus Has the tree focus.
             * @return The renderer.
             */
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                    boolean sel, boolean expanded,
                    boolean leaf, int row, boolean hasFocus)
            {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                        row, hasFocus);

                // Even rows are light blue and odd rows white, the same striping prepareRenderer
                // gives the other columns.
                if (row % 2 == 0)
                {
                    setBackgroundNonSelectionColor(new Color(236, 243, 254));
                }
                else
                {
                    setBackgroundNonSelectionColor(Color.WHITE);
                }

                // The node is matched against the localized "generalInfo" text, so the match
                // follows the current resource bundle. The second super call returns this
                // renderer, so setIcon applies to the component being returned.
                if (value instanceof DefaultMutableTreeNode
                        && ((DefaultMutableTreeNode) value).getUserObject().toString()
                            .equals(Settings.getInstance().getResourceBundle().getString("generalInfo")))
                {
                    ((DefaultTreeCellRenderer) super.getTreeCellRendererComponent(tree, value, sel, expanded,
                        leaf, row, hasFocus)).setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/info.png")));
                }
                return this;
            }
        }

    }

    /**
     * A sub-class of AbstractCellEditor used to edit a tree table.
     */
    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
    {

        /**
         * @param table The table.
         * @param value The value.
         * @param isSelected If the row is selected.
         * @param r The row.
         * @param c The column.
         * @return Returns the component.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int r, int c)
        {
            // The tree itself is returned as the editor, so mouse events in the tree column reach
            // the JTree for expanding and collapsing.
            return tree;
        }
    }

    /**
     * The tree used in the tree table.
     */
    protected TreeTableCellRenderer tree;

    /**
     * One tooltip per model column, read by model index in the header. Only model columns 0 and 1
     * have an entry.
     */
    private String colTtip[] = new String[2];

    /**
     * Creates a new instance of TreeTable.
     * 
     * @param treeTableModel The model for the table.
     */
    public JTreeTable(TreeTableModel treeTableModel)
    {
        super();
        colTtip[0] = Settings.getInstance().getResourceBundle().getString("descriptionTooltip");
        colTtip[1] = Settings.getInstance().getResourceBundle().getString("valueTooltip");

        // Create the tree. It will be used as a renderer and editor.
        tree = new TreeTableCellRenderer(treeTableModel);

        // Install a tableModel representing the visible rows in the tree.
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // Force the JTable and JTree to share their row selection models.
        tree.setSelectionModel(new DefaultTreeSelectionModel()
        {
            {
                // This runs in the instance initializer of the anonymous selection model. There,
                // listSelectionModel is the field it inherits, so handing it to the table makes
                // tree and table share one row selection.
                JTreeTable.this.setSelectionModel(listSelectionModel);
            }
        });

        tree.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Any mouse press on the tree clears the shared selection.
                tree.getSelectionModel().clearSelection();
            }
        });

        // Make the tree and table row heights the same.
        tree.setRowHeight(getRowHeight());

        // Install the tree editor renderer and editor.
        setDefaultRenderer(TreeTableModel.class, tree);
        // This editor applies only to columns whose getColumnClass returns TreeTableModel.class,
        // which is how the tree column is recognized.
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        // No grid.
        setShowGrid(false);

        // No intercell spacing
        setIntercellSpacing(new Dimension(0, 0));
        
        // Columns stay in model order.
        this.getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Overridden to ignore selection changes made through the table.
     */
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend)
    {}

    /*
    * @see javax.swing.JTable#prepareRenderer(javax.swing.table.TableCellRenderer,
    * int, int)
    */
    /**
     * @param renderer The renderer.
     * @param row The row.
     * @param column The column.
     * @return Returns the component.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component component = super.prepareRenderer(renderer, row, column);
        Color rowColour = new Color(236, 243, 254);
        Color altColour = Color.WHITE;

        // Cells showing the selection background keep it. Only unselected cells get the stripe, so
        // rows 0, 2, 4... are light blue.
        if (!component.getBackground().equals(getSelectionBackground()))
        {
            component.setBackground(row % 2 == 0 ? rowColour : altColour);
        }

        return component;
    }

    /**
     * Creates the table header, showing a tooltip for each column.
     * 
     * @return Returns the TableHeader.
     */
    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        return new JTableHeader(columnModel)
        {
            @Override
            public String getToolTipText(MouseEvent e)
            {
                Point p = e.getPoint();
                // The pointer's view column is mapped to its model index so the tooltip stays with
                // the column's content.
                int index = columnModel.getColumnIndexAtX(p.x);
                int realIndex = columnModel.getColumn(index).getModelIndex();
                return colTtip[realIndex];
            }
        };
    }

    /**
     * This table does not use the regular cell editor, so override to return -1.
     * 
     * @return The row.
     */
    @Override
    public int getEditingRow()
    {
        // While the tree column is being edited, this reports no editing row. The cell is then
        // painted by the tree renderer rather than treated as the cell being edited.
        return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
    }
}
