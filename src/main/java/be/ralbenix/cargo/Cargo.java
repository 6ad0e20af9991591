package be.ralbenix.cargo;

/**
 * This class represents the cargo itself (each cargo represents an individual row in the Cargolist).
 *    
 */

public class Cargo {
	

	/**
	 * The description of the cargo
	 */
	private String description;
	/**
	 * The ID of the cargo
	 */
	private String cargoid;

	/**  
	 * The weight of the cargo.
	 */
	private float weight;

	/**
	 * The volume of the cargo.
	 */
	private float volume;
	
	/**
	 * The density of the cargo.
	 */
	private float density;	
	
	/**
     * Creates a new cargo consisting of an id, descritption, weight and density.
	 * @param id -  id of the cargo
	 * @param d - description of the cargo
	 * @param w - weight of the cargo.
	 * @param dens - density of the cargo.
	 */	
	public Cargo(String id, String d, float w, float dens) {
		// Volume is derived once from weight and density, e.g. w 850 at dens 0.850 gives volume
		// 1000; a density of zero yields infinity or NaN.
		volume = w / dens;
		weight = w;
		density = dens;
		description = d;
		cargoid = id;
	}
	
    /**
     * This method returns the weight of the cargo.
     *
     * @return weight of the cargo 
     */
	
	public float getWeight(){
		return weight;
	}
	
    /**
     * This method returns the volume of the cargo.
     *
     * @return volume of the cargo 
     */	
	public float getVolume(){
		return volume;
	}
	
    /**
     * This method returns the description of the cargo.
     *
     * @return description of the cargo 
     */	
	public String getDescription(){
		return description;
	}

    /**
     * This method returns the density of the cargo.
     *
     * @return density of the cargo 
     */	
	public float getDensity(){
		return density;
	}
	
    /**
     * This method returns the id of the cargo.
     *
     * @return Id of the cargo 
     */		
	public String getCargoid(){
		return cargoid;
	}
	
    /**
     * This method returns the description of the cargo.
     *
     * @return description of the cargo
     */	
	public String toString(){
		return description;
	}
	
    /**
     * This method sets the description of the cargo.
     * @param desc - the new description of the cargo
     */		
	public void setDescription(String desc) {
		description = desc;
	}
	
    /**
     * This method sets the ID of the cargo.
     * @param c - the new ID of the cargo
     */	
	
	public void setCargoid(String c) {
		cargoid = c;
	}

    /**
     * This method sets the weight of the cargo.
     * @param w - the new weight of the cargo
     */	
	public void setWeight(float w) {
		// Weight and volume stay linked through the density: setting one recomputes the other.
		weight = w;
		volume = weight / density;
	}
	
    /**
     * This method sets the volume of the cargo.
     * @param v - the new volume of the cargo
     */
	public void setVolume(float v) {
		volume = v;
		weight = volume * density;
	}
	
    /**
     * This method sets the density of the cargo.
     * @param d - the new density of the cargo
     */
	public void setDensity(float d) {
		// Changing the density keeps the volume and recomputes the weight, e.g. volume 1000 at new
		// density 0.900 gives weight 900.
		density = d;
		weight = density * volume;
	}

}
