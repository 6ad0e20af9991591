// Stand-in for the old GLPK Java binding's solver class (lpx-style API): it hands every call on
// to GLPK itself through Debian's libglpk-java (org.gnu.glpk.GLPK, glp_* functions).
package org.gnu.glpk;

/**
 * One GLPK problem object, driven with the old API's calls and codes.
 */
public class GlpkSolver {
	/** Old codes: bound types 110 (free) to 114 (fixed), kinds 160/161, direction 120/121 */
	private static final int LPX_FR = 110;
	private static final int LPX_CV = 160;
	private static final int LPX_MIN = 120;

	private glp_prob prob = GLPK.glp_create_prob();
	private GlpkHookIFC hook;

	/** Sets the hook that gets GLPK's errors. */
	public void setHook(GlpkHookIFC hook) {
		this.hook = hook;
	}

	public void setProbName(String name) {
		GLPK.glp_set_prob_name(prob, name);
	}

	/** @param dir 120 minimise, 121 maximise */
	public void setObjDir(int dir) {
		GLPK.glp_set_obj_dir(prob, GLPKConstants.GLP_MIN + dir - LPX_MIN);
	}

	/**
	 * Sets the problem class (100 LP, 101 MIP). GLPK 5 tells a MIP by its integer columns, so
	 * nothing is passed on.
	 */
	public void setClss(int clss) {
	}

	public void addCols(int numbCol) {
		GLPK.glp_add_cols(prob, numbCol);
	}

	public void setColName(int j, String name) {
		GLPK.glp_set_col_name(prob, j, name);
	}

	/** @param type 110 free, 111 lower, 112 upper, 113 double bounded, 114 fixed */
	public void setColBnds(int j, int type, double lb, double ub) {
		GLPK.glp_set_col_bnds(prob, j, GLPKConstants.GLP_FR + type - LPX_FR, lb, ub);
	}

	/** @param kind 160 continuous, 161 integer */
	public void setColKind(int j, int kind) {
		GLPK.glp_set_col_kind(prob, j, GLPKConstants.GLP_CV + kind - LPX_CV);
	}

	public void setObjCoef(int j, double coef) {
		GLPK.glp_set_obj_coef(prob, j, coef);
	}

	public void addRows(int numbRow) {
		GLPK.glp_add_rows(prob, numbRow);
	}

	public void setRowName(int i, String name) {
		GLPK.glp_set_row_name(prob, i, name);
	}

	/** @param type as for {@link #setColBnds(int, int, double, double)} */
	public void setRowBnds(int i, int type, double lb, double ub) {
		GLPK.glp_set_row_bnds(prob, i, GLPKConstants.GLP_FR + type - LPX_FR, lb, ub);
	}

	/** Loads the ne elements ar[k] at (ia[k], ja[k]), k = 1..ne. */
	public void loadMatrix(int ne, int[] ia, int[] ja, double[] ar) {
		SWIGTYPE_p_int gia = GLPK.new_intArray(ne + 1);
		SWIGTYPE_p_int gja = GLPK.new_intArray(ne + 1);
		SWIGTYPE_p_double gar = GLPK.new_doubleArray(ne + 1);
		try {
			for (int k = 1; k <= ne; k++) {
				GLPK.intArray_setitem(gia, k, ia[k]);
				GLPK.intArray_setitem(gja, k, ja[k]);
				GLPK.doubleArray_setitem(gar, k, ar[k]);
			}
			GLPK.glp_load_matrix(prob, ne, gia, gja, gar);
		} catch (GlpkException e) {
			throw fault(e);
		} finally {
			GLPK.delete_intArray(gia);
			GLPK.delete_intArray(gja);
			GLPK.delete_doubleArray(gar);
		}
	}

	/**
	 * Solves the LP relaxation.
	 * 
	 * @return glp_simplex's code, 0 when the solver ran
	 */
	public int simplex() {
		glp_smcp parm = new glp_smcp();
		GLPK.glp_init_smcp(parm);
		try {
			return GLPK.glp_simplex(prob, parm);
		} catch (GlpkException e) {
			throw fault(e);
		}
	}

	/**
	 * Branch and bound from the LP solution. Interrupting the calling thread (Thread.stop() does
	 * so too) ends the search at GLPK's next callback.
	 * 
	 * @return glp_intopt's code, 0 when the solver ran, GLP_ESTOP when it was stopped
	 */
	public int integer() {
		glp_iocp parm = new glp_iocp();
		GLPK.glp_init_iocp(parm);
		GlpkCallbackListener stop = new GlpkCallbackListener() {
			public void callback(glp_tree tree) {
				if (Thread.currentThread().isInterrupted())
					GLPK.glp_ios_terminate(tree);
			}
		};
		GlpkCallback.addListener(stop);
		try {
			return GLPK.glp_intopt(prob, parm);
		} catch (GlpkException e) {
			throw fault(e);
		} finally {
			GlpkCallback.removeListener(stop);
		}
	}

	public double mipColVal(int j) {
		return GLPK.glp_mip_col_val(prob, j);
	}

	public String getColName(int j) {
		return GLPK.glp_get_col_name(prob, j);
	}

	public double mipObjVal() {
		return GLPK.glp_mip_obj_val(prob);
	}

	public void deleteProb() {
		GLPK.glp_delete_prob(prob);
	}

	/** Hands a GLPK error to the hook and gives it back to be thrown on. */
	private GlpkException fault(GlpkException e) {
		if (hook != null)
			hook.fault(e.getMessage());
		return e;
	}
}
