package com.weldero.cem.otds;

/**
 * Responsible for persisting the secret.
 * 
 *
 */
public interface OtdsRestApiPersistence {
	
	/**
	 * Save the persistent secret.
	 */
	public void saveSecret(String secret) throws Exception;
	
	/**
	 * Load the persistent secret.
	 * 
	 * @return the secret or null if unable to load the secret.
	 */
	public String loadSecret();
}
