/*
 * Runnable that, when run, calls BizDubActivity.manualScroll with the start and end positions
 * fixed at creation. Posting it therefore delays the scroll, and a different range needs a new
 * instance from create.
 */
package com.tordezo.business.activity;

final class DubPositionRunnable implements Runnable {
	private final BizDubActivity activity;
	private final int startPosition;
	private final int endPosition;

	private DubPositionRunnable(BizDubActivity activity, int startPosition, int endPosition) {
		this.activity = activity;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	public static Runnable create(BizDubActivity activity, int startPosition, int endPosition) {
		return new DubPositionRunnable(activity, startPosition, endPosition);
	}

	private static Runnable getLambda(BizDubActivity activity, int startPosition, int endPosition) {
		return new DubPositionRunnable(activity, startPosition, endPosition);
	}

	@Override
	public void run() {
		activity.manualScroll(startPosition, endPosition);
	}
}
