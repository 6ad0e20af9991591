/*
 * Holds one row of the general-information tree. It is either a category heading, which has only a
 * description, or a ship particular whose value is looked up from ShipData each time column 1 is
 * read, so the shown figure stays current without being stored here.
 */
package be.ralbenix.generalinfo;

import be.ralbenix.ship.ShipData;
import be.ralbenix.ship.ShipParticular;

public class InfoObject {
	
	private String description;
	
	private ShipParticular shipparticular;
	
	private int category;
	
	private boolean cat;

	public InfoObject(String description, ShipParticular shipparticular, int category) {
		
		this.description = description;
		this.shipparticular = shipparticular;
		this.category = category;
		cat=false;
	}
	
	public InfoObject(String description){
		
		this.description = description;
		cat=true;
	}
	
	public Object get(int column) {
	    	
	        Object value = null;
	        
	        switch (column) {
	        
	        case 0:
	            value = description;
	            break;
	            
	        case 1:
	        	// Headings leave the value column empty; columns other than 0 and 1 also yield
	        	// null.
	        	if(cat)
	        		value = null;
	        	else
	        		value = ShipData.getInstance().getShipParticular(shipparticular);
	            break;
	        
	        }
	        return value;
	    }
	   
	 public String toString(){
		 
		 return description;
	 }  
	    
	 public int getCategory(){
		 
		 return category;
	 }

}
