/*
 * Builds a mixed-integer program that assigns cargo loads to cargo tanks, solves it on its own
 * thread with either GLPK or LP Solve, and writes the chosen volumes and cargo ids back into the
 * ship's tank list. The constructor reads the settings, or in debug mode loads test ship data and
 * random loads, then empties the tanks and takes hydrostatic values at the loaded displacement.
 * run() then lays out the columns, adds one group of rows for each enabled option, solves and
 * copies the results back. Both solvers share one column numbering: load-tank volumes, then
 * load-tank binaries, then optional per-tank stability binaries and per-section strength
 * variables. In debug mode results go to standard output, and a LaTeX table row is appended to the
 * file given to main, instead of the GUI being updated.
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

import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import lpsolve.AbortListener;
import lpsolve.LogListener;
import lpsolve.LpSolve;

import org.gnu.glpk.GlpkHookIFC;
import org.gnu.glpk.GlpkSolver;

/**
 * Optimization of the loading plan using Linear Programming.
 * 
 */
public class Lp extends Thread {
	/** The tank list to load in */
	private TankList cargoTanks;

	/** The load list to stow */
	private CargoList cargoList;

	/** The segregation constraints of tanks */
	private TankComp tankCompList;

	/** The cargo compatibility constraints */
	private CargoComp cargoCompList;

	/** The segregation constraints of cargos */
	private SegregationComp segregationCompList;

	/** The ship information class */
	private ShipData data;

	/** The sectionlist for bendingstresses */
	private SectionList sectionList;

	/**
	 * Problem size; the column and row layout in run() is derived from these three counts.
	 */
	private int numLoads;
	private int numTanks;
	private int numSections;
	/**
	 * Loaded-condition displacement, plus the lcb, mctc and lcf read at that displacement in the
	 * constructor; these feed the trim targets and SectionList.
	 */
	private float displacement;
	private float lcb;
	private float mctc;
	private float lcf;
	/**
	 * Number of zero section-tank factors, used only to size the GLPK coefficient arrays.
	 */
	private int tankfactorzero;

	/**
	 * Written by abort() from another thread and read by the LP Solve abort callback during solve;
	 * volatile so the write is seen there.
	 */
	private volatile boolean abortvalue;

	private ResourceBundle languageResource;

	/** Settings */
	private float desiredtrim;
	/**
	 * Width of the allowed trim band; 0 selects a single equality row instead of two band rows.
	 */
	private float trimrelaxation;
	/**
	 * Margin around half full that the stability rows keep each tank's fill away from.
	 */
	private float epsilon;

	public final static String GLPK = "GNU GLPK";
	public final static String LPSOLVE = "LP Solve";
	/**
	 * Compared with == throughout, so the GLPK path runs only when the GLPK constant itself is
	 * passed; any other string runs LP Solve.
	 */
	private String solverName;

	/**
	 * Option flags; each adds its own columns, rows or objective terms in run(). debug sends
	 * output to stdout and the report file instead of the GUI.
	 */
	private boolean strength;
	private boolean usedtanks;
	private boolean trim;
	private boolean stability;
	private boolean heel;
	private boolean compatibility;
	private boolean debug;

	/**
	 * Objective weights for the strength and used-tank terms.
	 */
	private float strengthfactor;
	private float usedtanksfactor;

	/* Following variables are for generating LaTeX-reports */
	private long begintime = System.currentTimeMillis();
	/**
	 * Test parameters read by loadTestProcedure and writeReport in debug mode; percentfull scales
	 * the total test weight.
	 */
	private static float percentfull = (float) 0.25;
	private static int numberofloads = 1;
	private static float tepsilon = (float) 0.3;
	private static boolean tstrength = true;
	private static boolean tusedtanks = true;
	private static boolean ttrim = false;
	private static boolean tstability = false;
	private static boolean theel = false;
	private static boolean tcompatibility = true;
	private static float ttrimrelaxation = (float) 0.05;
	private static float tusedtanksfactor = 1;
	private static float tstrengthfactor = 1;
	private static float tdesiredtrim = 0;
	/**
	 * Number of random incompatibilities added in debug mode; also written into each report row.
	 */
	private static int numberofcomp = 1;
	private static boolean newloads = true;
	private static float[] loads;
	/**
	 * Report path, set only by main; both writeReport methods append to it.
	 */
	private static String file;

	/**
	 * Test entry point: input[0] is the report file. The Lp is built in debug mode with LP Solve,
	 * and run() is called directly on the main thread, not started as a separate thread, before
	 * the JVM exits.
	 */
	public static void main(String[] input) {
		file = input[0];
		Lp lp = new Lp(LPSOLVE, true);
		lp.run();
		System.exit(0);
	}

	/**
	 * Retrieves information from the classes data and sections. Constructs an
	 * Lp-object.
	 */
	public Lp(String solvername, boolean debug) {
		solverName = solvername;
		languageResource = Settings.getInstance().getResourceBundle();
		this.debug = debug;

		// ShipData is a shared instance, so the list objects fetched below are the live ones that
		// run() later writes volumes into.
		data = ShipData.getInstance();
		// Settings must be loaded before the strength flag is tested at the end of the
		// constructor, because that flag decides whether a SectionList is built.
		if (!debug)
			loadSettings();
		else
			loadTestProcedure();

		cargoTanks = data.getCargoTankList();
		cargoList = data.getCargoList();
		tankCompList = data.getTankCompList();
		cargoCompList = data.getCargoCompList();
		segregationCompList = data.getSegregationCompList();

		// Sets all volumes to zero to begin with
		cargoTanks.emptyTanks(true);

		// These counts are set again here even in debug mode, where loadTestProcedure already set
		// them from the same lists.
		numLoads = cargoList.size();
		numTanks = cargoTanks.size();

		// Displacement of the ship in the current condition
		displacement = cargoList.getTotalWeight()
				+ data.getMiscTankList().getTotalWeight()
				+ data.getLightship();

		StabilityData stabilityData = data.getStabilityData();

		// Temporarily use the displacement of the loaded condition
		float storedisp = data.getDisplacement();
		stabilityData.setDisplacement(displacement);

		// Set to true around the three hydrostatic reads and back to false afterwards; the reads
		// in between use the displacement set just above.
		stabilityData.setDontcheck(true);

		// Necessary hydrostatic data is set according to the draft
		lcb = stabilityData.getLcb();
		mctc = stabilityData.getMctc();
		lcf = stabilityData.getLcf();

		stabilityData.setDontcheck(false);
		// Restoring the stored displacement leaves the shared StabilityData as it was, while lcb,
		// mctc and lcf keep the loaded-condition values.
		stabilityData.setDisplacement(storedisp);

		// sectionList stays null when strength is off, and every later use of it is inside a
		// strength branch. A numSections of zero also removes the z columns from the column count.
		if (strength) {
			sectionList = new SectionList(displacement, lcb, mctc, lcf,
					desiredtrim);
			numSections = sectionList.size();
			// tankfactorzero feeds the sizing of the GLPK coefficient arrays in run(), where
			// entries with a zero tank factor are skipped.
			tankfactorzero = sectionList.getTankfactorzero();
		} else {
			numSections = 0;
		}
	}

