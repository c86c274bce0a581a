package io.zaltalia.rdr2map.data.store;

/**
 * Has no members, so it holds no state and no behaviour.
 */
public final class DataStorePlaceholder {}
