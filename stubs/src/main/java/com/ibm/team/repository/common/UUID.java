/*
 * Stand-in for the repository's item id.
 */
package com.ibm.team.repository.common;

import java.util.Objects;

/** An item id: a value object over any string. */
public final class UUID {
    private final String value;

    private UUID(String value) { this.value = value; }

    /**
     * Any string is taken here, unlike the library's valueOf, which rejects a malformed id.
     */
    public static UUID valueOf(String value) { return new UUID(value); }

    public static UUID generate() { return new UUID("_" + java.util.UUID.randomUUID()); }

    public String getUuidValue() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof UUID u && Objects.equals(value, u.value); }

    @Override
    public int hashCode() { return Objects.hashCode(value); }

    @Override
    public String toString() { return value; }
}
