package be.ralbenix.tank;

import be.ralbenix.cargo.Cargo;
import be.ralbenix.settings.Settings;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Holds data for a tank with a constant density of cargo.
 *  Intances of this class can be used to hold data and
 *  do some basic calculations, such as ullage, volume, content weight, LCG, VCG
 *  and free surface moment
 */
public class Tank {
     private String tankid;
     private String shortid;
     private float maxvolume;
     private float defaultdensity;
     private float aftbound;
     private float fwdbound;
     private float maxfactor;
     private float ullage;
     private float density;
     private float weight;
     private float volume;
     private float lcg;                         // LCG (long. center of gravity)
     private float vcg;                         // VCG (vertical center of gravity)
     private float tcg;                         // TCG (transverse center of gravity)
     private float fsm;                         // free surface moment
     private String cargoid;                    // id of the loaded cargo, not set in constructor.
     private ArrayList <TankRecord> data;

 /**
  * constructor, stores the base data
  * @param tankid name
  * @param shortid short for tankid
  * @param maxvolume maximum volume
  * @param defaultdensity default density
  * @param  aftbound, aft bound of tank
  * @param  fwdbound, fwd bound of tank
  * @param data, arraylist with tankrecord data
  */

     public Tank(String tankid , String shortid ,  float maxvolume ,
                 float defaultdensity , float aftbound , float fwdbound ,
                 ArrayList<TankRecord> data){
       this.tankid = tankid;
       this.shortid= shortid;
       this.maxvolume =maxvolume;
       this.defaultdensity = defaultdensity;
       this.density = defaultdensity;
       this.aftbound = aftbound;
       this.fwdbound = fwdbound;
       this.data =data;
       // Starting at volume 0 fills ullage and the centres of gravity from the sounding table, so
       // the table must contain a record with volume 0 or a greater one at an index above 0.
       setVolume(0);
     }

     public void setVolume(float value) {
        volume = value;
        weight = volume * density;
        calculateDependentValues();
     }

     public void setVolume(float vol ,float dens) {
        volume = vol;
        density = dens;
        weight = volume * density;
        calculateDependentValues();
     }

     public void setDensity (float dens){
       density=dens;
       weight= volume * density;
       //no change in ullage  (no need to calculate)
     }

     public void setWeight(float w) {
       weight = w;
       // A density of 0 gives an infinite or NaN volume here.
       volume = weight / density;
       calculateDependentValues();
     }

     public void setUllage(float ul) {
      /**
       This method calculates  cargovolume (loop through all the ulleage-intervals,
       when it finds the right start-stop interval, it does interpolation
      */
       ullage = ul;
       try{
        // The table is assumed ordered by falling ullage and rising volume: the first record whose
        // ullage is below the requested one bounds the interval from above.
        for ( int i=0 ; i < data.size() ; i++){
          TankRecord thiss = data.get(i);
          if (ullage  > thiss.getUllage()){
            // we have found the right ullage interval, so interpolate
            TankRecord prev = data.get(i-1);
            volume = interpolate(ullage, prev.getUllage(), thiss.getUllage(),prev.getVolume(), thiss.getVolume());
            lcg = interpolate(ullage, prev.getUllage(), thiss.getUllage(),prev.getLCG(), thiss.getLCG());
            vcg = interpolate(ullage, prev.getUllage(), thiss.getUllage(),prev.getVCG(), thiss.getVCG());
            tcg = interpolate(ullage, prev.getUllage(), thiss.getUllage(),prev.getTCG(), thiss.getTCG());
            fsm = interpolate(ullage, prev.getUllage(), thiss.getUllage(),prev.getFSM(), thiss.getFSM());
            break;
          }else if (ullage == thiss.getUllage()){
            //no interpolation needed, values are already available
            volume = thiss.getVolume();
            lcg = thiss.getLCG();
            vcg = thiss.getVCG();
            tcg = thiss.getTCG();
            fsm = thiss.getFSM();
            break;
          }
      }
      }catch(Exception e){
          JOptionPane.showMessageDialog(null, Settings.getInstance().getResourceBundle().getString("messageTankLoad"));
        }
      // Weight is recomputed even when lookup failed, using whatever volume remains.
      weight= volume * density;
    }

