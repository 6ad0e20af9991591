package be.ralbenix.optimization;

import be.ralbenix.cargo.CargoList;
import be.ralbenix.ship.ShipData;
import be.ralbenix.tank.Tank;
import be.ralbenix.tank.TankList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

/**
 * List of the sections lying between consecutive cargo tank boundaries.
 */
public class SectionList extends ArrayList<Section>
{

    private TankList cargoTanks;
    private CargoList cargoList;
    private int cargoCount;
    private int tankCount;
    /**
     * Counts every tank/section pair with no overlap, summed over all sections.
     */
    private int tankfactorzero;

    /**
     * A virtual shipsframe needs to be build to contain the list of all positions on the longitudinal axis of the ship where a boundary of a tank is situated
     * or where the buoyancyforce can have a certain value. These sections will always be definable by a polynomial. A Section will contain information about
     * its fwd and aft boundaries, the useful volume in this section for each tank, the misc. force working on the buoyancy and the maximal force bound based on the minimal supported
     * draft and the maximal supported draft.
     * No need to erase sections where defined constraints can never be crossed,
     */
    public SectionList(float displacement, float lcb, float mctc, float lcf, float trim)
    {
        this.cargoTanks = ShipData.getInstance().getCargoTankList();
        this.cargoList = ShipData.getInstance().getCargoList();
        this.cargoCount = cargoList.size();
        this.tankCount = cargoTanks.size();
        tankfactorzero = 0;

        //put all boundaries or shipshape boundaries in a set
        TreeSet<Bound> boundarySet = new TreeSet<Bound>();
        // Each tank adds both of its ends. The TreeSet keeps them ascending and merges equal
        // positions, so tanks 0..10 and 10..25 give 0, 10, 25.
        for (Tank t : cargoTanks)
        {
            boundarySet.add(new Bound(t.getAftbound()));
            boundarySet.add(new Bound(t.getFwdbound()));
        }

        ArrayList<Float> list = new ArrayList<Float>();
        for (Bound b : boundarySet)
        {
            list.add(new Float(b.get()));
        }
        
        // n distinct boundaries give n - 1 sections, and a gap between tanks still forms a
        // section. With no tanks there are no boundaries and no sections.
        for (int i = 0; i < list.size() - 1; i++)
        {
            // The list is ascending, so secaft is the lower and secfwd the higher end of the
            // section.
            float secaft = list.get(i);
            float secfwd = list.get(i+1);

            float[] tankfactors = new float[tankCount];
            // Compute the factor of the weight and volume that will contribute
            // with respect to the total weight and volume.
            for (int j = 0; j < tankCount; j++)
            {
                float tankaft = cargoTanks.get(j).getAftbound();
                float tankfwd = cargoTanks.get(j).getFwdbound();
                float l = secfwd - secaft;
                float x = 0;
                float y = 0;
                // A tank that only touches the section at one end counts as no overlap. Its factor
                // stays 0.
                if (tankaft >= secfwd || tankfwd <= secaft)
                {
                    tankfactors[j] = x;
                    tankfactorzero++;
                }
                else
                {
                    // The overlap runs from max(tankaft, secaft) to min(tankfwd, secfwd) and is
                    // divided by the section length. The length is never 0 because the boundaries
                    // are distinct.
                    if (tankaft >= secaft)
                    {
                        x = tankaft;
                    }
                    else
                    {
                        x = secaft;
                    }
                    if (tankfwd <= secfwd)
                    {
                        y = tankfwd;
                    }
                    else
                    {
                        y = secfwd;
                    }
                    tankfactors[j] = (y - x) / l;
                }
            }
            float miscval = ShipData.getInstance().getBuoymisc(secaft, secfwd, lcb,
                    lcb - mctc * trim * 100.0F / displacement, lcf, displacement);
            // tank volumes within this section, ordered by volume.
            ArrayList<TankVolume> tanklist = new ArrayList<TankVolume>();
            float tankvol = 0;
            //add only 'non-zero' tanks.
            for (int j = 0; j < tankCount; j++)
            {
                // Only overlapping tanks take part. tankvol is the summed tank volume lying inside
                // this section.
                if (tankfactors[j] != 0)
                {
                    tanklist.add(new TankVolume(j, tankfactors[j] * cargoTanks.get(j).getMaxvolume()));
                    tankvol += tankfactors[j] * cargoTanks.get(j).getMaxvolume();
                }
            }
            // Ascending by volume, so the loop below walks from the end to take the largest tank
            // first.
            Collections.sort(tanklist);

            // volumes per tank will be distributed here from the heaviest cargo-plus-biggest tank to the lighter cargo-plus-smallest tank.
            ArrayList<CargoWeight> cargolist = new ArrayList<CargoWeight>();
            for (int j = 0; j < cargoCount; j++)
            {
                cargolist.add(new CargoWeight(j, cargoList.get(j).getWeight()));
            }
            // Ascending by weight, so the last entry is always the heaviest cargo left.
            Collections.sort(cargolist);

            // Now we have to fill both loops according to the following algorithm.
            float weighttotal = 0;
            // If the heaviest cargo fills the whole tank volume of this section...
            if (cargoList.get(cargolist.get(cargolist.size() - 1).getCargo()).getVolume() >= tankvol)
            {
                // If the heaviest cargo's volume covers all tank space in the section, that space
                // is filled with it. For example, a tankvol of 100 at density 0.8 gives 80.
                weighttotal = tankvol * cargoList.get(cargolist.get(cargolist.size() - 1).getCargo()).getDensity();
            }
            else
            {
                // Take the biggest tank and fill it up by the biggest cargo-weight in the cargo-list, once that is filled up or the cargo is depleted
                // take the next biggest cargo-weight (from the still-filled-cargolist) and fill it up. Carry through until cargo finished
                // and there is room in the tanks.
                for (int j = tanklist.size() - 1; j > -1; j--)
                {
                    // If what is left of the heaviest remaining cargo covers this tank, the tank is
                    // filled at that cargo's density and its remaining weight is reduced. The list is
                    // then sorted again because the cargo may no longer be heaviest. Otherwise the
                    // cargo's remaining weight is added, it is dropped and the rest of the same tank
                    // is filled by the next cargo.
                    float tankspace = tanklist.get(j).getVolume();
                    float density = cargoList.get(cargolist.get(cargolist.size() - 1).getCargo()).getDensity();
                    float volumeleft = cargolist.get(cargolist.size() - 1).getWeight() / density;
                    if (volumeleft >= tankspace)
                    {
                        float weight = tankspace * density;
                        weighttotal += weight;
                        // subWeight
                        cargolist.get(cargolist.size() - 1).subWeight(weight);
                        // Resort cargolist
                        Collections.sort(cargolist);
                    }
                    else
                    {
                        weighttotal += cargolist.get(cargolist.size() - 1).getWeight();
                        tanklist.set(j, new TankVolume(tanklist.get(j).getTank(), tankspace - volumeleft));
                        cargolist.remove(cargolist.size() - 1);
                        j++;
                    }
                    // Once every cargo is used, the remaining smaller tanks contribute nothing.
                    if (cargolist.size() == 0)
                    {
                        break;
                    }
                }
            }


            // The bound is the absolute value of C_i, unless the loaded weight plus C_i
            // has a larger magnitude, in which case that sum is taken.
            float wmax = Math.abs(miscval);
            // The larger magnitude is taken. With C_i = -50 and a weight of 80, |30| < 50 and wmax
            // = 50. With a weight of 200, the sum 150 is taken.
            float downforce = Math.abs(weighttotal + miscval);
            if (downforce > Math.abs(miscval))
            {
                wmax = weighttotal + miscval;
            }

            // Add section to list
            this.add(new Section(secfwd, secaft, tankfactors, miscval, wmax));
        }
    }

