package com.weldero.cem.otds.datamodel;

/**
 * Represents a return object from the list user partitions
 * call in the OTDS XML API.
 *
 */
public class ListUserPartitionsResult
	extends AbstractResponseImpl
{

    /**
     * Null until set; callers must check for null.
     */
    private UserPartition _userPartitions[];

    public UserPartition[] get_userPartitions()
    {
        return _userPartitions;
    }

    public void set_userPartitions( final UserPartition _userPartitions[] )
    {
        this._userPartitions = _userPartitions;
    }

}
