/*
 * Builds a titled panel around a scrolling JTable backed by a TankModel, and picks renderers,
 * editors, tooltips and column widths from the cargo, ballast and editable flags. Column positions
 * come from an offset of 1, or 2 in cargo tables where a cargo id column sits after the
 * compartment. The percentage-full column at offset + 2 can show a plain percentage or a progress
 * bar; clicks on its cells or header toggle this through switchProgressRenderer, and the choice is
 * stored in user Preferences. A resize listener on the scroll pane switches between fitted columns
 * and minimum widths with a horizontal scrollbar. lock and unlock change only the model's editable
 * flag, not the renderers or editors chosen at construction.
 */
package be.ralbenix.tank;

import be.ralbenix.cargo.Cargo;
import be.ralbenix.helpers.table.NumberEditor;
import be.ralbenix.helpers.table.NumberRenderer;
import be.ralbenix.helpers.table.PercentageProgressRenderer;
import be.ralbenix.helpers.table.PercentageRenderer;
import be.ralbenix.helpers.table.PercentageSpinnerEditor;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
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
 * This is a panel with a scroll pane containing the ballast and cargo tanks
 * The user can switch the progress bar renderer by clicking on the column header.
 * The tables can handle lock and unlock methods for the editable cells.
 * There are tool tips hover tips on all the columns to assist the user.
 * When a cell is not editable it has a black foreground color and when editable it has a blue font.
 * When a cell is selected it has a white foreground color.
 */
public class TankPanel extends JPanel {

    /**
     * The table's model is always the TankModel built in the constructor; every method here casts
     * getModel() to TankModel.
     */
    private JTable table;
    private JScrollPane scroll;

    /**
     * Preferences node for this package, holding the renderer choice under "progressbarcargo" or
     * "progressbarballast".
     */
    private Preferences prefs;

    /**
     * True while the percentage-full column uses PercentageProgressRenderer;
     * switchProgressRenderer keeps it in step with the installed renderer and the stored
     * preference.
     */
    private boolean progressbar;

    /**
     * Header tooltips indexed by model column, built in the constructor and read by the header's
     * getToolTipText.
     */
    private String[] columnToolTips;

    /**
     * Fixed at construction; they decide the column offset, the widths and the renderers. lock and
     * unlock do not change editable here, only in the model.
     */
    private boolean cargo;
    private boolean ballast;
    private boolean editable;

