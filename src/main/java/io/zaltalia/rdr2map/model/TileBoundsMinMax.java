package io.zaltalia.rdr2map.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonClass(generateAdapter = true)
public final class TileBoundsMinMax {
	public final int min;

	public final int max;

	public TileBoundsMinMax(
			@Json(name = "min") int min,
			@Json(name = "max") int max
	) {
		this.min = min;
		this.max = max;
	}

	/**
	 * A set bit in mask keeps the old value: bit 1 for min, bit 2 for max. For example, mask 3
	 * returns an equal copy. marker is ignored.
	 */
	public static TileBoundsMinMax copy(
			TileBoundsMinMax tileBoundsMinMax,
			int min,
			int max,
			int mask,
			Object marker
	) {
		return tileBoundsMinMax.copy(
				(mask & 1) != 0 ? tileBoundsMinMax.min : min,
				(mask & 2) != 0 ? tileBoundsMinMax.max : max
		);
	}

	public final int component1() {
		return this.min;
	}

	public final int component2() {
		return this.max;
	}

	@NotNull
	public final TileBoundsMinMax copy(
			@Json(name = "min") int min,
			@Json(name = "max") int max
	) {
		return new TileBoundsMinMax(
				min,
				max
		);
	}

	@Override
	public boolean equals(
			@Nullable Object obj
	) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TileBoundsMinMax)) {
			return false;
		}
		return this.min == ((TileBoundsMinMax) obj).min && this.max == ((TileBoundsMinMax) obj).max;
	}

	public final int getMax() {
		return this.max;
	}

	public final int getMin() {
		return this.min;
	}

	@Override
	public int hashCode() {
		// Equal objects hash alike. For example, min 1 and max 2 gives 1 * 31 + 2 = 33.
		return (this.min * 31) + Integer.hashCode(this.max);
	}

	@Override
	@NotNull
	public String toString() {
		return "TileBoundsMinMax(min=" + this.min + ", max=" + this.max + ')';
	}
}
