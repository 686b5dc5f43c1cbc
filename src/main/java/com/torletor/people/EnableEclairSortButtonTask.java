package com.torletor.people;

/**
 * EnableEclairSortButtonTask class enables the sort button again
 *
 */
final class EnableEclairSortButtonTask implements Runnable {
	
	/** Click listener that scheduled this runnable */
	private EclairSortClickListener target;
	
	/**
	 * Keeps the listener so run can reach its activity when the runnable fires.
	 */
	EnableEclairSortButtonTask(EclairSortClickListener t) {
		// Must not be null: run follows target.activity.sortButton without any check.
		target = t;
	}
	
	/** Enable button */
	@Override
	public final void run() {
		// Enable sort button again
		target.activity.sortButton.setEnabled(true);
	}
}
