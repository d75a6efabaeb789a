package com.weldero.cem.otds.datamodel;

/**
 * Aggregates the information for {@link ListGroupsResult} entity to present to the user.
 *
 */
public class AggregateGroupsResponse extends AggregateResponse<ListGroupsResult,Group> {

	 /**
	  * May return null; add() skips null arrays.
	  */
	 @Override
     protected Group[] extractValues(ListGroupsResult apiResponse) {
		 return apiResponse.getGroups();
     }

	@Override
	public Class<? extends ListGroupsResult> getResultClass() {
	    return ListGroupsResult.class;
	}

	@Override
	public Class<? extends Group> getValueClass() {
	    return Group.class;
	}
}
