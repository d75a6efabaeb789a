package com.weldero.cem.otds.datamodel;

/**
 * Aggregates the information for {@link ListUsersResult} entity to present to the user.
 *
 */
public class AggregateUsersResponse
	extends AggregateResponse<ListUsersResult,User>
{
    /**
     * May return null when the page holds no users; add() tolerates that.
     */
    @Override
    protected User[] extractValues(ListUsersResult apiResponse) {
        return apiResponse.getUsers();
    }
	
	@Override
	public Class<? extends ListUsersResult> getResultClass() {
	    return ListUsersResult.class;
	}

	@Override
	public Class<? extends User> getValueClass() {
	    return User.class;
	}
}
