package com.weldero.cem.otds.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for aggregate responses that provide next-page cookies
 * and aggregate all responses on one or more basis of a filter,
 * response type and/or user partition.
 *
 *
 * @param <ResultClass> The type of results (such as {@link ListUsersResult}).
 * @param <ValueClass> the type of value within the results (such as {@link User}).
 */
public abstract class AggregateResponse<ResultClass extends PaginatedResponse, ValueClass>
	extends AbstractResponseImpl
{
	/**
	 * Grows across every page added, with no de-duplication.
	 */
	private final List<ValueClass> values = new ArrayList<ValueClass>();
	private Response wrappedResponse = null;
	private String partition = null;

    protected abstract ValueClass[] extractValues(ResultClass apiResponse);
	
	/**
     * The type of results (such as {@link ListGroupsResult}) that are aggregated.
     */
    public abstract Class<? extends ResultClass> getResultClass();
    
    /**
     * The type of values (such as {@link Group}) that are found within the results.
     */
    public abstract Class<? extends ValueClass> getValueClass();
    
    /**
     * Adds a page of results.
     */
    public void add(ResultClass apiResponse) {
		ValueClass[] items = extractValues(apiResponse);
		if (items != null) {
			values.addAll(Arrays.asList(items));
		}
		// Only the latest page is kept, so its next-page cookie drives the next request.
		wrappedResponse = apiResponse;
	}
	
	/**
	 * Values collected from all added pages.
	 */
	public List<ValueClass> getValues() {
		return values;
	}
	
	/**
	 * Results returned in the last page
	 */
	public Response getWrappedResponse() {
		return wrappedResponse;
	}
	
	public void setPartition(String partition) {
		this.partition = partition;
	}
	
	public String getPartition() {
		return partition;
	}
}
