package com.google.zxing;

/**
 * Stand-in for the decode result of zxing's Android client (the shortened name the app calls):
 * it carries the result that the served zxing core decoded from a preview frame.
 */
public class m {

	private final Result result;

	public m(Result result) {
		this.result = result;
	}

	/** The zxing core result. */
	public Result a() {
		return result;
	}
}