     public void setCargo(Cargo c) {
       volume = c.getVolume();
       density = c.getDensity();
       weight = c.getWeight();
       cargoid = c.getCargoid();
       calculateDependentValues();
     }


/**
* calculates the ullage , lcg, vcg, tcg, fsm based on volume
*/
 private void calculateDependentValues(){
     try{
        // Same search as setUllage, but by rising volume: e.g. records at 10 and 20 m3 with ullage
        // 4 and 3 give ullage 3.5 for 15 m3.
        for ( int i=0 ; i < data.size() ; i++){
          TankRecord thiss = data.get(i);
          if (volume  < thiss.getVolume()){
            // we have found the right volume interval, so interpolate among the data points
            TankRecord prev = data.get(i-1);
            ullage = interpolate(volume, prev.getVolume(), thiss.getVolume(),prev.getUllage(), thiss.getUllage());
            lcg = interpolate(volume, prev.getVolume(), thiss.getVolume(),prev.getLCG(), thiss.getLCG());
            vcg = interpolate(volume, prev.getVolume(), thiss.getVolume(),prev.getVCG(), thiss.getVCG());
            tcg = interpolate(volume, prev.getVolume(), thiss.getVolume(),prev.getTCG(), thiss.getTCG());
            fsm = interpolate(volume, prev.getVolume(), thiss.getVolume(),prev.getFSM(), thiss.getFSM());
            break;
          }else if (volume == thiss.getVolume()){
            //no interpolation needed, values are already available
            ullage = thiss.getUllage();
            lcg = thiss.getLCG();
            vcg = thiss.getVCG();
            tcg = thiss.getTCG();
            fsm = thiss.getFSM();
            break;
          }
        }
      }catch(Exception e){
          JOptionPane.showMessageDialog(null, Settings.getInstance().getResourceBundle().getString("messageTankLoad"));
      }
    }

    public String getTankid(){
      return tankid;
    }

    public float getMaxvolume(){
       // maxfactor is never set in the constructor, so until setMaxfactor is called this returns
       // 0.
       return maxfactor * maxvolume;
    }

    public float getDefaultdensity(){
      return defaultdensity;
    }

    public float getAftbound(){
       return aftbound;
    }

    public float getFwdbound() {
      return fwdbound;
    }

    public float getUllage(){
       return ullage;
    }

    public float getDensity(){
      return density;
    }

    public float getWeight(){
      return weight;
    }

    public float getVolume(){
      return volume;
    }

  public float getLCG() {
    return lcg;
  }


  public float getVCG() {
    return vcg;
  }


  public float getTCG() {
    return tcg;
  }

  public float getFSM(){
    // The table free surface moment is per unit density, so it is scaled by the current density
    // here.
    return fsm * getDensity() ;
  }

  public float getPercentagefull(){
    // This is a fraction, not a percentage: 50 of 200 m3 returns 0.25, and it uses the full
    // maxvolume without maxfactor.
    return volume/maxvolume;
  }

  public String getCargoid() {
    return cargoid;
  }

  public String getShortid() {
    return shortid;
  }

  public float getMaxUllage(){
    return data.get(0).getUllage();
  }

  public float getLCGMax(){
    return data.get(data.size()-1).getLCG();
  }

  public float getTCGMax(){
    return data.get(data.size()-1).getTCG();
  }


  public void setCargoid(String cargoid) {
        this.cargoid = cargoid;
  }

  public float getLCG(float volume1){
    float lcgtmp;
    // The volume is changed temporarily to read the centre for the larger content, then restored
    // and the dependent values recalculated, so ullage and centres end as before unless the lookup
    // failed.
    volume += volume1;
    calculateDependentValues();
    lcgtmp = lcg;
    volume -=volume1;
    calculateDependentValues();
    return lcgtmp;
  }

  public float getTCG(float volume1){
    float tcgtmp;
    volume += volume1;
    calculateDependentValues();
    tcgtmp = tcg;
    volume -= volume1;
    calculateDependentValues();
    return tcgtmp;
  }

  public float getMaxfactor() {
    return maxfactor;
  }

  public void setMaxfactor(float maxfactor) {
    this.maxfactor = maxfactor;
  }


  public float getMax() {
    return this.maxvolume;
  }

/**
* linear interpolation: returns the value at x on the line
* through the points (f1, y1) and (f2, y2)
*/
    private float interpolate( float x, float f1 , float f2, float y1, float y2){
        // Equal volumes or ullages in neighbouring records make f2 - f1 zero and give an infinite
        // or NaN result rather than an exception.
        return y1 + ( ( x - f1) / (f2 - f1) * (y2 - y1) );
    }
}
