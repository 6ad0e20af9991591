package be.ralbenix.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The test mains, each run as a caller runs them, in a JVM of its own since they end with
 * System.exit.
 */
class MainsTest {

	@Test
	void lpMainAppendsOneReportLine(@TempDir Path dir) throws Exception {
		Path report = dir.resolve("report.tex");
		// A line already in the report must survive, since the main appends.
		Files.writeString(report, "earlier line\n");
		run("be.ralbenix.optimization.Lp", report.toString());
		List<String> lines = Files.readAllLines(report);
		assertEquals(2, lines.size(), lines.toString());
		String line = lines.get(1);
		// one load, a quarter of the tank capacity, solved by lp_solve and stowed in three tanks
		assertTrue(line.startsWith("1 & ") && line.contains(" & LPS & ") && line.endsWith("\\\\ "), line);
		// Three occurrences split the line into four parts, so more than three parts means at
		// least three.
		assertTrue(line.split("textcolor\\{load0\\}").length > 3, line);
	}

	@Test
	void saMainPrintsItsSolution() throws Exception {
		String out = run("be.ralbenix.optimization.Sa");
		for (String part : new String[] { "Restart # 5", "Final temp ", "Trim ", "Heel ", "Energy ", "Elapsed: " })
			assertTrue(out.contains(part), part + " in " + out);
	}

	@Test
	void strengthDataMainPrintsTheBuoyancyLoad() throws Exception {
		// worked out by hand from buoyancy.xml: LCG = LCB, so the load grows linearly from 36.88
		// t/m at 23.375 m to 49.17 t/m at 30.5 m
		String out = run("be.ralbenix.ship.StrengthData").trim();
		// Parsed with the default locale, the one the main prints in.
		assertEquals(40.547, NumberFormat.getInstance().parse(out).doubleValue(), 0.01, out);
	}

	/** @return what the main printed */
	private static String run(String main, String... args) throws Exception {
		// Same java, same preferences root and same class path as this test, so the child sees the
		// same settings and classes.
		List<String> command = new ArrayList<>(List.of(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
				"-cp", System.getProperty("java.class.path"), main));
		command.addAll(List.of(args));
		// Standard error is merged in, so a failure shows in the assert message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child.
		String out = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());
		assertEquals(0, process.waitFor(), out);
		return out;
	}
}
