/*
 * Stand-in for the repository client library's repository connection, with its item manager and
 * the SCM and file system managers: the repository is a local JSON file.
 */
package com.ibm.team.repository.client.internal;

import com.ibm.team.filesystem.client.*;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.*;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.*;
import com.ibm.team.scm.client.*;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.internal.rich.rest.dto.*;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;

import java.io.File;
import java.util.*;

import org.eclipse.core.runtime.IProgressMonitor;
import org.json.simple.JSONObject;

/**
 * The repository whose URI is the path of its JSON file (absolute, or relative to the working
 * directory; "file:" may precede it). One per URI. Handles are the items themselves.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class TeamRepository implements ITeamRepository, IItemManager, IWorkspaceManager, IFileSystemManager, IClientLibraryContext,
        IScmRichClientRestService {
    private static final Map<String, TeamRepository> ALL = new HashMap<>();
    private final String uri;
    RepositoryFile file;

    private TeamRepository(String uri) { this.uri = uri; }

    public static synchronized ITeamRepository get(String uri) { return ALL.computeIfAbsent(uri, TeamRepository::new); }

    public String getRepositoryURI() { return uri; }

    public IItemManager itemManager() { return this; }

    public IFileSystemView getFileSystemView(IWorkspaceConnection ws) { return (IFileSystemView) ws; }

    /** Reads the file; any user name and password will do. */
    public synchronized void login(String user, String password, IProgressMonitor monitor) throws TeamRepositoryException {
        file = file != null ? file : new RepositoryFile(new File(uri.replaceFirst("^file:", "")).getAbsoluteFile());
        file.load();
    }

    private RepositoryFile file() throws TeamRepositoryException {
        if (file == null) {
            throw new TeamRepositoryException("Not logged in to " + uri);
        }
        return file;
    }

    /** The item afresh from the file, by the id of any handle (a file or folder by its state id). */
    private IItem fetch(Object h) throws TeamRepositoryException {
        if (h instanceof IVersionableHandle v) {
            return file().wrap("states", file.get("states", v.getStateId() == null ? null : v.getStateId().getUuidValue()));
        }
        String id = ((IItemHandle) h).getItemId().getUuidValue();
        for (String t : h instanceof Items.Item i ? List.of(i.table) : List.of("components", "changeSets", "baselines", "workspaces")) {
            if (file().obj(t, id) != null) {
                return file.wrap(t, file.obj(t, id));
            }
        }
        throw new ItemNotFoundException("No item " + id + " in " + uri);
    }

    // The flags and the monitor are ignored here. Each call wraps the JSON that was read at the
    // last login, so edits to the file show only after logging in again. The library uses the
    // flags to choose between cached and refreshed copies.
    public List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        List items = new ArrayList();
        for (Object h : handles) {
            items.add(fetch(h));
        }
        return items;
    }

    // The property list is ignored, and every item comes back complete. In the library a partial
    // fetch fills in only the named properties.
    public List fetchPartialItems(List handles, int flags, List<String> properties, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetchCompleteItems(handles, flags, monitor);
    }

    public IItem fetchPartialItem(IItemHandle handle, int flags, List<String> properties, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetch(handle);
    }

    public IVersionable fetchCompleteState(IVersionableHandle state, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IVersionable) fetch(state);
    }

    public IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle ws, IProgressMonitor monitor) throws TeamRepositoryException {
        return new WorkspaceConnection(this, RepositoryFile.s(file().get("workspaces", ws.getItemId().getUuidValue()), "id"));
    }

    /** Those with exactly that name; all for null. */
    public List<IWorkspaceHandle> findWorkspacesByName(String name, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IWorkspaceHandle> found = new ArrayList<>();
        for (Object o : file().table("workspaces")) {
            if (name == null || name.equals(((JSONObject) o).get("name"))) {
                found.add((IWorkspaceHandle) file.wrap("workspaces", (JSONObject) o));
            }
        }
        return found;
    }

    public Object getServiceInterface(Class<?> service) { return service.isInstance(this) ? this : null; }

    /** The project areas or contributors. */
    public List fetchAllItems(IItemType type, IProgressMonitor monitor) throws TeamRepositoryException {
        // The type is compared by identity, and any type other than the project area type gives
        // the contributors here. The library fetches the items of whichever type is passed.
        String table = type == IProjectArea.ITEM_TYPE ? "projectAreas" : "contributors";
        List items = new ArrayList();
        for (Object o : file().table(table)) {
            items.add(file.wrap(table, (JSONObject) o));
        }
        return items;
    }

    /** Query items in the order of their "modified" times, those after the page timestamp. */
    public ScmItemQueryResult postRunQuery(ParmsRunQuery parms) throws TeamRepositoryException {
        List<JSONObject> found = new ArrayList<>();
        String queryItemType = IQueryItem.ITEM_TYPE.getNamespaceURI() + "." + IQueryItem.ITEM_TYPE.getName();
        for (Object o : queryItemType.equals(parms.resultType) ? file().table("queryItems") : List.of()) {
            JSONObject q = (JSONObject) o;
            boolean meets = modified(q) > parms.pageTimestamp;
            for (String criterion : parms.criteria) {
                String value = criterion.substring(criterion.indexOf('\n') + 1);
                meets &= criterion.startsWith("Name:") ? RepositoryFile.s(q, "name").toLowerCase().contains(value.toLowerCase())
                        : value.equals(RepositoryFile.s(q, "owner"));
            }
            if (meets) {
                found.add(q);
            }
        }
        found.sort(Comparator.comparingLong(TeamRepository::modified));
        List<Object> page = new ArrayList<>();
        for (JSONObject q : found.subList(0, Math.min(found.size(), parms.maxResultSize))) {
            page.add(new ScmQueryItem(RepositoryFile.s(q, "name"), RepositoryFile.s(q, "id"), RepositoryFile.s(q, "resultType")));
        }
        return new ScmItemQueryResult(page, found.size() > page.size() && !page.isEmpty() ? new ScmItemQueryResult.Page(new Date(modified(found.get(page.size() - 1)))) : null);
    }

    private static long modified(JSONObject q) { return ((Number) q.getOrDefault("modified", 0L)).longValue(); }
}
