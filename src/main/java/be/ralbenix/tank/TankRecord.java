package be.ralbenix.tank;

/**
 * A record of tank data at a given ullage and volume
 */
public class TankRecord {
    private float ullage;
    private float volume;
    private float lcg, vcg, tcg;
    private float fsm;

    /**
     * Constructor for a simple TankRecord
     *
     * @param ullage of used tank (in case of changeable value)
     * @param volume of used tank (in case of changeable value)
     * @param lcg in m associated to the volume and ullage
     * @param vcg in m associated to the volume and ullage
     * @param tcg in m associated to the volume and ullage
     * @param fsm in tm associated to the volume and ullage
     */
    public TankRecord(float ullage, float volume, float lcg, float vcg, float tcg, float fsm) {
        this.ullage = ullage;
        this.volume = volume;
        this.lcg = lcg;
        this.vcg = vcg;
        this.tcg = tcg;
        this.fsm = fsm;
    }

    /**
     *
     * @return the ullage in m
     */
    public float getUllage() {
        return ullage;
    }

    /**
     *
     * @return the volume in m3
     */
    public float getVolume() {
        return volume;
    }

    /**
     *
     * @return the lcg in m
     */
    public float getLCG() {
        return lcg;
    }

    /**
     *
     * @return the vcg in m
     */
    public float getVCG() {
        return vcg;
    }

    /**
     *
     * @return the tcg in m
     */
    public float getTCG() {
        return tcg;
    }

    /**
     *
     * @return the fsm in tm
     */
    public float getFSM() {
        return fsm;
    }
}
