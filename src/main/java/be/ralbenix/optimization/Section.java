package be.ralbenix.optimization;

/**
 * @classname Section A section of the cargo, this class contains information about the start- and end point of the section,
 * the contribution of each tank to the section, the miscellaneous forces working on the buoyancy, the maximal force the buoyancy is subjected to.
 * 
 */
public class Section
{
    private float fwdbound, aftbound;
    private float[] tankfactors;
    private float buoymisc;
    private float maxforce;

    /**
     * The contribution of each tank w.r.t. the weights that representes them can be calculated as:
     * w_i = v_i*f_i
     * where i denotes the tank index, w the weight, v the volume and f the factor that represents the contribution.
     * The factor f can be calculated as the length overlap of the tank and section divided by the total length of the section,
     * i.e. f_i = (min(C_i, k)-max(B_i, j))/(k-j) where C and B represent the start- and end point of the tank respectively, i the tank index and k and j represent
     * the upper and lower bound of the section.
     * @param fwdbound (k) The end point of the section.
     * @param aftbound (j) The start point of the section.
     * @param tankfactors (f) The factors of contribution of the tanks.
     * @param buoymisc The miscellaneous forces that work on the buoyancy.
     * @param maxforce (W_i) The maximal force the buoyancy of a section is subjected to.
     */
    public Section(float fwdbound, float aftbound, float[] tankfactors, float buoymisc, float maxforce)
    {
        // k is the upper and j the lower position of the section, so k - j is its length.
        this.fwdbound = fwdbound;
        this.aftbound = aftbound;
        // The array is kept as passed. It holds one factor per cargo tank in tank-list order, and
        // is 0 where a tank does not overlap. For a section 10..20 and a tank 15..30 the factor is
        // (20-15)/10 = 0.5.
        this.tankfactors = tankfactors;
        this.buoymisc = buoymisc;
        this.maxforce = maxforce;
    }

    /**
     * @return fwdbound (k)
     */
    public float getFwdbound()
    {
        return fwdbound;
    }

    /**
     * @return aftbound (j)
     */
    public float getAftbound()
    {
        return aftbound;
    }

    /**
     * @param i The index of the tank.
     * @return f_i
     */
    public float getTankfactors(int i)
    {
        // i must be a tank index below the length of the factor array.
        return tankfactors[i];
    }

    /**
     * @return C_i
     */
    public float getBuoymisc()
    {
        return buoymisc;
    }

    /**
     * @return W_i
     */
    public float getMaxforce()
    {
        return maxforce;
    }
}
