package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.repository.common.UUID;

/**
 * Short names by which a user refers to repository items. An alias is the item's id in
 * parentheses, and a selector that is an alias names that item.
 */
public class AliasUtil {

    /**
     * The repository does not change the alias: an item whose id value is X has the alias "(X)" in
     * any repository.
     */
    public static String alias(UUID itemId, String repositoryUri) {
        return "(" + itemId.getUuidValue() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the item's name with its alias, as a user may select it
     */
    public static String selector(String name, UUID itemId) {
        // The name is quoted as is, not escaped. Example: name main, id X gives "main" (X).
        return "\"" + name + "\" " + alias(itemId, null); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return the item's name with its alias, as a user may select an item of that type in that
     *         repository
     */
    public static String selector(String name, UUID itemId, String repositoryUri, RepoUtil.ItemType type) {
        return "\"" + name + "\" " + alias(itemId, repositoryUri); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return whether the selector names the item by its id or its alias
     */
    public static boolean matches(String selector, UUID itemId) {
        // Both the bare id X and the alias (X) match, compared exactly and case-sensitively. A
        // null selector throws NullPointerException.
        return selector.equals(itemId.getUuidValue()) || selector.equals(alias(itemId, null));
    }
}
