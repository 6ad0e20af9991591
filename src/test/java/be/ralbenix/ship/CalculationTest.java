/*
 * Loads single cargo tanks and checks ShipData's strength and stability figures against values
 * worked out here: the integrated shear force, GZ at 30° from the KN table, the criteria with the
 * load on either side, and deadweight scaled by water density. tank() finds a cargo tank by its
 * short id.
 */
package be.ralbenix.ship;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.settings.Settings;
import be.ralbenix.tank.Tank;
import be.ralbenix.tank.TankList;

import javax.swing.JSpinner;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The strength and stability figures against their definitions.
 */
class CalculationTest {

	private final ShipData data = ShipData.getInstance();

	@BeforeEach
	void start() {
		Program.start();
	}

	@Test
	void bendingMomentIsTheIntegralOfTheShearForce() {
		tank("C3P").setVolume(200f, 1.2f);
		data.getMaxBM();
		float x = data.getMaxBMLength();
		double integral = 0;
		float step = 0.01f;
		// Trapezoid rule in 0.01 steps from the start of the ship; the last part step up to x is
		// left out, and the 1% tolerance below covers it.
		for (float p = data.getBegindist(); p + step <= x; p += step)
			integral += step * (data.getSF(p) + data.getSF(p + step)) / 2;
		assertTrue(integral > 100);
		assertEquals(integral, data.getBM(x), integral * 0.01);
	}

	@Test
	void extremePositionsFollowTheLoad() {
		tank("C5P").setVolume(200f, 1.2f);
		data.getMaxSF();
		data.getMaxBM();
		tank("C5P").setVolume(0f, 1.2f);
		tank("C1P").setVolume(200f, 1.2f);
		// Positions read right after the load moved must already match those of a fresh
		// calculateSFandBM, not the ones left from C5P.
		float[] asked = positions();
		data.calculateSFandBM();
		assertArrayEquals(positions(), asked);
	}

	@Test
	void theRightingArmRisesTheCentreOfGravityByTheFreeSurfaceAsGmDoes() {
		tank("C3P").setVolume(120f, 1f);
		assertTrue(data.getFsc() > 0.01f);
		// KM minus GM gives the KG that GM uses, raised by the free surface checked above; GZ30
		// must use the same KG.
		double kg = data.getStabilityData().getKm() - data.getGm();
		float kn30 = 0;
		for (float[] row : data.getKn())
			if (row[0] == 30)
				kn30 = row[1];
		// With sin 30° = 0.5 the arm is KN - 0.5 KG - |TCG| cos 30°, and the absolute TCG lowers
		// it the same way whichever side the ship lists to.
		assertEquals(kn30 - kg * Math.sin(Math.toRadians(30)) - Math.abs(data.getTcg())
				* Math.cos(Math.toRadians(30)), data.getGZ30(), 1e-4);
	}

	@Test
	void criteriaDoNotDependOnTheSideTheShipLists() {
		tank("C2S").setVolume(150f, 1.5f);
		float[] starboard = criteria();
		tank("C2S").setVolume(0f, 1.5f);
		tank("C2P").setVolume(150f, 1.5f);
		float[] port = criteria();
		assertTrue(data.getTcg() < 0);
		for (int i = 0; i < port.length; i++)
			assertEquals(starboard[i], port[i], 1e-4f, "criterion " + i);
	}

	@Test
	void deadweightAtADraughtFollowsTheWaterDensity() throws Exception {
		float draft = 3f;
		float table = data.getStabilityData().getDisplacement(draft);
		try {
			setDensity(1.0f);
			assertEquals(1.0f, Settings.getInstance().getDensity());
			// The table is for 1.025, so at 1.0 the displacement shrinks by 1.0/1.025, about
			// 0.976, before the lightship is taken off.
			assertEquals(table * 1.0f / 1.025f - data.getLightship(), data.getDeadweight(draft), 0.1f);
		} finally {
			// Set back so that the density stored through the dialog does not carry over into
			// later tests.
			setDensity(1.025f);
		}
	}

	private float[] criteria() {
		return new float[] { data.getArea30(), data.getArea30to40(), data.getArea40(), data.getGZ30(),
				data.getMaxGZAngle(), data.getAngleofLoll() };
	}

	private float[] positions() {
		return new float[] { data.getMaxSFLength(), data.getMinSFLength(), data.getMaxBMLength(),
				data.getMinBMLength() };
	}

	private Tank tank(String shortid) {
		TankList tanks = data.getCargoTankList();
		for (Tank t : tanks)
			if (t.getShortid().equals(shortid))
				return t;
		throw new IllegalArgumentException(shortid);
	}

	/** Sets the sea water density in File > Settings and presses OK. */
	private void setDensity(float density) throws Exception {
		String tip = Settings.getInstance().getResourceBundle().getString("waterDensityTooltip");
		Program.settings(d -> Program.find(d, JSpinner.class, s -> tip.equals(s.getToolTipText())).setValue(density));
	}
}
