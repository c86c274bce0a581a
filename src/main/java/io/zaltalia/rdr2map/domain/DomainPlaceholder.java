package io.zaltalia.rdr2map.domain;

public final class DomainPlaceholder {
	public DomainPlaceholder() {
	}

	/**
	 * The body is empty, so calling this has no effect and never throws.
	 */
	public final void noOp() {
	}
}
