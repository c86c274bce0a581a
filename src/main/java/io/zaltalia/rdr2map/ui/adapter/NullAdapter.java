package io.zaltalia.rdr2map.ui.adapter;

import o7.k_2;

/**
 * A shared instance built with null. The public constructor still allows further instances.
 */
public final class NullAdapter extends BaseAdapter {
	@k_2
	public static final NullAdapter instance = new NullAdapter();

	public NullAdapter() {
		super(null);
	}
}
