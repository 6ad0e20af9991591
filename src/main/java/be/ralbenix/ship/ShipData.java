package be.ralbenix.ship;

import be.ralbenix.cargo.CargoList;
import be.ralbenix.compatibility.CargoComp;
import be.ralbenix.compatibility.SegregationComp;
import be.ralbenix.compatibility.TankComp;
import be.ralbenix.gui.Splash;
import be.ralbenix.helpers.files.FileHelper;
import be.ralbenix.settings.Settings;
import be.ralbenix.tank.TankList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class represents all the ships information. It also stores some
 * calculations. To fill all these information in, the methods
 * initializeXXX() need to be called.
 * 
 */
public class ShipData {

	private CargoList cargoList;
	private CargoComp cargoCompList;
	private TankComp tankCompList;
	private SegregationComp segregationCompList;
	private TankList miscTankList;
	private TankList cargoTankList;
	private TankList ballastTankList;
	private StabilityData stabilityData;
	private StrengthData strengthData;
	private ArrayList<Float> sf;
	private ArrayList<Float> bm;
	private float begindist;
	private float enddist;
	private float lightship;
	private float lightshiplcg;
	private float lightshipvcg;
	private float lightshiptcg;
	private float floodtcg;
	private float floodvcg;
	private float floodlcg;
	private float loa;
	private float lbpp;
	private float maxdeadweight;
	private float h;
	private float lastdisplacement;
	private float lastdens;
	private float lastlcg; // double check of these 3, if there are differences
							// with current value, recalculate
	private static int intervals;
	// if there are no ballasttanks in the ship and so the user enters the
	// deadweight in the cargo input dialog.
	private boolean conventional=false;	

	private static ShipData uniqueInstance;
	private ResourceBundle languageResource = Settings.getInstance()
			.getResourceBundle();

	private Splash splash;

	public void setSplash(Splash s) {
		splash = s;
	}

