/*
 * Assigns cargo volumes to cargo tanks by simulated annealing, so that the loading minimises a
 * weighted penalty for undistributed cargo, partly filled tanks, trim, heel, cargo and tank
 * incompatibilities and section loads. Sa gathers parameters, either from Settings or from a
 * built-in test setup with random loads and random incompatibilities, and caches tank capacities,
 * cargo volumes and stability values. Its run loop drives the inner Solution through cooling
 * levels and restarts, keeping the lowest-energy clone, and finally writes it into the shared tank
 * list and reports it. Solution holds one cargo index and one volume per tank plus the unplaced
 * volume per cargo. It moves to neighbours by swapping two tanks, merging partly filled tanks of
 * the same cargo and spreading the leftover volume.
 */
package be.ralbenix.optimization;

import be.ralbenix.cargo.Cargo;
import be.ralbenix.cargo.CargoList;
import be.ralbenix.compatibility.CargoComp;
import be.ralbenix.compatibility.SegregationComp;
import be.ralbenix.compatibility.TankComp;
import be.ralbenix.gui.Log;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.gui.ProgressPanel;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;
import be.ralbenix.ship.StabilityData;
import be.ralbenix.tank.TankList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Runs as a Thread so the GUI stays responsive while the optimisation runs; requestStop lets
 * another thread end the loop early.
 */
public class Sa extends Thread {

    //---------- declaratie/initialisatie standaard klassevariabelen ----------
    private TankList cargoTanks;

    /**
     * Cargo list taken from ShipData after the parameters are loaded; index i here is the cargo
     * index that Solution stores per tank.
     */
    private CargoList cargoList;

    private TankComp tankCompList;

    private CargoComp cargoCompList;

    private SegregationComp segregationCompList;

    private ShipData data;

    private SectionList sectionList;

    /**
     * Cached list sizes; every loop in Solution depends on these rather than on the lists
     * themselves.
     */
    private int cargoCount;

    private int tankCount;

    private int sectionCount;

    /**
     * Displacement with all cargo, misc tanks and lightship aboard, which is the same for every
     * distribution the search tries.
     */
    private float displacement;

    /**
     * lcb, mctc and lcf are read from the stability data at the full displacement and handed to
     * SectionList when strength is checked.
     */
    private float lcb;

    private float mctc;

    private float lcf;

    private float totalCargoVolumes;

    private float totalTankVolumes;

    private ResourceBundle languageResource;

    private long begintime;

    private boolean debug;

    /**
     * Capacity per tank, in the same order as cargoTanks; Solution compares distribution entries
     * against it with exact equality to decide whether a tank is full.
     */
    private float[] tankVolumes;

    /**
     * Original volume per cargo; each Solution starts its slack as a copy, and getEnergy divides
     * by it to get the unplaced fraction.
     */
    private float[] cargoVolumes;

    /**
     * Volatile because requestStop writes it from another thread while run reads it at every loop
     * test.
     */
    private volatile boolean running = true;

    /**
     * Reset by run before each cooling level and raised inside Solution.anneal for improving moves
     * only, so the report shows per-level counts.
     */
    private int totalSwaps;

    /**
     * Counts rejected worse moves within one cooling level, reset together with totalSwaps.
     */
    private int totalNoSwap;

    /**
     * When true the constructor prepares the first solution and temperature so step() can be
     * called, and printSolution leaves the frame locked.
     */
    private boolean step = false;

    /**
     * Also decides in removeSlackTanks whether the merge partner is random or chosen by
     * getAppropriateCombTank.
     */
    private boolean random = true; //(true) verdeel slack over willekeurige tanks (false) volgens capaciteit

    //------------ declaratie/initialisatie parameters optimalisatie ------------

    private float tempReductionFactor;

    /**
     * Iterations per restart; run performs maxAnnealSteps * (numberOfRestarts + 1) iterations in
     * total unless stopped.
     */
    private int maxAnnealSteps;

    /**
     * Accepted moves (better or worse) after which one cooling level ends early.
     */
    private int swapsPerStep;

    /**
     * Upper limit on neighbour trials per cooling level.
     */
    private int trailsPerStep;

    /**
     * Scales the start temperature together with maxAnnealSteps and the sum of the five weight
     * factors.
     */
    private float tempFactor;

    /**
     * Each of these five flags switches one energy term of getEnergy on; the matching factor
     * fields below weight that term.
     */
    private boolean trim;

    private boolean heel;

    private boolean compatibility;

    private boolean strength;

    private boolean usedtanks;

    /**
     * The five factors are also summed into the start temperature, so raising a weight also raises
     * the initial temperature.
     */
    private float trimfactor;

    private float heelfactor;

    private float compatibilityfactor;

    private float strengthfactor;

    private float usedtanksfactor;

    /**
     * Target trim and heel; getEnergy penalises ten times the factor per unit of distance from
     * them, and desiredtrim is also passed to SectionList.
     */
    private float desiredtrim;

    private float desiredheel;

    /**
     * Number of extra fresh starts after the first; 0 gives a single annealing run.
     */
    private int numberOfRestarts;

    //--------------------------- testvariabelen ---------------------------

    private static float percentfull = 0.75f;

    /**
     * With the value 1 the test setup adds one load carrying the whole weight; any other value
     * splits the weight with generateLoadList, which needs at least two loads.
     */
    private static int numberofloads = 4; //aantal testladingen

    private static float ttempReductionFactor = 0.95f;

    private static int tmaxAnnealSteps = 1000;

    private static int tswapsPerStep = 100;

    private static int ttrailsPerStep = 400;

    private float ttempFactor = 100;

    //criteria testwaarden

    private static boolean ttrim = true;

    private static boolean theel = true;

    private static boolean tcompatibility = true; //het testen van compatibility en segregation gebeurt in dezelfde klasse

    private static boolean tstrength = true;

    private static boolean tusedtanks = true;

    //criteria testfactoren

    private static float ttrimfactor = 1;

    private static float theelfactor = 1;

    private static float tcompatibilityfactor = 1; //het testen van compatibility en segregation gebeurt in dezelfde klasse

    private static float tstrengthfactor = 1;

    private static float tusedtanksfactor = 1;

    //hulpvariabelen compatibility

    private static int numberofcomp = 1; //aantal willekeurig gegenereerde incompatibiliteiten

    //hulpvariabelen trim en heel

    private static float tdesiredtrim = 0;

    private static float tdesiredheel = 0;

    //hulpvariabele aantal restarts

    private static int tnumberOfRestarts = 5;

    /**
     * Because loads is static, setting this to false reuses the split from an earlier test run in
     * the same process.
     */
    private static boolean newloads = true; //(true) genereer steeds nieuwe ladingen (false) gebruik vorige ladingen

    private static float[] loads; //statische variabele om loadsconfiguratie te bewaren

    /**
     * Current temperature; run multiplies it by tempReductionFactor after every level that
     * accepted at least one move.
     */
    private float temperature;

    /**
     * Working solution changed in place by anneal; replaced by a fresh random start at every
     * restart.
     */
    private Solution sol;

    /**
     * Deep copy of the lowest-energy state seen across all restarts; this is what ends up in the
     * tanks.
     */
    private Solution bestSol;

    /**
     * Energy of bestSol, kept so it need not be recomputed at every comparison.
     */
    private float bestSolEnergy;

    private float solEnergy;

    //------------- constructor, run en step en aanverwante methodes -------------

    public static void main(String[] args) {

        // Calls run directly instead of start, so the test optimisation runs on the main thread
        // and finishes before the exit.
        new Sa(true, false).run(); //constructor: debug = true step = false

        // Ends the process once the test run has printed its result.
        System.exit(0);

    }

    /**
     * Blocks until a line is read from standard input; typing q, reaching the end of input or a
     * read error ends the process.
     */
    private static void pressRet() { //bruikbaar voor debugging

        System.out.print("\n[Press return to continue or type 'q' to quit] ");

        // A fresh reader wraps System.in on each call.
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

        try {

            String input = stdin.readLine();

            // readLine returns null at end of stream, which is treated like a quit request.
            if (input == null || "q".equals(input.trim())) {

                System.out.println("Test terminated.");

                System.exit(0);

            }

        } catch (IOException e) {

            System.exit(0);

        } // catch

        System.out.println("");

    } // pressRet

