/*
 * Pairs a ResolveInfo with a float weight so that a list of them sorts by weight, highest first.
 * Ordering, equality and hash code use only the weight's bit pattern, so wrappers of different
 * ResolveInfo objects with the same weight count as equal. The owning model is stored but not read
 * here.
 */
package com.mivorio.dev283381.app341671;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/** Wraps a ResolveInfo to compute its rank. */
public final class WeightedResolveInfo implements Comparable{

    /** ResolveInfo to wrap. */
    public final ResolveInfo resolveInfo;

    /** Weight for rating this instance. */
    public float weight;

    final ActivityChooserModel owner;
    
    /** Creates a new instance. */
    public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo resolveInfo) {
    	owner = model;
        this.resolveInfo = resolveInfo;
    }

	/** {@inheritDoc} */
    @Override
    public final int compareTo(Object object) {
        // Subtracting this weight's bits from the other's sorts in descending order. For
        // non-negative floats the int bits rise with the value, so comparing 2.0 against 1.0
        // returns a negative number and puts 2.0 first.
        return Float.floatToIntBits(((WeightedResolveInfo) object).weight)
                - Float.floatToIntBits(this.weight);
    }

	/** {@inheritDoc} */
    @Override
	public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }
        WeightedResolveInfo other = (WeightedResolveInfo) object;
        // Comparing bits treats 0.0 and -0.0 as different and NaN as equal to itself, which
        // differs from ==.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

	/** {@inheritDoc} */
    @Override
	public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    /** {@inheritDoc} */
    @Override
	public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal(float) prints the exact binary value, so a weight of 0.1f appears as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(this.weight));
        builder.append("]");
        return builder.toString();
    }
}
