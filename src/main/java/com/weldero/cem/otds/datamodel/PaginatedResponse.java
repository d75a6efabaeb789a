/*
 * Holds the paging state shared by list results: the page size requested, the page size actually
 * returned, the filter used, and the cookie tied to the next page. Subclasses add the items of the
 * page. All four fields are plain values set by whoever builds the response.
 */
package com.weldero.cem.otds.datamodel;

/**
 * Represents a return object from a call to OTDS that is paginated
 *
 */
public abstract class PaginatedResponse
	extends AbstractResponseImpl
{

    private int actualPageSize;
    /**
     * Stays null until a setter assigns it.
     */
    private String nextPageCookie;
    private String requestedFilter;
    private int requestedPageSize;


    public int getActualPageSize()
    {
        return actualPageSize;
    }

    public void setActualPageSize( final int actualPageSize )
    {
        this.actualPageSize = actualPageSize;
    }

    public String getNextPageCookie()
    {
        return nextPageCookie;
    }

    public void setNextPageCookie( final String nextPageCookie )
    {
        this.nextPageCookie = nextPageCookie;
    }

    public String getRequestedFilter()
    {
        return requestedFilter;
    }

    public void setRequestedFilter( final String requestedFilter )
    {
        this.requestedFilter = requestedFilter;
    }

    public int getRequestedPageSize()
    {
        return requestedPageSize;
    }

    public void setRequestedPageSize( final int requestedPageSize )
    {
        this.requestedPageSize = requestedPageSize;
    }

}
