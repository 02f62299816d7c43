/*
 * Stand-in for the file system library's file state.
 */
package com.ibm.team.filesystem.common;

import com.ibm.team.scm.common.IVersionable;

/** One version of a file (folders are not file items). */
public interface IFileItem extends IVersionable {
    String getContent();
}
