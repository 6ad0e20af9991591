package be.ralbenix.cargo;

import be.ralbenix.gui.MainFrame;
import be.ralbenix.helpers.table.NumberEditor;
import be.ralbenix.helpers.table.NumberRenderer;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** 
 * The panel in which the cargo input, in the GUI main screen, is shown. 
 */
@SuppressWarnings("serial")
public class CargoPanel extends JPanel
{
    private CargoList cargoList;
    private JTable table;

    private JButton deleteButton;
    private JButton addButton;
    private JButton clearButton;
    private JScrollPane scroll;

    private String[] columnToolTips;

    // get an instance of the current preferred language
    private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();

    /** Constructor. Builds the graphical interface of this panel. */
    public CargoPanel()
    {
        super(new BorderLayout());

        // set a border to this panel
        setBorder(new CompoundBorder(new TitledBorder(new EtchedBorder(),
                languageResource.getString("cargoinput")), new EmptyBorder(5, 5, 5, 5)));

        // fill the array of column tooltips with the approriate strings, gotten from the resourcebundle
        columnToolTips = new String[6];
        columnToolTips[0] = languageResource.getString("numberTooltip");
        columnToolTips[1] = languageResource.getString("cargoidTooltip");
        columnToolTips[2] = languageResource.getString("descriptionTooltip");
        columnToolTips[3] = languageResource.getString("volumeTooltip");
        columnToolTips[4] = languageResource.getString("weightTooltip");
        columnToolTips[5] = languageResource.getString("densityTooltip");

        cargoList = ShipData.getInstance().getCargoList();

        /** 
         * Set the CargoModel for this panel's table.  
         * Overrule some JTable methods: this has to do with the graphical design of the panel.
         */
        table = new JTable(new CargoModel(cargoList))
        {
            /** 
             * Paint each row of the table.
             * @param row The current row.
             * @param column The current column.
             */
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);

                // Alternate row color
                Color stripeColor = new Color(236, 243, 254);
                Color plainColor = Color.WHITE;

                // Only unselected cells get the stripe, so the selection highlight from
                // super.prepareRenderer is kept. Even rows (0, 2, ...) get the light blue, odd
                // rows white.
                if (!c.getBackground().equals(getSelectionBackground()))
                {
                    c.setBackground(row % 2 == 0 ? stripeColor : plainColor);
                }

                // If row is selected, make text white.
                if (table.getSelectedRow() == row)
                    c.setForeground(Color.white);

                // If row isn't selected, make the text black.
                if (table.getSelectedRow() != row && !((CargoModel) table.getModel()).isCellEditable(row, column))
                    c.setForeground(Color.black);

                // If row isn't selected and the cell is editable, make text blue.
                if (table.getSelectedRow() != row && ((CargoModel) table.getModel()).isCellEditable(row, column))
                    c.setForeground(new Color(9, 42, 212));

                // If the column's cells are editable and row isn't selected, make text blue.
                if (((CargoModel) table.getModel()).isCellEditable(row, column) && table.getSelectedColumn() != column
                        && table.getSelectedRow() != row)
                    c.setForeground(new Color(9, 42, 212));

                // Tooltip definition
                if (c instanceof JComponent && ((CargoModel) table.getModel()).isCellEditable(row, column))
                {
                    JComponent jc = (JComponent) c;
                    jc.setToolTipText(Settings.getInstance().getResourceBundle().getString("clickEdit"));
                }
                // The renderer is shared, so a read-only cell drops the hint of an editable one.
                else if (c instanceof JComponent)
                    ((JComponent) c).setToolTipText(null);
                return c;
            }

            /**
             * Switch between the regular cellrenderer and the cellrederer of an editable cell.
             */
            public Component prepareEditor(TableCellEditor editor, int row, int column)
            {
                Component c = super.prepareEditor(editor, row, column);

                // Change the foreground color of edited cells to blue.
                c.setForeground(new Color(9, 42, 212));
                return c;
            }

