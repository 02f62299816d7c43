/*
 * Stand-in for the SCM library's item list helpers.
 */
package com.ibm.team.scm.common.internal.util;

import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Turns keys back into handles, in order. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class ItemLists {
    private ItemLists() {}

    public static List idsToHandles(Collection<? extends ItemId> ids) { return new ArrayList(ids.stream().map(ItemId::toHandle).toList()); }

    public static List<IVersionableHandle> statesToHandles(Collection<? extends StateId> states) {
        return new ArrayList<>(states.stream().map(s -> (IVersionableHandle) s.toHandle()).toList());
    }
}
