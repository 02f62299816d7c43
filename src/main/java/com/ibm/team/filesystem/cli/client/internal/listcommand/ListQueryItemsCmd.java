/*
 * Implements a list subcommand that finds query items on a repository and prints them as text or
 * JSON. run first rejects a project area and a contributor given together, then switches on JSON
 * mode and logs in. When a selector is given, login goes through it and its item part becomes a
 * name filter. An optional owner filter is then resolved. fetchQueryItems pages through the SCM
 * rich client REST query service until the requested maximum is reached. printQueryItems sorts the
 * items by name, turns each into a JSON object with a readable result type, and prints either one
 * JSON document or one line per item.
 */
package com.ibm.team.filesystem.cli.client.internal.listcommand;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.internal.ScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.JSONPrintUtil;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmItemQueryResult;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmQueryItem;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;

public class ListQueryItemsCmd extends AbstractSubcommand {
    
   /**
    * Cap used when neither the max-results nor the all option is given; printQueryItems also uses
    * it as the threshold for printing the hint that more results may exist.
    */
   public static int DEFAULT_MAX_RESULT_SIZE = 25;

    /**
     * {@inheritDoc}
     * @see com.ibm.team.filesystem.cli.client.AbstractSubcommand#run()
     */
    @Override
    public void run() throws FileSystemException {
        ICommandLine cli = config.getSubcommandCommandLine();
        // The two owner filters are mutually exclusive, so supplying both is rejected as a syntax
        // error before any daemon setup, login or query happens.
        if (cli.hasOption(ListQueryItemsOptions.OPT_PROJECTAREA) && cli.hasOption(ListQueryItemsOptions.OPT_CONTRIB)) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.Common_SPECIFY_1_OF_2_ARGUMENTS, 
                                             new Object[] {cli.getDefinition().getOption(ListQueryItemsOptions.OPT_PROJECTAREA).getName(),
                                                           cli.getDefinition().getOption(ListQueryItemsOptions.OPT_CONTRIB).getName()}));
        }
        // JSON mode must be set before anything is printed, because printQueryItems and
        // printQueryItemJson read it back from config to choose the output format.
        config.setEnableJSON(cli.hasOption(CommonOptions.OPT_JSON));
        
        // The selector option is optional and its null default is passed through; a null selector
        // below means no name filtering.
        final IScmCommandLineArgument selector = ScmCommandLineArgument.create(cli.getOptionValue(ListQueryItemsOptions.OPT_SELECTOR, null), config);
        
        IFilesystemRestClient client = SubcommandUtil.setupDaemon(config);
        ITeamRepository repository;
        String nameFilter;
        // Without a selector the login uses only the repository arguments; with one, the login
        // goes through the selector and its item part becomes a partial, case-insensitive name
        // filter.
        if (selector == null) {
            repository = RepoUtil.loginUrlArgAnc(config, client);
            nameFilter = null; // no search string given, which means no filtering in the name
        } else {
            repository = RepoUtil.loginUrlArgAncestor(config, client, selector);
            nameFilter = selector.getItemSelector();
        }

        // Resolved after login because looking up a project area or contributor needs the
        // repository; null means the query is not restricted by owner.
        IAuditableHandle owner = getOwnerFilter(cli, repository);
        
        List<ScmQueryItem> queryItems = fetchQueryItems(repository, nameFilter, owner);
        printQueryItems(repository, queryItems);
    }

    private void printQueryItems(ITeamRepository repository, List<ScmQueryItem> queryItems) {
        boolean isJsonEnabled = config.isJSONEnabled();
        IndentingPrintStream printStream = config.getWrappedOutputStream();
        
        // In text mode an empty result prints only a message; in JSON mode the code falls through
        // so an empty query-items array is still emitted.
        if (queryItems.isEmpty() && !isJsonEnabled) {
            printStream.println(Messages.ListQueryItemsCmd_1);
            return;
        }
        
        // The JSON array is built in both modes; text mode reads its name, uuid, url and
        // result-type fields back out to format each line.
        JSONArray jQueryItems = jsonizeQueryItems(queryItems, repository);
        printQueryItemJson(jQueryItems);
        
        ICommandLine cli = this.config.getSubcommandCommandLine();
        // Without an explicit max-results or all option, a list that filled the default cap is treated as
        // possibly truncated. Exactly 25 results print the hint even if nothing more exists.
        if (!isJsonEnabled && !cli.hasOption(CommonOptions.OPT_MAXRESULTS) && !cli.hasOption(CommonOptions.OPT_ALL) && queryItems.size() >= DEFAULT_MAX_RESULT_SIZE) {
            printStream.println(NLS.bind(Messages.ListQueryItemsCmd_2, CommonOptions.OPT_MAXRESULTS.getName()));
        }
    }

    /**
     * Items are sorted before conversion, so the JSON array and the text lines come out in the
     * same order.
     */
    private JSONArray jsonizeQueryItems(List<ScmQueryItem> queryItems, ITeamRepository repository) {
        JSONArray jQueryItems = new JSONArray();
        queryItems = sortQueryItems(queryItems);
        for (ScmQueryItem queryItem : queryItems) {
            JSONObject json = jsonizeQueryItem(queryItem, repository);
            jQueryItems.add(json);
        }
        return jQueryItems;
    }

    /**
     * Copies the input so the caller's list keeps its order; names compare ignoring case, so
     * "alpha" sorts before "Beta".
     */
    private List<ScmQueryItem> sortQueryItems(List<ScmQueryItem> queryItems) {
        List<ScmQueryItem> sortedCompList = new ArrayList<ScmQueryItem>(queryItems);
        Collections.sort(sortedCompList, new Comparator<ScmQueryItem>() {
            public int compare(ScmQueryItem o1, ScmQueryItem o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        return sortedCompList;
    }

    private JSONObject jsonizeQueryItem(ScmQueryItem queryItem, ITeamRepository repository) {
        // Sets the name, id and repository URI fields; the result type is added below.
        JSONObject json = JSONPrintUtil.jsonize(queryItem.getName(), queryItem.getItemId(), repository.getRepositoryURI());
        String resultType = queryItem.getResultType();
        String jsonResultType;
        // The stored result type is a namespace URI and type name joined by a dot, so each known
        // item type is rebuilt the same way by getResultType and compared as a string; the first
        // match picks the label shown.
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
     * Builds "namespaceURI.name" for an item type, the same form fetchQueryItems sends as the
     * query's result type.
     */
    private String getResultType(IItemType itemType) {
        return new StringBuilder().append(itemType.getNamespaceURI()).
            append(".").append(itemType.getName()).toString(); //$NON-NLS-1$
    }

    @SuppressWarnings("unchecked")
    private void printQueryItemJson(JSONArray jQueryItems) {
        IndentingPrintStream out = this.config.getWrappedOutputStream();
        // JSON mode writes one object holding all items under query-items to the plain output
        // stream rather than the wrapped one, using print so no newline follows.
        if (config.isJSONEnabled()) {
            final JSONObject root = new JSONObject(); 
            root.put("query-items", jQueryItems); //$NON-NLS-1$
            config.getOutputStream().print(root.toString());
        } else {
            for (final Iterator iter = jQueryItems.iterator(); iter.hasNext();) {
                final JSONObject queryItem = (JSONObject)iter.next();
                // Builds a selector string through AliasUtil from the name, uuid and url fields
                // that jsonizeQueryItem stored, then prints it with the readable result type.
                String selector = AliasUtil.selector((String) queryItem.get("name"), //$NON-NLS-1$
                        UUID.valueOf((String) queryItem.get("uuid")), //$NON-NLS-1$
                        (String) queryItem.get("url"), RepoUtil.ItemType.QUERY_ITEM); //$NON-NLS-1$
                out.println(NLS.bind(Messages.ListQueryItemsCmd_10, selector, queryItem.get("result-type"))); //$NON-NLS-1$
            }
        }
    }

    /**
     * Builds the query criteria from the optional filters and runs the query page by page, keeping
     * only ScmQueryItem elements. It stops when the server reports no further page or maxResults
     * items have been gathered.
     */
    private List<ScmQueryItem> fetchQueryItems(ITeamRepository repository, String nameFilter, IAuditableHandle ownerFilter) throws FileSystemException {
        final int maxResults = getMaximumResultSize();
        final IScmRichClientRestService scmService = (IScmRichClientRestService)((IClientLibraryContext)repository).
            getServiceInterface(IScmRichClientRestService.class);
        int toFetch = maxResults;
        
        List<String> criteria = new ArrayList<String>();
        
        // An empty filter adds no criterion. Each criterion is a key line and a value line, so a
        // filter "build" becomes "Name:partial ignorecase", a newline, then "build".
        if (nameFilter != null && nameFilter.length() > 0)
            criteria.add("Name:partial ignorecase\n" + nameFilter);

        if (ownerFilter != null) {
            String type;
            // A contributor handle maps to the contributor owner kind and any other handle, here
            // the project area from getOwnerFilter, maps to projectarea; the value line is the
            // owner's UUID.
            if (ownerFilter instanceof IContributorHandle)
                type = "contributor";
            else
                type = "projectarea";
            criteria.add("Owner:" + type + "\n" + ownerFilter.getItemId().getUuidValue());
        }
        
        final IScmRichClientRestService.ParmsRunQuery queryParms = new IScmRichClientRestService.ParmsRunQuery();
        // Restricts the query to query items, using the same dotted form as getResultType.
        queryParms.resultType = new StringBuilder().append(IQueryItem.ITEM_TYPE.getNamespaceURI()).
            append('.').append(IQueryItem.ITEM_TYPE.getName()).toString();
        queryParms.criteria = criteria.toArray(new String[criteria.size()]);
        
        final List<ScmQueryItem> result = new ArrayList<ScmQueryItem>();
        
        try {
            boolean hasMore = true;
            
            // Iterate over pages until no more pages or we hit the maximum size
            while (hasMore) {
                // Each request asks only for what is still missing: with a cap of 25 and a first
                // page of 10 items, the second request asks for 15.
                queryParms.maxResultSize = toFetch;
                final ScmItemQueryResult dto = scmService.postRunQuery(queryParms);
                for (final Object element : dto.getItems()) {
                    if (element instanceof ScmQueryItem) {
                        ScmQueryItem queryItem = (ScmQueryItem)element;
                        result.add(queryItem);
                    }
                }
                
                // Update paging variables
                if (dto.getNextPage() == null || result.size() >= maxResults) {
                    hasMore = false;
                } else {
                    queryParms.pageTimestamp = dto.getNextPage().getLastTimestamp().getTime();
                    toFetch = maxResults - result.size();
                }
            }

        } catch (TeamRepositoryException e) {
            // Server failures are reported through the error stream with the repository URI and
            // rethrown as a FileSystemException.
            throw StatusHelper.wrap(Messages.ListQueryItemsCmd_0, e, config.getWrappedErrorStream(), repository.getRepositoryURI());
        }
        
        return result;
    }
    
    /**
     * The all option lifts the cap to Integer.MAX_VALUE, which lets the paging loop run until the
     * server has no more pages; otherwise the max-results value is used, defaulting to 25.
     */
    private int getMaximumResultSize() throws FileSystemException {
        final ICommandLine cli = config.getSubcommandCommandLine();
        int maxResults = cli.hasOption(CommonOptions.OPT_ALL) ? Integer.MAX_VALUE : RepoUtil.getMaxResultsOption(cli, DEFAULT_MAX_RESULT_SIZE);
        return maxResults;
    }
    
    /**
     * Returns the project area when one is named, else the contributor, else null; an empty option
     * value counts as absent. A name that matches nothing fails rather than falling back to an
     * unfiltered list.
     */
    private IAuditableHandle getOwnerFilter(ICommandLine cli, ITeamRepository repository) throws FileSystemException {
        final String projectAreaSelector = cli.getOption(ListQueryItemsOptions.OPT_PROJECTAREA, null);
        final String contribName = cli.getOption(ListQueryItemsOptions.OPT_CONTRIB, null);
        IProjectArea projectArea = null;
        
        if (projectAreaSelector != null && projectAreaSelector.length() != 0) {
            projectArea = RepoUtil.getProjectArea(repository, projectAreaSelector, config);
            if (projectArea == null)
                throw StatusHelper.failure(NLS.bind(Messages.ListCmd_NOPROJECTAREA, projectAreaSelector), null);
            return projectArea;
        } else if (contribName != null && contribName.length() > 0) {
            // Retrieve the specified contributor
            IContributor contributor = RepoUtil.fetchContributor(contribName, repository, config);
            if(contributor == null) {
                throw StatusHelper.argSyntax(NLS.bind(Messages.ListChangesetsCmd_INVALID_CONTRIBUTOR_IN_REPO, contribName, repository.getRepositoryURI()));
            }
            
            return contributor;
        } else {
            return null;
        }
    }

}
