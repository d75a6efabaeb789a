/*
 * Builds one HttpClient with a multi-threaded connection manager when the class loads, and hands
 * that same client to every caller through a static accessor, so all callers share one connection
 * pool. The pool settings come from JVM system properties whose keys start with
 * "otds.httpclient.". Three known keys override the built-in defaults. Every other matching key is
 * passed to the connection manager params with the prefix removed, typed by the first parse that
 * succeeds. Properties are read only once, so changing them later has no effect on the client.
 */
package com.weldero.cem.otds;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Holds a shared HttpClient backed by a multi-threaded connection manager.
 *
 */
public class HttpClientManager {

	/**
	 * Maximum number of connections allowed for a host/port combination.
	 */
	private final String MAX_CONNECTIONS_PER_HOST = "otds.httpclient.max.connections.per.host";
	/**
	 * Used when the property is absent; the limit applies to each host and port pair.
	 */
	private final int DEFAULT_MAX_CONNECTIONS_PER_HOST = 10;
	
	/**
	 * Maximum time to wait for a response from the client.
	 */
	private final String SO_TIMEOUT = "otds.httpclient.so.timeout";
	/**
	 * In milliseconds, so 120000 is two minutes.
	 */
	private final int DEFAULT_SO_TIMEOUT = 120000;
	
	/**
	 * Maximum time to wait to make a connection.
	 */
	private final String CONNECTION_TIMEOUT = "otds.httpclient.connection.timeout";
	/**
	 * In milliseconds, so 20000 is twenty seconds.
	 */
	private final int DEFAULT_CONNECTION_TIMEOUT = 20000;
	
	private HttpClient httpClient;
	
	/**
	 * Created eagerly during class initialization, so a bad numeric property surfaces as an
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static HttpClientManager clientManager = new HttpClientManager();
	
	private HttpClientManager() {
		// Params are applied right after construction, before any caller can reach the client.
		this.httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());
		this.httpClient.getHttpConnectionManager()
                       .setParams(initializeParams());
	}
	
	/**
	 * Every caller gets the same instance, so a change made to it through one caller is seen by
	 * all.
	 */
	public static HttpClient getHttpClientInstance(){
		return clientManager.httpClient;
	}
	
	/**
	 * Loads the configuration properties for the HTTP Client.
	 * 
	 * @return the properties
	 */
	private HttpConnectionManagerParams initializeParams() {

		// Known keys are removed from this map as they are consumed, so whatever is left over
		// feeds the generic loop below.
		Map<String,String> paramsMap = new HashMap<String,String>();
        Properties properties = System.getProperties();

        // copy all the properties beginning with "otds.httpclient" into the paramsMap
        Enumeration enumeration = properties.keys();
        while(enumeration.hasMoreElements()) {
        	String key = (String) enumeration.nextElement();
        	// The trailing dot in the prefix also guarantees that the split below yields a second
        	// element.
        	if (key.startsWith("otds.httpclient.")) {
        		String value = (String) properties.get(key);
        		paramsMap.put(key, value);
        	}
        }

        // pull out the values from the params.
		HttpConnectionManagerParams params = new HttpConnectionManagerParams();
		
        int max_connections_per_host = DEFAULT_MAX_CONNECTIONS_PER_HOST;
        if (paramsMap.containsKey(MAX_CONNECTIONS_PER_HOST)) {
	        // A value that is not an integer, such as "ten", throws NumberFormatException and
	        // aborts construction.
	        max_connections_per_host = Integer.parseInt(paramsMap.get(MAX_CONNECTIONS_PER_HOST));
	        // Removing the key stops it from being set a second time as a generic parameter.
	        paramsMap.remove(MAX_CONNECTIONS_PER_HOST);
        }
        
        int so_timeout = DEFAULT_SO_TIMEOUT;
        if (paramsMap.containsKey(SO_TIMEOUT)){
	        so_timeout = Integer.parseInt(paramsMap.get(SO_TIMEOUT));
	        paramsMap.remove(SO_TIMEOUT);
        }
        
        int connection_timeout = DEFAULT_CONNECTION_TIMEOUT;
        if (paramsMap.containsKey(CONNECTION_TIMEOUT)) {
	        connection_timeout = Integer.parseInt(paramsMap.get(CONNECTION_TIMEOUT));
	        paramsMap.remove(CONNECTION_TIMEOUT);
        }
        
        params.setDefaultMaxConnectionsPerHost(max_connections_per_host);
        params.setSoTimeout(so_timeout);
        params.setConnectionTimeout(connection_timeout);

        // set the remaining *additional* params.
        Iterator<Map.Entry<String, String>> entryIterator = paramsMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
        	Map.Entry<String,String> entry = entryIterator.next();
        	String key = entry.getKey(), value = entry.getValue();
        	// Strips the prefix, for example "otds.httpclient.foo.bar" splits into "" and
        	// "foo.bar", and the second part is used.
        	key = key.split("otds\\.httpclient\\.")[1];

        	// Only exact lowercase "true" or "false" become booleans; "TRUE" falls through and
        	// ends up stored as a string.
        	if (value.equals("true") || value.equals("false")) {
        		params.setBooleanParameter(key, Boolean.parseBoolean(value));
        	} else {
        		// The narrowest type that parses wins: "500" becomes an int, "3000000000" is
        		// beyond int range and becomes a long, "0.5" becomes a double, and "abc" stays a
        		// string.
        		try {
        			int intValue = Integer.parseInt(value);
            		params.setIntParameter(key, intValue);
        		} catch (NumberFormatException ex) {
        			try {
        				long longValue = Long.parseLong(value);
                		params.setLongParameter(key, longValue);
        			} catch (NumberFormatException ex2) {
        				try {
        					double doubleValue = Double.parseDouble(value);
                    		params.setDoubleParameter(key, doubleValue);
        				} catch (NumberFormatException ex3) {
        					params.setParameter(key, value);
        				}
        			}
        		}
        	}
        }

		return params;
	}
}
