package io.zaltalia.rdr2map.ui;

import org.jetbrains.annotations.NotNull;

/**
 * A single shared instance. Its stack trace is captured once, at class initialisation, not where
 * it is thrown.
 */
public final class NoMapsFoundException extends IllegalStateException {
	@NotNull
	public static final NoMapsFoundException instance = new NoMapsFoundException();

	private NoMapsFoundException() {
	}
}