    /**
     * Constructor for the panel
     *
     * @param name the visible title name of the panel
     * @param editable true or false
     * @param ballast true or false, see if the table is used in the ballast tab
     * @param cargo true or false, see if the table is used in the cargo tab (if both are false, bunker tab)
     * @param tankList the tankList to show in the table rows
     */
    public TankPanel(String name, boolean editable, boolean cargo, boolean ballast, TankList tankList) {
        //Setup the panel
        super(new GridLayout(1, 0));

        //Set fields
        this.cargo = cargo;
        // Ballast is used only in setPreferredWidths, where ballast and cargo tables get a
        // narrower compartment column than the bunker table.
        this.ballast = ballast;
        this.editable = editable;

        //Set the progress bar for percentages columns
        prefs = Preferences.userNodeForPackage(this.getClass());

        // Cargo tables keep their own renderer choice; ballast and bunker tables share the
        // "progressbarballast" key. The default is the progress bar.
        if (cargo){
            this.progressbar = prefs.getBoolean("progressbarcargo", true);
        } else {
            this.progressbar = prefs.getBoolean("progressbarballast", true);
        }

        //The title we gave to this panel, and border settings
        this.setBorder(
                new CompoundBorder(
                        new TitledBorder(
                                new EtchedBorder(),
                                name
                        ),
                        new EmptyBorder(5, 5, 0, 5)
                )
        );

        // Keys below must exist in the bundle; getString throws MissingResourceException
        // otherwise.
        ResourceBundle resourceBundle = Settings.getInstance().getResourceBundle();

        //Columns in the table
        String[] tankColumns = {
                "compartmentTooltip",
                "volumeTooltip2",
                "densityTooltip2",
                "percentageFullTooltip",
                "weightTooltip2",
                "ullageTooltip",
                "maxPercentageTooltip",
                "maxVolumeTooltip",
                "vcgTooltip",
                "lcgTooltip",
                "tcgTooltip",
                "fsmTooltip"
        };


        // Same order as the TankModel cargo columns, so tooltip i belongs to model column i.
        String[] cargoColumns = {
                "compartmentTooltip",
                "cargoidTooltip2",
                "volumeTooltip2",
                "densityTooltip2",
                "percentageFullTooltip",
                "weightTooltip2",
                "ullageTooltip",
                "maxPercentageTooltip",
                "maxVolumeTooltip",
                "vcgTooltip",
                "lcgTooltip",
                "tcgTooltip",
                "fsmTooltip"
        };

        String[] usedColumns = null;

        // Length of columnToolTips matches the model column count, 13 for cargo and 12 otherwise.
        if (cargo) {
            usedColumns = cargoColumns;
            columnToolTips = new String[cargoColumns.length];
        }

        else {
            usedColumns = tankColumns;
            columnToolTips = new String[tankColumns.length];
        }

        for (int i = 0; i < usedColumns.length; i++) {
            columnToolTips[i] = resourceBundle.getString(usedColumns[i]);
        }

        // On read-only tables the percentage-full column (4 in cargo, 3 otherwise) gets a header
        // tooltip telling the user that clicking switches the renderer.
        if (cargo && !editable){
            columnToolTips[4] = resourceBundle.getString("percentageFullTooltipClick");
        } else if (!cargo && !editable){
            columnToolTips[3] = resourceBundle.getString("percentageFullTooltipClick");
        }

        //Setup the table
        this.table = new JTable(new TankModel(tankList, editable, cargo)) {
            // Runs for every painted cell, so colours and tooltips follow the current selection
            // and the model's current editable flag.
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
                Color alt = new Color(236, 243, 254);
                Color orig = Color.WHITE;

                // Rows that are not selected get stripes: even rows light blue, odd rows white.
                // Selected rows keep the selection background.
                if (!c.getBackground().equals(getSelectionBackground())) {
                    c.setBackground(row % 2 == 0 ? alt : orig);
                    alt = null;
                    orig = null;
                }

                // percentageColumn is the progress-bar column. It is -1 when the progress bar is off,
                // so the white and black foreground rules then apply to every read-only column.
                int percentageColumn = -1;

                //Set the correct column for the progress bar
                if (((TankModel) TankPanel.this.table.getModel()).isCargo() && TankPanel.this.progressbar) {
                    // Example: a cargo table with the progress bar on gives 4, so that column
                    // keeps the progress renderer's own foreground.
                    percentageColumn = 4;
                }
                else if (TankPanel.this.progressbar) {
                    percentageColumn = 3;
                }

                //Set the foreground color for column and renderer
                if(TankPanel.this.table.getSelectedRow() == row && column != percentageColumn && !((TankModel)TankPanel.this.table.getModel()).isCellEditable(row, column)) {
                    c.setForeground(Color.white);
                }
                // Editable cells of the selected row also turn white.
                if(TankPanel.this.table.getSelectedRow() == row && ((TankModel)TankPanel.this.table.getModel()).isCellEditable(row, column)) {
                    c.setForeground(Color.white);
                }
                // Read-only cells of other rows are black, again skipping the progress-bar column.
                if(TankPanel.this.table.getSelectedRow() != row && column != percentageColumn && !((TankModel)TankPanel.this.table.getModel()).isCellEditable(row, column)) {
                    c.setForeground(Color.black);
                }

                // Editable cells of other rows are blue.
                if(TankPanel.this.table.getSelectedRow() != row && ((TankModel) TankPanel.this.table.getModel()).isCellEditable(row, column)) {
                    c.setForeground(new Color(9, 42, 212));
                }

                if (((TankModel) TankPanel.this.table.getModel()).isCellEditable(row, column)) {
                    if (TankPanel.this.table.getSelectedColumn() != column && TankPanel.this.table.getSelectedRow() != row) {
                        c.setForeground(new Color(9, 42, 212));
                    }
                }

                //Also set the tooptips
                if (c instanceof JComponent) {
                    // The tooltip logic sets percentageColumn again even when the progress bar is
                    // off, so the switch tooltip shows in both renderer modes.
                    percentageColumn = 3;
                    // Model columns match view columns because reordering is turned off below, so
                    // fixed indices are valid here.
                    if (((TankModel) TankPanel.this.table.getModel()).isCargo()) {
                        percentageColumn = 4;
                    }

                    // Editable cells get the click-to-edit hint. Among read-only cells, the cargo
                    // id column gets the cargo description and the percentage column gets the
                    // switch hint.
                    if (((TankModel) TankPanel.this.table.getModel()).isCellEditable(row, column)) {
                        ((JComponent) c).setToolTipText(Settings.getInstance().getResourceBundle().getString("clickEdit"));
                    }
                    else if (column == 1 && ((TankModel) TankPanel.this.table.getModel()).isCargo()) {
                        JComponent c2 = (JComponent) c;
                        // The cast works because the cargo id column is of String class in
                        // TankModel, so the table's default String renderer paints it.
                        String tooltiptext = ((DefaultTableCellRenderer) c2).getText();
                        if (!tooltiptext.equals(null)) {
                            String desc = null;

                            // The cargo id shown in the cell is looked up in the ship's cargo
                            // list. If no cargo matches, the cell has no tooltip.
                            for(Cargo cg : ShipData.getInstance().getCargoList()) {
                                if (cg.getCargoid().equals(tooltiptext)) {
                                    desc = cg.getDescription();
                                    break;
                                }
                            }
                            c2.setToolTipText(desc);
                        } else {
                            c2.setToolTipText(null);
                        }
                    }
                    else if (column == percentageColumn) {
                        ((JComponent) c).setToolTipText(Settings.getInstance().getResourceBundle().getString("switchRendererToolTip"));
                    }
                }

                return c;
            };

            // Text in an active editor is always blue, whatever row or column is selected.
            public Component prepareEditor(TableCellEditor editor, int row, int column) {
                Component c = super.prepareEditor(editor, row, column);
                c.setForeground(new Color(9, 42, 212));
                return c;
            }

            @Override
            protected JTableHeader createDefaultTableHeader() {
                // Custom header so each column header shows its own tooltip from columnToolTips.
                return new JTableHeader(columnModel) {
                    public String getToolTipText(MouseEvent e) {
                        Point p = e.getPoint();
                        int index = columnModel.getColumnIndexAtX(p.x);
                        // Converts the view index under the mouse to the model index before
                        // looking up the tooltip.
                        int realIndex = columnModel.getColumn(index).getModelIndex();
                        return columnToolTips[realIndex];
                    }
                };
            }
        };

