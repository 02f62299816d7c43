/*
 * Stand-in for the SCM library's item id key.
 */
package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/** A map key for a handle: equal by item id. */
public final class ItemId<T> {
    private final IItemHandle handle;

    public ItemId(IItemHandle handle) { this.handle = handle; }

    @SuppressWarnings("unchecked")
    public T toHandle() { return (T) handle; }

    public UUID getItemUUID() { return handle.getItemId(); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemId<?> i && getItemUUID().equals(i.getItemUUID()); }

    @Override
    public int hashCode() { return getItemUUID().hashCode(); }
}