    /**
     * Builds the shared state in a fixed order: parameters and, in debug mode, the test ship data
     * first; then the lists, counts, full-load stability values and volume arrays that Solution
     * reads.
     */
    public Sa(boolean debug, boolean step) {

        // Start time used by printSolution to print the elapsed seconds in debug mode.
        this.begintime = System.currentTimeMillis();

        this.languageResource = Settings.getInstance().getResourceBundle();

        //uit parameters
        this.debug = debug;

        this.step = step;

        //---------- singleton ophaal data -------------

        data = ShipData.getInstance();

        //------------- parameters ----------------------

        if (!debug)
            loadSettings();
        else
            loadTestProcedure();

        // Lists are fetched only after loadTestProcedure, because in debug mode that method fills
        // ShipData with the test lists.
        cargoTanks = data.getCargoTankList();

        cargoList = data.getCargoList();

        tankCompList = data.getTankCompList();

        cargoCompList = data.getCargoCompList();

        segregationCompList = data.getSegregationCompList();

        // Clears whatever a previous calculation left in the tanks, so the stability and capacity
        // data start from empty tanks.
        cargoTanks.emptyTanks(true); //als er een volgende keer herstart wordt zonder de berekening opnieuw in te lezen

        //-------------- initialiseer data voor anneal proces --------------

        this.cargoCount = cargoList.size();

        this.tankCount = cargoTanks.size();

        // stabiliteitsgegevens bij volledig geladen schip (lading + misc + lightship)

        float dispHulp = data.getDisplacement(); //opvangen displacement

        // Example: cargo 1765, misc tanks 200 and lightship 3000 give 4965, the displacement the
        // hydrostatic values are read at.
        this.displacement = this.cargoList.getTotalWeight()
                            + data.getMiscTankList().getTotalWeight()
                            + data.getLightship();

        // The shared stability data is switched to the full-load displacement only to read lcb,
        // mctc and lcf, bracketed by setDontcheck calls, and then set back to the value saved in
        // dispHulp.
        StabilityData stability = data.getStabilityData();

        stability.setDisplacement(this.displacement);

        stability.setDontcheck(true);

        this.lcb = stability.getLcb();

        this.mctc = stability.getMctc();

        this.lcf = stability.getLcf();

        stability.setDontcheck(false);

        stability.setDisplacement(dispHulp);

        // The section list is built only when strength is weighted; otherwise sectionCount stays 0
        // and getEnergy skips that term.
        if (strength) { //strengte lijst enkel initialiseren indien gevraagd

            this.sectionList = new SectionList(this.displacement, this.lcb, this.mctc,
                                               this.lcf, desiredtrim);
            this.sectionCount = sectionList.size(); //aantal secties

        } else
            this.sectionCount = 0;

        //tank- en laadruimtevolumes opvullen

        this.tankVolumes = new float[tankCount];

        // Both volume arrays are filled once here and are not changed later by the search.
        this.cargoVolumes = new float[this.cargoCount];

        this.totalCargoVolumes = 0;

        this.totalTankVolumes = 0;

        // Copies each tank's maximum volume and sums the total tank capacity.
        for (int tankIndex = 0; tankIndex < this.tankCount; tankIndex++) {

            tankVolumes[tankIndex] = cargoTanks.get(tankIndex).getMaxvolume();

            this.totalTankVolumes += tankVolumes[tankIndex];

        } // for

        for (int cargoIndex = 0; cargoIndex < this.cargoCount; cargoIndex++) {

            cargoVolumes[cargoIndex] = cargoList.get(cargoIndex).getVolume();

            this.totalCargoVolumes += cargoVolumes[cargoIndex];

        } // for

        // uitvoering indien stepwise uitgevoerd wordt, initialiseer oplossing

        if (step) {

            // In step mode the first solution and best copy are set up here, because step() has no
            // restart block of its own.
            sol = new Solution();

            bestSol = (Solution) sol.clone();

            bestSolEnergy = sol.getEnergy();

            // Example: tempFactor 100, maxAnnealSteps 1000, reduction 0.95, five weights of 1 and
            // 20 tanks give 100 * 1000 * 0.95 * 5 / 20 = 23750.
            temperature = (tempFactor
                           * maxAnnealSteps
                           * tempReductionFactor
                           * ((usedtanksfactor + trimfactor + heelfactor
                               + compatibilityfactor + strengthfactor)
                              / tankCount));

        } // if

    } // Sa

    /** Waarden voor testprocedure gebasseerd op werkelijk schip */
    private void loadTestProcedure() {

        // Loads the bundled XML resources into the ShipData singleton, which the constructor reads
        // afterwards.
        data.initializeShipData("/data/ship.xml");

        data.initializeStabilityData("/data/hydrostatic.xml", "/data/kn.xml");

        data.initializeStrengthData("/data/lightship.xml", "/data/buoyancy.xml");

        data.initializeCargoTankList("/data/cargotanks.xml");

        data.initializeBallastTankList("/data/ballasttanks.xml");

        data.initializeMiscTankList("/data/misctanks.xml");

        // cargoList aanmaken zonder ladingen

        data.initializeCargoList();

        //comps opvullen

        data.initializeCargoCompList();

        // Compatibility structures are initialised before the loads, and addComp is called once
        // for each cargo added so they keep pace with the cargo list.
        data.initializeTankCompList();

        // alle ladingen toevoegen

        float totalWeightCargo = 2353.376f * percentfull;

        // A single load carries the whole test weight; generateLoadList is not used here because
        // it needs at least two parts.
        if (numberofloads == 1) {

            data.getCargoList().add(new Cargo("L0", "Load 0", totalWeightCargo, 1f),
                                    null);

            data.getCargoCompList().addComp();

            data.getTankCompList().addComp(); //comps bijwerken

        } //if

        else {

            // New random loads are drawn only when newloads is set; otherwise the static array
            // from a previous test run is reused.
            if (newloads)
                loads = generateLoadList(totalWeightCargo, numberofloads); //genereer

            for (int loadIndex = 0; loadIndex < numberofloads; loadIndex++) {

                data.getCargoList().add(new Cargo("L" + String.valueOf(loadIndex), "Load "
                                                                                   + String
                                                                                     .valueOf(
                                                                                       loadIndex),
                                                  loads[loadIndex], 1f), null);

                data.getCargoCompList().addComp();

                data.getTankCompList().addComp();

            } //for

        } //else

        // The counts are set here because the constructor assigns them only after this method
        // returns, and the pair limits below need them.
        this.cargoCount = data.getCargoList().size(); //totaal aantal ladingen

        this.tankCount = data.getCargoTankList().size(); //totaal aantal ruimen

        // Counts of incompatibilities set so far, compared with the pair limits to see when one
        // kind is exhausted.
        int cargoPairsUsed = 0;

        // Unordered pairs of distinct cargos: with 4 cargos, (16 - 4) / 2 = 6.
        int maxCargoPairs = (cargoCount * cargoCount - cargoCount) / 2;

        //genereer de compatibiliteitsmatrices

        int cargoTankPairsUsed = 0;

        // Every cargo-tank combination: 4 cargos and 10 tanks give 40.
        int maxCargoTankPairs = cargoCount * tankCount;

        // Each pass marks one new incompatibility, chosen as cargo-cargo or cargo-tank by a coin
        // flip.
        for (int compIndex = 0; compIndex < Sa.numberofcomp; compIndex++) { //elke comp

            // Over 0.5 tries a cargo-cargo pair first; otherwise a cargo-tank pair first.
            if ((Math.random() > 0.5)) {

                // Each branch switches to the other kind when its own kind is exhausted. If both
                // kinds are exhausted, the while loop never ends, so numberofcomp must stay below
                // maxCargoPairs + maxCargoTankPairs.
                if (cargoPairsUsed >= maxCargoPairs) {

                    boolean test = true;

                    int ladingIndex1 = 0;

                    int ruimIndex = 0;

                    while (test) { //zoek een combinatie die nog niet incompatibel is

                        // Multiplying by the count and truncating gives an index from 0 to count -
                        // 1.
                        ladingIndex1 = new Float(Math.random() * cargoCount).intValue();

                        ruimIndex = new Float(Math.random() * tankCount).intValue();

                        // The loop repeats while the drawn cargo-tank pair is already marked
                        // incompatible, so every pass adds a new mark.
                        test = data.getTankCompList().get(ladingIndex1, ruimIndex);

                    } //while

                    // Marks the cargo as incompatible with that tank; checkLoadTank later reads
                    // this mark.
                    data.getTankCompList().set(true, ladingIndex1, ruimIndex);

                    cargoTankPairsUsed++;

                } //if

                else {

                    boolean test = true;

                    int ladingIndex1 = 0;

                    int ladingIndex2 = 0;

                    while (test) { //zoek een combinatie die nog niet incompatibel is

                        ladingIndex1 = new Float(Math.random() * cargoCount).intValue();

                        ladingIndex2 = new Float(Math.random() * cargoCount).intValue();

                        // With identical indices, test stays true and a new pair is drawn. This
                        // excludes self-pairs. With a single cargo no distinct pair exists, so the
                        // loop would never end; that is why maxCargoPairs is 0 in that case and this
                        // branch is not reached.
                        if (!(ladingIndex1 == ladingIndex2))
                            test = data.getCargoCompList().get(ladingIndex1, ladingIndex2);

                    } //while

                    // Only the drawn order of the two cargos is marked.
                    data.getCargoCompList().set(true, ladingIndex1, ladingIndex2);

                    cargoPairsUsed++;

                } //else

            } //if

            else {

                // Cargo-tank pairs are used up, so this pass marks a cargo-cargo pair instead.
                if (cargoTankPairsUsed >= maxCargoTankPairs) { //enkel ladingen onderling

                    boolean test = true;

                    int ladingIndex1 = 0;

                    int ladingIndex2 = 0;

                    while (test) { //zoek een combinatie die nog niet incompatibel is

                        ladingIndex1 = new Float(Math.random() * cargoCount).intValue();

                        ladingIndex2 = new Float(Math.random() * cargoCount).intValue();

                        // Equal indices leave test true, so the loop draws again.
                        if (!(ladingIndex1 == ladingIndex2))
                            test = data.getCargoCompList().get(ladingIndex1, ladingIndex2);

                    } //while

                    data.getCargoCompList().set(true, ladingIndex1, ladingIndex2);

                    cargoPairsUsed++;

                } //if

                else {

                    boolean test = true;

                    int ladingIndex1 = 0;

                    int ruimIndex = 0;

                    while (test) { //zoek een combinatie die nog niet incompatibel is

                        ladingIndex1 = new Float(Math.random() * cargoCount).intValue();

                        ruimIndex = new Float(Math.random() * tankCount).intValue();

                        // Repeats until a cargo-tank pair without a mark is drawn.
                        test = data.getTankCompList().get(ladingIndex1, ruimIndex);

                    } //while

                    data.getTankCompList().set(true, ladingIndex1, ruimIndex);

                    cargoTankPairsUsed++;

                } //if

            }

        } //for

        //kies parameters

        tempReductionFactor = ttempReductionFactor;

        // The test values are copied into the same fields loadSettings fills, so the rest of the
        // class works the same way in both modes.
        maxAnnealSteps = tmaxAnnealSteps;

        swapsPerStep = tswapsPerStep;

        trailsPerStep = ttrailsPerStep;

        tempFactor = ttempFactor;

        trim = ttrim;

        heel = theel;

        compatibility = tcompatibility;

        strength = tstrength;

        usedtanks = tusedtanks;

        trimfactor = ttrimfactor;

        heelfactor = theelfactor;

        compatibilityfactor = tcompatibilityfactor;

        strengthfactor = tstrengthfactor;

        usedtanksfactor = tusedtanksfactor;

        desiredtrim = tdesiredtrim;

        desiredheel = tdesiredheel;

        numberOfRestarts = tnumberOfRestarts;

    } // loadTestProcedure

