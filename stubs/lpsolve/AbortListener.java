// Stand-in for lp_solve's Java wrapper interface; LpSolve (also a stand-in) hands the work on to
// Debian's lp_solve program.
package lpsolve;

/**
 * Asked again and again while the solver runs whether it must stop.
 */
public interface AbortListener {
	/**
	 * @param problem
	 *            the problem being solved
	 * @param userhandle
	 *            the object given with {@link LpSolve#putAbortfunc(AbortListener, Object)}
	 * @return true to stop the solver
	 */
	boolean abortfunc(LpSolve problem, Object userhandle);
}
