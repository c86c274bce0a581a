package io.zaltalia.rdr2map.ui;

import o7.k_2;

/**
 * A single shared instance. Its stack trace is captured once, at class initialisation, not where
 * it is thrown.
 */
public final class NoMapsFoundException extends IllegalStateException {
	@k_2
	public static final NoMapsFoundException instance = new NoMapsFoundException();

	private NoMapsFoundException() {
	}
}