    /**@param totalLoad totaaltonenmaat van alle ladingen
     * @param number aantal te genereren willekeurige ladingen*/
    private float[] generateLoadList(float totalLoad, int number) {

        // Splits totalLoad with number - 1 random cut points; the gaps between the sorted cuts are
        // the load sizes, and together they add up to totalLoad.
        float[] cutPoints = new float[number - 1];

        for (int loadIndex = 0; loadIndex < numberofloads - 1; loadIndex++)
            cutPoints[loadIndex] = (float) (Math.random() * totalLoad);

        //sorteer de willekeurige snijpunten

        Arrays.sort(cutPoints);

        // Example: total 100 and sorted cuts 30, 55, 80 give loads 30, 25, 25 and 20.
        float[] loadSizes = new float[number];

        // The first load runs from 0 to the lowest cut.
        loadSizes[0] = cutPoints[0];

        // Each middle load is the gap between two neighbouring cuts.
        for (int loadIndex = 0; loadIndex < (number - 2); loadIndex++)
            loadSizes[loadIndex + 1] = cutPoints[loadIndex + 1] - cutPoints[loadIndex];

        // The last load runs from the highest cut to the total; number must be at least 2, or
        // cutPoints has no element to read.
        loadSizes[number - 1] = totalLoad - cutPoints[number - 2];

        return loadSizes;

    } //generateLoadList

    /**
     * Fills the optimisation parameters from the Settings singleton; used whenever the class is
     * not in debug mode.
     */
    private void loadSettings() {

        Settings settings = Settings.getInstance();

        // The cooling rate is the factor the temperature is multiplied by after each successful
        // level.
        tempReductionFactor = settings.getCoolingrate();

        maxAnnealSteps = settings.getMaxIterations();

        swapsPerStep = settings.getGoodSwapsPerTemp();

        trailsPerStep = settings.getTrailsPerTemp();

        tempFactor = settings.getStartTempFactor();

        trim = settings.isSaTrim();

        heel = settings.isSaHeel();

        compatibility = settings.isSaCompatibility();

        strength = settings.isSaStrength();

        usedtanks = settings.isSaUsedtanks();

        trimfactor = settings.getSaTrimfactor();

        heelfactor = settings.getSaHeelfactor();

        compatibilityfactor = settings.getSaCompatibilityfactor();

        strengthfactor = settings.getSaStrengthfactor();

        usedtanksfactor = settings.getSaUsedtanksfactor();

        desiredtrim = settings.getDesiredTrim();

        desiredheel = settings.getDesiredHeel();

        numberOfRestarts = settings.getNumberOfRestarts();

    } // loadSettings

    /**
     * Thread body: anneals through all restarts until done or stopped, then writes the best
     * solution into the tanks and reports it.
     */
    public void run() {

        // Two fixed decimals for every number in the progress and log messages.
        NumberFormat nf = NumberFormat.getInstance();

        nf.setMaximumFractionDigits(2);

        nf.setMinimumFractionDigits(2);

        if (!debug) { //eigen timer en eigen progressbar

            // Locks the main frame for the whole run; printSolution unlocks it again unless the
            // class is in step mode.
            MainFrame.getInstance().lock();

            ProgressPanel.getInstance().clearProgress();

            // The progress counter is given this thread and is stopped in printSolution.
            ProgressPanel.getInstance().startCounter(this);

            ProgressPanel.getInstance().addMsg(languageResource.getString("saStart"));

            Log.getInstance().add(Log.SA, languageResource
                .getString("saStart"));

        } //if

        //optimalisatieproces, maxAnnealSteps per restart-poging

        for (int annealingStep = 0; ((annealingStep < (maxAnnealSteps * (numberOfRestarts + 1)))
                                     && running);
             annealingStep++) {

            // Restart boundary: with maxAnnealSteps 1000 and 5 restarts the loop runs 6000 steps,
            // starting fresh at 0, 1000, ..., 5000.
            if (annealingStep % (maxAnnealSteps) == 0) {

                // herstart het algoritme met een nieuwe oplossing

                sol = new Solution();

                // starttemperatuur
                temperature = (tempFactor
                               * maxAnnealSteps
                               * (usedtanksfactor + trimfactor + heelfactor
                                  + compatibilityfactor + strengthfactor));

                // Restart number is the step divided by maxAnnealSteps, so 3000 prints restart 3.
                if (debug)
                    System.out.println("Restart # " + (annealingStep / maxAnnealSteps));

                else {

                    // The same restart number goes to both the progress panel and the log.
                    int restartNumber = annealingStep / maxAnnealSteps;

                    ProgressPanel.getInstance().addMsg(languageResource.getString(
                        "restartNumber")
                                                       + ": " + nf.format(restartNumber));

                    Log.getInstance().add(Log.SA, languageResource
                        .getString("restartNumber")
                                                                + ": " + nf.format(restartNumber));

                } //else

                //eerste oplossing als beste oplossing bewaren

                if (annealingStep == 0) {

                    // Only the very first solution seeds bestSol; later restarts must beat the
                    // best from all earlier restarts.
                    bestSol = (Solution) sol.clone();

                    bestSolEnergy = sol.getEnergy();

                    if (debug)
                        System.out.println("Initial temp " + temperature);

                    else {

                        ProgressPanel.getInstance().addMsg(languageResource.getString(
                            "initialTemp")
                                                           + ": "
                                                           + nf.format(temperature));

                        Log.getInstance().add(Log.SA, languageResource
                            .getString("initialTemp")
                                                                    + ": "
                                                                    + nf.format(temperature));

                    } //else

                } //if

                // The best energy so far is reported at every restart, so progress across restarts
                // can be followed.
                if (!debug) {

                    ProgressPanel.getInstance().addMsg(languageResource.getString(
                        "bestEnergy")
                                                       + ": " + nf.format(bestSolEnergy));

                    Log.getInstance().add(Log.SA, languageResource.getString(
                        "bestEnergy")
                                                                + ": "
                                                                + nf.format(bestSolEnergy));

                } //if

            } //if

            //een temperatuurniveau: anneal() tot swapsPerStep aanvaarde wissels

            totalSwaps = 0;

            // Per-level counters that Solution.anneal raises while it runs.
            totalNoSwap = 0;

            // Runs one temperature level; true means at least one move was accepted.
            boolean cooled = sol.anneal(temperature, trailsPerStep, swapsPerStep);

            // Only a level that accepted a move cools the system; otherwise the else branch sets
            // annealingStep just below the next multiple of maxAnnealSteps. Example: step 1234
            // with maxAnnealSteps 1000 becomes 1999, and the loop increment starts restart 2000.
            if (cooled) {

                if (debug)
                    System.out.println("Temperature " + temperature + "\t" + "totalSwaps "
                                       + totalSwaps + "\t" + "totalNoSwaps "
                                       + totalNoSwap);

                else {

                    ProgressPanel.getInstance().addMsg(languageResource.getString(
                        "currentTemp")
                                                       + ": "
                                                       + nf.format(temperature)
                                                       + "\t"
                                                       + languageResource.getString(
                                                           "numberSwaps")
                                                       + ": "
                                                       + nf.format(totalSwaps)
                                                       + "\t"
                                                       + languageResource.getString(
                                                           "numberNoSwaps")
                                                       + ": "
                                                       + nf.format(totalNoSwap));

                    Log.getInstance().add(Log.SA, languageResource
                        .getString("currentTemp")
                                                                + ": "
                                                                + nf.format(temperature)
                                                                + "\t"
                                                                + languageResource
                                                                  .getString("numberSwaps")
                                                                + ": "
                                                                + nf.format(totalSwaps)
                                                                + "\t"
                                                                + languageResource
                                                                  .getString(
                                                                    "numberNoSwaps")
                                                                + ": "
                                                                + nf.format(totalNoSwap));

                } //else

                // Geometric cooling: 1000 with factor 0.95 becomes 950, then 902.5.
                temperature = temperature * tempReductionFactor;

            }

            else
                annealingStep = ((annealingStep / maxAnnealSteps) + 1) * maxAnnealSteps
                                - 1;

            // Compared after every level, so a better state reached mid-run is kept even if later
            // moves make sol worse.
            solEnergy = sol.getEnergy();

            // Strictly lower energy is required, so ties keep the earlier best.
            if (solEnergy < bestSolEnergy) {

                bestSol = (Solution) sol.clone();

                bestSolEnergy = sol.getEnergy();

            }

            // Progress is given in annealing steps, so it jumps forward when a frozen restart is
            // skipped.
            if (!debug)
                ProgressPanel.getInstance().setProgress(annealingStep);

        } //for

        // beste oplossing in de tanks zetten

        cargoTanks.emptyTanks(true); //als er een volgende keer herstart wordt zonder de
        // berekening opnieuw in te lezen

        float[] distribution = bestSol.getDistribution();

        // getEnergy may have left the tanks holding the last evaluated candidate; after they are
        // cleared, only bestSol's cargo and volumes are written back.
        int[] cargoid = bestSol.getCargoid();

        for (int tankIndex = 0; tankIndex < this.tankCount; tankIndex++) {

            // Tanks holding -1 have no cargo and stay empty.
            if (cargoid[tankIndex] != -1) {

                //volume en cargoid van tank opslaan

                cargoTanks.get(tankIndex).setVolume(distribution[tankIndex],
                                                    cargoList.get(cargoid[tankIndex])
                                                             .getDensity());

                // The tank receives the cargo's own id from the cargo list, not the index Solution
                // uses.
                cargoTanks.get(tankIndex).setCargoid(cargoList.get(cargoid[tankIndex])
                                                              .getCargoid());

            }

        } // for

        // The tanks now hold bestSol, so the trim and heel printed in debug mode belong to that
        // solution.
        printSolution();

    } // run

