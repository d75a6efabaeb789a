/*
 * Collects the four list results of one listObjects call into one response object: organizational
 * units, users, groups and user partitions. Each field is set on its own through its setter and
 * stays null until it is set. The class does not merge or cross-check the results, so callers read
 * each list result separately and must handle any of them being null.
 */
package com.weldero.cem.otds.datamodel;

/**
 * Helper entity to group together all the results from the listObjects
 * call.
 *
 */
public class AllObjectsResponse
	extends AbstractResponseImpl
{

    private ListOrganizationalUnitsResult listOrganizationalUnitsResult;
    private ListUsersResult listUsersResult;
    private ListGroupsResult listGroupsResult;
    private ListUserPartitionsResult listUserPartitionsResult;

    /**
     * Returns null when no groups result has been set.
     */
    public ListGroupsResult getListGroupsResult()
    {
        return listGroupsResult;
    }

    public void setListGroupsResult( final ListGroupsResult listGroupsResult )
    {
        this.listGroupsResult = listGroupsResult;
    }

    public ListOrganizationalUnitsResult getListOrganizationalUnitsResult()
    {
        return listOrganizationalUnitsResult;
    }

    public void setListOrganizationalUnitsResult( final ListOrganizationalUnitsResult listOrganizationalUnitsResult )
    {
        this.listOrganizationalUnitsResult = listOrganizationalUnitsResult;
    }

    public ListUserPartitionsResult getListUserPartitionsResult()
    {
        return listUserPartitionsResult;
    }

    public void setListUserPartitionsResult( final ListUserPartitionsResult listUserPartitionsResult )
    {
        this.listUserPartitionsResult = listUserPartitionsResult;
    }

    public ListUsersResult getListUsersResult()
    {
        return listUsersResult;
    }

    public void setListUsersResult( final ListUsersResult listUsersResult )
    {
        this.listUsersResult = listUsersResult;
    }
}
