package com.mivorio.dev283381.app341671;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * An immutable record that holds an activity component, a time and a weight.
 */
public final class HistoricalRecord {
    /**
     * The activity name.
     */
    public final ComponentName component;

    /**
     * The record time.
     */
    public final long time;

    /**
     * The record weight.
     */
    public final float weight;

    /**
     * Creates a new instance.
     * 
     * @param component
     *            The activity component.
     * @param time
     *            The record time.
     * @param weight
     *            The weight of the record.
     */
    public HistoricalRecord(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * Creates a new instance from an activity name encoded as
     * a string (component.flattenToString()).
     * 
     * @param component
     *            The encoded activity component.
     * @param time
     *            The record time.
     * @param weight
     *            The weight of the record.
     */
    public HistoricalRecord(String component, long time, float weight) {
        // unflattenFromString returns null for a string it cannot parse, so component can be null;
        // equals and hashCode both allow for that.
        this(ComponentName.unflattenFromString(component), time, weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HistoricalRecord other = (HistoricalRecord) obj;
        if (component == null) {
            if (other.component != null) {
                return false;
            }
        } else if (!component.equals(other.component)) {
            return false;
        }
        if (time != other.time) {
            return false;
        }
        // Bit patterns are compared instead of ==, so NaN equals NaN and 0.0f differs from -0.0f,
        // which keeps equals in step with hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((component == null) ? 0 : component.hashCode());
        // Folds the high 32 bits of time into the low 32, so records differing only in the upper
        // half still hash apart.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(component);
        builder.append("; time:").append(time);
        // BigDecimal prints the float's exact binary value; for example, 0.1f shows as
        // 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