	/** This is a testing procedure */
	private void loadTestProcedure() {
		data.initializeShipData("/data/ship.xml");
		data.initializeStabilityData("/data/hydrostatic.xml", "/data/kn.xml");
		data.initializeStrengthData("/data/lightship.xml",
				"/data/buoyancy.xml");
		data.initializeCargoTankList("/data/cargotanks.xml");
		data.initializeBallastTankList("/data/ballasttanks.xml");
		data.initializeMiscTankList("/data/misctanks.xml");

		// Dummy loads
		data.initializeCargoList();
		data.initializeCargoCompList();
		data.initializeTankCompList();

		// Fill the tanks for percentfull of the capacity, for simplicity's
		// sake, the density of the load is set to 1.
		// This means that its weight and volume are numerically identical.
		float weight = (float) 2353.376 * percentfull;

		// This is for one random load
		if (numberofloads == 1) {
			// A single load takes the whole test weight. With density 1 its volume equals that
			// weight, for example 588.344 when percentfull is 0.25. addComp is called once for
			// each added load on both compatibility tables.
			data.getCargoList().add(new Cargo("L0", "Load 0", weight, 1), null);
			// One compartment
			data.getCargoCompList().addComp();
			data.getTankCompList().addComp();
		} else {
			// Random loads if there is no old loadlist
			if (newloads) {
				// loads is static, so with newloads false a later instance reuses the loads
				// generated by an earlier one, and runs can be compared on the same list.
				loads = generateLoadList(weight, numberofloads);
			}
			// Add the loads
			for (int i = 0; i < numberofloads; i++) {
				data.getCargoList().add(
						new Cargo("L" + String.valueOf(i), "Load "
								+ String.valueOf(i), loads[i], 1), null);
				// One compartment
				data.getCargoCompList().addComp();
				data.getTankCompList().addComp();
			}
		}

		numLoads = data.getCargoList().size();
		numTanks = data.getCargoTankList().size();

		// Random incompatibilities
		// Take 0.5 for a 50/50 chance:
		int loadcomps = 0;
		// Unordered pairs of distinct loads; for example, 4 loads give (16 - 4) / 2 = 6.
		int maxloadcomps = (numLoads * numLoads - numLoads) / 2;
		int tankcomps = 0;
		// Every load-tank pair can be marked; for example, 4 loads and 10 tanks give 40.
		int maxtankcomps = numLoads * numTanks;

		// Each of the numberofcomp rounds marks one new incompatibility. A coin flip picks the
		// kind, the other kind is used once the chosen one has reached its maximum, and random
		// indices are redrawn until they hit a pair not yet marked.
		for (int i = 0; i < numberofcomp; i++) {
			boolean duplic = true;
			int j = 0, k = 0;

			if (Math.random() > 0.5) {
				if (loadcomps < maxloadcomps) {
					duplic = true;
					while (duplic) {
						// Math.random() * n truncated to int gives an index in 0..n-1. When j
						// equals k, duplic stays true, so the pair is redrawn.
						j = new Float(Math.random() * numLoads).intValue();
						k = new Float(Math.random() * numLoads).intValue();
						if (j != k)
							duplic = data.getCargoCompList().get(j, k);
					}
					data.getCargoCompList().set(true, j, k);
					loadcomps += 1;
				} else {
					duplic = true;
					while (duplic) {
						j = new Float(Math.random() * numLoads).intValue();
						k = new Float(Math.random() * numTanks).intValue();
						duplic = data.getTankCompList().get(j, k);
					}
					data.getTankCompList().set(true, j, k);
					tankcomps += 1;
				}
			} else {
				if (tankcomps < maxtankcomps) {
					duplic = true;
					while (duplic) {
						j = new Float(Math.random() * numLoads).intValue();
						k = new Float(Math.random() * numTanks).intValue();
						duplic = data.getTankCompList().get(j, k);
					}
					data.getTankCompList().set(true, j, k);
					tankcomps += 1;
				} else {
					duplic = true;
					while (duplic) {
						j = new Float(Math.random() * numLoads).intValue();
						k = new Float(Math.random() * numLoads).intValue();
						if (j != k)
							duplic = data.getCargoCompList().get(j, k);
					}
					data.getCargoCompList().set(true, j, k);
					loadcomps += 1;
				}
			}
		}

		// Settings
		epsilon = tepsilon;
		// Copies the static test settings into the instance fields that run() and writeReport
		// read; this takes the place of loadSettings in debug mode.
		strength = tstrength;
		usedtanks = tusedtanks;
		usedtanks = tusedtanks;
		stability = tstability;
		heel = theel;
		trim = ttrim;
		compatibility = tcompatibility;
		trimrelaxation = ttrimrelaxation;
		usedtanksfactor = tusedtanksfactor;
		strengthfactor = tstrengthfactor;
		desiredtrim = tdesiredtrim;
	}

	/**
	 * Generates a random list of loads.
	 * 
	 * @param max
	 *            the mass the loads must divide
	 * @param loadcount
	 *            the number of loads you want
	 * @return random loads
	 */
	private float[] generateLoadList(float max, int loadcount) {
		// The dividers according to the values of the random numbers
		float[] dividers = new float[loadcount - 1];
		// Draws uniform cut points in [0, max) and sorts them, so that consecutive differences are
		// not negative.
		for (int i = 0; i < numberofloads - 1; i++) {
			dividers[i] = (float) (Math.random() * max);
		}
		Arrays.sort(dividers);

		// The real loads
		float[] loadlist = new float[loadcount];
		// The loads are the first cut, the gaps between cuts and the remainder up to max, so they
		// sum to max; for example, max 100 with cuts 30 and 70 gives 30, 40 and 30. Index
		// loadcount - 2 needs loadcount of at least 2, which holds because this is only called
		// when numberofloads is not 1.
		loadlist[0] = dividers[0];
		for (int i = 0; i < loadcount - 2; i++) {
			loadlist[i + 1] = dividers[i + 1] - dividers[i];
		}
		loadlist[loadcount - 1] = max - dividers[loadcount - 2];

		return loadlist;
	}

	/**
	 * Loads the settings to be used for the linear programming problem.
	 */
	private void loadSettings() {
		// Copies each option from the shared Settings into fields, so later changes to Settings do
		// not affect this instance.
		Settings settings = Settings.getInstance();

		epsilon = settings.getEpsilon();

		strength = settings.isStrength();
		usedtanks = settings.isUsedtanks();

		trim = settings.isTrim();
		stability = settings.isStability();
		heel = settings.isHeel();
		compatibility = settings.isCompatibility();

		trimrelaxation = settings.getTrimrelaxation();
		usedtanksfactor = settings.getUsedtanksfactor();
		strengthfactor = settings.getStrengthfactor();
		desiredtrim = settings.getDesiredTrim();
	}

