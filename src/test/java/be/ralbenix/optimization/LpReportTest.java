/*
 * Adds one cargo, points Lp's static file field at a temporary report through reflection, then
 * calls the private writeReport with a failure message. The report must then hold that message
 * between ampersands.
 */
package be.ralbenix.optimization;

import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.ship.ShipData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report that Lp.main writes.
 */
class LpReportTest {

	@Test
	void aFailedRunGoesToTheReportFile(@TempDir File dir) throws Exception {
		Program.start();
		ShipData data = ShipData.getInstance();
		data.getCargoList().add(new Cargo("A", "Load A", 100f, 1f), null);
		data.getCargoCompList().addComp();
		data.getTankCompList().addComp();
		File report = new File(dir, "report.txt");
		Field file = Lp.class.getDeclaredField("file");
		file.setAccessible(true);
		// The null target works because file is a static field.
		file.set(null, report.getPath());
		Method write = Lp.class.getDeclaredMethod("writeReport", String.class);
		write.setAccessible(true);
		write.invoke(new Lp(Lp.LPSOLVE, false), "Infeasable");
		assertTrue(Files.readString(report.toPath()).contains("& Infeasable &"));
	}
}