    /**
     * @return tankfactorzero
     */
    public int getTankfactorzero()
    {
        return tankfactorzero;
    }

    /**
     * @classname CargoWeight
     */
    private class CargoWeight implements Comparable<CargoWeight>
    {
        private int cargo;
        private float weight;

        /**
         * @param cargo
         * @param weight
         */
        public CargoWeight(int cargo, float weight)
        {
            this.cargo = cargo;
            this.weight = weight;
        }

        /**
         * @return cargo
         */
        public int getCargo()
        {
            return cargo;
        }

        /**
         * @return weight
         */
        public float getWeight()
        {
            return weight;
        }

        /**
         * @param subweight
         */
        public void subWeight(float subweight)
        {
            this.weight -= subweight;
        }

        @Override
        public int compareTo(CargoWeight cw)
        {
            // Ascending order by float comparison, with equal weights returning 0.
            int result = -1;
            if (this.weight == cw.getWeight())
            {
                result = 0;
            }
            if (this.weight > cw.getWeight())
            {
                result = 1;
            }
            return result;
        }

        @Override
        public String toString()
        {
            return String.valueOf(cargo) + (" ") + String.valueOf(weight);
        }
    }

    /**
     * @classname TankVolume
     */
    private class TankVolume implements Comparable<TankVolume>
    {
        private int tank;
        private float volume;

        /**
         * @param tank
         * @param volume
         */
        public TankVolume(int tank, float volume)
        {
            this.tank = tank;
            this.volume = volume;
        }

        /**
         * @return tank
         */
        public int getTank()
        {
            return tank;
        }

        /**
         * @return volume
         */
        public float getVolume()
        {
            return volume;
        }

        @Override
        public int compareTo(TankVolume tv)
        {
            int result = -1;
            if (this.volume == tv.getVolume())
            {
                result = 0;
            }
            if (this.volume > tv.getVolume())
            {
                result = 1;
            }
            return result;
        }

        @Override
        public String toString()
        {
            return String.valueOf(tank) + (" ") + String.valueOf(volume);
        }
    }

    /**
     * @classname Bound
     */
    private class Bound implements Comparable<Bound>
    {
        Float value;

        /**
         * @param value
         */
        public Bound(float value)
        {
            this.value = value;
        }

        @Override
        public int hashCode()
        {
            return value.hashCode();
        }

        @Override
        public boolean equals(Object object)
        {
            Bound b = (Bound) object;
            return value.equals(b.get());
        }

        /**
         * @return value
         */
        public float get()
        {
            return value;
        }

        @Override
        public int compareTo(Bound b)
        {
            // The TreeSet decides duplicates with this method alone, so positions equal under ==
            // collapse into one boundary.
            int result = -1;
            if (this.value.floatValue() == b.get())
            {
                result = 0;
            }
            if (this.value.floatValue() > b.get())
            {
                result = 1;
            }
            return result;
        }
    }
}