            // Override this method so that each table header can get a personal tooltip.
            protected JTableHeader createDefaultTableHeader()
            {
                return new JTableHeader(columnModel)
                {
                    public String getToolTipText(MouseEvent e)
                    {
                        Point p = e.getPoint();
                        // The view index is mapped to the model index so the tooltip matches the
                        // column even when the view order differs from the model.
                        int index = columnModel.getColumnIndexAtX(p.x);
                        int realIndex = columnModel.getColumn(index).getModelIndex();
                        // Assumes the model has exactly six columns, one per entry in
                        // columnToolTips.
                        return columnToolTips[realIndex];
                    }
                };
            }
        };

        // Disable table header reordering
        table.getTableHeader().setReorderingAllowed(false);

        // Align table headers
        ((DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        scroll = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // If a columnwidth is too great, allow a horizontal scroll bar.
        scroll.addComponentListener(new ScrollResizeListener());

        // td = table column
        TableColumn td = table.getColumnModel().getColumn(0);
        // Min and max are equal, so the first two columns keep a fixed width of 20 and 35 pixels.
        td.setMaxWidth(20);
        td.setMinWidth(20);

        TableColumn td1 = table.getColumnModel().getColumn(1);
        td1.setMaxWidth(35);
        td1.setMinWidth(35);

        // Set an UpperCaseEditor to this column so it only allows upper case.
        td1.setCellEditor(new UpperCaseEditor());
        table.getColumnModel().getColumn(2).setMinWidth(150);

        for (int i = 3; i < table.getColumnCount(); i++)
        {
            table.getColumnModel().getColumn(i).setMinWidth(80);
        }

        // Set the number of decimals of each column
        table.setDefaultRenderer(Float.class, new NumberRenderer(2));
        table.setDefaultEditor(Float.class, new NumberEditor(2));

        // Set the height of a table row
        table.setRowHeight(22);

        // Density has three decimals
        TableColumn td5 = table.getColumnModel().getColumn(5);
        td5.setCellEditor(new NumberEditor(3));
        td5.setCellRenderer(new NumberRenderer(3));

        // Add some padding at the bottom of the table headers.
        JTableHeader header = table.getTableHeader();
        Dimension d = header.getPreferredSize();
        // The header is 5 pixels taller than its preferred size.
        d.height += 5;
        header.setPreferredSize(d);

        // Add buttons for adding and deleting cargo items.
        JPanel buttonPanel1 = new JPanel();
        buttonPanel1.setLayout(new BoxLayout(buttonPanel1, BoxLayout.Y_AXIS));
        buttonPanel1.setBorder(new EmptyBorder(0, 6, 0, 0));
        addButton = new JButton(new ImageIcon(getClass().getResource("/images/add.png")));
        addButton.setToolTipText(languageResource.getString("addTooltip"));
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                AddFrame.getInstance().setVisible(true);
            }
        });
        deleteButton = new JButton(new ImageIcon(getClass().getResource("/images/delete.png")));
        deleteButton.setToolTipText(languageResource.getString("deleteTooltip"));
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Delete only if there are rows selected.
                if (table.getSelectedRowCount() != 0)
                {
                    int[] selectedRows = table.getSelectedRows();

                    // Rows are removed in ascending selection order, so each earlier removal
                    // shifts later rows up by one; subtracting j maps the original index to its
                    // current one. Example: selected rows 2 and 5, the second pass removes index 5
                    // - 1 = 4.
                    for (int j = 0; j < table.getSelectedRowCount(); j++)
                    {
                        // Delete the compatibility data of the selected row.
                        ShipData.getInstance().getCargoCompList().deleteComp(selectedRows[j] - j);
                        ShipData.getInstance().getTankCompList().deleteComp(selectedRows[j] - j);

                        // Delete the row from the list.
                        cargoList.remove(selectedRows[j] - j);
                    }

                    // Update the table panel and the container panel.
                    ((CargoModel) table.getModel()).fireTableDataChanged();
                    MainFrame.getInstance().updateInterface();
                }
            }
        });
        buttonPanel1.add(addButton);
        buttonPanel1.add(Box.createVerticalStrut(5));
        buttonPanel1.add(deleteButton);

        // Add a button for deleting all cargo items.
        JPanel buttonPanel2 = new JPanel();
        buttonPanel2.setLayout(new BoxLayout(buttonPanel2, BoxLayout.Y_AXIS));
        buttonPanel2.setBorder(new EmptyBorder(0, 6, 0, 0));
        clearButton = new JButton(new ImageIcon(getClass().getResource("/images/cross.png")));
        clearButton.setToolTipText(languageResource.getString("clearTooltip"));
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clear the cargo table.
                ShipData.getInstance().getCargoCompList().clear();
                ShipData.getInstance().getTankCompList().clear();
                cargoList.clear();

                // Update the table panel and the container panel.
                ((CargoModel) table.getModel()).fireTableDataChanged();
                MainFrame.getInstance().updateInterface();
            }
        });
        buttonPanel2.add(clearButton);
        buttonPanel2.add(Box.createVerticalStrut(1));

        JPanel buttonsPanel = new JPanel(new BorderLayout());
        buttonsPanel.add("North", buttonPanel1);
        buttonsPanel.add("South", buttonPanel2);

        add("Center", scroll);
        add("East", buttonsPanel);
    }

    /**
     * Locks the CargoPanel when execution is running.
     */
    public void lock()
    {
        deleteButton.setEnabled(false);
        addButton.setEnabled(false);
        clearButton.setEnabled(false);
        ((CargoModel) table.getModel()).setEditable(false);
    }

    /**
     * Unlock the CargoPanel when execution has ended.
     */
    public void unlock()
    {
        deleteButton.setEnabled(true);
        addButton.setEnabled(true);
        clearButton.setEnabled(true);
        ((CargoModel) table.getModel()).setEditable(true);
    }

    /**
     * Update the panel to show the data shown in the ShipData's CargoList object.
     */
    public void update()
    {
        ((CargoModel) table.getModel()).fireTableDataChanged();
    }

    /**
     * Class that defines an editor so that only unppercase characters can be entered in a table cell.
     */
    private class UpperCaseEditor extends DefaultCellEditor
    {
        public UpperCaseEditor()
        {
            super(new UpperCaseField());
        }
    }

    /**
     * Class that defines how a view port behaves when the columnwidth is too large
     * or too small.
     */
    private class ScrollResizeListener extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e)
        {
            // Add a horizontal scrollbar when the a column is too great.
            if (table.getPreferredSize().width <= scroll.getViewport().getExtentSize().width)
                table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

            else
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
    }
}
