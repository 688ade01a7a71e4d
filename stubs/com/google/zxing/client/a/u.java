package com.google.zxing.client.a;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.m;

/**
 * Stand-in for zxing's result parser under the shortened name the app calls: d(m) hands the
 * decode result on to the served zxing core's ResultParser, and g() on what it returns is the
 * parsed result's display text.
 */
public class u {

	private final ParsedResult parsed;

	private u(ParsedResult parsed) {
		this.parsed = parsed;
	}

	/** Parses a decode result. */
	public static u d(m result) {
		return new u(ResultParser.parseResult(result.a()));
	}

	/** The parsed result's display text. */
	public String g() {
		return parsed.getDisplayResult();
	}
}
