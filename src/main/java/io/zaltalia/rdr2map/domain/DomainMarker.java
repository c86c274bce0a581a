package io.zaltalia.rdr2map.domain;

/**
 * An empty class with no members. It carries only its type.
 */
public final class DomainMarker {}
