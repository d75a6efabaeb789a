package com.weldero.cem.otds.datamodel;

/**
 * One page of a listing of groups.
 *
 */
public class ListGroupsResult
	extends PaginatedResponse
{

    /**
     * Null when the page holds no groups.
     */
    private Group [] groups;

    /**
     * Returns the array itself; callers must check for null before iterating.
     */
    public Group [] getGroups()
    {
        return groups;
    }

    public void setGroups( final Group [] groups )
    {
        this.groups = groups;
    }
}