    // step command for multistep executions!!

    public void step() {

        // One cooling level per call; needs the state the constructor prepares when step is true.
        // Unlike run, the temperature is lowered whether or not a move was accepted, and there are
        // no restarts.
        sol.anneal(temperature, trailsPerStep, swapsPerStep);

        temperature = temperature * tempReductionFactor;

        solEnergy = sol.getEnergy();

        if (solEnergy < bestSolEnergy) {

            bestSol = (Solution) sol.clone();

            // The best copy is updated the same way as in run.
            bestSolEnergy = bestSol.getEnergy();

        } //if

        // beste oplossing in de tanks zetten

        cargoTanks.emptyTanks(true); //als er een volgende keer herstart wordt zonder de
        // berekening opnieuw in te lezen

        float[] distribution = bestSol.getDistribution();

        // After every step the tanks are rewritten with the best solution so far, so the interface
        // can show intermediate results.
        int[] cargoid = bestSol.getCargoid();

        for (int tankIndex = 0; tankIndex < this.tankCount; tankIndex++) {

            if (cargoid[tankIndex] != -1) {

                //volume en cargoid van tank opslaan

                cargoTanks.get(tankIndex).setVolume(distribution[tankIndex],
                                                    cargoList.get(cargoid[tankIndex])
                                                             .getDensity());

                cargoTanks.get(tankIndex).setCargoid(cargoList.get(cargoid[tankIndex])
                                                              .getCargoid());

            } //if

        } // for

        // In step mode printSolution refreshes the interface but leaves the frame locked.
        printSolution();

    } // step

    /**
     * Takes effect only at the next loop test in run; the current level finishes, and the best
     * solution found so far is still written and reported.
     */
    public void requestStop() {

        running = false; //aanpassen corresponderende variabele

    } // requestStop

