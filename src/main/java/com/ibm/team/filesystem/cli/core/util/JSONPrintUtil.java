package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.repository.common.json.JSONObject;

/**
 * Builds the JSON that commands print.
 */
public class JSONPrintUtil {

    /**
     * @return an object with the item's name, uuid and repository url
     */
    @SuppressWarnings("unchecked")
    public static JSONObject jsonize(String name, String itemId, String repositoryUri) {
        JSONObject json = new JSONObject();
        // These key names are part of the printed output that scripts read.
        json.put("name", name); //$NON-NLS-1$
        json.put("uuid", itemId); //$NON-NLS-1$
        json.put("url", repositoryUri); //$NON-NLS-1$
        return json;
    }
}
