/*
 * Prints query items gathered by a caller, in the same formats as the list query items command.
 * Items are cast to ScmQueryItem and sorted by name ignoring case. Each becomes a JSON object
 * carrying a readable result type, and the whole list is printed either as one JSON document or as
 * one text line per item. Whether to print the more-results hint is decided by the caller through
 * hasMoreItems rather than guessed from the list size.
 */
package com.ibm.team.filesystem.cli.client.internal.listcommand;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.JSONPrintUtil;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmQueryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class QueryItemPrinter extends AbstractItemPrinter {

    public QueryItemPrinter(IScmClientConfiguration config, ITeamRepository repo){
        super(config, repo);
    }

    @Override
    public void printResult(List<Object> result, boolean hasMoreItems) throws FileSystemException {
        boolean isJsonEnabled = config.isJSONEnabled();
        IndentingPrintStream printStream = config.getWrappedOutputStream();
        
        // An empty list in text mode prints only a message; JSON mode continues and prints an
        // empty query-items array.
        if (result.isEmpty() && !isJsonEnabled) {
            printStream.println(Messages.ListQueryItemsCmd_1);
            return;
        }
        JSONArray jQueryItems = jsonizeQueryItems(result, repo);
        printQueryItemJson(jQueryItems);
        
        // The hint naming the max-results option is shown only in text mode and only when the
        // caller reports that more items exist.
        if (!isJsonEnabled && hasMoreItems) {
            printStream.println(NLS.bind(Messages.ListQueryItemsCmd_2, CommonOptions.OPT_MAXRESULTS.getName()));
        }
    }
   
    @SuppressWarnings("unchecked")
    private void printQueryItemJson(JSONArray jQueryItems) {
        IndentingPrintStream out = this.config.getWrappedOutputStream();
        // JSON mode prints a single object with all items under query-items on the plain output
        // stream rather than the wrapped one, using print so no newline follows.
        if (config.isJSONEnabled()) {
            final JSONObject root = new JSONObject(); 
            root.put("query-items", jQueryItems); //$NON-NLS-1$
            config.getOutputStream().print(root.toString());
        } else {
            for (final Iterator iter = jQueryItems.iterator(); iter.hasNext();) {
                final JSONObject queryItem = (JSONObject)iter.next();
                // The selector is built through AliasUtil from the name, uuid and url fields read
                // from each object, so jsonizeQueryItem must have set those keys.
                String selector = AliasUtil.selector((String) queryItem.get("name"), //$NON-NLS-1$
                        UUID.valueOf((String) queryItem.get("uuid")), //$NON-NLS-1$
                        (String) queryItem.get("url"), RepoUtil.ItemType.QUERY_ITEM); //$NON-NLS-1$
                out.println(NLS.bind(Messages.ListQueryItemsCmd_10, selector, queryItem.get("result-type"))); //$NON-NLS-1$
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    private JSONArray jsonizeQueryItems(List<Object> queryItems, ITeamRepository repository) {
        JSONArray jQueryItems = new JSONArray();
        List<ScmQueryItem> sortedQueryItems = sortQueryItems(queryItems);
        for (ScmQueryItem queryItem : sortedQueryItems) {
            JSONObject json = jsonizeQueryItem(queryItem, repository);
            jQueryItems.add(json);
        }
        return jQueryItems;
    }

    /**
     * Copies into a new typed list, so the caller's list is not reordered; names compare ignoring
     * case, so "alpha" sorts before "Beta".
     */
    private List<ScmQueryItem> sortQueryItems(List<Object> queryItems) {
        List<ScmQueryItem> sortedList = new ArrayList<ScmQueryItem>();
        for (Object o: queryItems) {
            sortedList.add((ScmQueryItem) o);
        }
        Collections.sort(sortedList, new Comparator<ScmQueryItem>() {
            public int compare(ScmQueryItem o1, ScmQueryItem o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return sortedList;
    }

    private JSONObject jsonizeQueryItem(ScmQueryItem queryItem, ITeamRepository repository) {
        JSONObject json = JSONPrintUtil.jsonize(queryItem.getName(), queryItem.getItemId(), repository.getRepositoryURI());
        String resultType = queryItem.getResultType();
        String jsonResultType;
        // Result types arrive as a namespace URI and type name joined by a dot; each known item
        // type is rebuilt the same way and compared as a string, and the first match picks the
        // displayed label.
        if (resultType.equals(getResultType(IWorkspace.ITEM_TYPE)))
            jsonResultType = Messages.ListQueryItemsCmd_3;
        else if (resultType.equals(getResultType(IComponent.ITEM_TYPE)))
            jsonResultType = Messages.ListQueryItemsCmd_4;
        else if (resultType.equals(getResultType(IBaselineSet.ITEM_TYPE)))
            jsonResultType = Messages.ListQueryItemsCmd_5;
        else if (resultType.equals(getResultType(IBaseline.ITEM_TYPE)))
            jsonResultType = Messages.ListQueryItemsCmd_6;
        else if (resultType.equals(getResultType(IQueryItem.ITEM_TYPE)))
            jsonResultType = Messages.ListQueryItemsCmd_7;
        else if (resultType.equals(getResultType(IChangeSet.ITEM_TYPE)))
            jsonResultType = Messages.ListQueryItemsCmd_8;
        else // Any other result type falls into this case.
            jsonResultType = Messages.ListQueryItemsCmd_9;
        json.put("result-type", jsonResultType); //$NON-NLS-1$
        return json;
    }

    /**
     * For an item type this yields "namespaceURI.name", the form compared against each query
     * item's result type.
     */
    private String getResultType(IItemType itemType) {
        return new StringBuilder().append(itemType.getNamespaceURI()).
            append(".").append(itemType.getName()).toString(); //$NON-NLS-1$
    }
}
