package com.ibm.team.filesystem.cli.client.internal.flowcommands;

/**
 * A change to one file or folder, as it is shown to the user.
 */
public interface IChangeDescription {

	enum ConflictType {
		NONE, CONFLICTED, AUTOMERGE, INCIDENTAL
	}

	/**
	 * Each change kind has a NONE value for when the item has no change of that kind.
	 */
	enum StructuralChange {
		NONE, ADD, DELETE, MOVE, RENAME
	}

	enum ContentChange {
		NONE, MODIFIED
	}

	enum PropertyChange {
		NONE, MODIFIED
	}

	String getCurrentPath();

	ConflictType getConflictType();

	StructuralChange getStructuralChange();

	ContentChange getContentChange();

	PropertyChange getPropertyChange();

	/**
	 * @return a description of the change, or null when there is none
	 */
	String computeDescription();
}