	/**
	 * Builds and solves the model. Both solver branches create the same columns and rows in the
	 * same order: GLPK collects coefficients in 1-based triplet arrays that are loaded at once,
	 * while LP Solve adds each row as soon as it is built. An Exception is reported and unlocks
	 * the GUI; an UnsatisfiedLinkError means the chosen solver's native library could not be
	 * loaded.
	 */
	@Override
	public void run() {
		try {
			GlpkSolver lp = null;
			LpSolve solve = null;
			// GLPK setup: the objective direction and problem class are set with the library's
			// numeric codes, and Hook routes GLPK messages to dialogs.
			if (solverName == GLPK) {
				lp = new GlpkSolver();
				lp.setHook(new Hook());
				lp.setProbName("RalbeNix");
				lp.setObjDir(120);
				lp.setClss(101);
			}

			// Column layout, 1-based: v(l,j) at (l-1)*numTanks + j, x(l,j) numLoads*numTanks
			// further on, then numTanks y columns if stability is on, then numSections z columns
			// if strength is on. For example, 2 loads, 3 tanks, stability and 4 sections give v
			// 1..6, x 7..12, y 13..15 and z 16..19.
			int numbCol = numLoads * numTanks * 2;

			if (stability) {
				numbCol = numbCol + numTanks;
			}
			if (strength) {
				numbCol = numbCol + numSections;
			}

			if (solverName == GLPK) {
				lp.addCols(numbCol);
			} else {
				// LP Solve starts with zero rows and numbCol columns; rows are appended later in
				// row mode.
				solve = LpSolve.makeLp(0, numbCol);
				// Solver log lines go to stdout in debug mode, and otherwise to the progress panel
				// and the application log.
				solve.putLogfunc(new LogListener() {
					// Overriding the default log function
					public void logfunc(LpSolve lp, Object userhandle,
							String buf) {
						if (debug) {
							System.out.println(buf);
						} else {
							ProgressPanel.getInstance().addMsg(buf);
							Log.getInstance().add(Log.LP, buf);
						}
					}
				}, null);
				// Reset before solving. abort() sets it from another thread and LP Solve polls
				// this callback while solving, so only this solver path can be cancelled.
				abortvalue = false;
				solve.putAbortfunc(new AbortListener() {
					// Overriding the default abort function
					public boolean abortfunc(LpSolve lp, Object userhandle) {
						return abortvalue;
					}
				}, null);
			}

			// Locks the main window while the model is built and solved. Every result branch and
			// the Exception handler unlock it again; in debug mode no GUI is touched.
			if (!debug) {
				MainFrame.getInstance().lock();
				ProgressPanel.getInstance().clearProgress();
				ProgressPanel.getInstance().startCounter(this);
			}

			// Naming the decision variables
			int kol = 1;
			// v columns hold the volume of load i placed in tank i's partner j; in GLPK they are
			// continuous with the library's bound and kind codes.
			for (int i = 1; i < numLoads + 1; i++) {
				for (int j = 1; j < numTanks + 1; j++) {
					if (solverName == GLPK) {
						lp.setColName(kol, "v" + String.valueOf(i)
								+ String.valueOf(j));
						lp.setColBnds(kol, 111, 0, 0);
						lp.setColKind(kol, 160);
					} else {
						solve.setColName(kol, "v" + String.valueOf(i)
								+ String.valueOf(j));
					}
					kol++;
				}
			}
			// x columns are binaries telling whether load i occupies tank j. On the GLPK path
			// their objective weight, usedtanksfactor / numTanks, is set here; LP Solve receives
			// the same weights after the rows are built.
			for (int i = 1; i < numLoads + 1; i++) {
				for (int j = 1; j < numTanks + 1; j++) {
					if (solverName == GLPK) {
						lp.setColName(kol, "x" + String.valueOf(i)
								+ String.valueOf(j));
						lp.setColBnds(kol, 113, 0.0, 1.0);
						lp.setColKind(kol, 161);
						if (usedtanks)
							lp.setObjCoef(kol, usedtanksfactor / numTanks);
					} else {
						solve.setColName(kol, "x" + String.valueOf(i)
								+ String.valueOf(j));
						solve.setBinary(kol, true);
					}
					kol++;
				}
			}
			// Extra variables for stability

			if (stability) {
				// One binary y per tank; the stability rows use it to choose whether that tank is
				// kept low or high in fill.
				for (int i = 1; i < numTanks + 1; i++) {
					if (solverName == GLPK) {
						lp.setColName(kol, "y" + String.valueOf(i));
						lp.setColBnds(kol, 113, 0.0, 1.0);
						lp.setColKind(kol, 161);
					} else {
						solve.setColName(kol, "y" + String.valueOf(i));
						solve.setBinary(kol, true);
					}
					kol++;
				}
			}

			if (strength) {
				// One z per section, bounded by the strength rows to at least the section's
				// absolute load sum. Its objective weight, strengthfactor / (numSections *
				// maxforce), makes a section with a larger allowed force cost less per unit.
				for (int i = 1; i < numSections + 1; i++) {
					if (solverName == GLPK) {
						lp.setColName(kol, "z" + String.valueOf(i));
						lp.setColBnds(kol, 111, 0, 0);
						// Is the decision variable allowed to be a floating
						// point?
						lp.setColKind(kol, 160);
						if (strength)
							lp.setObjCoef(kol, strengthfactor / (numSections
									* sectionList.get(i - 1).getMaxforce()));
					} else {
						solve.setColName(kol, "z" + String.valueOf(i));
					}
					kol++;
				}
			}

			/* Total number of constraints */

			int numbRow = numLoads + numTanks + numLoads * numTanks;

			// Number of GLPK nonzeros plus one, because the triplet arrays are 1-based and slot 0
			// stays unused. Each load-tank pair adds one entry to its load row, two to its
			// occupancy row and one to its tank row; for example, 2 loads and 3 tanks give 1 + 24
			// = 25.
			int numbOfCrossProducts = 1 + 4 * numLoads * numTanks;

			// Trim adds one equality row, or two band rows when relaxed, each with one entry per
			// load-tank pair.
			if (trim) {
				if (trimrelaxation == 0) {
					numbRow = numbRow + 1;
					numbOfCrossProducts = numbOfCrossProducts + numLoads
							* numTanks;
				} else {
					numbRow = numbRow + 2;
					numbOfCrossProducts = numbOfCrossProducts + 2 * numLoads
							* numTanks;
				}
			}

			if (heel) {
				numbRow = numbRow + 1;
				numbOfCrossProducts = numbOfCrossProducts + numLoads * numTanks;
			}

			// Stability adds two rows per tank, each with numLoads volume entries plus one y
			// entry.
			if (stability) {
				numbRow = numbRow + 2 * numTanks;
				numbOfCrossProducts = numbOfCrossProducts + 2 * numLoads
						* numTanks + 2 * numTanks;
			}

			// Compatibility adds one row per load-tank pair with a single x entry. It also adds
			// one row for each unordered load pair combined with each ordered tank pair, with two
			// x entries each; for example, 3 loads and 2 tanks give 3 * 4 = 12 pair rows.
			if (compatibility) {
				int numbloadcomp = (numLoads * numLoads - numLoads) / 2
						* (numTanks * numTanks);
				numbRow = numbRow + numbloadcomp + numLoads * numTanks;
				numbOfCrossProducts = numbOfCrossProducts + 2 * numbloadcomp
						+ numLoads * numTanks;
			}

			// Strength adds two rows per section, each with one entry per load-tank pair plus a z
			// entry, minus the entries skipped for zero tank factors. The count stays exact only
			// if tankfactorzero equals the number of section-tank pairs whose factor is zero,
			// since each such pair drops numLoads entries in both rows.
			if (strength) {
				numbRow = numbRow + 2 * numSections;
				numbOfCrossProducts = numbOfCrossProducts + 2 * numSections
						* numLoads * numTanks + 2 * numSections - tankfactorzero
						* numLoads * 2;
			}

			int[] ia = null;
			int[] ja = null;
			double[] ar = null;
			int[] colno = null;
			double[] row = null;

			// GLPK rows are allocated up front and then named and bounded one at a time; teller is
			// the current 1-based row and places the next free triplet slot.
			if (solverName == GLPK) {
				ia = new int[numbOfCrossProducts];
				ja = new int[numbOfCrossProducts];
				ar = new double[numbOfCrossProducts];
				lp.addRows(numbRow);
			} else {
				// LP Solve reuses colno and row as scratch buffers for every row, with teller2 or
				// teller2b counting the filled entries passed to addConstraintex. Buffers of
				// numbCol + 1 are large enough for the longest row.
				solve.setAddRowmode(true);
				colno = new int[numbCol + 1];
				row = new double[numbCol + 1];
			}

			// Constraint one: every load is stowed completely
			int teller = 1;
			int places = 1;
			int teller2 = 0;

			// The row for load l sums v(l,1..numTanks) and is pinned to the load's volume; on the
			// LP Solve side only the first teller2 buffer entries belong to the row.
			for (int l = 1; l < numLoads + 1; l++) {
				teller2 = 0;
				for (int i = 1; i < numTanks + 1; i++) {
					if (solverName == GLPK) {
						ia[places] = teller;
						ja[places] = (l - 1) * numTanks + i;
						ar[places] = 1;
						places = places + 1;
					} else {
						colno[teller2] = (l - 1) * numTanks + i;
						row[teller2++] = 1;
					}
				}
				float load = cargoList.get(l - 1).getVolume();

				if (solverName == GLPK) {
					lp.setRowName(teller, "load" + String.valueOf(l));
					lp.setRowBnds(teller, 114, load, load);
					teller = teller + 1;
				} else {
					solve.addConstraintex(teller2, row, colno, 3, load);
				}
			}

			// Constraint two: Occupied tanks only
			for (int l = 1; l < numLoads + 1; l++) {
				for (int i = 1; i < numTanks + 1; i++) {
					if (solverName == GLPK) {
						ia[places] = teller;
						ja[places] = (l - 1) * numTanks + i;
						ar[places] = 1;
						places = places + 1;
						ia[places] = teller;
						ja[places] = (l - 1) * numTanks + i + numLoads
								* numTanks;
						ar[places] = -cargoTanks.get(i - 1).getMaxvolume();
						places = places + 1;
						lp.setRowName(teller, "maximum_vol" + String.valueOf(l)
								+ String.valueOf(i));
						lp.setRowBnds(teller, 112, 0, 0);
						teller = teller + 1;
					} else {
						teller2 = 0;
						colno[teller2] = (l - 1) * numTanks + i;
						row[teller2++] = 1;
						colno[teller2] = (l - 1) * numTanks + i + numLoads
								* numTanks;
						row[teller2++] = -cargoTanks.get(i - 1).getMaxvolume();
						solve.addConstraintex(teller2, row, colno, 1, 0);
					}
				}
			}

			// Constraint three: Every tank at most one load
			for (int j = 1; j < numTanks + 1; j++) {
				teller2 = 0;
				for (int l = 1; l < numLoads + 1; l++) {
					if (solverName == GLPK) {
						ia[places] = teller;
						ja[places] = (l - 1) * numTanks + j + numLoads
								* numTanks;
						ar[places] = 1;
						places = places + 1;
					} else {
						colno[teller2] = (l - 1) * numTanks + j + numLoads
								* numTanks;
						row[teller2++] = 1;
					}
				}
				if (solverName == GLPK) {
					lp.setRowName(teller, "x_val" + String.valueOf(j));
					lp.setRowBnds(teller, 112, 0.0, 1.0);
					teller = teller + 1;
				} else {
					solve.addConstraintex(teller2, row, colno, 1, 1);
				}
			}

			// Constraint four: Keep the trim within limits
			if (trim) {
				if (trimrelaxation == 0) {
					// Equal-trim case: the cargo moment, the sum of v * density * LCGMax, must
					// equal displacement * lcb minus desiredtrim * 100 * mctc minus the lightship
					// and misc-tank longitudinal moments.
					float trimboundary = desiredtrim * 100;
					float moment = data.getLightship()
							* data.getLightshiplcg()
							+ data.getMiscTankList().getLongMoment();
					float cargomoment = displacement * lcb - trimboundary * mctc
							- moment;
					if (solverName == GLPK) {
						lp.setRowName(teller, "trim");
						lp.setRowBnds(teller, 114, cargomoment, cargomoment);
					} else {
						teller2 = 0;
					}
					for (int l = 1; l < numLoads + 1; l++) {
						for (int j = 1; j < numTanks + 1; j++) {
							if (solverName == GLPK) {
								ia[places] = teller;
								ja[places] = (l - 1) * numTanks + j;
								ar[places] = cargoTanks.get(j - 1).getLCGMax()
										* cargoList.get(l - 1).getDensity(); // A_ij
																				// waarde
								places = places + 1;
							} else {
								colno[teller2] = (l - 1) * numTanks + j;
								row[teller2++] = cargoTanks.get(j - 1)
										.getLCGMax()
										* cargoList.get(l - 1).getDensity(); // A_ij
																				// waarde
							}
						}
					}
					if (solverName == GLPK)
						teller = teller + 1;
					else
						solve.addConstraintex(teller2, row, colno, 3, cargomoment);
				} else {
					// Relaxed case: a band of trimrelaxation * 100 centred on desiredtrim * 100;
					// for example, desiredtrim 0 and trimrelaxation 0.05 give boundaries 2.5 and
					// -2.5, each turned into a cargo moment the same way as in the equal case.
					float upperboundary = desiredtrim * 100 + trimrelaxation
							* 50;
					float lowerboundary = desiredtrim * 100 - trimrelaxation
							* 50;
					float moment = data.getLightship()
							* data.getLightshiplcg()
							+ data.getMiscTankList().getLongMoment();
					float upper = displacement * lcb - upperboundary * mctc
							- moment;
					float lower = displacement * lcb - lowerboundary * mctc
							- moment;
					float maximum = (float) 0.0;
					float minimum = (float) 0.0;
					// With a positive mctc the larger trim boundary gives the smaller moment, so
					// the two moments are ordered here into upper and lower limits.
					if (upper > lower) {
						maximum = upper;
						minimum = lower;
					} else {
						maximum = lower;
						minimum = upper;
					}
					if (solverName == GLPK) {
						lp.setRowName(teller, "trim_max");
						// trim_max caps the cargo moment at maximum and trim_min below holds it at
						// or above minimum; both rows use the same coefficients.
						lp.setRowBnds(teller, 112, 0.0, maximum);
					} else {
						teller2 = 0;
					}
					for (int l = 1; l < numLoads + 1; l++) {
						for (int j = 1; j < numTanks + 1; j++) {
							if (solverName == GLPK) {
								ia[places] = teller;
								ja[places] = (l - 1) * numTanks + j;
								ar[places] = cargoTanks.get(j - 1).getLCGMax()
										* cargoList.get(l - 1).getDensity();
								places = places + 1;
							} else {
								colno[teller2] = (l - 1) * numTanks + j;
								row[teller2++] = cargoTanks.get(j - 1)
										.getLCGMax()
										* cargoList.get(l - 1).getDensity();
							}
						}
					}
					if (solverName == GLPK)
						teller = teller + 1;
					else
						solve.addConstraintex(teller2, row, colno, 1, maximum);
					if (solverName == GLPK) {
						lp.setRowName(teller, "trim_min");
						lp.setRowBnds(teller, 111, minimum, 0.0);
					} else {
						teller2 = 0;
					}
					for (int l = 1; l < numLoads + 1; l++) {
						for (int j = 1; j < numTanks + 1; j++) {
							if (solverName == GLPK) {
								ia[places] = teller;
								ja[places] = (l - 1) * numTanks + j;
								ar[places] = cargoTanks.get(j - 1).getLCGMax()
										* cargoList.get(l - 1).getDensity(); // A_ij
																				// waarde
								places = places + 1;
							} else {
								colno[teller2] = (l - 1) * numTanks + j;
								row[teller2++] = cargoTanks.get(j - 1)
										.getLCGMax()
										* cargoList.get(l - 1).getDensity(); // A_ij
																				// waarde
							}
						}
					}
					if (solverName == GLPK)
						teller = teller + 1;
					else
						solve.addConstraintex(teller2, row, colno, 2, minimum);
				}
			}

			// Constraint five: Keep the list under the limit
			if (heel) {
				// The cargo transverse moment, the sum of v * density * TCGMax, must cancel the
				// lightship and misc-tank transverse moments, making the total transverse moment
				// zero.
				float heelmoment = -(data.getLightship()
						* data.getLightshiptcg() + data
						.getMiscTankList().getTransMoment());
				if (solverName == GLPK) {
					lp.setRowName(teller, "heel");
					lp.setRowBnds(teller, 114, heelmoment, heelmoment);
				} else {
					teller2 = 0;
				}
				for (int l = 1; l < numLoads + 1; l++) {
					for (int j = 1; j < numTanks + 1; j++) {
						if (solverName == GLPK) {
							ia[places] = teller;
							ja[places] = (l - 1) * numTanks + j;
							ar[places] = cargoTanks.get(j - 1).getTCGMax()
									* cargoList.get(l - 1).getDensity();

							places = places + 1;
						} else {
							colno[teller2] = (l - 1) * numTanks + j;
							row[teller2++] = cargoTanks.get(j - 1).getTCGMax()
									* cargoList.get(l - 1).getDensity();
						}
					}
				}
				if (solverName == GLPK)
					teller = teller + 1;
				else
					solve.addConstraintex(teller2, row, colno, 3, heelmoment);
			}

			// Constraint six: no incompatible tanks
			if (compatibility) {
				// Individual
				for (int l = 1; l < numLoads + 1; l++) {
					for (int i = 1; i < numTanks + 1; i++) {
						int teller2b = 0;
						if (solverName == GLPK) {
							ia[places] = teller;
							ja[places] = (l - 1) * numTanks + i + numTanks
									* numLoads;
							ar[places] = 1;
							places = places + 1;
						} else {
							colno[teller2b] = (l - 1) * numTanks + i + numTanks
									* numLoads;
							row[teller2b++] = 1;
						}
						boolean comp = tankCompList.get(l - 1, i - 1);
						int flag = 0;
						if (comp)
							flag = 1;
						if (solverName == GLPK) {
							lp.setRowName(teller, "loadcomp"
									+ String.valueOf(l) + String.valueOf(i));
							lp.setRowBnds(teller, 112, 0.0, 1 - flag);
							teller = teller + 1;
						} else {
							solve.addConstraintex(teller2b, row, colno, 1,
									1 - flag);
						}
					}
				}

				// Double
				for (int l = 1; l < numLoads + 1; l++) {
					for (int j = l + 1; j < numLoads + 1; j++) {
						for (int i = 1; i < numTanks + 1; i++) {
							for (int k = 1; k < numTanks + 1; k++) {
								int teller2b = 0;
								if (solverName == GLPK) {
									ia[places] = teller;
									ja[places] = (l - 1) * numTanks + i
											+ numTanks * numLoads;
									ar[places] = 1;
									places = places + 1;

									ia[places] = teller;
									ja[places] = (j - 1) * numTanks + k
											+ numTanks * numLoads;
									ar[places] = 1;
									places = places + 1;
								} else {
									colno[teller2b] = (l - 1) * numTanks + i
											+ numTanks * numLoads;
									row[teller2b++] = 1;

									colno[teller2b] = (j - 1) * numTanks + k
											+ numTanks * numLoads;
									row[teller2b++] = 1;
								}
								boolean firstcomp = cargoCompList.get(l - 1,
										j - 1);
								boolean secondcomp = segregationCompList.get(
										i - 1, k - 1);
								int flag = 0;
								int flagb = 0;
								if (firstcomp)
									flag = 1;
								if (secondcomp)
									flagb = 1;
								if (solverName == GLPK) {
									lp.setRowName(teller, "loadload"
											+ String.valueOf(l)
											+ String.valueOf(j));
									lp.setRowBnds(teller, 112, 0.0, 3 - flag
											- flagb);
									teller = teller + 1;
								} else {
									solve
											.addConstraintex(teller2b, row,
													colno, 1, 3 - flag - flagb);
								}
							}
						}
					}
				}
			}

			// Constraint seven: tank filling levels for stability
			if (stability) {

				// First row per tank: -fill + (epsilon + 0.5) * y is at least epsilon - 0.5, where
				// fill is the summed volume divided by getMax(). With y = 0 this means fill is at
				// most 0.5 - epsilon; with y = 1 it only means fill is at most 1.
				for (int i = 1; i < numTanks + 1; i++) {
					int teller2b = 0;
					for (int j = 1; j < numLoads + 1; j++) {
						if (solverName == GLPK) {
							ia[places] = teller;
							ja[places] = (j - 1) * numTanks + i;
							ar[places] = -1.0F / cargoTanks.get(i - 1).getMax();
							places = places + 1;
						} else {
							colno[teller2b] = (j - 1) * numTanks + i;
							row[teller2b++] = -1.0F / cargoTanks.get(i - 1)
									.getMax();
						}
					}
					if (solverName == GLPK) {
						ia[places] = teller;
						ja[places] = 2 * numLoads * numTanks + i;
						ar[places] = epsilon + (float) 0.5;
						places = places + 1;

						lp.setRowName(teller, "firstabs" + String.valueOf(i));
						lp.setRowBnds(teller, 111, epsilon - (float) 0.5, 0.0);
						teller = teller + 1;
					} else {
						colno[teller2b] = 2 * numLoads * numTanks + i;
						row[teller2b++] = epsilon + (float) 0.5;
						solve.addConstraintex(teller2b, row, colno, 2, epsilon
								- (float) 0.5);
					}
				}

				// Second row: fill - (0.5 + epsilon) * y is at least 0, so y = 1 needs a fill of
				// at least 0.5 + epsilon. Together, each tank ends up either at most 0.5 - epsilon
				// or at least 0.5 + epsilon full; for example, epsilon 0.3 allows 0 to 0.2 or 0.8
				// to 1.
				for (int i = 1; i < numTanks + 1; i++) {
					int teller2b = 0;
					for (int j = 1; j < numLoads + 1; j++) {
						if (solverName == GLPK) {
							ia[places] = teller;
							ja[places] = (j - 1) * numTanks + i;
							ar[places] = 1.0F / cargoTanks.get(i - 1).getMax();
							places = places + 1;
						} else {
							colno[teller2b] = (j - 1) * numTanks + i;
							row[teller2b++] = 1.0F / cargoTanks.get(i - 1)
									.getMax();
						}
					}

					if (solverName == GLPK) {
						ia[places] = teller;
						ja[places] = 2 * numLoads * numTanks + i;
						ar[places] = -((float) 0.5 + epsilon);
						places = places + 1;

						lp.setRowName(teller, "secondabs" + String.valueOf(i));
						lp.setRowBnds(teller, 111, 0.0, 0.0);
						teller = teller + 1;
					} else {
						colno[teller2b] = 2 * numLoads * numTanks + i;
						row[teller2b++] = -((float) 0.5 + epsilon);
						solve.addConstraintex(teller2b, row, colno, 2, 0.0);
					}
				}
			}

			// Constraint eight: Keep the bending moments within limits
			if (strength) {
				// Row zpos: the sum of density * tankfactor * v, minus z, is at most -buoymisc, so
				// F + buoymisc is at most z, where F is the cargo contribution at section i. Tanks
				// with a zero factor are left out, matching tankfactorzero in the sizing.
				for (int i = 1; i < numSections + 1; i++) {
					int teller2b = 0;
					for (int j = 1; j < numLoads + 1; j++) {
						for (int k = 1; k < numTanks + 1; k++) {
							if (sectionList.get(i - 1).getTankfactors(k - 1) != 0.0) {
								if (solverName == GLPK) {
									ia[places] = teller;
									ja[places] = (j - 1) * numTanks + k;
									ar[places] = cargoList.get(j - 1)
											.getDensity()
											* sectionList.get(i - 1)
													.getTankfactors(k - 1);
									places = places + 1;
								} else {
									colno[teller2b] = (j - 1) * numTanks + k;
									row[teller2b++] = cargoList.get(j - 1)
											.getDensity()
											* sectionList.get(i - 1)
													.getTankfactors(k - 1);
								}
							}
						}
					}
					if (solverName == GLPK) {
						ia[places] = teller;
						// z columns follow the y columns when stability is on, so their index
						// shifts by numTanks.
						if (stability) {
							ja[places] = 2 * numLoads * numTanks + i
									+ numTanks;
						} else {
							ja[places] = 2 * numLoads * numTanks + i;
						}
						ar[places] = -1.0;
						places = places + 1;

						lp.setRowName(teller, "zpos" + String.valueOf(i));
						lp.setRowBnds(teller, 112, 0.0, -sectionList.get(i - 1)
								.getBuoymisc());
						teller = teller + 1;
					} else {
						if (stability) {
							colno[teller2b] = 2 * numLoads * numTanks + i
									+ numTanks;
						} else {
							colno[teller2b] = 2 * numLoads * numTanks + i;
						}
						row[teller2b++] = -1.0;
						solve.addConstraintex(teller2b, row, colno, 1,
								-sectionList.get(i - 1).getBuoymisc());
					}
				}
				// Row neg: -F - z is at most buoymisc, so -(F + buoymisc) is at most z. Together
				// with zpos this makes z at least |F + buoymisc|, and minimising z's objective
				// weight drives it down to that value.
				for (int i = 1; i < numSections + 1; i++) {
					int teller2b = 0;
					for (int j = 1; j < numLoads + 1; j++) {
						for (int k = 1; k < numTanks + 1; k++) {
							if (sectionList.get(i - 1).getTankfactors(k - 1) != 0.0) {
								if (solverName == GLPK) {
									ia[places] = teller;
									ja[places] = (j - 1) * numTanks + k;
									ar[places] = -cargoList.get(j - 1)
											.getDensity()
											* sectionList.get(i - 1)
													.getTankfactors(k - 1);
									places = places + 1;
								} else {
									colno[teller2b] = (j - 1) * numTanks + k;
									row[teller2b++] = -cargoList.get(j - 1)
											.getDensity()
											* sectionList.get(i - 1)
													.getTankfactors(k - 1);
								}
							}
						}
					}
					if (solverName == GLPK) {
						ia[places] = teller;
						if (stability) {
							ja[places] = 2 * numLoads * numTanks + i
									+ numTanks;
						} else {
							ja[places] = 2 * numLoads * numTanks + i;
						}
						ar[places] = -1.0;
						places = places + 1;

						lp.setRowName(teller, "neg" + String.valueOf(i));
						lp.setRowBnds(teller, 112, 0.0, sectionList.get(i - 1)
								.getBuoymisc());
						teller = teller + 1;
					} else {
						if (stability) {
							colno[teller2b] = 2 * numLoads * numTanks + i
									+ numTanks;
						} else {
							colno[teller2b] = 2 * numLoads * numTanks + i;
						}
						row[teller2b++] = -1.0;
						solve.addConstraintex(teller2b, row, colno, 1,
								sectionList.get(i - 1).getBuoymisc());
					}
				}
			}

			if (!debug) {
				ProgressPanel.getInstance().addMsg(
						languageResource.getString("numberOfVariables") + ": "
								+ String.valueOf(numbCol));
				ProgressPanel.getInstance().addMsg(
						languageResource.getString("numberOfConstraints")
								+ ": " + String.valueOf(numbRow));
			}

			if (solverName == GLPK) {
				// places - 1 is the number of filled triplets, because places always points one
				// past the last one written.
				lp.loadMatrix(places - 1, ia, ja, ar);

				if (!debug)
					ProgressPanel.getInstance().addMsg(
							languageResource.getString("glpkNoOutput"));

				// simplex() solves the relaxation first and integer() then searches for the
				// mixed-integer solution; values are read back with mipColVal.
				lp.simplex();
				lp.integer();
				// The solution is found
				boolean bestfound = false;

				// Only the v columns are copied back. Column i gives cargoindex (i-1) / numTanks
				// and tankindex (i-1) mod numTanks; for example, with 3 tanks column 6 is load 1,
				// tank 2, both 0-based.
				for (int i = 1; i < numLoads * numTanks + 1; i++) {
					int cargoindex = (i - 1) / numTanks;
					int tankindex = (i - cargoindex * numTanks) - 1;
					if (tankindex == -1)
						tankindex = numTanks - 1;

					// Values below 0.006 are treated as empty, so that round-off does not give
					// unused tanks a cargo id; bestfound records whether any volume was placed.
					if (lp.mipColVal(i) >= 0.006F) {
						bestfound = true;
						cargoTanks.get(tankindex).setVolume(
								(float) lp.mipColVal(i),
								cargoList.get(cargoindex).getDensity());
						cargoTanks.get(tankindex).setCargoid(
								cargoList.get(cargoindex).getCargoid());
					}
				}
				// Debug output lists every column above the threshold, then the full solution goes
				// to the report; solution is 0-based, so column i lands in slot i - 1.
				if (debug) {
					double[] solution = new double[numbCol];
					for (int i = 1; i < numbCol + 1; i++) {
						if (lp.mipColVal(i) >= 0.006F) {
							System.out.print(lp.getColName(i) + " ");
							System.out.println(lp.mipColVal(i));
						}
						solution[i - 1] = lp.mipColVal(i);
					}
					System.out.println("Z MIP = " + lp.mipObjVal());
					writeReport(solution);
				}
				lp.deleteProb();
				unlockInterface();

				// A run that placed no volume is reported as no solution found.
				if (bestfound == false)
					JOptionPane.showMessageDialog(MainFrame.getInstance(),
							languageResource.getString("notFound"));
			} else {
				// Row mode must be turned off before the objective is set.
				solve.setAddRowmode(false);

				// Objective Function
				int kolom = 0;
				// Each x column gets the weight usedtanksfactor / numTanks, so every used tank
				// costs the same in the objective.
				if (usedtanks) {
					for (int i = 1; i < numLoads * numTanks + 1; i++) {
						colno[kolom] = i + numLoads * numTanks;
						row[kolom++] = usedtanksfactor / (numTanks);
					}
				}

				// z column offsets follow the same layout as in the rows: they sit after the y
				// columns when stability is on.
				if (strength) {
					if (stability) {
						for (int i = 1; i < numSections + 1; i++) {
							colno[kolom] = i
									+ (2 * numLoads * numTanks + numTanks);
							row[kolom++] = strengthfactor
									/ (numSections * sectionList
											.get(i - 1).getMaxforce());
						}
					} else {
						for (int i = 1; i < numSections + 1; i++) {
							colno[kolom] = i + 2 * numLoads * numTanks;
							row[kolom++] = strengthfactor
									/ (numSections * sectionList
											.get(i - 1).getMaxforce());
						}
					}
				}
				solve.setObjFnex(kolom, row, colno);
				solve.setMinim();

				solve.setVerbose(LpSolve.NORMAL);
				// solve() blocks until it finishes or the abort callback returns true; the result
				// code selects one of the branches below.
				int result = solve.solve();

				switch (result) {
				case LpSolve.NOMEMORY: {
					unlockInterface();
					if (!debug)
						JOptionPane.showMessageDialog(MainFrame.getInstance(),
								languageResource.getString("outofmemMessage"));
					else
						writeReport("No memory");
					break;
				}
				// getVariables fills a 0-based array, so column i is read from var[i - 1].
				case LpSolve.OPTIMAL: {
					double[] var = new double[numbCol];
					solve.getVariables(var);

					for (int i = 1; i < numLoads * numTanks + 1; i++) {
						int cargoindex = (i - 1) / numTanks;
						int tankindex = (i - cargoindex * numTanks) - 1;
						if (tankindex == -1)
							tankindex = numTanks - 1;

						if (var[i - 1] >= 0.006F) {
							cargoTanks.get(tankindex).setVolume(
									(float) var[i - 1],
									cargoList.get(cargoindex).getDensity());
							cargoTanks.get(tankindex).setCargoid(
									cargoList.get(cargoindex).getCargoid());
						}
					}
					if (debug) {
						System.out.println("Z: " + solve.getObjective());
						for (int i = 0; i < numbCol; i++) {
							if (var[i] != 0) {
								System.out.print(solve.getColName(i + 1) + " ");
								System.out.println(var[i]);
							}
						}
						writeReport(var);
					}
					unlockInterface();
					break;
				}
				// A suboptimal result is still written into the tanks, but the user is warned with
				// a dialog.
				case LpSolve.SUBOPTIMAL: {
					double[] var = new double[numbCol];
					solve.getVariables(var);

					if (debug) {
						System.out.println("Z: " + solve.getObjective());
						for (int i = 0; i < numbCol; i++) {
							if (var[i] != 0) {
								System.out.print(solve.getColName(i + 1) + " ");
								System.out.println(var[i]);
							}
						}
					}

					for (int i = 1; i < numLoads * numTanks + 1; i++) {
						int cargoindex = (i - 1) / numTanks;
						int tankindex = (i - cargoindex * numTanks) - 1;
						if (tankindex == -1)
							tankindex = numTanks - 1;

						if (var[i - 1] >= 0.006F) {
							cargoTanks.get(tankindex).setVolume(
									(float) var[i - 1],
									cargoList.get(cargoindex).getDensity());
							cargoTanks.get(tankindex).setCargoid(
									cargoList.get(cargoindex).getCargoid());
						}
					}
					unlockInterface();
					if (debug)
						writeReport(var);
					else
						JOptionPane.showMessageDialog(MainFrame.getInstance(),
								languageResource.getString("suboptimalMessage"));
					break;
				}
				case LpSolve.INFEASIBLE: {
					unlockInterface();

					if (!debug)
						JOptionPane
								.showMessageDialog(MainFrame.getInstance(),
										languageResource
												.getString("infeasableMessage"));
					else
						writeReport("Infeasable");
					break;
				}
				case LpSolve.UNBOUNDED: {
					unlockInterface();
					if (!debug)
						JOptionPane.showMessageDialog(MainFrame.getInstance(),
								languageResource.getString("unboundedMessage"));
					else
						writeReport("Unbounded");
					break;
				}
				case LpSolve.DEGENERATE: {
					unlockInterface();
					if (!debug)
						JOptionPane
								.showMessageDialog(MainFrame.getInstance(),
										languageResource
												.getString("degenerateMessage"));
					else
						writeReport("Degenerate");
					break;
				}
				case LpSolve.NUMFAILURE: {
					unlockInterface();

					if (!debug)
						JOptionPane.showMessageDialog(MainFrame.getInstance(),
								languageResource
										.getString("numfailureMessage"));
					else
						writeReport("Numerical failure");
					break;
				}
				// A feasible but not proven result is written into the tanks the same way as an
				// optimal one, without a message.
				case LpSolve.FEASFOUND: {
					double[] var = new double[numbCol];
					solve.getVariables(var);

					if (debug) {
						System.out.println("Z: " + solve.getObjective());
						for (int i = 0; i < numbCol; i++) {
							if (var[i] != 0) {
								System.out.print(solve.getColName(i + 1) + " ");
								System.out.println(var[i]);
							}
						}
					}

					for (int i = 1; i < numLoads * numTanks + 1; i++) {
						int cargoindex = (i - 1) / numTanks;
						int tankindex = (i - cargoindex * numTanks) - 1;
						if (tankindex == -1)
							tankindex = numTanks - 1;

						if (var[i - 1] >= 0.006F) {
							cargoTanks.get(tankindex).setVolume(
									(float) var[i - 1],
									cargoList.get(cargoindex).getDensity());
							cargoTanks.get(tankindex).setCargoid(
									cargoList.get(cargoindex).getCargoid());
						}
					}

					if (debug)
						writeReport(var);

					unlockInterface();
					break;
				}
				case LpSolve.NOFEASFOUND: {
					unlockInterface();
					if (!debug) {
						JOptionPane
								.showMessageDialog(MainFrame.getInstance(),
										languageResource
												.getString("infeasableMessage"));
					} else
						writeReport("No Feasable found");
					break;
				}
				default: {
					unlockInterface();

					if (!debug)
						JOptionPane
								.showMessageDialog(MainFrame.getInstance(),
										languageResource
												.getString("lperrorMessage"));
					else
						writeReport("General error");
					break;
				}
				}
				// The model is freed after whichever result branch ran.
				solve.deleteLp();
			}

		} catch (Exception e) {
			// Reported with a dialog even in debug mode; the GUI is unlocked and the counter
			// stopped only outside debug mode.
			e.printStackTrace();
			JOptionPane.showMessageDialog(MainFrame.getInstance(),
					languageResource.getString("exceptionMessage"));

			Log.getInstance().add(Log.LP, e);
			if (!debug) {
				MainFrame.getInstance().unlock();
				ProgressPanel.getInstance().stopCounter();
			}
		} catch (UnsatisfiedLinkError e) {
			// The dialog names whichever solver's native library failed to load.
			if (solverName == GLPK) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(MainFrame.getInstance(),
						languageResource.getString("glpknotfound"));
			} else {
				e.printStackTrace();
				JOptionPane.showMessageDialog(MainFrame.getInstance(),
						languageResource.getString("lpsolvenotfound"));
			}
		}
	}

	/**
	 * Has an effect only on the LP Solve path, where the abort callback returns the flag during
	 * solve.
	 */
	public void abort() {
		abortvalue = true;
	}

	/**
	 * Shows tab 2, refreshes the main window from the updated tanks and unlocks it; does nothing
	 * in debug mode.
	 */
	private void unlockInterface() {
		if (!debug) {
			MainFrame.getInstance().setTabbedPane(2);
			MainFrame.getInstance().updateInterface();
			MainFrame.getInstance().unlock();
		}
	}

	/* Following procedures are for generating LaTeX-reports */
	// Write stuff to a file
	private void writeReport(double[] solution) {
		// Appends one LaTeX table row for the run: load count, fill fraction, option codes,
		// solver, trim and heel deviation, summed z values, stability result, per-tank fill
		// fractions coloured by load, and minutes since construction, so 90000 ms prints as
		// 1.5000.
		NumberFormat displayValue = NumberFormat.getInstance();
		displayValue.setMaximumFractionDigits(0);
		displayValue.setMinimumFractionDigits(0);

		// Number of loads
		String numberloads = displayValue.format(numLoads);

		// Forces on bulkheads
		float limit = 0;
		// Sums the z columns, skipping past the y columns when stability is on.
		if (stability) {
			for (int i = 0; i < numSections; i++) {
				limit += solution[2 * numLoads * numTanks + numTanks + i];
			}
		} else {
			for (int i = 0; i < numSections; i++) {
				limit += solution[2 * numLoads * numTanks + i];
			}
		}
		String limits = displayValue.format(limit);

		// Stability criteria
		String crit = "nee";
		// "ja" is written only when all six stability values from ShipData reach their thresholds;
		// otherwise "nee".
		if (data.getGm() >= 0.15F && data.getArea30() >= 0.055F
				&& data.getArea40() >= 0.09F && data.getArea30to40() >= 0.03F
				&& data.getMaxGZAngle() > 30 && data.getGZ30() >= 0.2F) {
			crit = "ja";
		}

		// Options
		String options = "";

		if (usedtanks)
			options = options + "\\#T" + displayValue.format(usedtanksfactor)
					+ " ";
		if (strength)
			options = options + "BL" + displayValue.format(strengthfactor)
					+ " ";

		String optionsb = "";
		if (compatibility) {
			optionsb = optionsb + "CO" + displayValue.format(numberofcomp)
					+ " ";
		}
		// Decimals switch from none to four here, so the load count and the factors above print as
		// whole numbers.
		displayValue.setMaximumFractionDigits(4);
		displayValue.setMinimumFractionDigits(4);
		if (trim)
			optionsb = optionsb + "TR" + displayValue.format(trimrelaxation)
					+ " ";
		if (heel)
			optionsb = optionsb + "SL ";
		if (stability)
			optionsb = optionsb + "ST" + displayValue.format(epsilon) + " ";

		// Load and trim
		String loading = displayValue.format(percentfull);
		// Written as absolute deviations, so a trim 0.1 above or below desiredtrim prints the
		// same.
		String trimtext = displayValue.format(Math.abs(data.getTrim()
				- desiredtrim));
		String heeltext = displayValue.format(Math.abs(data.getHeel()));

		// Tanks
		String tanks = "";
		for (int i = 1; i < numLoads * numTanks + 1; i++) {
			int cargoindex = (i - 1) / numTanks;
			int tankindex = (i - cargoindex * numTanks) - 1;
			if (tankindex == -1)
				tankindex = numTanks - 1;

			if (solution[i - 1] != 0) {
				// Fill fraction of the tank; for example, 300 in a tank whose getMax is 400 prints
				// as 0.7500, coloured by its 0-based load index.
				float percfull = (float) (solution[i - 1] / cargoTanks.get(
						tankindex).getMax());
				String cargoindexal = String.valueOf(cargoindex);
				tanks = tanks + "\\textcolor{load" + cargoindexal + "}{"
						+ displayValue.format(percfull) + "} ";
			}
		}
		// Time
		String time = displayValue.format(((Long) (System.currentTimeMillis() - begintime))
						.floatValue() / 60000.0F);

		// Solver
		String solver = "LPS";
		if (solverName == GLPK)
			solver = "GLPK";

		String input = numberloads + " & " + loading + " & " + options
				+ " & " + optionsb + " & " + solver + " & " + trimtext + " & "
				+ heeltext + " & " + limits + " & " + crit + " & {\\scriptsize"
				+ tanks + "} & " + time + "\\\\ \n";

		try {
			// Opened in append mode, so each run adds one row to the same table.
			FileWriter writer = new FileWriter(file, true);
			writer.write(input);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Short row for runs with no usable solution: the load count and option columns as above, an
	 * empty fill column, the solver, the given status text in place of the results, and elapsed
	 * minutes with two decimals.
	 */
	private void writeReport(String line) {
		NumberFormat displayValue = NumberFormat.getInstance();
		displayValue.setMaximumFractionDigits(0);
		displayValue.setMinimumFractionDigits(0);
		// Number of loads
		String numberloads = displayValue.format(numLoads);

		// Options
		String options = "";

		if (usedtanks)
			options = options + "\\#T" + displayValue.format(usedtanksfactor)
					+ " ";
		if (strength)
			options = options + "BL" + displayValue.format(strengthfactor)
					+ " ";

		String optionsb = "";
		if (compatibility) {
			optionsb = optionsb + "CO" + displayValue.format(numberofcomp)
					+ " ";
		}
		displayValue.setMaximumFractionDigits(2);
		displayValue.setMinimumFractionDigits(2);
		if (trim)
			optionsb = optionsb + "TR" + displayValue.format(trimrelaxation)
					+ " ";
		if (heel)
			optionsb = optionsb + "SL ";
		if (stability)
			optionsb = optionsb + "ST" + displayValue.format(epsilon) + " ";

		// Time
		String time = displayValue.format(((Long) (System.currentTimeMillis() - begintime))
						.floatValue() / 60000.0F);

		// Solver
		String solver = "LPS";
		if (solverName == GLPK)
			solver = "GLPK";

		String input = numberloads + " & " + " & " + options + " & "
				+ optionsb + " & " + solver + " & " + line + " & " + time
				+ "\\\\ \n";

		try {
			FileWriter writer = new FileWriter(file, true);
			writer.write(input);
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * GLPK hook that shows each fault and print message in a modal dialog with no parent window,
	 * so solver output blocks until acknowledged.
	 */
	private class Hook implements GlpkHookIFC {
		public void fault(String msg) {
			JOptionPane.showMessageDialog(null, msg);
		}

		public void print(String msg) {
			JOptionPane.showMessageDialog(null, msg);
		}
	}
}
