// Stand-in for the old GLPK Java binding's hook interface; GlpkSolver (also a stand-in) hands
// the work on to GLPK through Debian's libglpk-java.
package org.gnu.glpk;

/**
 * Receives messages from a {@link GlpkSolver}.
 */
public interface GlpkHookIFC {
	/**
	 * Called when GLPK reports an error.
	 * 
	 * @param msg
	 *            GLPK's message
	 */
	void fault(String msg);

	/**
	 * Meant for GLPK's terminal output. This stand-in leaves that output on the standard output
	 * and does not call it.
	 * 
	 * @param msg
	 *            a line of output
	 */
	void print(String msg);
}
