package be.ralbenix.cargo;

import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * The CargoList represents the list of all inputted cargo
 *    
 */

public class CargoList extends ArrayList<Cargo>{

	private NumberFormat formatter;

	/**
	 * Reference to the LanguageResource
	 */
	private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();
	
	/**
	 * An array representing all individual cargo tanks in ascending order. 
	 */
	float [] maxVolumes;
	
    /**
     * Creates an empty cargo list and reads the maximum volumes of the cargo tanks.
     */	
	public CargoList () {
        formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);
        // The tank volumes are read once when the list is built, so later changes to the tank list
        // are not seen here.
        maxVolumes = ShipData.getInstance().getCargoTankList().getMaxVolsArray();
	}
	
    /**
     * This method adds a new cargo to the list.
     * @param cargo - The cargo that must be added.
     * @param owner - the component requesting the addition. (parameter that can be used in the message dialogue)
     * @return true if cargo was succesfully added to the list.
     */	
	public boolean add(Cargo cargo, Component owner) {		
		ShipData s = ShipData.getInstance();
		boolean gelukt = true;
		float maxvolume = s.getMaxcargovolume();
		float vol = cargo.getVolume();
		float totaalvol = getTotalVolume();
		float maxdeadweight = s.getMaxdeadweight();
		float dead = cargo.getWeight();
		float totaldead = getTotalWeight();
		//a check if the newly added cargo doesn't go over the allowable volume
		if (vol + totaalvol > maxvolume) {
			JOptionPane.showMessageDialog(owner, String.format(languageResource.getString("messageMaxVolume"),new Object[] {formatter.format((maxvolume - totaalvol)),formatter.format(maxvolume)}));
			gelukt = false;
		}
		//a check if the newly added cargo doesn't go over the allowable weight
		if ((dead + totaldead) > maxdeadweight) {
			JOptionPane.showMessageDialog(owner, String.format(languageResource.getString("messageMaxWeight"),new Object[] {formatter.format((maxdeadweight - totaldead)),formatter.format(maxdeadweight)}));
			gelukt = false;
		}
		if (gelukt) {
			// The tank count runs only after both limits pass; -1 skips no row, so every stored
			// cargo is counted plus the new one.
			if (getMinTanks(-1, cargo.getVolume()) <= s.getNumberofcargotanks())
				gelukt = true;
			else {
				JOptionPane.showMessageDialog(owner, languageResource.getString("messageMaxTanks"));
				gelukt = false;
			}
		}
		if (gelukt) {
			super.add(cargo);
		}
		// The cargo is stored only after all three checks have passed.
		s = null;
		return gelukt;
	}


	/**
     * This method returns the total volume of all cargo inputted.
     *
     * @return total volume
     */
	public float getTotalVolume() {
		Cargo c;
		Iterator<Cargo> it = iterator();
		float totalvolume = 0;
		while (it.hasNext()) {
			c = it.next();
			totalvolume += c.getVolume();
		}
		return totalvolume;
	}

	/**
     * This method returns the total weight of all cargo inputted.
     *
     * @return total weight
     */		
	public float getTotalWeight() {
		Cargo c;
		Iterator<Cargo> it = iterator();
		float totalweight = 0;
		while (it.hasNext()) {
			c = it.next();
			totalweight += c.getWeight();
		}
		return totalweight;
	}

  /**
   * This method returns whether the given parameter already exists in the list
   * @param id - the id to be checked
   * @return true if give id already exists in the list.
   */
	
	public boolean checkId(String id) {
		boolean found = false;
		for (int x = 0; x < size(); x++) {
			if (get(x).getCargoid().equals(id))
				found = true;
		}
		return found;
	}
	
	
	/**
	 * Method counts the number of cargo tanks needed for a given volume together with
	 * all other cargo in the list, filling the largest tanks first for each cargo.
	 * 
	 * @param rij - the row of the cargo that has to be changed (skipped in the count)
	 * @param nieuw - the new volume of the cargo.
	 * @return - number of cargo tanks needed to fit the volumes.
	 */
	public int getMinTanks(int rij, float nieuw) {
		int minimum = 0;
		// Each cargo is placed on its own, starting again from the last, largest tank; e.g. tanks
		// 100,200,300 and a volume of 450 take 300 then 200, so two tanks.
		float[] maxVolumes = this.maxVolumes;
		int cargotank = maxVolumes.length-1;
		float vol = nieuw;
		// A volume of zero or less takes no tank; a volume larger than all tanks together runs the
		// index below zero and throws.
		while (vol > 0) {
			vol -= maxVolumes[cargotank];
			cargotank--;
			minimum++;
		}
		for (int x = 0; x < size(); x++) {
			if (x != rij) {
				cargotank = maxVolumes.length-1;
				vol = get(x).getVolume();
				while (vol > 0) {
					vol -= maxVolumes[cargotank];
					cargotank--;
					minimum++;
				}
			}
		}
		return minimum;
	}

}
