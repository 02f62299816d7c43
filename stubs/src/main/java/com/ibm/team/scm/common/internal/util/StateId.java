/*
 * Stand-in for the SCM library's state id key.
 */
package com.ibm.team.scm.common.internal.util;

import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

/** A map key for a state handle (maybe null): equal by item id and state id. */
public final class StateId<T> {
    private final IVersionableHandle handle;

    public StateId(IVersionableHandle handle) { this.handle = handle; }

    @SuppressWarnings("unchecked")
    public T toHandle() { return (T) handle; }

    private List<Object> key() { return handle == null ? List.of() : java.util.Arrays.asList(handle.getItemId(), handle.getStateId()); }

    @Override
    public boolean equals(Object o) { return o instanceof StateId<?> s && key().equals(s.key()); }

    @Override
    public int hashCode() { return key().hashCode(); }
}
