package be.ralbenix.cargo;

import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * This class extends TableModel to represent the cargo displayed in the user interface.
 * 
 * 
 */
public class CargoModel extends AbstractTableModel {
	
    /**
     * An array containing the different column names of the CargoTableModel.
     */
	
	private String[] columnNames;
	
    /**
     * Reference to a list containing all individual cargo.
     */	
	private CargoList cargolist;
	
    /**
     * Decides if the Cargo Table is Editable or not.<br>
     * Initial value is <code>true</code>.
     */	
	private boolean editable;
	
    /**
     * Reference to NumberFormat.
     */	
	private NumberFormat formatter;
	
	/**
	 * Reference to the LanguageResource
	 */
	private ResourceBundle languageResource;
	
	/**
	 * Create a CargoTableModel based on a list with all individual cargo.
	 * @param list <code>CargoList</code>
	 */
	public CargoModel(CargoList list) {
		cargolist = list;
		editable = true;
		languageResource = Settings.getInstance().getResourceBundle();
		columnNames = new String[] { "#", languageResource.getString("id"),  languageResource.getString("description"),
                languageResource.getString("volume"), languageResource.getString("weight"), languageResource.getString("density")};
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);
	}
	
	/**
	 * @return Number of Columns in the Cargo Table Model.
	 */	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/**
	 * @return Number of Rows in the Cargo Table Model.
	 */	
	public int getRowCount() {
		return cargolist.size();
	}
	
	/**
	 * @param col Index of the column
	 * @return The name of the column with index <code>col</code>
	 */		
	public String getColumnName(int col) {
		return columnNames[col];
	}
	
	/**
	 * @param c Column Index 
	 * @return A Class reference representing the class of the objects contained in the
	 * column c. For columns 3,4 and 5 (volume, weight and density), a float is returned,
	 * for column one (#) an Integer, for all others a String.
	 */
	public Class<?> getColumnClass(int c) {
		if (c == 0)
			return Integer.class;
		else if (c > 2)
			return Float.class;
		else
			return String.class;
	}
	
	/**
	 * @param rowIndex Row Index of the cell
	 * @param columnIndex Column Index of the cell
	 * @return The value of the cargo in row rowIndex for column columnIndex.
	 * If rowIndex is not smaller than the number of rows in the list, null is returned.
	 */	
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex >= cargolist.size())
			return null;
		Cargo cargo = cargolist.get(rowIndex);
		Object result = null;
		switch (columnIndex) {
			case 0 : result = new Integer(rowIndex + 1);
					break;
			case 1 : result = cargo.getCargoid();
					break;
			case 2 : result = cargo.getDescription();
					break;
			case 3 : result = cargo.getVolume();
					break;
			case 4 : result = cargo.getWeight();
					break;
			case 5 : result = cargo.getDensity();
					break;
		}
		return result;
	}
	/**
	 * Method returns if the cell at (rowIndex, columnIndex) is editable or not.
	 * Note that this method returns the ability to edit the cell equal to the boolean editable
	 * except for the first column, which is never editable.
	 */	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return false;
		else
			return editable;
	}
	
	/**
	 * Changes a value of a cargo after checking it against the remaining volume,
	 * deadweight and number of cargo tanks of the ship.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		Cargo cargo = cargolist.get(rowIndex);
		ShipData s = ShipData.getInstance();
		// The limits leave out this row's own share, so the edited cargo may use what it already
		// had plus what is still free.
		float maxvolume = s.getMaxcargovolume() - cargolist.getTotalVolume() + cargo.getVolume();  
		float maxweight = s.getDeadweightleft() + cargo.getWeight();
		float numbervalue = 0;
		String textvalue = null;
		// Columns 3 to 5 hold numbers and 1 to 2 strings; column 0 is not editable, so it never
		// reaches here.
		if (columnIndex > 2)
			numbervalue = ((Number) value).floatValue(); 
		else
			textvalue = (String) value;
		switch (columnIndex) {		
			// The tank list is renamed before the cargo, using the old id, so the tanks stay
			// linked to this cargo.
			case 1 : if (! checkID(textvalue, rowIndex)) {	
						s.getCargoTankList().changeID(cargo.getCargoid(),textvalue);
						cargo.setCargoid(textvalue);
						break;
					} else {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("messageIdinuse"));
						break;
					}
			case 2 : cargo.setDescription(textvalue);
					break;
			// A volume change is checked against free volume, the resulting weight and the tank
			// count; any failure leaves the cargo unchanged.
			case 3 : if (numbervalue > maxvolume) {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxVolume"),new Object[] {formatter.format(maxvolume),formatter.format(s.getMaxcargovolume())}));
						break;
					} else if (cargo.getDensity() * numbervalue > maxweight) {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"),new Object[] {formatter.format(maxweight),formatter.format(s.getMaxdeadweight())}));
						break;							
					} else if (cargolist.getMinTanks(rowIndex, numbervalue) > ShipData.getInstance().getNumberofcargotanks()) {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("messageMaxTanks"));
						break;							
					} else {
						cargo.setVolume(numbervalue);
						break;
					}
			// A weight change is checked like a volume change, on the volume it implies at the
			// cargo's density.
			case 4 : if (numbervalue > (maxweight)) {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"),new Object[] {formatter.format(maxweight),formatter.format(s.getMaxdeadweight())}));
						break;					
					} else if (numbervalue / cargo.getDensity() > maxvolume) {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxVolume"),new Object[] {formatter.format(maxvolume),formatter.format(s.getMaxcargovolume())}));
						break;							
					} else if (cargolist.getMinTanks(rowIndex, numbervalue / cargo.getDensity()) > ShipData.getInstance().getNumberofcargotanks()) {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("messageMaxTanks"));
						break;							
					} else {
						cargo.setWeight(numbervalue);
						break;
					}

			// A density change keeps the volume, so only the new weight needs checking.
			case 5 : if (numbervalue * cargo.getVolume() > maxweight) {
						JOptionPane.showMessageDialog(MainFrame.getInstance(), String.format(languageResource.getString("messageMaxWeight"),new Object[] {formatter.format(maxweight),formatter.format(s.getMaxdeadweight())}));
						break;					
					} else {
						cargo.setDensity(numbervalue);
						break;
					}

		}
		// The table and main interface are refreshed even when a change was refused, so the cell
		// shows the stored value again.
		fireTableDataChanged();	
		s = null;
		MainFrame.getInstance().updateInterface();

	}
	
    /**
     * Method to call in order to make the Cargo Table editable.
     */	
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
    /**
     * Method checks if a ID already exists in the cargoList.
     * The row number of the cargo whose id the user is trying to edit is passed in order
     * to allow the user to not give any changes in the ID of that cargo.
     * @param id ID of Cargo to change.
     * @param rij Rowindex of the current changing
     * @return <code>True</code> if the new ID is already used by another cargo
     */	
	private boolean checkID(String id, int rij) {
		// The row being edited is skipped so that keeping its own id is not reported as a
		// duplicate.
		boolean found = false;
		for (int i = 0; i < cargolist.size(); i++) {
			if (i != rij)
				if (cargolist.get(i).getCargoid().equals(id))
						found = true;
		}
		return found;
	}
}
