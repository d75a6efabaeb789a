package com.garderen.shared.security.license;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.core.SSOCookie;
import com.garderen.shared.security.exception.VignetteSecurityException;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * Inbound license carrier built from HTTP headers, query parameters and the SSO cookie; subclasses
 * add further sources by overriding lookupValue.
 */
public class InboundHTTPResponse implements InboundResponse
{

    protected Map headers;
    protected Map params;
    protected SSOCookie ssoCookie;


    /**
     * Description:   Base InboundResponse constructor that takes a map of headers,
     * a map of query string parameters, and a cookie array.  Some of these may or may not
     * be available depending on the context of the inbound request.
     *
     * @param headers
     * @param params
     * @param cookies
     * @throws VignetteSecurityException
     */
    protected InboundHTTPResponse(Map headers, Map params, Cookie[] cookies)
            throws VignetteSecurityException
    {
        super();
        // Runs before any subclass constructor body, so subclass fields are still unset while init
        // executes.
        init(headers, params, cookies);
    }

    /**
     * Description: Replaces null arguments with empty values and extracts the SSO cookie.
     *
     * @param headers
     * @param params
     * @param cookies
     * @throws VignetteSecurityException
     */
    private void init(Map headers, Map params, Cookie[] cookies)
            throws VignetteSecurityException
    {
        // Null maps and arrays become empty ones, so lookupValue and extractSSOCookie never test
        // for null.
        if (headers == null)
        {
            headers = Collections.EMPTY_MAP;
        }
        if (params == null)
        {
            params = Collections.EMPTY_MAP;
        }
        if (cookies == null)
        {
            cookies = new Cookie[]
            {
            };
        }

        this.headers = headers;
        this.params = params;

        // When no cookie carries the configured name, ssoCookie stays null and lookupValue skips
        // the cookie source.
        Cookie secCookie = extractSSOCookie(cookies);

        if (secCookie != null)
        {
            ssoCookie = new SSOCookie(secCookie);
        }
    }

    /**
     * Description: Find and return the first security cookie in the cookies array.
     *
     * @param cookies
     * @return the security cookie, or null if none is present
     */
    private Cookie extractSSOCookie(Cookie[] cookies)
    {
        for (int i = 0; i < cookies.length; i++)
        {
            // The configured key name is looked up again for each cookie; only the first match is
            // used, and later duplicates are ignored.
            if (cookies[i].getName().equals(SecurityConfiguration.getSecurityKeyName(
                    SecurityConfiguration.COOKIE_NAME)))
            {
                return cookies[i];
            }
        }
        return null;
    }

    /**
     * Retrieves the value of the license header from the implementing Inbound*Response
     * class.
     *
     * @return may return null if the license is not found in one of the implemented
     * mechanisms.
     * @throws VignetteSecurityException
     * @see SecurityConfiguration#getSecurityKeyName(String)
     */
    public String getLicense()
            throws VignetteSecurityException
    {

        return lookupValue(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.LICENSE_KEY));
    }


    /**
     * Sources are tried in a fixed order: headers, then the SSO cookie, then params. Params are
     * read when the cookie is absent or lacks the key.
     */
    protected String lookupValue(String key)
    {
        String returnVal = null;
        // A header whose key is present but maps to null keeps the cookie from being read, because
        // containsKey is tested rather than the value.
        if (headers.containsKey(key))
        {
            returnVal = (String) headers.get(key);
        }
        else if (ssoCookie != null)
        {
            returnVal = ssoCookie.lookup(key);
        }
        if (returnVal == null && params.containsKey(key))
        {
            returnVal = (String) params.get(key);
        }
        return returnVal;
    }
}