        // Losing focus clears the row selection, so the selected-row colours in prepareRenderer
        // fall back to the unselected ones.
        table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                table.getSelectionModel().clearSelection();
            }
        });

        // mousePressed selects the cell at once with changeSelection and, for a read-only
        // percentage cell, toggles the renderer.
        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                Point p = e.getPoint();
                int column = table.columnAtPoint(p);
                int row = table.rowAtPoint(p);

                int percentageColumn = 3;
                if (((TankModel)table.getModel()).isCargo()) {
                    percentageColumn = 4;
                }

                //Click on a non-editable percentage cell to switch renderer
                if (column == percentageColumn && !((TankModel)table.getModel()).isCellEditable(row, column)) {
                    switchProgressRenderer();
                }

                table.changeSelection(row, column, false, false); //Immediate selection
            }
        });

        // Fixed column order keeps view indices equal to model indices, which the offsets and
        // listeners in this class depend on.
        table.getTableHeader().setReorderingAllowed(false);
        ((DefaultTableCellRenderer)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        //Setup the container
        this.scroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Resizing the scroll pane re-evaluates the column widths and the auto-resize mode in
        // ScrollResizeListener.
        this.scroll.addComponentListener(new ScrollResizeListener());

        // Columns of Float class, meaning every column after the compartment and after the cargo
        // id, default to two decimals.
        table.setDefaultRenderer(Float.class, new NumberRenderer(2));

        TableColumn column;
        Dimension pref;
        int offset = 1;

        // Offset 2 puts volume at 2, density at 3 and percentage-full at 4 in cargo tables; offset
        // 1 gives 1, 2 and 3 otherwise.
        if (cargo) {
            offset = 2;
            table.getColumnModel().getColumn(0).setCellRenderer(new DefaultTableCellRenderer());
        }

        // Editable tables edit numbers to two decimals, edit percentages with a spinner, and show
        // density with three decimals.
        if (editable) {
            table.setDefaultEditor(Float.class, new NumberEditor(2));

            column = table.getColumnModel().getColumn(offset + 2);
            column.setCellEditor(new PercentageSpinnerEditor());
            column.setCellRenderer(new PercentageRenderer());

            column = table.getColumnModel().getColumn(offset + 1);
            column.setCellEditor(new NumberEditor(3));
            column.setCellRenderer(new NumberRenderer(3));

            // i runs 6 to 10, so for offset 1 this sets columns 7 to 11 (max volume, vcg, lcg,
            // tcg, fsm), and for offset 2 columns 8 to 12.
            for (int i = 6; i < 11; i++) {
                table.getColumnModel().getColumn(i + offset)
                        .setCellRenderer(new NumberRenderer(2));
            }
        }
        else {
            // Read-only tables start with the renderer chosen by the stored preference.
            column = table.getColumnModel().getColumn(offset + 2);
            if (!progressbar) {
                column.setCellRenderer(new PercentageRenderer());
            } else {
                column.setCellRenderer(new PercentageProgressRenderer());
            }

            column = table.getColumnModel().getColumn(offset + 1);
            column.setCellRenderer(new NumberRenderer(3));
        }

        // The max-percentage column (6, or 7 in cargo) always gets a spinner, since TankModel
        // keeps that column editable even when the model is locked.
        column = table.getColumnModel().getColumn(offset + 5);
        column.setCellRenderer(new PercentageRenderer());
        column.setCellEditor(new PercentageSpinnerEditor());

        // Only panels built read-only get this header listener. Clicking the percentage-full
        // header toggles the renderer just as clicking one of its cells does.
        if (editable == false) {
            table.getTableHeader().addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    int offset = 1;
                    if (TankPanel.this.getCargo()) {
                        offset = 2;
                    }

                    Point p = e.getPoint();
                    int col = table.getColumnModel().getColumnIndexAtX(p.x);
                    // The model index is compared with offset + 2; with reordering off it is the
                    // same as the view index.
                    int realColumn = table.getColumnModel().getColumn(col).getModelIndex();
                    if (realColumn == offset + 2) {
                        switchProgressRenderer();
                    }
                }
            });
        }

        // Must run after all columns exist; it reads fixed indices up to offset + 10.
        this.setPreferredWidths();

        JTableHeader header = table.getTableHeader();
        // Adds 5 pixels to the header's preferred height.
        pref = header.getPreferredSize();
        pref.height += 5;
        header.setPreferredSize(pref);

        // Fixed row height of 22 pixels for every row.
        table.setRowHeight(22);

        //Setup the panel and class
        this.add(this.scroll);

        //Clear temp objects
        header = null;
        column = null;
        pref = null;
    }

    /**
     * Calls the table model to update the data
     */
    public void update() {
        ((TankModel)this.table.getModel()).fireTableDataChanged();   //Inform table model about data change
    }

    /**
     * Locks the cells editable in the table
     */
    public void lock() {
        ((TankModel) this.table.getModel()).setEditable(false);
    }

    /**
     * Unlocks the cells editable in the table
     */
    public void unlock() {
        ((TankModel) this.table.getModel()).setEditable(true);
    }

    /**
     * Toggles between the plain percentage renderer and the progress bar renderer
     */
    public void switchProgressRenderer() {
        // Offset + 2 addresses the percentage-full column: 3 for ballast and bunker tables, 4 for
        // cargo.
        int offset = 1;
        if (this.cargo) {
            offset = 2;
        }

        // Installs a new renderer instance and flips the flag, so the flag always names the
        // renderer now in the column.
        if (this.progressbar) {
            table.getColumnModel().getColumn(offset + 2).setCellRenderer(new PercentageRenderer());
            this.progressbar = false;
        }
        else {
            table.getColumnModel().getColumn(offset + 2).setCellRenderer(new PercentageProgressRenderer());
            this.progressbar = true;
        }

        // Stores the new state under the same key the constructor read, so the next panel of the
        // same kind starts with it.
        if (this.cargo){
            prefs.putBoolean("progressbarcargo", this.progressbar);
        } else {
            prefs.putBoolean("progressbarballast", this.progressbar);
        }

        // fireTableDataChanged makes the table repaint with the new renderer.
        this.update();
    }

    /**
     * Used by the header listener to find the column offset.
     */
    private boolean getCargo() {
        return this.cargo;
    }

    /**
     * Sets minimum and preferred widths by column index; ScrollResizeListener calls it again
     * whenever the viewport is wide enough.
     */
    private void setPreferredWidths() {
        int offset = 1;
        if (this.cargo) {
            offset = 2;
        }

        TableColumn column;

        column = table.getColumnModel().getColumn(0);
        // Bunker tables, with neither ballast nor cargo set, get a wider compartment column (min
        // 110, preferred 130).
        if (!ballast && !cargo) {
            column.setMinWidth(110);
            column.setPreferredWidth(130);
        }
        else {
            column.setMinWidth(100);
            column.setPreferredWidth(105);
        }
        // Column 1 is the cargo id only in cargo tables; with offset 1 the next block sets it
        // again to 55 and 75 for volume.
        column = table.getColumnModel().getColumn(1);
        column.setMinWidth(33);
        column.setPreferredWidth(55);

        column = table.getColumnModel().getColumn(offset);
        column.setMinWidth(55);
        column.setPreferredWidth(75);

        column = table.getColumnModel().getColumn(offset + 1);
        column.setMinWidth(50);
        column.setPreferredWidth(95);

        column = table.getColumnModel().getColumn(offset + 2);
        column.setMinWidth(60);
        // Read-only tables get 90 pixels so the progress bar has room; editable ones get 60.
        if (!editable) {
            column.setPreferredWidth(90);
        }
        else {
            column.setPreferredWidth(60);
        }

        column = table.getColumnModel().getColumn(offset + 3);
        column.setMinWidth(55);
        column.setPreferredWidth(60);

        column = table.getColumnModel().getColumn(offset + 4);
        column.setMinWidth(45);
        column.setPreferredWidth(60);

        column = table.getColumnModel().getColumn(offset + 5);
        column.setMinWidth(60);
        column.setPreferredWidth(60);

        column = table.getColumnModel().getColumn(offset + 6);
        column.setMinWidth(60);
        column.setPreferredWidth(83);

        column = table.getColumnModel().getColumn(offset + 7);
        column.setMinWidth(50);
        column.setPreferredWidth(50);

        column = table.getColumnModel().getColumn(offset + 8);
        column.setMinWidth(50);
        column.setPreferredWidth(50);

        column = table.getColumnModel().getColumn(offset + 9);
        column.setMinWidth(50);
        column.setPreferredWidth(50);

        // Offset + 10 is the last column: 11 for offset 1 and 12 for offset 2, matching the column
        // counts.
        column = table.getColumnModel().getColumn(offset + 10);
        column.setMinWidth(50);
        column.setPreferredWidth(55);

        //Clean up temp objects
        column = null;
    }

    /**
     * Chooses between fitting all columns in the view and scrolling sideways at minimum widths.
     */
    private class ScrollResizeListener extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            // If the table's minimum width fits in the viewport, the columns go back to their
            // preferred widths and stretch to fill the view.
            if (table.getMinimumSize().width <= scroll.getViewport().getExtentSize().width) {
                setPreferredWidths();
                table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            } else {
                // Otherwise each column shrinks to its minimum width and auto-resize turns off, so
                // the table overflows and the horizontal scrollbar appears.
                for (int i = 0; i < table.getColumnCount(); i++) {
                    TableColumn column = table.getColumnModel().getColumn(i);
                    column.setPreferredWidth(column.getMinWidth());

                    //Clean up columns
                    column = null;
                }
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            }
        }
    }
}
