/*
 * Stand-in for the SCM library's query service.
 */
package com.ibm.team.scm.common.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmItemQueryResult;

/** Runs queries over the repository's query items. */
public interface IScmRichClientRestService {

    /** A query: items of the result type that meet every criterion ("Field:qualifier\\nvalue"), a page at a time. */
    class ParmsRunQuery {
        public String resultType;
        public String[] criteria;
        public int maxResultSize;
        public long pageTimestamp;
    }

    ScmItemQueryResult postRunQuery(ParmsRunQuery parms) throws TeamRepositoryException;
}
