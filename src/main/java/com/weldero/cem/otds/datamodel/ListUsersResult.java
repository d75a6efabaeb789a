package com.weldero.cem.otds.datamodel;

/**
 * One page of a listing of users.
 *
 */
public class ListUsersResult
	extends PaginatedResponse
{

    /**
     * Null when the page holds no users.
     */
    private User [] users;

    /**
     * Check for null before iterating; an empty page leaves this null.
     */
    public User [] getUsers()
    {
        return users;
    }

    public void setUsers( final User [] users )
    {
        this.users = users;
    }
}
