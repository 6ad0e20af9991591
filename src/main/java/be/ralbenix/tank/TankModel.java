package be.ralbenix.tank;

import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * This table model handles the tabular data of ballast and cargo tanks
 * It can be locked or unlocked (editing of cells).
 */
public class TankModel extends AbstractTableModel {
    private TankList tankList;
    private boolean editable;

    private boolean cargo;

    private String[] columnNames;
    private NumberFormat formatter;

    private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();

    /**
     * Constructor for the model
     *
     * @param tankList the tanks shown as rows
     * @param editable to see if the model can be edited
     * @param cargo to see if the model is used in a cargo tab
     */
    public TankModel(TankList tankList, boolean editable, boolean cargo) {
        // Headers are looked up by key in the language bundle, so each key here needs an entry
        // there. The order must match the column switch in getValueAt and setValueAt.
        String[] tankColumns = {
                "compartment",
                "volume",
                "density",
                "percentageFull",
                "weight",
                "ullage",
                "maxPercentage",
                "maxVolume",
                "vcg",
                "lcg",
                "tcg",
                "fsm"
        };

        // The cargo layout adds "cargoid" at index 1, so every later column sits one index further
        // right than in the tank layout.
        String[] cargoColumns = {
                "compartment",
                "cargoid",
                "volume",
                "density",
                "percentageFull",
                "weight",
                "ullage",
                "maxPercentage",
                "maxVolume",
                "vcg",
                "lcg",
                "tcg",
                "fsm"
        };

        String[] usedColumns = null;

        if (cargo) {
            usedColumns = cargoColumns;
            columnNames = new String[cargoColumns.length];
        }

        else {
            usedColumns = tankColumns;
            columnNames = new String[tankColumns.length];
        }

        for (int i = 0; i < usedColumns.length; i++) {
            columnNames[i] = languageResource.getString(usedColumns[i]);
        }

        this.cargo = cargo;
        this.tankList = tankList;
        this.editable = editable;

        // The formatter uses the default locale. It is used only to format limits in error
        // messages, with 2 to 3 decimals, so 1500 shows as "1,500.00" in an English locale.
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(2);
    }

    /**
     * Method to get the column names
     *
     * @param column
     * @return String the column header
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Gets the number of columns
     *
     * @return int the column count
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Counts the rows
     *
     * @return int the number of rows (tanks)
     */
    public int getRowCount() {
        return tankList.size();
    }

    /**
     * Returns the object data type of a column
     *
     * @param column the column index
     * @return Class the class object
     */
    public Class<?> getColumnClass(int column) {
        // In the cargo layout, columns 0 and 1 (compartment and cargo id) are text. In the tank
        // layout only column 0 is text. Every column after these is reported as Float, which
        // selects the Float renderer and editor.
        int offset = 0;

        if (cargo) {
            offset = 1;
        }

        if (column > offset) {
            return Float.class;
        }

        else {
            return String.class;
        }
    }

    /**
     * Gets the value on a specific row and column
     *
     * @param row the row index
     * @param column the column index
     * @return Object the data
     */
    public Object getValueAt (int row, int column) {
        // Each column maps to a getter by position. For the cargo layout the mapping is shifted by
        // one, so column 12 exists only for cargo.
        Tank tank = tankList.get(row);
        Object tempResult = null;

        switch (column) {
            case 0:
                tempResult = tank.getTankid();
                break;
            case 1:
                if (cargo) {
                    tempResult = tank.getCargoid();
                } else {
                    tempResult = tank.getVolume();
                }
                break;
            case 2:
                if (cargo) {
                    tempResult = tank.getVolume();
                } else {
                    tempResult = tank.getDensity();
                }
                break;
            case 3:
                if (cargo){
                    tempResult = tank.getDensity();
                } else {
                    // The fraction full is volume divided by getMax(), for example 450 / 500 =
                    // 0.9. If getMax() returns zero, the float division gives NaN or Infinity
                    // rather than an exception.
                    tempResult = (tank.getVolume() / tank.getMax());
                }
                break;
            case 4:
                if (cargo){
                    tempResult = tank.getVolume()/tank.getMax();
                } else {
                    tempResult = tank.getWeight();
                }
                break;
            case 5:
                if (cargo){
                    tempResult = tank.getWeight();
                } else {
                    tempResult = tank.getUllage();
                }
                break;
            case 6:
                if (cargo){
                    tempResult = tank.getUllage();
                } else {
                    tempResult = tank.getMaxfactor();
                }
                break;
            case 7:
                if (cargo){
                    tempResult = tank.getMaxfactor();
                } else {
                    tempResult = tank.getMaxvolume();
                }
                break;
            case 8:
                if (cargo){
                    tempResult = tank.getMaxvolume();
                } else {
                    tempResult = tank.getVCG();
                }
                break;
            case 9:
                if (cargo){
                    tempResult = tank.getVCG();
                } else {
                    tempResult = tank.getLCG();
                }
                break;
            case 10:
                if (cargo){
                    tempResult = tank.getLCG();
                } else {
                    tempResult = tank.getTCG();
                }
                break;
            case 11:
                if (cargo){
                    tempResult = tank.getTCG();
                } else {
                    tempResult = tank.getFSM();
                }
                break;
            case 12:
                tempResult = tank.getFSM();
                break;
        }
        return tempResult;
    }

