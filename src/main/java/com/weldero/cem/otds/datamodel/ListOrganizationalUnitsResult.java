package com.weldero.cem.otds.datamodel;

/**
 * Represents a return object from the list organization units
 * call in the OTDS XML API.
 *
 */
public class ListOrganizationalUnitsResult
	extends AbstractResponseImpl
{

    /**
     * Null until set; it is not changed to an empty array.
     */
    private OrganizationalUnit _organizationalUnits[];

    public OrganizationalUnit[] get_organizationalUnits()
    {
        return _organizationalUnits;
    }

    public void set_organizationalUnits( final OrganizationalUnit _organizationalUnits[] )
    {
        this._organizationalUnits = _organizationalUnits;
    }

}