	public static ShipData getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new ShipData();
		}
		return uniqueInstance;
	}

	private ShipData() {

	}

	/**
	 * Fill in the ship data
	 * 
	 * @param XmlPath
	 *            : the path to the XML that contains the shipdata
	 */
	public void initializeShipData(final String XmlPath) {

		try {
			// The resource is validated against the schema first, and then reopened for parsing.
			// Both steps need their own stream.
			if (FileHelper.checkFile(null, this.getClass()
					.getResource(XmlPath).openStream(), this.getClass()
					.getResource("/data/ship.xsd"))) {
				// create parser
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				// Validation is requested here as well as in checkFile.
				parserFactory.setValidating(true);
				parserFactory.setNamespaceAware(false);
				// do not resolve external entities
				parserFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				parserFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = parserFactory.newSAXParser();

				InputStream in = this.getClass().getResource(XmlPath)
						.openStream();
				// parse the file
				parser.parse(in, new ShipDataHandler(this));
				in.close();
			} else {
				// invalidClose and parseClose end the process, so the code after the try block
				// runs only when parsing succeeded.
				invalidClose();
			}
		} catch (Exception e) {
			parseClose();
		}
		// this way, intervals in the SF and BM calculations is about 0.1 meter
		intervals = new Float(this.getLoa() * 10).intValue();

	}

	/**
	 * Fill in the stability data
	 * 
	 */
	public void initializeStabilityData(final String HydrostaticXmlPath,
			final String KnXmlPath) {
		try {
			final URL HydSchemaURL = this.getClass().getResource(
					"/data/hydrostatic.xsd");
			final URL KnSchemaURL = this.getClass().getResource(
					"/data/kn.xsd");
			if (FileHelper.checkFile(null, this.getClass()
					.getResource(HydrostaticXmlPath).openStream(), HydSchemaURL)
					&& FileHelper.checkFile(null, this.getClass()
							.getResource(KnXmlPath).openStream(), KnSchemaURL)) {
				stabilityData = new StabilityData(HydrostaticXmlPath, KnXmlPath);
			} else {
				invalidClose();
			}
		} catch (IOException e) {
			parseClose();
		}
	}

	/**
	 * Fill in the strength data
	 * 
	 */
	public void initializeStrengthData(final String LightXmlPath,
			final String BuoyancyXmlPath) {
		// when the last calculation of SF and BM occured
		lastdisplacement = 0;
		lastlcg = 0;
		lastdens = Settings.getInstance().getDensity();

		try {
			final URL LightSchemaURL = this.getClass().getResource(
					"/data/lightship.xsd");
			final URL BuoySchemaURL = this.getClass().getResource(
					"/data/buoyancy.xsd");
			if (FileHelper.checkFile(null, this.getClass()
					.getResource(LightXmlPath).openStream(), LightSchemaURL)
					&& FileHelper.checkFile(null, this.getClass()
							.getResource(BuoyancyXmlPath).openStream(),
							BuoySchemaURL)) {
				strengthData = new StrengthData(LightXmlPath, BuoyancyXmlPath);
			} else {
				invalidClose();
			}
		} catch (IOException e) {
			parseClose();
		}
	}

	/**
	 * Fill in the information of the miscellaneous tanks
	 * 
	 * @param XmlPath
	 *            : the path to the XML that contains the tankdata
	 */
	public void initializeMiscTankList(final String XmlPath) {
		try {
			final URL TanksSchemaURL = this.getClass().getResource(
					"/data/tanks.xsd");
			if (FileHelper.checkFile(null, this.getClass()
					.getResource(XmlPath).openStream(), TanksSchemaURL)) {
				miscTankList = new TankList(XmlPath, false);
			} else {
				invalidClose();
			}
		} catch (IOException e) {
			parseClose();
		}
		// This line is reached only on success, because the failure paths exit the process.
		miscTankList.setDefaultMaxFactor(1);
	}

	/**
	 * Returns the reference to the misctanklist
	 * 
	 * @return
	 */
	public TankList getMiscTankList() {
		return miscTankList;
	}

	/**
	 * Fill in the information of the cargo tanks
	 * 
	 * @param XmlPath
	 *            : the path to the XML that contains the tankdata
	 */
	public void initializeCargoTankList(final String XmlPath) {
		// The segregation list is rebuilt every time the cargo tanks are initialised, even if
		// loading then fails.
		segregationCompList = new SegregationComp();
		try {
			final URL TanksSchemaURL = this.getClass().getResource(
					"/data/tanks.xsd");
			if (FileHelper.checkFile(null, this.getClass()
					.getResource(XmlPath).openStream(), TanksSchemaURL)) {
				cargoTankList = new TankList(XmlPath, true);
			} else {
				invalidClose();
			}
		} catch (IOException e) {
			parseClose();
		}
		// Cargo tanks get a default maximum fill factor of 0.98, while misc and ballast tanks get
		// 1.
		cargoTankList.setDefaultMaxFactor(0.98f);

	}

	/**
	 * Return the reference to the cargo tanklist
	 * 
	 * @return
	 */
	public TankList getCargoTankList() {
		return cargoTankList;
	}

	/**
	 * Fill in the information of the ballast tanks
	 * 
	 * @param XmlPath
	 *            : the path to the XML that contains the tankdata
	 */
	public void initializeBallastTankList(final String XmlPath) {
		try {
			final URL TanksSchemaURL = this.getClass().getResource(
					"/data/tanks.xsd");
			if (FileHelper.checkFile(null, this.getClass()
					.getResource(XmlPath).openStream(), TanksSchemaURL)) {
				ballastTankList = new TankList(XmlPath, false);
			} else {
				invalidClose();
			}
		} catch (IOException e) {
			parseClose();
		}
		ballastTankList.setDefaultMaxFactor(1);
	}

	/**
	 * Show an error message if the parsing went wrong
	 * 
	 */
	public void parseClose() {
		/*
		 * Message always toBack on Linux platform this was needed
		 */
		if (System.getProperty("os.name").equals("Linux") && splash != null) {
			splash.toBack();
		}
		JOptionPane.showMessageDialog(null, languageResource
				.getString("parsingExcption"), languageResource
				.getString("exceptionTitle"), JOptionPane.WARNING_MESSAGE);
		// Any parsing failure ends the application with exit status 1. Callers never see a return.
		System.exit(1);
	}

	/**
	 * Show an error message if the files weren't compliant with the schemas
	 * 
	 */
	private void invalidClose() {
		/*
		 * Message always toBack on Linux platform this was needed
		 */
		if (System.getProperty("os.name").equals("Linux") && splash != null) {
			splash.toBack();
		}
		JOptionPane.showMessageDialog(null, Settings.getInstance()
				.getResourceBundle().getString("parsingExcption2"), Settings
				.getInstance().getResourceBundle()
				.getString("exceptionTitle"), JOptionPane.WARNING_MESSAGE);
		System.exit(1);
	}

	/**
	 * Returns the reference to the ballastlist
	 * 
	 * @return
	 */
	public TankList getBallastList() {
		return ballastTankList;
	}

	/**
	 * Initialize the class that contains all the information of the cargo
	 * 
	 */
	public void initializeCargoList() {
		cargoList = new CargoList();
	}

	/**
	 * Returns the reference of the CargoList class
	 * 
	 * @return
	 */
	public CargoList getCargoList() {
		return cargoList;
	}

	public void initializeCargoCompList() {
		cargoCompList = new CargoComp();
	}

	/**
	 * returns a reference to the cargo compatibility list
	 * 
	 * @return
	 */
	public CargoComp getCargoCompList() {
		return cargoCompList;
	}

	/**
	 * returns a reference to the segregation compatibility list
	 * 
	 * @return
	 */
	public SegregationComp getSegregationCompList() {
		return segregationCompList;
	}

	public void initializeTankCompList() {
		tankCompList = new TankComp();
	}

	/**
	 * returns a reference to the tank compatibility list
	 * 
	 * @return
	 */

	public TankComp getTankCompList() {
		return tankCompList;
	}

	/**
	 * Get the lightshipweight
	 */
	public float getLightship() {
		return lightship;
	}

	/**
	 * Get the lightship LCG
	 */
	public float getLightshiplcg() {
		return lightshiplcg;
	}

	/**
	 * Get the lightship VCG
	 */
	public float getLightshipvcg() {
		return lightshipvcg;
	}

	/**
	 * Get the lightship TCG
	 */
	public float getLightshiptcg() {
		return lightshiptcg;
	}

	/**
	 * Get the begindistance for SF and BM calculation (usually the borefore
	 * perpendicular)
	 * 
	 */
	public float getBegindist() {
		return begindist;
	}

	/**
	 * Get the enddistance for SF and BM calculation (usually the after
	 * perpendicular)
	 * 
	 */
	public float getEnddist() {
		return enddist;
	}

	/**
	 * get the Length overall
	 * 
	 * @return
	 */
	public float getLoa() {
		return loa;
	}

	/**
	 * get the Length between perperndiculars
	 * 
	 * @return
	 */
	public float getLbpp() {
		return lbpp;
	}

	/**
	 * retrun the number of cargotanks
	 */
	public int getNumberofcargotanks() {
		return cargoTankList.size();
	}

	/**
	 * Returns the total maximum cargo volume in cubic meters
	 * 
	 * @return
	 */
	public float getMaxcargovolume() {
		return cargoTankList.getTotalMaxVolumes();
	}

	/**
	 * Returns the total amount of deadweight that can still be loaded
	 * deadweight: cargo needed for minimum trim and heel + miscellaneous +
	 * ballast
	 * 
	 * @return
	 */
	public float getDeadweightleft() {
		// In conventional mode the deadweight comes from the tank contents. Otherwise cargo is
		// taken from cargoList, and ballast is left out so it counts as still available.
		if(conventional)
			return getMaxdeadweight() - getDeadweight();
		else
			return getMaxdeadweight() - cargoList.getTotalWeight() - miscTankList.getTotalWeight();
	}

	/**
	 * Returns the total deadweight for which the ship was designed, converted
	 * from seawater of density 1.025 to the current density. E.g. if you are
	 * sailing in seawater of density 1.027 the method will return a different
	 * deadweight then when you are sailing in seawater of density 1.023
	 * 
	 * @return
	 */
	public float getMaxdeadweight() {
		// Displacement at the design draft scales with density relative to 1.025. For example,
		// deadweight 10000 and lightship 3000 at density 1.0 give 13000 · 1.0 / 1.025 − 3000 ≈
		// 9682.9.
		return (maxdeadweight+lightship)*(Settings.getInstance().getDensity()/1.025f)-lightship;
	}

	/**
	 * Returns the total amount of deadweight that can be loaded in seawater of
	 * density of 1.025
	 * 
	 * @return maxdeadweight
	 */

	public float getMaxdeadweightinseawater() {
		return maxdeadweight;
	}

	/**
	 * Returns the current displacement kN
	 */
	public float getDisplacement() {
		return lightship + miscTankList.getTotalWeight()
				+ cargoTankList.getTotalWeight() + ballastTankList.getTotalWeight();
	}

	/**
	 * Return the total loaded deadweight kN
	 */
	public float getDeadweight() {
		return cargoTankList.getTotalWeight() + ballastTankList.getTotalWeight()
				+ miscTankList.getTotalWeight();
	}

	/**
	 * Return the current Longitudinal center of gravity kN
	 * 
	 */
	public float getLcg() {
		float longmoment = cargoTankList.getLongMoment()
				+ ballastTankList.getLongMoment()
				+ miscTankList.getLongMoment() + lightship
				* lightshiplcg;
		// If every weight is 0 the displacement is 0, and all centre-of-gravity getters divide by
		// zero. The same applies to getVcg, getTcg and getFsc.
		return longmoment / getDisplacement();
	}

	/**
	 * Return the current Vertical center of gravity above keel m
	 * 
	 */
	public float getVcg() {
		float vertmoment = cargoTankList.getVertMoment()
				+ ballastTankList.getVertMoment()
				+ miscTankList.getVertMoment() + lightship
				* lightshipvcg;
		return vertmoment / getDisplacement();
	}

	/**
	 * return the current transverse center of gravity from the centerline m
	 */
	public float getTcg() {
		float transmoment = cargoTankList.getTransMoment()
				+ ballastTankList.getTransMoment()
				+ miscTankList.getTransMoment()+ lightship * lightshiptcg;
		return transmoment / getDisplacement();
	}

	/**
	 * return the free surface correction MT/kN*m
	 * 
	 * @return fsc
	 */
	public float getFsc() {
		float freesurfacemoment = cargoTankList.getFreeSurfaceMoment()
				+ ballastTankList.getFreeSurfaceMoment()
				+ miscTankList.getFreeSurfaceMoment();
		return freesurfacemoment / getDisplacement();
	}

	/**
	 * return the metacentric height(GM) m
	 * 
	 * @return
	 */
	public float getGm() {
		// KM comes from stabilityData, so initializeStabilityData must have run. The free-surface
		// correction lowers GM further, on top of the solid VCG.
		return stabilityData.getKm() - getVcg() - getFsc();
	}

	/**
	 * return the trim in m
	 */
	public float getTrim() {
		// Trim in m = displacement · (LCB − LCG) / (MCTC · 100). For example, 10000 · 0.5 / (150
		// · 100) ≈ 0.33.
		return getDisplacement() * (stabilityData.getLcb() - getLcg())
				/ (stabilityData.getMctc() * 100);
	}

	/**
	 * return the heel angle in degrees
	 * 
	 */
	public float getHeel() {
		// tan(heel) = TCG / GM. A GM of 0 or below gives ±90° or a flipped sign.
		return new Double(Math.toDegrees(Math.atan(getTcg() / getGm()
				)))
				.floatValue();
	}

	/**
	 * return the drafts distance from keel to the waterline at after
	 * perpendicular (daft) m
	 * 
	 * @return
	 */
	public float getDaft() {
		// The trim is split at the flotation centre. The aft draft changes by the share LCF /
		// LBPP, and the forward draft by (LBPP − LCF) / LBPP.
		return stabilityData.getTmd() + getTrim()
				* (stabilityData.getLcf() / lbpp);
	}

	/**
	 * return the drafts distance from keel to the waterline at forward
	 * perpendicular (dfwd) m
	 * 
	 * @return
	 */
	public float getDfwd() {
		return stabilityData.getTmd() - getTrim()
				* ((lbpp - stabilityData.getLcf()) / lbpp);

	}

	/**
	 * return the minimum draught m
	 * 
	 */
	public float getMindraught() {
		return stabilityData.getMindraught();
	}

	/**
	 * return the maximum draught m
	 * 
	 */
	public float getMaxdraught() {
		return stabilityData.getMaxdraught();
	}

	/**
	 * return the mean draught distance from keel to water line where no trim or
	 * heel is considered m
	 * 
	 * @return
	 */
	public float getTmd() {
		return stabilityData.getTmd();
	}

	/**
	 * return the tonnes per centimeter MT/cm
	 * 
	 * @return
	 */
	public float getTpc() {
		return stabilityData.getTpc();
	}

	/**
	 * return the moment to change trim one centimeters per 100 MT
	 * 
	 * @return
	 */
	public float getMctc() {
		return stabilityData.getMctc();
	}

	/**
	 * return the longitudinal center of buoyancy m
	 * 
	 * @return
	 */
	public float getLcb() {
		return stabilityData.getLcb();
	}

	/**
	 * get the Longitudinal center of flotation m
	 * 
	 * @return
	 */
	public float getLcf() {
		return stabilityData.getLcf();
	}

	/**
	 * return the height of the metacentre above the keel (KM) m
	 * 
	 * @return
	 */
	public float getKm() {
		return stabilityData.getKm();
	}

	/**
	 * Returns the stablity information of the ship.
	 * 
	 */
	public float[][] getKn() {
		return stabilityData.getKn();
	}

	/**
	 * retrun the maximum deadweight a ship can still load for a certain draft
	 * in seawater of specific density. this is interesting when the user is
	 * going to temporarily increase the max draft during its sailing. The
	 * method assumes that all ballasttanks are empty.
	 * 
	 * @param draft
	 *            : desired sailing draft
	 */
	public float getDeadweight(float draft) {
		// The table displacement is scaled to the current density, as getMaxdeadweight does.
		// Ballast is not subtracted, so ballast tanks are treated as empty.
		return stabilityData.getDisplacement(draft) * (Settings.getInstance().getDensity()/1.025f)
				- lightship - cargoList.getTotalWeight() - miscTankList.getTotalWeight();
	}

	/**
	 * return the total weight of the cargo kN
	 * 
	 * @return
	 */
	public float getCargoWeight() {
		return cargoList.getTotalWeight();
	}

	/**
	 * return the total volume of the cargo m^3
	 * 
	 * @return
	 */
	public float getCargoVolume() {
		return cargoList.getTotalVolume();
	}

	/**
	 * get the angle of flooding in degrees
	 * 
	 * @return
	 */
	public float getFloodAngle() {
		// The waterline height at floodlcg is interpolated between the aft draft (at 0) and the
		// forward draft (at lbpp).
		float waterlineheight = interpolate(floodlcg, 0, lbpp,
				getDaft(), getDfwd());
		// The heel at which the flooding point reaches the waterline is atan((height above the
		// waterline) / transverse offset). A floodtcg of 0 divides by zero.
		return new Double(Math.toDegrees(Math.atan((floodvcg - waterlineheight)
				/ floodtcg))).floatValue();
	}

	/**
	 * get the area under the GZ curve from 0 to 30 degrees heel
	 * 
	 * @return
	 */
	public float getArea30() {

		// The first Simpson term is GZ at 0°. KN(0) contributes nothing there, so it reduces to
		// -TCG, taken as negative magnitude.
		float sum = -Math.abs(getTcg());
		// Simpson weights over 1° steps are 1, 4, 2, 4, …, 4, 1. Odd angles take 4 and even angles
		// take 2. This needs an even number of steps (30 here).
		for (int i = 1; i < 30; i++) {
			int mul;
			if (i % 2 == 0)
				/*
				 * even/equal(2)
				 */
				mul = 2;
			else
				/*
				 * odd(4)
				 */
				mul = 4;

			sum = (float) (sum + mul
					* (getKn(i)
							- (getVcg() + getFsc()) * Math.sin(Math.toRadians(i)) - Math.abs(getTcg())
							* Math.cos(Math.toRadians(i))));
		}
		/*
		 * add the end value
		 */
		sum = sum
				+ (float) (getKn(30)
						- (getVcg() + getFsc()) * Math.sin(Math.toRadians(30)) - Math.abs(getTcg())
						* Math.cos(Math.toRadians(30)));
		/*
		 * multiply with 1°=1/180*pi rad
		 */
		return (float) (sum * (Math.toRadians(1) / 3));
	}

	/**
	 * get the area under the GZ curve from 30 degrees to 40 degrees heel
	 * 
	 * @return
	 */
	public float getArea30to40() {
		// The 30° start value has weight 1. From 31 to 39 the odd/even weighting still holds,
		// because 31 is odd and gets 4 (10 steps in all).
		float sum = (float) (getKn(30)
				- (getVcg() + getFsc()) * Math.sin(Math.toRadians(30)) - Math.abs(getTcg())
				* Math.cos(Math.toRadians(30)));
		for (int i = 31; i < 40; i++) {
			int mul;
			if (i % 2 == 0)
				/*
				 * even/equal(2)
				 */
				mul = 2;
			else
				/*
				 * odd(4)
				 */
				mul = 4;

			sum = (float) (sum + mul
					* (getKn(i)
							- (getVcg() + getFsc()) * Math.sin(Math.toRadians(i)) - Math.abs(getTcg())
							* Math.cos(Math.toRadians(i))));
		}
		/*
		 * add the end value
		 */
		sum = sum
				+ (float) (getKn(40)
						- (getVcg() + getFsc()) * Math.sin(Math.toRadians(40)) - Math.abs(getTcg())
						* Math.cos(Math.toRadians(40)));
		/*
		 * multiply with 1°=1/180*pi rad
		 */
		return (float) (sum * (Math.toRadians(1) / 3));
	}

	/**
	 * get the area under the GZ curve from 0 degrees to 40 degrees heel
	 * 
	 * @return
	 */
	public float getArea40() {
		// The two parts share the 30° ordinate as their boundary, so their sum is a Simpson
		// integral from 0 to 40.
		return getArea30() + getArea30to40();
	}

	/**
	 * get the angle of maximum righting arm
	 * 
	 * @return
	 */
	public float getMaxGZAngle() {

		float maxgz = 0;
		float angle = 0;
		// Only the tabulated KN angles are tried, so the result is always one of those angles.
		// maxgz starts at 0, so if GZ is never positive the method returns 0.
		for (int i = 0; i < this.getKn().length; i++) {
			float gz = (float) (getKn(this.getKn()[i][0]) - (getVcg() + getFsc())
					* Math.sin(Math.toRadians(this.getKn()[i][0])) - Math.abs(getTcg())
					* Math.cos(Math.toRadians(this.getKn()[i][0])));
			if (gz > maxgz) {
				maxgz = gz;
				angle = this.getKn()[i][0];
			}
		}
		return angle;
	}

	/**
	 * get the angle of lollin the method starts at 0 degrees and goes every
	 * 0.01 degree to the point where the GZ curve became 0
	 * 
	 * @return
	 */
	public float getAngleofLoll() {
		float GZ = 0;
		float angle = 0;
		/*
		 * search up to the last tabulated angle of the KN curve
		 */
		int angleloop = new Float(stabilityData.getKn()[stabilityData
				.getKn().length - 1][0]).intValue();
		// The angle is accumulated in float steps of 0.01, so it drifts slightly from exact
		// hundredths.
		for (float i = 0; i <= angleloop; i += 0.01f) {

			float d = (float) (getKn(i) - (getVcg() + getFsc())
					* Math.sin(Math.toRadians(i)) - Math.abs(getTcg())
					* Math.cos(Math.toRadians(i)));
			/*
			 * remember the angle while the righting arm is still negative
			 */
			if (d < GZ) {
				GZ = Math.abs(d);
				angle = i;
			}
			if (d > 0)
				break;
		}
		return angle;
	}

	/**
	 * get the righting arm at 30 degrees heel GZ=KNcurve
	 * 
	 * @return
	 */
	public float getGZ30() {
		return (float) (getKn(30) - (getVcg() + getFsc()) * Math.sin(Math.toRadians(30)) - Math.abs(getTcg())
				* Math.cos(Math.toRadians(30)));
	}

	/**
	 * returns the KN value at that specific angle. Interpolation between
	 * given values.
	 * 
	 * @param degrees
	 * @return
	 */
	private float getKn(final float degrees) {

		float value = 0;
		/*
		 * search for the wanted angle.
		 */
		outerloop:
			for (int j = 0; j < stabilityData.getKn().length; j++) {
				// The KN table is expected to be sorted by angle in its first column. An angle
				// below the first row would read row j - 1 = -1. An angle beyond the last row
				// finds no row and returns 0.
				if (degrees < stabilityData.getKn()[j][0]) {
					/*
					 * found the point greater then the wanted degrees, so the
					 * interpolation can occur between the point before
					 */
					value = interpolate(degrees, stabilityData
							.getKn()[j - 1][0],
							stabilityData.getKn()[j][0],
							stabilityData.getKn()[j - 1][1],
							stabilityData.getKn()[j][1]);
					break outerloop;
				}
				// An exact match is checked after the "greater than" test. That is fine only
				// because a sorted table never satisfies both for the same row.
				if (degrees == stabilityData.getKn()[j][0]) {
					// there is perfect knowledge of this point
					value = stabilityData.getKn()[j][1];
					break outerloop;
				}
			}
		return value;
	}

	/**
	 * returns the net load (weight distribution and buoyancy) at a specific
	 * point.
	 * 
	 * @param distfromforward
	 * @return
	 */
	public float getLoad(final float distfromforward) {
		return cargoTankList.getLoad(distfromforward)
				+ miscTankList.getLoad(distfromforward)
				+ ballastTankList.getLoad(distfromforward)
				+ strengthData.getLightshipLoad(distfromforward)
				+ strengthData.getBuoyancyLoad(distfromforward, getLcb(),
						getLcg(), getLcf(), getDisplacement());

	}

	/**
	 * return the value of the shearing force line due to buoyancy at a specific
	 * point.
	 * 
	 * @param distfromforward
	 * @return
	 */
	public float getBuoyancy(float distfromforward) {
		return strengthData.getBuoyancyLoad(distfromforward, getLcb(),
				getLcg(), getLcf(), getDisplacement());
	}

	/**
	 * return the value of the shearing force line due to the weight
	 * distribution at a specific point.
	 * 
	 * @param distfromforward
	 * @return
	 */
	public float getWeight(float distfromforward) {
		return cargoTankList.getLoad(distfromforward)
				+ miscTankList.getLoad(distfromforward)
				+ ballastTankList.getLoad(distfromforward)
				+ strengthData.getLightshipLoad(distfromforward);

	}

	/**
	 * Calculates the area beneath the buoyancy curve. This is needed to
	 * normalize the area to zero area (up = +, down = -) since equal up and
	 * down.
	 * 
	 * @param from
	 * @param to
	 * @param lcb
	 * @param lcg
	 * @param lcf
	 * @param displ
	 * @return: total area beneath the buoyancy + weightdistribution curve.
	 */
	public float getBuoymisc(final float from, final float to,
			final float lcb, final float lcg, final float lcf,
			final float displ) {
		float sumTotal = 0;
		float length = to - from;
		// Ten slices per metre. A length under 0.1 m gives nr = 0, and the sum stays 0.
		int nr = (int) (length * 10); // ten slices per meter
		float distlength = length / nr;
		for (int i = 0; i < nr; i++) {
			// Each slice is a rectangle sampled at its forward edge. Cargo and ballast loads are
			// not included in this sum.
			sumTotal += distlength
					* strengthData.getBuoyancyLoad(
							from + i * distlength, lcb, lcg, lcf, displ)
					+ distlength
					* miscTankList.getLoad(from + i * distlength)
					+ distlength
					* strengthData.getLightshipLoad(from + i * distlength);
		}
		return sumTotal;
	}

	/**
	 * The shearing force at a specific position, interpolated linearly between
	 * the calculated points.
	 * 
	 * @param point
	 * @return
	 */
	public float getSF(final float point) {

		checkSFandBM();

		float returnValue = 0;

		// Points past enddist take the last computed value and are not interpolated.
		if (point > getEnddist()) {
			returnValue = sf.get(sf.size() - 1);
		} else {
			float dist = point - begindist;

			// i is the lower table index, and f is the fraction toward i + 1. For example, dist
			// 3.47 with h 0.1 gives i = 34 and f ≈ 0.7. The list needs entry i + 1, so the point
			// must lie below the last tabulated position.
			int i = (int) (dist / h);
			float f = dist / h - i;
			// linear interpolation
			returnValue = sf.get(i) + f
					* (sf.get(i + 1) - sf.get(i));
		}

		return returnValue;
	}

	/**
	 * get the highest SF value
	 * 
	 * @return
	 */
	public float getMaxSF() {
		checkSFandBM();
		return Collections.max(sf);
	}

	/**
	 * get the position along the ships length where the SF is maximum. This is
	 * measured from the foreperpendicular
	 * 
	 * @return
	 */
	public float getMaxSFLength() {
		// The curves are brought up to date first. When several entries share the maximum, the
		// first one wins.
		checkSFandBM();
		return sf.indexOf(Collections.max(sf)) * h + begindist;
	}

	/**
	 * get the lowest SF value
	 * 
	 * @return
	 */
	public float getMinSF() {
		checkSFandBM();
		return Collections.min(sf);
	}

	/**
	 * get the position along the ships length where the SF is minimum. This is
	 * measured from the foreperpendicular
	 * 
	 * @return
	 */
	public float getMinSFLength() {
		checkSFandBM();
		return sf.indexOf(Collections.min(sf)) * h + begindist;
	}

	/**
	 * The bending is calculated by this method.
	 * 
	 * @param point
	 * @return
	 */
	public float getBM(final float point) {
		checkSFandBM();

		float returnValue = 0;

		if (point > getEnddist()) {
			returnValue = bm.get(bm.size() - 1);
		} else {
			float dist = point - begindist;

			int i = (int) (dist / h);
			float f = dist / h - i;
			// linear interpolation
			returnValue = bm.get(i) + f
					* (bm.get(i + 1) - bm.get(i));
		}

		return returnValue;
	}

	/**
	 * get the highest BM value
	 * 
	 * @return
	 */
	public float getMaxBM() {
		checkSFandBM();
		return Collections.max(bm);
	}

	/**
	 * get the position along the ships length where the BM is maximum. This is
	 * measured from the foreperpendicular
	 * 
	 * @return
	 */
	public float getMaxBMLength() {
		checkSFandBM();
		return bm.indexOf(Collections.max(bm)) * h + begindist;
	}

	/**
	 * get the lowest BM value
	 * 
	 * @return
	 */
	public float getMinBM() {
		checkSFandBM();
		return Collections.min(bm);
	}

	/**
	 * get the position along the ships length where the BM is minimum. This is
	 * measured from the foreperpendicular
	 * 
	 * @return
	 */
	public float getMinBMLength() {
		checkSFandBM();
		return bm.indexOf(Collections.min(bm)) * h + begindist;
	}

	/**
	 * Get the value of the ships longitudinal strength, i.e. either
	 * Shear force or Bending moment.
	 * 
	 * @param pt
	 *            : The longitudinal strength to calculate
	 * @param pos
	 *            : The position on the ship
	 * @return
	 */
	public float getStrength(ShipParticular pt, float pos) {
		float returnValue = 0;
		switch (pt) {
		case SF:
			returnValue = getSF(pos);
			break;
		case BM:
			returnValue = getBM(pos);
			break;
		default:
			break;
		}
		return returnValue;
	}

	/**
	 * Get the shear force with the largest absolute value.
	 * 
	 * @return
	 */
	public float getAbsMaxSF() {
		float returnvalue = 0;
		// On a tie in magnitude the negative (minimum) value is returned.
		if (getMaxSF() > Math.abs(getMinSF())) {
			returnvalue = getMaxSF();
		} else {
			returnvalue = getMinSF();
		}
		return returnvalue;
	}

	public float getAbsMaxBM() {
		float returnvalue = 0;
		// On a tie in magnitude the negative (minimum) value is returned.
		if (getMaxBM() > Math.abs(getMinBM())) {
			returnvalue = getMaxBM();
		} else {
			returnvalue = getMinBM();
		}
		return returnvalue;
	}

	/**
	 * Get the position (along the ship) of the shear force with the largest
	 * absolute value.
	 * 
	 * @return position along the ship in meter
	 */
	public float getAbsMaxSFLength() {
		float returnvalue = 0;
		// This uses the same comparison as getAbsMaxSF, so the position always matches the value
		// it returns.
		if (getMaxSF() > Math.abs(getMinSF())) {
			returnvalue = getMaxSFLength();
		} else {
			returnvalue = getMinSFLength();
		}
		return returnvalue;
	}

	public float getAbsMaxBMLength() {
		float returnvalue = 0;
		// This uses the same comparison as getAbsMaxBM, so the position always matches the value
		// it returns.
		if (getMaxBM() > Math.abs(getMinBM())) {
			returnvalue = getMaxBMLength();
		} else {
			returnvalue = getMinBMLength();
		}
		return returnvalue;
	}

	/**
	 * Check if new calculations are needed. Example: there has been weight
	 * added or density of sea changed.
	 */
	private void checkSFandBM() {
		// if any change occured in params, recalculate SF and BM
		if ((getDisplacement() != lastdisplacement)
				|| (getLcg() != lastlcg)
				|| (Settings.getInstance().getDensity() != lastdens)) {
			calculateSFandBM();
		}

	}

	/**
	 * Calculate SF and BM. This is done using a iterative method.
	 */
	public void calculateSFandBM() {

		// when the last calculation of SF and BM occured
		lastdisplacement = getDisplacement();
		lastlcg = getLcg();
		lastdens = Settings.getInstance().getDensity();

		// empty the current lists
		sf = new ArrayList<Float>();
		bm = new ArrayList<Float>();

		// Both curves start at zero at begindist. Every later entry builds on the previous one, so
		// the first element must be there before the loop runs.
		sf.add(0f);
		bm.add(0f);

		// the length of one interval, further down refered to as "h"
		h = getLoa() / intervals;

		// Each interval is integrated with Simpson's rule over its two halves. A half is h/2 wide,
		// so Simpson's (width/6)·(a + 4m + b) becomes h/12. Loads are sampled at h, 0.75h, 0.5h,
		// 0.25h and 0 before the interval's end.
		float fac = h / 12.0f; // the interval is sliced in 2 parts
		// The bending moment integrates SF across the whole interval with weights h/6·(1, 4, 1).
		// Changing fac without fac2 would break the ratio between the two integrations.
		float fac2 = h / 6.0f; // by dubbling the slices you will
		// have an extra factor in the second integration

		for (int counter = 1; counter < intervals + 1; counter++) {
			// net shearing force at the endposition of every interval
			float intervalend = (counter * h) + begindist;
			// SF of the first half of the interval
			float sfhalf = fac
					* (getLoad(intervalend - h) + 4.0f
							* getLoad(intervalend - 0.75f * h) + getLoad(intervalend
							- h / 2.0f));
			// calculation of the SF of one interval
			float sfinter = sfhalf
					+ fac
					* (getLoad(intervalend - h / 2.0f) + 4.0f
							* getLoad(intervalend - h / 4.0f) + getLoad(intervalend))
					+ sf.get(counter - 1);
			// After the loop, sf and bm each hold intervals + 1 values. Index k belongs to
			// position begindist + k·h.
			sf.add(sfinter);

			float bmnet = fac2
					* (sf.get(counter - 1) + 4.0f * (sf.get(counter - 1) + sfhalf) + sf
							.get(counter))
					+ bm.get(counter - 1);
			bm.add(bmnet);

		}
	}

	/**
	 * Returns the minimum and maximum draught, mean draught, trim, heel, MCTC,
	 * LCF and LCB
	 * 
	 * @return
	 */
	public StabilityData getStabilityData() {
		return stabilityData;
	}

	/**
	 * Correct the trim (=trimtank method)
	 * 
	 * @param chk: 
	 * 			To really start the correcting
	 */
	public void correctTrim(boolean chk) {
		if (chk) {
			// Ballast is emptied before correcting, so the correction starts from no ballast.
			// getMaxBallast is then evaluated with ballast at zero.
			ballastTankList.emptyTanks(false);
			ballastTankList.correctTrim(Settings.getInstance()
					.getDesiredTrim(), getMaxBallast());
		}
	}

	/**
	 * Correct the heel (=trimtank method)
	 * 
	 * @param chk:
	 * 			To really start the correcting
	 */
	public void correctHeel(boolean chk) {
		if (chk) {
			ballastTankList.emptyTanks(false);
			ballastTankList.correctHeel(Settings.getInstance()
					.getDesiredHeel(), getMaxBallast());
		}
	}
	/**
	 * Correct the trim and the heel (=trimtank method)
	 * @param chk:
	 * 			To really start the correcting
	 */
	public void correctBoth(boolean chk) {
		if (chk) {
			// optimize the ballast in the trim tanks
			ballastTankList.emptyTanks(false);
			ballastTankList.correctBoth(Settings.getInstance()
					.getDesiredTrim(), Settings.getInstance()
					.getDesiredHeel(), getMaxBallast());
		}
	}
	/**
	 * Set if there are no ballasttanks in the ship and so the user enters the
	 * deadweight in the cargo input dialog.
	 * 
	 * @param b
	 * 
	 */
	public void setConventional(boolean b) {
		conventional = b;
	}
	/**
	 * Get the total amount of ballast that can be worked in (maxdeadweight -
	 * miscellaneous weight - cargo weight)
	 * 
	 * @return
	 */
	public float getMaxBallast() {
		// Ballast is not subtracted, so this is the full remaining deadweight allowance for
		// ballast.
		return (getInstance().getMaxdeadweight()
				- getInstance().getMiscTankList().getTotalWeight() - getInstance()
				.getCargoTankList().getTotalWeight());
	}

	/**
	 * This is the method from which all the particulars of the ship can be
	 * fetched.
	 * 
	 * @param particular
	 * @return
	 */
	public float getShipParticular(ShipParticular particular) {
		float returnvalue = 0;
		switch (particular) {
		case DISPLACEMENT:
			returnvalue = getDisplacement();
			break;
		case LIGHTSHIP:
			returnvalue = lightship;
			break;
		case LIGHTSHIP_LCG:
			returnvalue = lightshiplcg;
			break;
		case LIGHTSHIP_VCG:
			returnvalue = lightshipvcg;
			break;
		case LIGHTSHIP_TCG:
			returnvalue = lightshiptcg;
			break;
		case MAX_DEADWEIGHT:
			returnvalue = getMaxdeadweight();
			break;
		case MAX_CARGO_VOLUME:
			returnvalue = getMaxcargovolume();
			break;
		case HEEL:
			returnvalue = getHeel();
			break;
		case MAX_DRAUGHT:
			returnvalue = stabilityData.getMaxdraught();
			break;
		case MIN_DRAUGHT:
			returnvalue = stabilityData.getMindraught();
			break;
		case LOA:
			returnvalue = loa;
			break;
		case LBPP:
			returnvalue = lbpp;
			break;
		case NUMBEROFCARGOTANKS:
			returnvalue = cargoTankList.size();
			break;
		case NUMBEROFBALLASTTANKS:
			returnvalue = ballastTankList.size();
			break;
		case NUMBEROFMISCTANKS:
			returnvalue = miscTankList.size();
			break;
		case TMD:
			returnvalue = stabilityData.getTmd();
			break;
		case LCF:
			returnvalue = stabilityData.getLcf();
			break;
		case LCB:
			returnvalue = stabilityData.getLcb();
			break;
		case LCG:
			returnvalue = getLcg();
			break;
		case MCTC:
			returnvalue = stabilityData.getMctc();
			break;
		case TPC:
			returnvalue = stabilityData.getTpc();
			break;
		case FSC:
			returnvalue = getFsc();
			break;
		case KM:
			returnvalue = stabilityData.getKm();
			break;
		case VCG:
			returnvalue = getVcg();
			break;
		case TCG:
			returnvalue = getTcg();
			break;
		case GM:
			returnvalue = getGm();
			break;
		case TRIM:
			returnvalue = getTrim();
			break;
		case DFWD:
			returnvalue = getDfwd();
			break;
		case DAFT:
			returnvalue = getDaft();
			break;
		case DENSITY:
			returnvalue = Settings.getInstance().getDensity();
			break;
		case DEADWEIGHT:
			returnvalue = getDeadweight();
			break;
		case DEADWEIGHTLEFT:
			returnvalue = getDeadweightleft();
			break;
		case CARGO_WEIGHT:
			// The conventional flag decides whether cargo figures come from the tank contents or
			// from the entered cargo list.
			if(conventional)
				returnvalue = cargoTankList.getTotalWeight();
			else
				returnvalue = cargoList.getTotalWeight();
			break;
		case CARGO_VOLUME:
			if(conventional)
				returnvalue = cargoTankList.getTotalVolumes();
			else			
				returnvalue = cargoList.getTotalVolume();
			break;
		case ANGLE_OF_FLOODING:
			returnvalue = getFloodAngle();
			break;
		case ANGLE_OF_LOLL:
			returnvalue = getAngleofLoll();
			break;
		case AREA_30:
			returnvalue = getArea30();
			break;
		case AREA_40:
			returnvalue = getArea40();
			break;
		case AREA_30TO40:
			returnvalue = getArea30to40();
			break;
		case MAX_GZ_ANGLE:
			returnvalue = getMaxGZAngle();
			break;
		case GZ_30:
			returnvalue = getGZ30();
			break;
		case BEGIN_DIST:
			returnvalue = getBegindist();
			break;
		case END_DIST:
			returnvalue = getEnddist();
			break;
		case MAX_BM:
			returnvalue = getMaxBM();
			break;
		case MIN_BM:
			returnvalue = getMinBM();
			break;
		case MAX_SF:
			returnvalue = getMaxSF();
			break;
		case MIN_SF:
			returnvalue = getMinSF();
			break;	
		case MAX_BM_DIST:
			returnvalue = getMaxBMLength();
			break;
		case MIN_BM_DIST:
			returnvalue = getMinBMLength();
			break;
		case MAX_SF_DIST:
			returnvalue = getMaxSFLength();
			break;
		case MIN_SF_DIST:
			returnvalue = getMinSFLength();
			break;
		case ABS_MAX_SF:
			returnvalue = getAbsMaxSF();
			break;
		case ABS_MAX_BM:
			returnvalue = getAbsMaxBM();
			break;	
		case ABS_MAX_SF_DIST:
			returnvalue = getAbsMaxSFLength();
			break;	
		case ABS_MAX_BM_DIST:
			returnvalue = getAbsMaxBMLength();
			break;
		case BALLAST_VOLUME:
			returnvalue = ballastTankList.getTotalVolumes();
			break;
		case BALLAST_WEIGHT:
			returnvalue = ballastTankList.getTotalWeight();
			break;		
		case CARGO_VOLUME_LEFT:
			if(conventional)
				returnvalue = cargoTankList.getTotalMaxVolumes()-cargoTankList.getTotalVolumes();
			else
				returnvalue = cargoTankList.getTotalMaxVolumes()-cargoList.getTotalVolume();
			break;
		default:
			break;
		}
		return returnvalue;
	}

	/**
	 * This is an inner class who extends from the DefaultHandler. It overrides
	 * the methods where necessary to parse the XML well.
	 * 
	 */
	private class ShipDataHandler extends DefaultHandler {
		float current;
		boolean floatvalue;
		ShipData data;
		private StringBuffer buf;

		public ShipDataHandler(ShipData d) {
			data = d;
			floatvalue = false;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equals("lightship") || qName.equals("lightshiplcg")
					|| qName.equals("lightshipvcg")
					|| qName.equals("lightshiptcg") || qName.equals("loa")
					|| qName.equals("lbpp") || qName.equals("floodlcg")
					|| qName.equals("floodtcg") || qName.equals("begindist")
					|| qName.equals("enddist") || qName.equals("floodvcg")
					|| qName.equals("deadweight")) {
				// Only these elements are parsed as numbers. Any other end tag leaves current
				// unchanged.
				floatvalue = true;
			}
			// The buffer is replaced at every start tag, so an element's text is only what follows
			// its own start tag. Text after a nested child would be dropped.
			buf = new StringBuffer();
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (buf != null)
				buf.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (floatvalue) {
				// Text that is not a float throws NumberFormatException. initializeShipData
				// catches this and exits through parseClose.
				current = Float.valueOf(buf.toString());
				floatvalue = false;
			}
			if (qName.equals("lightship"))
				data.lightship = current;
			if (qName.equals("lightshiplcg"))
				data.lightshiplcg = current;
			if (qName.equals("lightshipvcg"))
				data.lightshipvcg = current;
			if (qName.equals("lightshiptcg"))
				data.lightshiptcg = current;
			if (qName.equals("loa"))
				data.loa = current;
			if (qName.equals("lbpp"))
				data.lbpp = current;
			if (qName.equals("deadweight"))
				data.maxdeadweight = current;
			if (qName.equals("floodtcg"))
				data.floodtcg = current;
			if (qName.equals("floodvcg"))
				data.floodvcg = current;
			if (qName.equals("floodlcg"))
				data.floodlcg = current;
			if (qName.equals("begindist"))
				data.begindist = current;
			if (qName.equals("enddist"))
				data.enddist = current;

		}
	}

	/**
	 * makes a linear interpolation between two points y=f(x)
	 * 
	 * @param x
	 * @param x0
	 * @param xn
	 * @param y0
	 * @param yn
	 * @return
	 */
	private float interpolate(final float x, final float x0, final float xn,
			final float y0, final float yn) {
		/*
		 * Ybetween(n-0)=(Yn-Y0)/(Xn-x0)*(X-x0)+y0;
		 */
		return (x - x0) / (xn - x0) * (yn - y0) + y0;
	}
}