    /**
     * Method to change the value on a specific row and column (index)
     *
     * @param aValue the new value in the table
     * @param row the row index (number of tank)
     * @param column the column index
     */
    public void setValueAt(Object aValue, int row, int column) {
        Tank tank = tankList.get(row);
        float floatValue = 0;

        // Shifting the cargo column down by one makes the switch below use tank-layout indices for
        // both layouts. After the shift, column 0 is the cargo id, which is stored as a String and
        // skips the numeric checks.
        if(cargo){
            column--;
            if (column == 0) {
                tank.setCargoid((String)aValue);
            } else {
                floatValue = ((Number) aValue).floatValue();
            }
        } else {
            // Every other editable cell must hold a Number. Any other value fails this cast with a
            // ClassCastException.
            floatValue = ((Number) aValue).floatValue();
        }

        //A check on negative values
        if (floatValue < 0) {
            JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("messageNegative"));
            return;
        }

        //A check on the weight of the change -> change may not exceed max weight example
        ShipData shipdata = ShipData.getInstance();
        float maxvolume = tank.getMaxvolume();
        float maxUllage = tank.getMaxUllage();
        // The weight limit counts this tank's current weight as available again. For example, 200
        // t of deadweight left plus 300 t already in the tank gives a 500 t ceiling for the new
        // contents.
        float maxWeight = (shipdata.getDeadweightleft() + tank.getWeight());

        switch (column) {
            //Check editted value for cells here, and set it. You cannot set read-only cells here.
            case 1:
                if(floatValue > maxvolume) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxVolume2"), formatter.format(maxvolume)));
                }
                else if((floatValue * tank.getDensity()) > maxWeight ) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"), formatter.format(maxWeight), formatter.format(shipdata.getMaxdeadweight())));
                }
                else {
                    tank.setVolume(floatValue);
                }
                break;
            case 2:
                if( (floatValue * tank.getVolume()) > maxWeight ) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"), formatter.format(maxWeight), formatter.format(shipdata.getMaxdeadweight())));
                } else {
                    tank.setDensity(floatValue);
                }
                break;
            case 3:
                // The percentage is checked against the weight limit first and the volume limit
                // second, so only one message is shown even when both limits are exceeded.
                if( ((floatValue * tank.getMax() * tank.getDensity())) > maxWeight ) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"), formatter.format(maxWeight), formatter.format(shipdata.getMaxdeadweight())));
                }
                else if ((floatValue * tank.getMax()) > maxvolume) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxVolume2"), formatter.format(maxvolume)));
                }
                else {
                    float newVolume = floatValue * tank.getMax();
                    tank.setVolume(newVolume);
                }
                break;
            case 4:
                if(floatValue > maxWeight) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"), formatter.format(maxWeight), formatter.format(shipdata.getMaxdeadweight())));
                }
                else if (floatValue / tank.getDensity() > maxvolume) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxVolume2"), formatter.format(maxvolume)));
                }
                else {
                    tank.setWeight(floatValue);
                }
                break;
            case 5:
                //Check if new ullage value is available in the recordlist, and do adjustment
                if (floatValue > maxUllage) {
                    JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxUlllage"), formatter.format(maxUllage)));
                } else {
                    // The ullage is applied first and the resulting weight checked afterwards.
                    // Keeping the old ullage allows a rollback when the weight check fails.
                    float oldUllage = tank.getUllage();
                    tank.setUllage(floatValue);
                    if(tank.getWeight() > maxWeight) {
                        JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"), formatter.format(maxWeight), formatter.format(shipdata.getMaxdeadweight())));
                        tank.setUllage(oldUllage);
                    }
                }
                break;
            case 6:
                //changing the max percentage of a tank, must not exceed 100%
                if (floatValue <= 1) {

                    // The total maximum volume is recalculated from the cargo tank list as if this
                    // tank had the new factor. A cargo tank may not drop the total below the cargo
                    // volume already planned.
                    float newTotalVolume =
                            ShipData.getInstance().getCargoTankList().getTotalMaxVolumes() -
                            tank.getMaxvolume() + (floatValue * tank.getMax());

                    if (cargo && newTotalVolume < ShipData.getInstance().getCargoVolume()) {
                        JOptionPane.showMessageDialog(
                                MainFrame.getInstance(),
                                languageResource.getString("messageAdjustCargo")
                                );
                    }
                    else {
                        float volumeFactor = (tank.getVolume() / tank.getMax());
                        // If the new maximum factor is below the current filling, the volume is
                        // cut down to the new limit before the factor is stored.
                        if (floatValue < volumeFactor) {
                            tank.setVolume(floatValue * tank.getMax());
                        }
                        tank.setMaxfactor(floatValue);
                    }
                }
            // Case 6 has no break, so it falls into default. This has no effect because default
            // only breaks.
            default:
                break;
        }
        // The whole table is refreshed, along with the main frame, because one edit can change
        // derived cells such as weight, percentage and ullage.
        this.fireTableDataChanged();
        MainFrame.getInstance().updateInterface();

        tank = null;
        shipdata = null;
    }

    /**
     * Method to set cells editable or not
     * If the table is locked, no cells may be editted
     * Some cannot be editted ever, like the compartment names
     *
     * @param row the row index number
     * @param col the column index number
     * @return boolean  true for editable, false for non-editable
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // The editable range covers the data columns before the maximum percentage column: index 6
        // in the tank layout and index 7 in the cargo layout. The maximum percentage column itself
        // is editable even when the model is locked.
        int maxPercentageColumn = 6;
        if(cargo) {
            maxPercentageColumn = 7;
        }

        if((editable && col > 0 && col < maxPercentageColumn) || col == maxPercentageColumn) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     *Detect if the TankModel applies to cargo tanks
     *
     * @return boolean
     */
    public boolean isCargo() {
        return cargo;
    }

    /**
     * To set the lock/unlock cells in the tabular containers
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
