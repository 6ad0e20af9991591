// Stand-in for lp_solve's Java wrapper class: solve() writes the model in LP format and hands it
// on to Debian's lp_solve program (/usr/bin/lp_solve), then reads the program's answer.
package lpsolve;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A model for lp_solve. Columns go to the LP file as C1, C2, ... so that the caller's names
 * need not be unique; rows as R1, R2, ... so that one-column rows stay rows, not bounds.
 */
public class LpSolve {
	/** Results of solve(), lp_solve's own codes (also the program's exit status) */
	public static final int NOMEMORY = -2;
	public static final int OPTIMAL = 0;
	public static final int SUBOPTIMAL = 1;
	public static final int INFEASIBLE = 2;
	public static final int UNBOUNDED = 3;
	public static final int DEGENERATE = 4;
	public static final int NUMFAILURE = 5;
	public static final int USERABORT = 6;
	public static final int FEASFOUND = 12;
	public static final int NOFEASFOUND = 13;

	/** Verbosity level */
	public static final int NORMAL = 4;

	private int columns;
	private String[] names;
	private boolean[] binary;
	private List<String> rows = new ArrayList<String>();
	private String objective = "";
	private int verbose = 1;
	private boolean rowmode;
	private LogListener log;
	private Object logHandle;
	private AbortListener abort;
	private Object abortHandle;
	private double[] values;
	private double objectiveValue;

	private LpSolve(int columns) {
		this.columns = columns;
		names = new String[columns + 1];
		binary = new boolean[columns + 1];
		values = new double[columns];
	}

	/**
	 * @param rows
	 *            rows to start with; the caller passes 0, rows come from addConstraintex
	 * @param columns
	 *            number of columns, all continuous and at least 0
	 */
	public static LpSolve makeLp(int rows, int columns) {
		// The rows argument is ignored in this stub, unlike lp_solve's make_lp, which starts the
		// model with that many empty rows.
		return new LpSolve(columns);
	}

	public void putLogfunc(LogListener listener, Object userhandle) {
		log = listener;
		logHandle = userhandle;
	}

	public void putAbortfunc(AbortListener listener, Object userhandle) {
		abort = listener;
		abortHandle = userhandle;
	}

	public void setColName(int column, String name) {
		names[column] = name;
	}

	public String getColName(int column) {
		return names[column];
	}

	/** A binary column is an integer column between 0 and 1. */
	public void setBinary(int column, boolean value) {
		binary[column] = value;
	}

	/** @return whether the mode changed; rows are kept the same way in both modes */
	public boolean setAddRowmode(boolean mode) {
		boolean changed = rowmode != mode;
		rowmode = mode;
		return changed;
	}

	/**
	 * Adds the row sum(row[k] * column colno[k]) type rh, k = 0..count-1.
	 * 
	 * @param constrType
	 *            1 less or equal, 2 greater or equal, 3 equal
	 */
	public void addConstraintex(int count, double[] row, int[] colno, int constrType, double rh) {
		String[] relation = { "", " <= ", " >= ", " = " };
		rows.add("R" + (rows.size() + 1) + ":" + terms(count, row, colno) + relation[constrType]
				+ rh + ";");
	}

	/** Sets the objective sum(row[k] * column colno[k]), k = 0..count-1. */
	public void setObjFnex(int count, double[] row, int[] colno) {
		objective = terms(count, row, colno);
	}

	/** The model is always written as a minimisation, lp_solve's default. */
	public void setMinim() {
	}

	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	/**
	 * Runs lp_solve on the model. Its lines go to the log listener up to the solution tables; the
	 * abort listener is asked every tenth of a second and ends the program when it answers true.
	 * 
	 * @return lp_solve's result code, USERABORT when stopped
	 */
	public int solve() throws IOException, InterruptedException {
		File file = File.createTempFile("ralbenix", ".lp");
		try {
			write(file);
			// lp_solve writes its log to a pipe in blocks; stdbuf makes it hand on each line at once
			Process process = new ProcessBuilder("stdbuf", "-oL", "lp_solve", "-S3", "-v" + verbose,
					file.getPath()).redirectErrorStream(true).start();
			BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
			Thread reader = new Thread() {
				public void run() {
					try (BufferedReader in = new BufferedReader(new InputStreamReader(
							process.getInputStream()))) {
						for (String line; (line = in.readLine()) != null;)
							lines.add(line);
					} catch (IOException e) {
						// The program was ended
					}
				}
			};
			reader.start();
			List<String> output = new ArrayList<String>();
			boolean table = false;
			while (reader.isAlive() || !lines.isEmpty()) {
				if (abort != null && abort.abortfunc(this, abortHandle)) {
					process.destroyForcibly();
					return USERABORT;
				}
				String line = lines.poll(100, TimeUnit.MILLISECONDS);
				if (line != null) {
					output.add(line);
					table |= line.startsWith("Actual values");
					if (!table && log != null)
						log.logfunc(this, logHandle, line);
				}
			}
			read(output);
			return (byte) process.waitFor(); // exit status 254 is NOMEMORY (-2)
		} finally {
			file.delete();
		}
	}

	/** @param var gets the value of column j at j-1 */
	public void getVariables(double[] var) {
		System.arraycopy(values, 0, var, 0, columns);
	}

	public double getObjective() {
		return objectiveValue;
	}

	/** Drops the model. */
	public void deleteLp() {
		// Only the rows are dropped in this stub; columns, names and the last answer stay
		// readable. The wrapper's deleteLp frees the whole model.
		rows.clear();
	}

	private static String terms(int count, double[] row, int[] colno) {
		// lp_solve reads "+-2.5 C1" as -2.5 C1, so the sign needs no care (not even -0.0)
		StringBuilder terms = new StringBuilder();
		for (int k = 0; k < count; k++)
			terms.append(" +").append(row[k]).append(" C").append(colno[k]);
		return terms.toString();
	}

	/** Writes the model in lp_solve's LP format. */
	private void write(File file) throws IOException {
		try (PrintWriter out = new PrintWriter(file)) {
			out.println("min:" + objective + ";");
			for (String row : rows)
				out.println(row);
			StringBuilder bin = new StringBuilder();
			for (int j = 1; j <= columns; j++)
				if (binary[j])
					bin.append(bin.length() == 0 ? "bin C" : ", C").append(j);
			if (bin.length() > 0)
				out.println(bin + ";");
		}
	}

	/** Reads the objective and the "Actual values of the variables" table. */
	private void read(List<String> output) {
		values = new double[columns];
		boolean variables = false;
		for (String line : output) {
			String[] field = line.trim().split("\\s+");
			if (line.startsWith("Value of objective function:"))
				objectiveValue = Double.parseDouble(field[field.length - 1]);
			else if (line.startsWith("Actual values"))
				variables = line.contains("variables");
			else if (variables && field.length == 2 && field[0].matches("C\\d+"))
				values[Integer.parseInt(field[0].substring(1)) - 1] = Double.parseDouble(field[1]);
		}
	}
}
