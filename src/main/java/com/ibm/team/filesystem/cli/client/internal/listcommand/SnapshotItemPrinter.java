/*
 * Prints snapshots gathered by a caller. The items are cast to ScmSnapshot, sorted by name through
 * the inherited compareImpl and turned into JSON. They are printed either as one JSON object under
 * the snapshots key, or after a header line through the inherited printSnapshot for each item.
 */
package com.ibm.team.filesystem.cli.client.internal.listcommand;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class SnapshotItemPrinter extends AbstractItemPrinter {

    public SnapshotItemPrinter(IScmClientConfiguration config, ITeamRepository repo){
        super(config, repo);
    }

    @Override
    public void printResult(List<Object> result, boolean hasMoreItems) throws FileSystemException {
        IndentingPrintStream printStream = config.getWrappedOutputStream();
        
        // Text mode with no items prints only a message and no header; JSON mode goes on and
        // prints an empty snapshots array.
        if (result.isEmpty() && !config.isJSONEnabled()) {
            printStream.println(Messages.SnapshotItemPrinter_NO_SNAPSHOTS);
            return;
        }
        // The header goes before the items and only in text mode, so JSON output stays a single
        // document.
        if (!config.isJSONEnabled()) {
            printStream.println(Messages.SnapshotItemPrinter_HEADER);
        }
        
        JSONArray jItems = jsonizeItems(result);
        printItemFromJson(jItems);
        
        // The more-results hint depends only on the caller's hasMoreItems flag and appears in text
        // mode only.
        if (!config.isJSONEnabled() && hasMoreItems) {
            printStream.println(NLS.bind(Messages.ListQueryItemsCmd_2, CommonOptions.OPT_MAXRESULTS.getName()));
        }
    }

    private JSONArray jsonizeItems(List<Object> items) throws FileSystemException {
        List<ScmSnapshot> sortedItems = sortItems(items);
        return jsonizeSnapshots(sortedItems);
    }

    /**
     * Each element must be an ScmSnapshot or the cast throws; the items are copied, so the
     * caller's list keeps its order.
     */
    private List<ScmSnapshot> sortItems(List<Object> items) {
        List<ScmSnapshot> sortedList = new ArrayList<ScmSnapshot>();
        for (Object o: items) {
            sortedList.add((ScmSnapshot) o);
        }
        Collections.sort(sortedList, new Comparator<ScmSnapshot>() {
            public int compare(ScmSnapshot o1, ScmSnapshot o2) {
                String name1 = o1.getName();
                String name2 = o2.getName();
                return compareImpl(name1, name2);
            }
        });
        return sortedList;
    }

    @SuppressWarnings("unchecked")
    private void printItemFromJson(JSONArray jItems) {
        IndentingPrintStream out = this.config.getWrappedOutputStream();
        if (config.isJSONEnabled()) {
            final JSONObject root = new JSONObject(); 
            root.put("snapshots", jItems); //$NON-NLS-1$
            // Uses print on the plain output stream rather than the wrapped one, so the JSON has
            // no trailing newline.
            config.getOutputStream().print(root.toString());
        } else {
            for (final Iterator iter = jItems.iterator(); iter.hasNext();) {
                final JSONObject item = (JSONObject)iter.next();
                printSnapshot(out, item);
            }
        }
    }


}
