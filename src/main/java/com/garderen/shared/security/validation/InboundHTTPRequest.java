package com.garderen.shared.security.validation;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.core.SSOCookie;
import com.garderen.shared.security.exception.SecurityHeaderNotFoundException;
import com.garderen.shared.security.exception.VignetteSecurityException;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The InboundHTTPRequest class reads in security values from an http servlet request's headers, parameters and
 * cookies.
 */
public class InboundHTTPRequest extends InboundRequestBase {

    //==================================================================================================================
    // MEMBER VARIABLES
    //==================================================================================================================

    protected Map headers;
    protected Map params;
    protected SSOCookie ssoCookie;

    //==================================================================================================================
    // CONSTRUCTOR
    //==================================================================================================================

    /**
     * Construct an instance of InboundHTTPRequest from a ServletRequest
     * 
     * @param request
     * @throws VignetteSecurityException
     */
    public InboundHTTPRequest(HttpServletRequest request) throws VignetteSecurityException {
        // Passing null leaves the base value map empty, so lookups fall through to headers, the
        // SSO cookie and parameters.
        super(null);
        // Servlet parameter maps hold String[] values; getParamValue handles this as well as plain
        // String values.
        Map params = request.getParameterMap();
        Cookie[] cookies = request.getCookies();
        // getHeader returns only the first value of a repeated header, so only that value is
        // stored.
        Map headers = createHeaderMap(request);
        init(headers, params, cookies);
    }

    /**
     * Construct an instance of InboundHTTPRequest from a Map of headers, a Map of parameters and an array of servlet
     * cookies.
     * 
     * @param headers
     * @param params
     * @param cookies
     * @throws VignetteSecurityException
     */
    public InboundHTTPRequest(Map headers, Map params, Cookie[] cookies) throws VignetteSecurityException {
        super(null);
        init(headers, params, cookies);
    }

    /**
     * Construct an instance from a string of the format returned by serializeToString.
     * 
     * @param request
     * @throws VignetteSecurityException
     */
    protected InboundHTTPRequest(String request) throws VignetteSecurityException {
        super(request);
        // With no headers, parameters or cookie, securityInfoFound returns true. This constructor
        // therefore never throws SecurityHeaderNotFoundException.
        init(null, null, null);
    }

    /**
     * Stores the headers and parameters, extracts the SSO cookie and checks that security information is present.
     * 
     * @param headers
     * @param params
     * @param cookies
     * @throws VignetteSecurityException
     */
    private void init(Map headers, Map params, Cookie[] cookies) throws VignetteSecurityException {
        // Empty collections replace null so later code can use headers, params and cookies without
        // null checks. Collections.EMPTY_MAP is immutable.
        if (headers == null)
            headers = Collections.EMPTY_MAP;

        if (params == null)
            params = Collections.EMPTY_MAP;

        if (cookies == null)
            cookies = new Cookie[0];

        this.headers = headers;
        this.params = params;

        // Only the first cookie whose name matches the configured cookie name is used.
        Cookie secCookie = extractSSOCookie(cookies);
        if (secCookie != null)
            ssoCookie = new SSOCookie(secCookie);

        // This runs inside the constructor, so an overridden lookupValue in a subclass sees that
        // subclass's fields before they are assigned.
        if (!securityInfoFound())
            throw new SecurityHeaderNotFoundException("Security Header not present.");
    }

    /**
     * This method provides a way to inspect the inbound messages and make sure that the correct information was found
     * in the inbound message. If no headers, parameters or SSO cookie are present, the method returns true.
     * 
     * @return boolean TRUE indicating that security information was found on the inbound request or nothing was
     *         present to inspect, FALSE indicating a failure where security information was expected.
     */
    private boolean securityInfoFound() {
        // An entirely empty request passes. A username is required only when some header,
        // parameter or SSO cookie is present.
        boolean result = true;

        //if any thing is found, try for username
        if ((headers != null && headers.size() > 0) || (params != null && params.size() > 0) || ssoCookie != null) {
            String user = getUserName();
            result = (user != null && !user.equals(""));
        }

        return result;
    }

    /**
     * This method looks up the unique security cookie.
     * 
     * @param cookies - Array of cookies from the request
     * @return the security cookie if found, else NULL
     */
    private Cookie extractSSOCookie(Cookie[] cookies) {
        for (int i = 0; i < cookies.length; i++) {
            // Cookie names are compared case-sensitively with the configured key name.
            if (cookies[i].getName().equals(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.COOKIE_NAME)))
                return cookies[i];
        }

        return null;
    }

    /**
     * This method grabs the request header keys:values from the HttpServletRequest and places these values into a Map.
     * 
     * @param request - HttpServletRequest object being made from this instance of Servlet.
     * @return headers - Map of the request header name:value pairs
     */
    private Map createHeaderMap(HttpServletRequest request) {
        // Keys keep the case supplied by the container, and lookupValue matches them exactly.
        Map headers = new HashMap();

        Enumeration headerNames = request.getHeaderNames();

        while (headerNames.hasMoreElements()) {
            String name = (String) headerNames.nextElement();
            String value = request.getHeader(name);
            headers.put(name, value);
        }

        return headers;
    }

    /**
     * This method retrieves the security information key:value pairs from the request and returns the proper value.
     * 
     * @param key - the security key to find in the headers, SSO cookie or parameters
     * @return the String value of the key passed into this method, else returns NULL
     */
    @Override
    protected String lookupValue(String key) {
        String returnVal = null;

        // Precedence is deserialized values, then a header, then the SSO cookie, then parameters.
        // The cookie is consulted only when no header has the key. Parameters are used whenever
        // the value is still null.
        returnVal = super.lookupValue(key);
        if (returnVal == null) {
            if (headers.containsKey(key))
                returnVal = (String) headers.get(key);
            else if (ssoCookie != null)
                returnVal = ssoCookie.lookup(key);
            if (returnVal == null && params.containsKey(key))
                returnVal = getParamValue(key);
        }

        return returnVal;
    }

    /**
     * This method retrieves the value of a request parameter, using the first value if there are several.
     * 
     * @param paramName - security information key name
     * @return the String value of the parameter, else returns NULL
     */
    private String getParamValue(String paramName) {
        String result = null;

        if (params.containsKey(paramName)) {
            Object val = params.get(paramName);
            // A value from the servlet parameter map is a String[]; only its first element is
            // used. Any other value must be a String, or the cast fails.
            if (val instanceof String[])
                result = ((String[]) val)[0];
            else
                result = (String) val;
        }

        return result;
    }
}
