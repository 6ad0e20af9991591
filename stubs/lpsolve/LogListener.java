// Stand-in for lp_solve's Java wrapper interface; LpSolve (also a stand-in) hands the work on to
// Debian's lp_solve program.
package lpsolve;

/**
 * Gets the lines the solver prints.
 */
public interface LogListener {
	/**
	 * @param problem
	 *            the problem being solved
	 * @param userhandle
	 *            the object given with {@link LpSolve#putLogfunc(LogListener, Object)}
	 * @param buf
	 *            one line of output
	 */
	void logfunc(LpSolve problem, Object userhandle, String buf);
}
