package com.q1.sdk.abroad.jwt;

import com.q1.sdk.abroad.constants.TimeConstants;

import java.util.Date;

/**
 * Wraps one decoded JWT claim value. Every asX conversion parses the value's string form, so a
 * JSON number and a numeric string give the same result.
 */
public class Claim {
    private final Object value;

    public Claim(Object value) {
        this.value = value;
    }

    /**
     * Get the value as a {@link Boolean}.
     *
     * @return a valid Boolean or null if the value is null.
     */
    public Boolean asBoolean() {
        return value == null ? null : Boolean.parseBoolean("" + value);
    }

    /**
     * Get the value as a {@link Integer}.
     *
     * @return a valid integer or null if the value is null.
     */
    public Integer asInt() {
        return value == null ? null : Integer.parseInt("" + value);
    }

    /**
     * Get the value as a {@link Long}.
     *
     * @return a valid long or null if the value is null.
     */
    public Long asLong() {
        return value == null ? null : Long.parseLong("" + value);
    }

    /**
     * Get the value as a {@link Double}.
     *
     * @return a valid double or null if the value is null.
     */
    public Double asDouble() {
        return value == null ? null : Double.parseDouble("" + value);
    }

    /**
     * Get the value as a {@link String}.
     *
     * @return a valid String or null if the value is null.
     */
    public String asString() {
        return value == null ? null : "" + value;
    }

    /**
     * Get the value as a {@link Date}.
     *
     * @return a valid Date or null if the value is null.
     */
    public Date asDate() {
        if (value == null) {
            return null;
        }
        // The claim holds seconds since the epoch, but Date takes milliseconds: 1700000000 becomes
        // 1700000000000. A non-numeric value throws NumberFormatException.
        long time = Long.parseLong(asString()) * TimeConstants.ONE_SECOND;
        return new Date(time);
    }

    public <T> T asObject(Class<T> clazz) {
        // The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
        // caller uses the result.
        return value == null ? null : (T) value;
    }
}