    /** uitschrijven van oplossing */
    private void printSolution() {

        // Debug mode prints the result to standard output; otherwise the result goes to the
        // interface and dialogs.
        if (debug) {

            if (bestSol.isSlackCargo())
                System.out.println("Not all cargo distributed");

            if (!bestSol.isCompatible())

                System.out.println("Compatibility criterion not respected!");

            System.out.println("Final temp " + temperature);

            //check trim en heel

            System.out.println("Trim " + data.getTrim());

            // Trim and heel are read from the ship data, which reflect the tanks that were just
            // filled with bestSol.
            System.out.println("Heel " + data.getHeel());

            // Prints the rows built by Solution.toString.
            System.out.println(bestSol);

            System.out.println("Elapsed: "
                               + (System.currentTimeMillis() - begintime) / 1000f);

        }

        else {

            // Switches the interface to a fixed tab and refreshes it with the new tank contents.
            MainFrame.getInstance().setTabbedPane(2);

            MainFrame.getInstance().updateInterface();

            // In step mode the frame stays locked and the counter keeps running between step
            // calls.
            if (!step) {

                MainFrame.getInstance().unlock();

                ProgressPanel.getInstance().stopCounter();

            } //if

            // running is false only after requestStop, so the result may be worse than a full run
            // would give.
            if (!running)
                JOptionPane.showMessageDialog(MainFrame.getInstance(),
                                              languageResource.getString(
                                                "suboptimalMessage"));

            // Builds one message listing each cargo id with its unplaced volume in cubic metres.
            if (bestSol.isSlackCargo()) {

                String message = languageResource.getString("notDistributed") + ": "
                                 + "\n";

                NumberFormat nf = NumberFormat.getInstance();

                nf.setMaximumFractionDigits(2);

                nf.setMinimumFractionDigits(2);

                for (int cargoIndex = 0; cargoIndex < cargoCount; cargoIndex++) {

                    // Only cargos with nonzero slack are listed.
                    if (!(bestSol.slackCargo[cargoIndex] == 0.0f))
                        message += cargoList.get(cargoIndex).getCargoid() + ": "
                                   + nf.format(bestSol.slackCargo[cargoIndex]) + " m\u00b3" +
                                   "\n";

                } //for

                JOptionPane.showMessageDialog(MainFrame.getInstance(), message);

            } //if

            // Reads the compatibility flag from Settings directly, not from the compatibility
            // field.
            if ((bestSol.isCompatible() == false)
                && (Settings.getInstance().isSaCompatibility()))

                JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource
                    .getString("notCompatible"));

        } //else

    } //printSolution

    /**
     * Inner class: reads Sa's counts, capacity and volume arrays and lists. Each tank holds at
     * most one cargo; the moves in this class move volume between tanks and slack without creating
     * or losing any, so for each cargo its tank volumes plus its slack equal its original volume.
     */
    class Solution implements Cloneable {

        //---------- datavariabelen ----------

        /**
         * De maximale tankvolumes zijn in Sa beschikbaar via de tankVolumes[] matrix.
         */
        float[] distribution; //distributie laadruimen

        /**
         * Index into cargoList for each tank; -1 marks an empty tank, and the penalty and
         * compatibility checks skip such tanks.
         */
        int[] cargoid; //index van de lading per tank (-1 = leeg)

        /**
         * Volume of each cargo not yet placed in any tank, indexed like cargoVolumes.
         */
        float slackCargo[];

        /**
         * Tank pairs already tried, or not worth trying, during one movetoNeighbor call; clone
         * does not copy it, and each call rebuilds it.
         */
        boolean[][] tried; //welke combinaties zijn geprobeerd

        //---------------- constructor ----------------------

        public Solution() { //constructor creeert matrices

            // Distributions start at 0 and every tank at -1, so generateInitial begins from empty
            // tanks.
            distribution = new float[tankCount]; //allemaal op 0 geinitialiseerd!!

            cargoid = new int[tankCount];

            for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                distribution[tankIndex] = 0;

                cargoid[tankIndex] = -1;

            } //for

            // At first all cargo is slack; generateInitial then moves it into tanks.
            slackCargo = cargoVolumes.clone(); //allemaal op origineel volume

            // Every new Solution is a random fill, which is how run gets a fresh start at each
            // restart.
            generateInitial();

        } // Solution

        /**
         * Returns the internal arrays themselves; callers read them but must not change them.
         */
        public float[] getDistribution() {

            return distribution;

        }

        public int[] getCargoid() {

            return cargoid;

        }

        /**
         * Uses exact comparison with 0; the fill code sets slack to exactly 0 when a cargo is
         * fully placed.
         */
        public boolean isSlackCargo() {

            boolean test = false;

            for (int cargoIndex = 0; cargoIndex < cargoCount; cargoIndex++) {

                if (!(this.slackCargo[cargoIndex] == 0.0f))
                    test = true;

            } // for

            return test;

        } //isSlackCargo

        /**
         * Same checks as the compatibility term of getEnergy, but as a yes or no answer and
         * regardless of the compatibility flag.
         */
        public boolean isCompatible() {

            boolean test = true;

            //tests op compatibiliteit ladingen-tanks en ladingen-ladingen volgens
            // segregation lijst

            for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                // An occupied tank holding a cargo marked incompatible with that tank fails the
                // check.
                if (!(cargoid[tankIndex] == -1))
                    if (checkLoadTank(cargoid[tankIndex], tankIndex))
                        test = false;

            } // for

            // For each ordered pair of tanks flagged in segregationCompList, two occupied tanks
            // with incompatible cargos fail the check.
            for (int tankIndex1 = 0; tankIndex1 < tankCount; tankIndex1++) {

                for (int tankIndex2 = 0; tankIndex2 < tankCount; tankIndex2++) {

                    if (segregationCompList.get(tankIndex1, tankIndex2)
                        && !(cargoid[tankIndex1] == -1) && !(cargoid[tankIndex2] == -1))
                        if (checkLoadLoad(cargoid[tankIndex1], cargoid[tankIndex2]))
                            test = false;

                } //for

            } //for

            return test;

        } //isCompatible

        /**
         * One temperature level using the Metropolis rule: each trial saves the state, moves to a
         * neighbour and keeps or undoes the move depending on the energy change.
         */
        public boolean anneal(float temperature, int trials, int maxSwaps) {

            //voert hoogstens trials pogingen uit op deze temperatuur, stopt na maxSwaps
            // aanvaarde wissels

            boolean cooled = false;

            int swaps = 0;

            for (int trailIndex = 0; trailIndex < trials; trailIndex++) {

                // Copies are needed because movetoNeighbor changes the arrays in place; a rejected
                // move puts these copies back.
                float[] oldDistribution = distribution.clone();

                int[] oldCargoid = cargoid.clone();

                float[] oldSlackCargo = slackCargo.clone();

                // Energy before the move; delta is positive when the neighbour is better.
                float old = getEnergy();

                movetoNeighbor();

                float candidate = getEnergy();

                float delta = old - candidate;

                // A better neighbour is always kept. A delta of exactly 0 means movetoNeighbor
                // found no move that changes the energy, so the level ends at once and keeps that
                // state.
                if (delta > 0) { //nieuwe oplossing is beter => behouden

                    cooled = true;

                    swaps++;

                    totalSwaps++;

                } //if

                else {

                    // verslechtering: aanvaarden met kans exp(delta / temperatuur)

                    if ((delta < 0.0f)) {

                        // Worse moves pass with probability exp(delta / T); delta -5 at T 50 gives
                        // exp(-0.1), about 0.90, while at T 5 it gives about 0.37.
                        if ((float) Math.random() < (float) Math.exp((delta / temperature))) {

                            cooled = true;

                            swaps++;

                        } //if

                        else {

                            // Puts the saved arrays back, undoing the rejected move.
                            distribution = oldDistribution;

                            cargoid = oldCargoid;

                            slackCargo = oldSlackCargo;

                            totalNoSwap++; //oude oplossing terugzetten

                        } //else

                    } // if

                    else
                        return cooled; //geen verschil in energie

                } //else

                // swaps counts accepted moves of both kinds, so maxSwaps can end the level before
                // all trials are used.
                if (swaps >= maxSwaps)
                    break; //er zijn al genoeg goede swaps geweest

            } // for

            return cooled;

        } // anneal

        // ------------- methodes om oplossingen te genereren --------------

        private boolean isEmpty(int tankIndex) {

            // Empty means no cargo index, whatever the stored volume.
            if (cargoid[tankIndex] == -1)
                return true;

            return false;

        } // isEmpty

        /**Maak een willekeurige initiele oplossing aan*/
        private void generateInitial() {

            int cargoIndex;

            int tankIndex;

            // Each pass puts one cargo into one empty tank, until every tank holds cargo or no
            // slack is left.
            while (!(checkEveryTankLoaded() || checkSlackCargo())) {

                cargoIndex = 0;

                tankIndex = 0;

                // Random mode picks uniformly among cargos with slack; otherwise getMax picks the
                // cargo with the most slack.
                if (random) {

                    int slackcount = 0;

                    int[] indexCargo = new int[cargoCount]; //indices van ladingen met slack

                    for (int slackCargoidCount = 0; slackCargoidCount < cargoCount;
                         slackCargoidCount++) {

                        if (slackCargo[slackCargoidCount] != 0.0f) {

                            indexCargo[slackcount] = slackCargoidCount;

                            slackcount++;

                        } //if

                    } //for

                    // No cargo has slack left, so the fill is complete.
                    if (slackcount == 0)
                        return; //alles is verdeeld

                    else

                        cargoIndex = indexCargo[(int) (Math.random() * slackcount)];

                } //if

                else
                    cargoIndex = getMax(slackCargo); //index van lading met grootste slack

                // opzoeken van een lege tank random

                int emptycount = 0;

                // Collects the empty tanks so one can be chosen at random.
                int[] indexTanks = new int[tankCount];

                for (int tankIndexCount = 0; tankIndexCount < tankCount;
                     tankIndexCount++) {

                    if (cargoid[tankIndexCount] == -1) //indexen van tanks zonder lading

                    {

                        indexTanks[emptycount] = tankIndexCount;

                        emptycount++;

                    } //if

                } //for

                // Leaves the loop when no empty tank is left.
                if (emptycount == 0)
                    break;

                else

                    tankIndex = indexTanks[
                            (int) (Math.random()
                                   * emptycount)];

                //bewaar in een oplossing

                if (tankVolumes[tankIndex] < slackCargo[cargoIndex]) { //tank volledig vullen

                    // Slack larger than the tank: tank 500 with slack 800 becomes full and 300
                    // stays slack.
                    distribution[tankIndex] = tankVolumes[tankIndex];

                    cargoid[tankIndex] = cargoIndex;

                    slackCargo[cargoIndex] -= tankVolumes[tankIndex];

                } // if

                else {

                    // The rest fits: tank 1200 with slack 300 holds 300 and stays partly filled.
                    distribution[tankIndex] = slackCargo[cargoIndex];

                    cargoid[tankIndex] = cargoIndex;

                    slackCargo[cargoIndex] = 0; //volledige slack in de tank

                } //else

            } //while

        } // generateInitial

        // ------------ berekening energie: slack, gebruikte tanks, trim, heel,
        // compatibiliteit, sterkte

        public float getEnergy() {

            // Sum of all enabled penalty terms; lower is better.
            float result = 0;

            // boete voor niet verdeelde lading

            for (int cargoIndex = 0; cargoIndex < cargoCount; cargoIndex++) {

                // Each cargo adds 150 times its unplaced fraction; 200 of 1000 unplaced adds 30.
                if (!(slackCargo[cargoIndex] == 0.0f))
                    result += 150
                              * (slackCargo[cargoIndex]
                                 / cargoVolumes[cargoIndex]);

            } // for

            // Partly filled tanks pay the factor times their empty fraction, full tanks a small
            // fixed share; a tank of 1000 holding 600 adds 0.4, and with 20 tanks a full one adds
            // 0.05.
            if (usedtanks)
                for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                    //gedeeltelijk gevulde tanks: boete evenredig met de lege ruimte

                    if ((!(cargoid[tankIndex] == -1))
                        && !(distribution[tankIndex] == tankVolumes[tankIndex]))

                        result += usedtanksfactor * ((tankVolumes[tankIndex]
                                                      - distribution[tankIndex])
                                                     / tankVolumes[tankIndex]);

                    //volle tanks: kleine vaste boete

                    else if (distribution[tankIndex] == tankVolumes[tankIndex])
                        result += usedtanksfactor / tankCount;

                } // for

            // Trim and heel come from the shared ship data, so this solution is written into the
            // real tanks before they are read; the tanks keep it afterwards.
            if (trim || heel) {

                // Clearing first stops tanks that are empty in this solution from keeping volumes
                // from an earlier evaluation.
                cargoTanks.emptyTanks(true); //nodig bij partiele verdeling

                // tanks vullen voor de berekening van trim en heel

                for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                    if (!(cargoid[tankIndex] == -1))
                        cargoTanks.get(tankIndex).setVolume(distribution[tankIndex],
                                                            cargoList.get(cargoid[tankIndex])
                                                                     .getDensity());

                } //for

            }

            // Example: factor 1, target 0 and trim 0.3 add 10 * 0.3 = 3.
            if (trim)
                result += (trimfactor * 10)
                          * (Math.abs(desiredtrim - data.getTrim()));

            if (heel)
                result += (heelfactor * 10)
                          * (Math.abs(desiredheel - data.getHeel()));

            if (compatibility) {

                // Each occupied tank whose cargo is marked incompatible with it adds one full
                // compatibilityfactor.
                for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                    if (!(cargoid[tankIndex] == -1)) //tank is bezet
                        if (checkLoadTank(cargoid[tankIndex],
                                          tankIndex)) //incompatibel, boete
                            result += compatibilityfactor;

                } // for

                // Checks every ordered tank pair flagged in segregationCompList that holds two
                // cargos.
                for (int tankIndex1 = 0; tankIndex1 < tankCount; tankIndex1++) {

                    for (int tankIndex2 = 0; tankIndex2 < tankCount; tankIndex2++) {

                        if (segregationCompList.get(tankIndex1, tankIndex2)) {

                            if (!(cargoid[tankIndex1] == -1)
                                && !(cargoid[tankIndex2] == -1)) { //enkel check op
                                // effectieve ladingen

                                if (checkLoadLoad(cargoid[tankIndex1],
                                                  cargoid[tankIndex2]))
                                    result += compatibilityfactor / 2; //elk paar wordt
                                    // twee keer geteld

                            } // if

                        }

                    } // for

                } // for

            }

            // Per section the cargo weight is the sum of tank factor times volume times density;
            // the gap to the section's buoymisc is scaled by strengthfactor / (sectionCount *
            // maxforce). Example: weight 500, buoymisc 450, maxforce 1000 and 10 sections add 50 /
            // 10000 = 0.005.
            if (strength) {

                for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {

                    float tankWeight = 0;

                    for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                        //enkel bezette tanks dragen bij

                        if (!(cargoid[tankIndex] == -1))
                            tankWeight += (sectionList.get(sectionIndex).getTankfactors(
                                            tankIndex)
                                         * distribution[tankIndex]
                                         * cargoList.get(cargoid[tankIndex]).getDensity());

                    } // for

                    //verschil tussen ladingsgewicht en buoyancy van de sectie als boete

                    result += Math.abs((tankWeight
                                        - sectionList.get(sectionIndex)
                                          .getBuoymisc()))
                              * (strengthfactor / (sectionCount
                                                   * sectionList.get(
                            sectionIndex).getMaxforce()));

                } // for

            }

            return result;

        } // getEnergy

        //comp.-checks

        public boolean checkLoadTank(int cargoid, int tankIndex) { //true indien lading
            // en tank incompatibel zijn

            return tankCompList.get(cargoid, tankIndex);

        } //checkLoadTank

        /**
         * Both checks return true for an incompatible combination, so true means a penalty.
         */
        public boolean checkLoadLoad(int cargoid1, int cargoid2) { //true indien de 2
            // ladingen incompatibel zijn

            return cargoCompList.get(cargoid1, cargoid2);

        } //checkLoadLoad

        // ---------------- methodes om naar een naburige oplossing te gaan ---------------------

        public void movetoNeighbor() { //wijzigt de huidige oplossing

            // Swaps a random tank pair, then merges and spreads until nothing changes, and repeats
            // until the energy differs or every pair has been tried. Swaps that leave the energy
            // equal are not undone.
            float moveEnergy = getEnergy();

            int[] candidates;

            float candidate = moveEnergy;

            // Rebuilt on each call, so pairs tried in an earlier neighbour search can be chosen
            // again.
            tried = createEmptyTried();

            int tankindex1;

            int tankindex2;

            while (moveEnergy == candidate) { //zoek oplossing die verschil in energie
                // induceert

                candidates = getCandidates();

                tankindex1 = candidates[0];

                tankindex2 = candidates[1];

                // After the swap, overflow sits in slack and partly filled tanks may remain, which
                // the loop below tidies.
                switchTanks(tankindex1, tankindex2);

                boolean merged = true;

                boolean distributed = true;

                // Merging can free tanks that spreading then fills, and the other way round, so
                // the two alternate until neither changes anything.
                while (merged || distributed) {

                    merged = removeSlackTanks();

                    distributed = distributeSlack();

                } // while

                candidate = getEnergy();

                // Only a swap that leaves the energy unchanged is marked, in both orders, so it is
                // not drawn again.
                if (moveEnergy == candidate) {

                    tried[tankindex1][tankindex2] = true;

                    tried[tankindex2][tankindex1] = true;

                    // All pairs tried without a change: the state is returned as it is, and anneal
                    // then sees a delta of 0.
                    if (triedAll()) { //alle combinaties geprobeerd

                        break;

                    } // if

                } // if

            } // while

        } // movetoNeighbor

        //subhulpmethodes

        //true => combinatie wordt niet geprobeerd

        private boolean[][] createEmptyTried() {

            // Pairs of two different tanks with at least one occupied start untried; a tank with
            // itself, or two empty tanks, is marked tried because swapping them changes nothing.
            boolean[][] tried = new boolean[tankCount][tankCount];

            for (int tankIndex1 = 0; tankIndex1 < tankCount; tankIndex1++) {

                for (int tankIndex2 = 0; tankIndex2 < tankCount; tankIndex2++) {

                    //enkel verschillende tanks waarvan minstens een bezet is

                    if (!(tankIndex1 == tankIndex2)
                        && (!isEmpty(tankIndex1) || !isEmpty(tankIndex2)))
                        tried[tankIndex1][tankIndex2] = false;

                    else
                        tried[tankIndex1][tankIndex2] = true; //die tanks dan gemarkeerd als
                    // uitgeprobeerd!

                } // for

            } // for

            return tried;

        } // createEmptyTried

        /**
         * Picks a first tank uniformly among those with at least one untried partner, then a
         * second uniformly among that tank's untried partners.
         */
        private int[] getCandidates() {

            int[] result = new int[2];

            int indexCount1 = 0;

            int[] indices1 = new int[tankCount];

            boolean allTried;

            for (int tankIndex1 = 0; tankIndex1 < tankCount; tankIndex1++) {

                allTried = true;

                for (int tankIndex2 = 0; tankIndex2 < tankCount; tankIndex2++) {

                    // Overwritten on each inner pass, so after the break it is false exactly when
                    // an untried partner was found.
                    allTried = tried[tankIndex1][tankIndex2];

                    if (!allTried)
                        break; //nog niet geprobeerde combinatie gevonden

                } // for

                if (!allTried) {

                    indices1[indexCount1] = tankIndex1;

                    indexCount1++;

                } //if

            }

            int tankIndex1 = indices1[(int) (Math.random() * indexCount1)];

            int[] indices2 = new int[tankCount];

            int indexCount2 = 0;

            for (int tankIndex2 = 0; tankIndex2 < tankCount; tankIndex2++) {

                // Only untried partners of the chosen first tank qualify.
                if (tried[tankIndex1][tankIndex2] == false) {

                    if (!(tankIndex2 == tankIndex1) || (isEmpty(tankIndex1)
                                                        && isEmpty(tankIndex2))) {

                        indices2[indexCount2] = tankIndex2;

                        indexCount2++;

                    } //if

                } //if

            } // for

            // Truncation maps Math.random() onto 0 to indexCount2 - 1.
            int tankIndex2 = indices2[(int) (Math.random() * indexCount2)];

            result[0] = tankIndex1;

            result[1] = tankIndex2;

            return result;

        } //getCandidates

        /**
         * Checks only the lower triangle, since pairs are always marked in both orders.
         */
        private boolean triedAll() {

            boolean result = true;

            for (int tankIndex1 = 1; tankIndex1 < tankCount; tankIndex1++) {

                for (int tankIndex2 = 0; tankIndex2 < tankIndex1; tankIndex2++)

                    if (tried[tankIndex1][tankIndex2] == false)
                        return false;

            }

            return result;

        } //triedAll

        /**
         * Swaps cargo and volume and pushes overflow into the cargo's slack. Example: tank A (400)
         * holds 300 of cargo 0 and tank B (1000) holds 900 of cargo 1; after the swap A holds 400
         * of cargo 1 with 500 to slack, and B holds 300 of cargo 0.
         */
        private void switchTanks(int tankIndex1, int tankIndex2) {

            // wissel de inhoud van de twee tanks, wat niet past gaat naar de slack

            float distributionHulp = distribution[tankIndex1];

            int cargoidHulp = cargoid[tankIndex1];

            distribution[tankIndex1] = distribution[tankIndex2];

            cargoid[tankIndex1] = cargoid[tankIndex2];

            distribution[tankIndex2] = distributionHulp;

            cargoid[tankIndex2] = cargoidHulp;

            // An empty tank has volume 0, which never exceeds its capacity, so the -1 index is
            // never used to reach slackCargo.
            if (distribution[tankIndex1] > tankVolumes[tankIndex1]) {

                slackCargo[cargoid[tankIndex1]] += distribution[tankIndex1]
                                                   - tankVolumes[tankIndex1];

                distribution[tankIndex1] = tankVolumes[tankIndex1];

            } //if

            if (distribution[tankIndex2] > tankVolumes[tankIndex2]) {

                slackCargo[cargoid[tankIndex2]] += distribution[tankIndex2]
                                                   - tankVolumes[tankIndex2];

                distribution[tankIndex2] = tankVolumes[tankIndex2];

            } //if

        } //switchTanks

        //---------------------------------- verdelen van slack --------------------------------------------------------

        /**@return true indien er bewegingen gebeurden */
        private boolean distributeSlack() {

            // Set whenever any volume moves, so movetoNeighbor keeps alternating until a pass
            // changes nothing.
            boolean changed = false;

            // First tops up non-full tanks that already hold the same cargo, then puts any
            // remaining slack into empty tanks.
            for (int cargoidCount = 0; cargoidCount < cargoCount; cargoidCount++) {

                //slack eerst verdelen over niet volle tanks met dezelfde lading

                if (!(slackCargo[cargoidCount] == 0))

                    for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                        if ((cargoid[tankIndex] == cargoidCount)
                            && !(distribution[tankIndex] == tankVolumes[tankIndex])) {

                            //vul tank tot maximum indien de slack volstaat

                            if (tankVolumes[tankIndex] - distribution[tankIndex]
                                <= slackCargo[cargoidCount]) {

                                // Slack covers the free room: tank 1000 holding 700 with slack 500
                                // becomes full and 200 slack stays for the next tank.
                                slackCargo[cargoidCount] -= (tankVolumes[tankIndex]
                                                             - distribution[tankIndex]);

                                distribution[tankIndex] = tankVolumes[tankIndex]; //tank
                                // terug vullen

                                changed = true;

                            }

                            else { //volledige slack in deze tank

                                // Slack smaller than the free room goes entirely into this tank,
                                // and no further tanks are needed for this cargo.
                                distribution[tankIndex] += slackCargo[cargoidCount];

                                slackCargo[cargoidCount] = 0.0f;

                                changed = true;

                                break;

                            } //else

                        } //if

                    }

            } //for 

            // overige slack in lege tanks plaatsen

            while (!(checkEveryTankLoaded() || checkSlackCargo())) {

                // Second phase: each pass places one cargo with slack into one empty tank until
                // every tank holds cargo or no slack is left.
                int cargoindex = 0;

                int tankindex = 0;

                // Random mode picks a random cargo with slack and a random empty tank; otherwise
                // the largest slack goes to the empty tank closest in size.
                if (random) {

                    int slackcount = 0;

                    int[] cargoindexslack = new int[cargoCount];

                    for (int cargoindexcount1 = 0; cargoindexcount1 < cargoCount;
                         cargoindexcount1++) {

                        if (slackCargo[cargoindexcount1] != 0) {

                            cargoindexslack[slackcount] = cargoindexcount1;

                            slackcount++;

                        } //if

                    } //for

                    // All slack placed, so the method ends early.
                    if (slackcount == 0)
                        return changed; //alles is verdeeld

                    else

                        cargoindex = cargoindexslack[
                                (int) (Math.random()
                                       * slackcount)];

                    int emptycount = 0;

                    int[] indexTanks = new int[tankCount];

                    for (int tankIndexCount = 0; tankIndexCount < tankCount;
                         tankIndexCount++) {

                        if (cargoid[tankIndexCount] == -1) {

                            indexTanks[emptycount] = tankIndexCount;

                            emptycount++;

                        } //if

                    } //for

                    if (emptycount == 0)
                        return changed;

                    else

                    //willekeurige lege tank
                        tankindex = indexTanks[(int) (Math.random() * emptycount)];

                } //if

                else {

                    // getMax picks the largest slack; the loop runs only while some slack remains.
                    cargoindex = getMax(slackCargo); //lading met de grootste slack

                    tankindex = getAppropriateEmptyTank(slackCargo[cargoindex]);

                } //else

                // Slack larger than the tank fills it completely; otherwise all the slack goes in,
                // and equal volumes leave the tank exactly full.
                if (slackCargo[cargoindex] > tankVolumes[tankindex]) { //tank volledig vullen

                    distribution[tankindex] = tankVolumes[tankindex];

                    slackCargo[cargoindex] -= tankVolumes[tankindex];

                    cargoid[tankindex] = cargoindex;

                    changed = true;

                } //if

                else {

                    // The chosen tank is empty with volume 0, so after adding it holds exactly the
                    // slack.
                    distribution[tankindex] += slackCargo[cargoindex];

                    slackCargo[cargoindex] = 0;

                    cargoid[tankindex] = cargoindex;

                    changed = true;

                } //else

            } //while

            return changed;

        } // distributeSlack

        /**
         * With (-1, -1), getCargoIdTanks returns the empty tanks; it starts from a random one and
         * switches to any empty tank whose absolute capacity difference from the slack is below
         * the current best value.
         */
        private int getAppropriateEmptyTank(float slackvalue) { //lege tank met volume het dichtst bij de slack

            int[] lookList = getCargoIdTanks(-1, -1);

            int result = lookList[(int) (Math.random() * lookList.length)];

            float test = tankVolumes[result] - slackvalue;

            for (int tankIndexCount2 = 0; tankIndexCount2 < tankCount;
                 tankIndexCount2++) {

                if ((cargoid[tankIndexCount2] == -1)
                    && (Math.abs(tankVolumes[tankIndexCount2] - slackvalue) < test)) {

                    result = tankIndexCount2;

                    test = Math.abs(tankVolumes[tankIndexCount2] - slackvalue);

                } //if

            } //for

            return result;

        }

        /**@return true indien gedeeltelijk gevulde tanks werden samengevoegd */
        private boolean removeSlackTanks() {

            // Set when any tank was merged; movetoNeighbor keeps looping while this or
            // distributeSlack reports a change.
            boolean changed = false;

            // Each partly filled tank is merged with one other partly filled tank of the same
            // cargo.
            for (int tankIndex1 = 0; tankIndex1 < tankCount; tankIndex1++) {

                // Partly filled means neither full nor holding 0.
                if (!(distribution[tankIndex1] == tankVolumes[tankIndex1])
                    && !(distribution[tankIndex1] == 0)) { //gedeeltelijk gevulde tank

                    //andere niet volle tanks met dezelfde lading
                    int[] lookList = getCargoIdTanks(tankIndex1, cargoid[tankIndex1]);

                    // null means no other non-full tank holds this cargo, so there is nothing to
                    // merge.
                    if (!(lookList == null)) {

                        int index = 0;

                        // Random mode takes any partner; otherwise the partner that leaves the
                        // least free space after combining.
                        if (random)
                            index = (int) (Math.random() * lookList.length);

                        else
                            index = getAppropriateCombTank(tankIndex1, lookList);

                        // combineTanks always leaves at least one of the two tanks either full or
                        // empty.
                        combineTanks(tankIndex1, lookList[index]);

                        changed = true;

                    } //if

                } // if

            } // for

            return changed;

        } // removeSlackTanks

        /* @param tankIndex1 index van tank die met een andere tank wordt samengevoegd
         * @return index in lookList van de tank met de minste resterende ruimte */
        private int getAppropriateCombTank(int tankIndex1, int[] lookList) {

            // Starts from a random candidate and its score, then scans all candidates for a lower
            // one.
            int result = (int) (Math.random() * lookList.length);

            float test = 0.0f;

            int tankIndex2 = lookList[result]; //bepaal default waarden

            // The score matches the move combineTanks makes: free space left in the tank that
            // keeps the cargo, or, if neither fits, the two tanks' combined free space. Example:
            // tank1 1000 holding 300 and candidate 500 holding 200 score 0, since pouring tank1
            // into the candidate fills it exactly.
            if ((tankVolumes[tankIndex1] - distribution[tankIndex1]
                 >= distribution[tankIndex2])
                && (tankVolumes[tankIndex2] - distribution[tankIndex2]
                    >= distribution[tankIndex1])) { //beide passen in elkaar

                if (tankVolumes[tankIndex1] - distribution[tankIndex1]
                    - distribution[tankIndex2] > tankVolumes[tankIndex2]
                                                 - distribution[tankIndex2]
                                                 - distribution[tankIndex1])

                    test = tankVolumes[tankIndex2] - distribution[tankIndex2]
                           - distribution[tankIndex1];

                else

                    test = tankVolumes[tankIndex1] - distribution[tankIndex1]
                           - distribution[tankIndex2];

            } // if

            else {

                if (tankVolumes[tankIndex1] - distribution[tankIndex1]
                    >= distribution[tankIndex2]) //tank2 past in tank1

                    test = tankVolumes[tankIndex1] - distribution[tankIndex1]
                           - distribution[tankIndex2];

                else if (tankVolumes[tankIndex2] - distribution[tankIndex2]
                         >= distribution[tankIndex1]) //tank1 past in tank2

                    test = tankVolumes[tankIndex2] - distribution[tankIndex2]
                           - distribution[tankIndex1];

                else //geen van beide past volledig in de andere

                    test = tankVolumes[tankIndex1] + tankVolumes[tankIndex2]
                           - distribution[tankIndex2] - distribution[tankIndex1];

            } //else

            // Score of the candidate currently being examined.
            float testHulp = 0.0f;

            // vergelijk met alle andere kandidaten

            for (int cargoTankCountUse = 0; cargoTankCountUse < lookList.length;
                 cargoTankCountUse++) {

                int tankIndex2Hulp = lookList[cargoTankCountUse];

                // Same scoring rule as above, applied to each candidate in turn.
                if ((tankVolumes[tankIndex1] - distribution[tankIndex1]
                     >= distribution[tankIndex2Hulp])
                    && (tankVolumes[tankIndex2Hulp] - distribution[tankIndex2Hulp]
                        >= distribution[tankIndex1])) { //beide passen in elkaar

                    if (tankVolumes[tankIndex1] - distribution[tankIndex1]
                        - distribution[tankIndex2Hulp] > tankVolumes[tankIndex2Hulp]
                                                         - distribution[tankIndex2Hulp]
                                                         - distribution[tankIndex1])

                        testHulp = tankVolumes[tankIndex2Hulp]
                                   - distribution[tankIndex2Hulp]
                                   - distribution[tankIndex1];

                    else

                        testHulp = tankVolumes[tankIndex1] - distribution[tankIndex1]
                                   - distribution[tankIndex2Hulp];

                } // if

                else {

                    if (tankVolumes[tankIndex1] - distribution[tankIndex1]
                        >= distribution[tankIndex2Hulp]) //tank2 past in tank1

                        testHulp = tankVolumes[tankIndex1] - distribution[tankIndex1]
                                   - distribution[tankIndex2Hulp];

                    else if (tankVolumes[tankIndex2Hulp]
                             - distribution[tankIndex2Hulp] >= distribution[tankIndex1])
                        //tank1 past in tank2

                        testHulp = tankVolumes[tankIndex2Hulp]
                                   - distribution[tankIndex2Hulp]
                                   - distribution[tankIndex1];

                    else //geen van beide past volledig in de andere

                        testHulp = tankVolumes[tankIndex1] + tankVolumes[tankIndex2Hulp]
                                   - distribution[tankIndex2Hulp] - distribution[
                                tankIndex1];

                } //else

                // Strictly lower wins, so among equal scores the earlier one is kept.
                if (testHulp < test) { //kandidaat met minste resterende ruimte

                    result = cargoTankCountUse;

                    test = testHulp;

                } // if

            } //for

            // An index into lookList, not a tank index; the caller looks up the tank itself.
            return result;

        } // getAppropriateCombTank

        private void combineTanks(int tankIndex1, int tankIndex2) {

            // If each tank could take the other's cargo, the cargo goes into whichever tank ends
            // up fuller, and the emptied tank becomes -1.
            if (tankVolumes[tankIndex1] - distribution[tankIndex1]
                >= distribution[tankIndex2]
                && tankVolumes[tankIndex2] - distribution[tankIndex2]
                   >= distribution[tankIndex1]) { //beide passen in elkaar

                // free1 - d2 larger than free2 - d1 means pouring into tank 2 leaves less free
                // space, so tank 1 is emptied.
                if (tankVolumes[tankIndex1] - distribution[tankIndex1]
                    - distribution[tankIndex2] > tankVolumes[tankIndex2]
                                                 - distribution[tankIndex2]
                                                 - distribution[tankIndex1]) {

                    distribution[tankIndex2] += distribution[tankIndex1];

                    distribution[tankIndex1] = 0;

                    cargoid[tankIndex1] = -1;

                }

                else {

                    distribution[tankIndex1] += distribution[tankIndex2];

                    distribution[tankIndex2] = 0;

                    cargoid[tankIndex2] = -1;

                } //if

            } //if

            else {

                // Only one direction fits: the smaller volume moves over entirely and its tank
                // becomes empty.
                if (tankVolumes[tankIndex1] - distribution[tankIndex1]
                    >= distribution[tankIndex2]) { //2 past in 1

                    distribution[tankIndex1] += distribution[tankIndex2];

                    distribution[tankIndex2] = 0;

                    cargoid[tankIndex2] = -1;

                }

                else if (tankVolumes[tankIndex2] - distribution[tankIndex2]
                         >= distribution[tankIndex1]) { //1 past in 2

                    distribution[tankIndex2] += distribution[tankIndex1];

                    distribution[tankIndex1] = 0;

                    cargoid[tankIndex1] = -1;

                } else {

                    // Neither fits: the larger tank is filled from the smaller one, which keeps
                    // the rest. Example: tank1 500 holding 400 and tank2 800 holding 600 end as
                    // 200 and 800.
                    if (tankVolumes[tankIndex1] <= tankVolumes[tankIndex2]) { //vul
                        // tank2 aan vanuit tank1

                        distribution[tankIndex1] -= tankVolumes[tankIndex2]
                                                    - distribution[tankIndex2];

                        distribution[tankIndex2] = tankVolumes[tankIndex2];

                    } //if

                    else {

                        distribution[tankIndex2] -= tankVolumes[tankIndex1]
                                                    - distribution[tankIndex1];

                        distribution[tankIndex1] = tankVolumes[tankIndex1];

                    }

                } //else

            } //else

        } // combineTanks

        // returns all the unfilled tanks carriing the same cargo

        private int[] getCargoIdTanks(int tankIndex1, int cargoidT) { //tankIndex1 wordt
            // uitgesloten

            int cargoidCount = 0;

            for (int tankIndex2 = 0; tankIndex2 < tankCount; tankIndex2++) {

                if ((cargoid[tankIndex2] == cargoidT)
                    && (!(distribution[tankIndex2] == tankVolumes[tankIndex2]))
                    && !(tankIndex2 == tankIndex1))
                    cargoidCount++;

            }

            if (cargoidCount == 0)
                return null;

            int[] fill = new int[cargoidCount];

            int fillIndex = 0;

            for (int tankIndex2 = 0; tankIndex2 < tankCount; tankIndex2++)

                if ((cargoid[tankIndex2] == cargoidT)
                    && !(distribution[tankIndex2] == tankVolumes[tankIndex2])
                    && !(tankIndex2 == tankIndex1)) {

                    fill[fillIndex] = tankIndex2;

                    fillIndex++;

                } //if

            return fill;

        } //getCargoIdTanks

        //----------------------------- methodes om af te printen ------------

        public String toString() {

            // Rows: volume per tank, capacity, cargo index, slack per cargo, original cargo
            // volume, then the energy.
            String result = "";

            NumberFormat nf = NumberFormat.getInstance();

            nf.setMaximumFractionDigits(0);

            nf.setMinimumFractionDigits(0);

            // Volumes are printed without decimals.
            for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                result += nf.format(distribution[tankIndex]) + "\t";

            }

            result += "\n";

            for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                result += nf.format(tankVolumes[tankIndex]) + "\t";

            }

            result += "\n";

            for (int tankIndex = 0; tankIndex < tankCount; tankIndex++) {

                result += nf.format(cargoid[tankIndex]) + "\t";

            }

            result += "\n";

            for (int cargoIndex = 0; cargoIndex < cargoCount; cargoIndex++)

                result += nf.format(slackCargo[cargoIndex]) + "\t";

            result += "\n";

            for (int cargoIndex = 0; cargoIndex < cargoCount; cargoIndex++)

                result += nf.format(cargoVolumes[cargoIndex]) + "\t";

            result += "\n";

            // Energy gets three decimals; getEnergy also writes this solution into the tanks when
            // trim or heel is on.
            nf.setMaximumFractionDigits(3);

            nf.setMinimumFractionDigits(3);

            result += "Energy " + nf.format(getEnergy());

            return result;

        }

        //---------------------------- ondersteuningsmethodes -----------

        private int getMax(float[] values) { //haal index van maximum uit lijst

            // With >= the last of equal maxima wins: {300, 0, 300} gives 2, and an array of zeros
            // gives its last index.
            float maximum = 0;

            int result = -1;

            for (int counter = 0; counter < values.length; counter++) {

                if (values[counter] >= maximum) {

                    result = counter;

                    maximum = values[counter];

                } // if

            } // for

            return result;

        } // getMax

        private boolean checkSlackCargo() { //true indien er geen slack meer is

            // Sums the slack values and requires the sum to be exactly 0.
            float test = 0.0f;

            for (int counter = 0; counter < slackCargo.length; counter++)

                test += slackCargo[counter];

            if (test == 0)
                return true;

            else
                return false;

        } // checkSlackCargo

        private boolean checkEveryTankLoaded() {

            // Scans every tank; a single empty tank makes the result false.
            boolean test = true;

            for (int tankIndex = 0; tankIndex < distribution.length; tankIndex++) {

                if (cargoid[tankIndex] == -1)
                    test = false;

            }

            return test;

        } // checkEveryTankLoaded

        // -------------------- cloning, bewaart de oplossing tijdens de anneal
        // procedure --------------------

        public Object clone() {

            try {

                // super.clone copies the field references; the three arrays are then copied so
                // later moves on sol cannot change a saved best. tried stays shared.
                Solution copy = (Solution) super.clone();

                // diepe kopie van de matrices

                copy.distribution = distribution.clone();

                copy.slackCargo = slackCargo.clone();

                copy.cargoid = cargoid.clone();

                return copy;

            } catch (CloneNotSupportedException e) {

                // Cannot happen, since Solution implements Cloneable.
                throw new InternalError();

            } // catch

        } // clone

    } // Solution

}
