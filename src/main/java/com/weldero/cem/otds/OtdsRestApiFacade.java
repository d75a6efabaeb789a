package com.weldero.cem.otds;

import com.weldero.cem.otds.datamodel.AggregateGroupsResponse;
import com.weldero.cem.otds.datamodel.AggregateResponse;
import com.weldero.cem.otds.datamodel.AggregateUsersResponse;
import com.weldero.cem.otds.datamodel.AllObjectsResponse;
import com.weldero.cem.otds.datamodel.Attribute;
import com.weldero.cem.otds.datamodel.AuthenticationParams;
import com.weldero.cem.otds.datamodel.AuthenticationResponse;
import com.weldero.cem.otds.datamodel.BooleanResponse;
import com.weldero.cem.otds.datamodel.EmptyResponse;
import com.weldero.cem.otds.datamodel.ErrorResponse;
import com.weldero.cem.otds.datamodel.Group;
import com.weldero.cem.otds.datamodel.GroupResponse;
import com.weldero.cem.otds.datamodel.MapResponse;
import com.weldero.cem.otds.datamodel.PaginatedResponse;
import com.weldero.cem.otds.datamodel.PasswordParams;
import com.weldero.cem.otds.datamodel.PasswordPolicyResponse;
import com.weldero.cem.otds.datamodel.ResourceAuthParams;
import com.weldero.cem.otds.datamodel.Response;
import com.weldero.cem.otds.datamodel.StringList;
import com.weldero.cem.otds.datamodel.TicketParams;
import com.weldero.cem.otds.datamodel.TicketResponse;
import com.weldero.cem.otds.datamodel.User;
import com.weldero.cem.otds.datamodel.UserResponse;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * OtdsRestApiFacade is a facade to the OpenText Directory Services (OTDS) REST API for creating and
 * manipulating users and groups. getInstance() manages multiple instances: a single instance is returned
 * for the same REST base Url, Resource ID, persistence object and timeout.
 * <p>
 * An instance of this class is thread safe and may be long-lived.  If it is desirable to provide an instance
 * that may be reused across program invocations, pass an OtdsRestApiPersistence instance whose loadSecret()
 * and saveSecret(secret) keep the resource secret.
 *
 */
public class OtdsRestApiFacade
{
  protected static final Map<String, String> emptyParams = Collections.emptyMap();
  protected static final Map<String, Object> emptyBody = Collections.emptyMap();

  private static Map<String, OtdsRestApiFacade> INSTANCES = new HashMap<String, OtdsRestApiFacade>();

  private static final Set<String> EXPIRED_TICKET_RESPONSES = new HashSet<String>(Arrays.asList("expired OTDS ticket","com.weldero.otds.OtdsException: Expired OTDS SSO ticket"));
  public static final String OTADMIN = "otadmin@otds.admin";
  public static final String GIVEN_NAME_ATTRIBUTE = "givenName";
  public static final String SN_ATTRIBUTE = "sn";
  public static final String USER_PASSWORD_ATTRIBUTE = "userPassword";
  public static final String CANNOT_CHANGE_PASSWORD_ATTRIBUTE = "UserCannotChangePassword";
  public static final String MUST_CHANGE_PASSWORD_ATTRIBUTE = "UserMustChangePasswordAtNextSignIn";
  public static final String PASSWORD_NEVER_EXPIRES_ATTRIBUTE = "PasswordNeverExpires";
  public static final Set<String> REQUIRED_USER_CREATION_ATTRIBUTES = new HashSet<String>(Arrays.asList(
     GIVEN_NAME_ATTRIBUTE, SN_ATTRIBUTE, USER_PASSWORD_ATTRIBUTE ));
  public static final String BASE_CONTEXT = "ou=IdentityProviders,dc=identity,dc=opentext,dc=net";
  public static final String BASE_CONTEXT_SUFFIX = "," + BASE_CONTEXT;

  private static final String AUTHENTICATION_COLLECTION = "authentication";
  private static final String USERS_COLLECTION = "users";
  private static final String GROUPS_COLLECTION = "groups";
  private static final String RESOURCES_COLLECTION = "resources";
  private static final String PARTITIONS_COLLECTION  = "partitions";
  private static final String SYSTEMCONFIG_COLLECTION = "systemconfig";
  private static final String REST = "rest";
  private static final String AUTHENTICATION_URI = "/" + REST + "/" + AUTHENTICATION_COLLECTION;
  private static final String USERS_URI = "/" + REST + "/" + USERS_COLLECTION;
  private static final String GROUPS_URI = "/" + REST + "/" + GROUPS_COLLECTION;
  private static final String RESOURCES_URI = "/" + REST + "/" + RESOURCES_COLLECTION;
  private static final String PARTITIONS_URI = "/" + REST + "/" + PARTITIONS_COLLECTION;
  private static final String SYSTEMCONFIG_URI = "/" + REST + "/" + SYSTEMCONFIG_COLLECTION;

  private final URL baseUrl;
  private final String resourceId;
  private final OtdsRestApiPersistence persistence;

  private Map<String, String> tickets = new ConcurrentHashMap<String, String>();
  private Map<String, String> credentials = new ConcurrentHashMap<String, String>();
  private volatile String secret;
  private final HttpClient httpClient;

  /** Default Connection Timeout */
  public static final int DEFAULT_CONNECTION_TIMEOUT = 20000;

  private static final String RESOURCE_URI = "/" + REST + "/resource";

  /**
   * Instances of this class are cached and shared; obtain them through getInstance().  When this class
   * is brought down in a short-lived program, its consumer should call OtdsRestApiFacade.shutdown().
   * <p>
   *
   * @param baseUrl REST server Url such as "http://otds.example:8080/otdsws"
   * @param resourceId Name of resource that corresponds to application
   * @param persistence storage used to save and load the secret of this resource
   * @throws OtdsRestApiException The base Url is malformed
   */
  private OtdsRestApiFacade(String baseUrl, String resourceId, OtdsRestApiPersistence persistence) throws OtdsRestApiException
  {
    this.resourceId = resourceId;
    // A single trailing slash is removed so that the "/rest/..." paths joined in getSafeUrl do not
    // produce a double slash.
    String urlString = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    try
    {
      this.baseUrl = new URL(urlString);
    }
    catch( MalformedURLException e )
    {
      throw new OtdsRestApiException(e);
    }
    this.persistence = persistence;
    this.httpClient = HttpClientManager.getHttpClientInstance();
  }

  public static synchronized OtdsRestApiFacade getInstance(String baseUrl, String resourceId,
                                                           OtdsRestApiPersistence persistence) throws OtdsRestApiException
  {
    return getInstance(baseUrl, resourceId, persistence, DEFAULT_CONNECTION_TIMEOUT);
  }

  public static synchronized OtdsRestApiFacade getInstance(String baseUrl, String resourceId,
                                                           OtdsRestApiPersistence persistence, int timeout) throws OtdsRestApiException
  {
    String key = baseUrl + "|" + resourceId + "|" + System.identityHashCode(persistence) + "|" + timeout;
    OtdsRestApiFacade result = INSTANCES.get(key);
    if (result == null) {
      result = new OtdsRestApiFacade(baseUrl, resourceId, persistence);
      /** Attempt to Authenticate the Resource Id */
      if (null != resourceId)
      {
        // If resource authentication throws, the exception leaves getInstance before put, so a
        // facade that could not authenticate is never cached and the next call tries again.
        result.getResourceTicket();
      }
      // only add to map if resource ID authentication is successful
      INSTANCES.put(key, result);
    }
    return result;
  }

  /**
   * Set OTDS credential for external user
   * @param otdsUserId Internal OTDS user Id
   * @param password Password
   */
  public void setCredentials(String otdsUserId, String password) {
    credentials.put(otdsUserId, password);
  }

  private String getCredentials(String otdsUserId) {
    return credentials.get(otdsUserId);
  }

  public static synchronized void shutdown()
  {
    for (OtdsRestApiFacade instance : INSTANCES.values()) {
      try {
        instance.deactivate();
      } catch( OtdsRestApiException e ) {
        // ignore
      }
    }
  }

  /**
   * Order of sources: the cached value, then a new secret from activate(), then the persisted one.
   * A new secret is saved; if saving fails the resource is deactivated and the secret cleared, so
   * the next call starts over. May return null when nothing yields a secret.
   */
  public String getSecret()
  {
    // Attempt to get secret from OTDS if memory cache is empty
    if (this.secret == null)
    {
      try
      {
        // Get cannonical secret from OTDS if possible
        this.secret = this.activate();
        // Re-save new secret if the above action was able to get one from OTDS
        if (this.secret != null)
        {
          try
          {
            this.persistence.saveSecret(this.secret);
          }
          catch( Exception e ) {
            // persistence failed (say from bad directory permissions), so try deactivate and reload
            // it next time around since persistence isn't possible
            this.deactivate();
            this.secret = null;
          }
        }
        else
        {
          this.secret = this.persistence.loadSecret();
        }
      }
      catch( OtdsRestApiException e )
      {
        // request to activate failed, try reading secret from persistence
        this.secret = this.persistence.loadSecret();
      }
    }
    return this.secret;
  }

  /**
   * Get Ticket for the Resource ID, authenticating the resource if no ticket is cached.
   * @return ticket of the resource
   * @throws OtdsRestApiException if authentication of the resource fails
   */
  public String getResourceTicket() throws OtdsRestApiException {
    // Tickets are cached per principal with no expiry; a stale ticket is only replaced when
    // execute() sees an expired-ticket error.
    String result = tickets.get(resourceId);
    if (result == null) {
      // authenticate if no ticket cached
      result = authenticateAsResource();
      if (result != null) {
        tickets.put(resourceId, result);
      }
    }
    return result;
  }

  /** Get ticket for the given user, authenticating with the stored credentials; null on failure to authenticate */
  public String getUserTicket(String otdsUserId) throws OtdsRestApiException {
    String result = tickets.get(otdsUserId);
    if (result == null) {
      // authenticate if no ticket cached (on failure, returns error response)
      Response response = authenticateAsUser(otdsUserId, getCredentials(otdsUserId), true);
      /**
       * A successful authentication returns an AuthenticationResponse holding the Ticket,
       * otherwise an ErrorResponse is returned and no ticket is cached.
       */
      if (response instanceof AuthenticationResponse) {
        result = ((AuthenticationResponse) response).getTicket();
          // Only a successful AuthenticationResponse is cached; authenticateAsUser already turns a
          // null ticket into an ErrorResponse, so no null is stored here.
          tickets.put(otdsUserId, result);
        }
    }

    return result;
  }

  /**
   * The resource id takes priority: a principal equal to resourceId uses the resource secret
   * rather than stored user credentials. A null principal means the request is sent without a
   * ticket.
   */
  private String getPrincipalTicket(String principal) throws OtdsRestApiException {
    String ticket = null;
    if (resourceId != null && resourceId.equals(principal)) {
      ticket = getResourceTicket();
    } else if (principal != null) {
      ticket = getUserTicket(principal);
    } // else principal == null, means no ticket

    return ticket;
  }

  private void clearTicket(String principal) {
    tickets.remove(principal);
  }

  //
  // private API and implementation
  //

  protected String activate() throws OtdsRestApiException {
    // Sent without a ticket (principal null) since the resource has no secret yet. On 200 the
    // secret comes from the "secretKey" entry and may be null if the server omits it.
    String uri = RESOURCE_URI + "/" + resourceId + "/activate";
    Response response = post(uri, emptyParams, null, emptyBody, MapResponse.class);

    int status = response.getHttpStatus();
    if( status == HttpServletResponse.SC_OK ) {
      MapResponse result = (MapResponse)response;
      return (String)result.get("secretKey");
    } else if (status == HttpServletResponse.SC_BAD_REQUEST ) {
      throw new OtdsRestApiException((ErrorResponse) response);
    } else {
      throw new OtdsRestApiException("Failed to activate resource");
    }

  }

  protected void deactivate() throws OtdsRestApiException {
    String uri = RESOURCE_URI + "/" + resourceId + "/deactivate";

    // Uses the cached secret field directly, not getSecret(), so a facade that never obtained a
    // secret sends a null one.
    ResourceAuthParams body = new ResourceAuthParams.Builder().secureSecret(secret).build();
    Response response = post(uri, emptyParams, null, body, MapResponse.class);

    int status = response.getHttpStatus();
    if( isValid(status) ) {
      return;
    } else if ( status == HttpServletResponse.SC_BAD_REQUEST) {
      throw new OtdsRestApiException((ErrorResponse) response);
    } else {
      throw new OtdsRestApiException("Failed to deactivate resource");
    }
  }

  /**
   * Authenticate given resource (used only internally because resource should always be authenticated)
   * @return ticket
   * @throws OtdsRestApiException if authentication fails
   */
  protected String authenticateAsResource() throws OtdsRestApiException {
    String secureSecret = getSecret();

    String uri = AUTHENTICATION_URI + "/credentials";
    AuthenticationParams body = new AuthenticationParams.Builder().sourceResourceId(resourceId).secureSecret(secureSecret).build();
    Response response = post(uri, emptyParams, null, body, AuthenticationResponse.class);

    if(response instanceof AuthenticationResponse) {
      return ((AuthenticationResponse)response).getTicket();
    } else {
      throw new OtdsRestApiException("Failed to authenticate as resource");
    }
  }

  /**
   * Redirect to OTDS login page, asking for the ticket to be posted back
   * @param response
   * @param returnUrl
   * @throws OtdsRestApiException
   */
  public void loginRedirect(HttpServletResponse response, final String returnUrl) throws OtdsRestApiException {
    String uri = "/login";
    final String rfa = ":" +  returnUrl;
    Map<String, String> params = new LinkedHashMap<String, String>() { {
      put("RFA", rfa);
      put("PostTicket", "true");
    } };

    redirect(response, uri, params);
  }


  /**
   * Validate User Ticket
   * @param userTicket
   * @return TicketResponse if successful, ErrorResponse otherwise
   * @throws OtdsRestApiException
   */
  public Response validateUserTicket(String userTicket) throws OtdsRestApiException {
    String uri = AUTHENTICATION_URI + "/resource/validation";
	  String secureSecret = getSecret();
    TicketParams body = new TicketParams.Builder().ticket(userTicket).sourceResourceId(resourceId).secureSecret(secureSecret).build();
    return post(uri, emptyParams, null, body, TicketResponse.class);
  }

  /**
   * Authenticate user withcredentials
   * @param otdsUserId User ID in OTDS
   * @param password User password in plain text
   * @return AuthenticationResponse if successful, ErrorResponse otherwise
   * @throws OtdsRestApiException
   */
  public Response authenticateAsUser(String otdsUserId, String password, boolean requestSsoTicket) throws OtdsRestApiException {
    // Don't attempt to authenticate a resource that has not been activated
    if (resourceId != null && getSecret() == null) {
      return synthesizeErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
                       "Resource has not been activated");
    }

    String uri = AUTHENTICATION_URI + "/credentials";

    AuthenticationParams.Builder builder = new AuthenticationParams.Builder().userName(otdsUserId).password(password);
    // Without an SSO ticket the ticket is requested for this resource only; with one, no target
    // resource is sent.
    if( !requestSsoTicket ) {
      builder.targetResourceId(resourceId);
    }
    AuthenticationParams params = builder.build();
    Response response = post(uri, emptyParams, null, params, AuthenticationResponse.class);
    if ((response instanceof AuthenticationResponse) && (((AuthenticationResponse) response).getTicket() == null)) {
      return synthesizeErrorResponse(HttpServletResponse.SC_BAD_REQUEST,
                       "No ticket returned");
    }
    return response;
  }

  private static boolean isValid(int status) {
    // Any 2xx counts as success, as does 304; for example 201 and 204 pass, 302 does not.
    return status / 100 == 2 || status == HttpServletResponse.SC_NOT_MODIFIED;
  }

  // 
  // Various utility methods for implementing get(), post(), etc.  These encode URLs safely and use the
  // Apache HTTP Client.
  //

  private Response get(String uri, Map<String, String> queryStringParams, String principal, Class resultClass) throws OtdsRestApiException {
    // The query string is set separately, because getSafeUrl builds the path only.
    GetMethod method = new GetMethod(getSafeUrl(uri));
    if( queryStringParams.size() > 0 ) {
      method.setQueryString(getSafeQueryString(queryStringParams));
    }
    return execute(method, principal, resultClass);
  }

  private Response post(String uri, Map<String, String> params, String principal, Object body,
                            Class<? extends Response> resultClass) throws OtdsRestApiException {
    PostMethod method = new PostMethod(getSafeUrl(uri));
    for( Map.Entry<String, String> entry : params.entrySet() ) {
      method.setParameter(entry.getKey(), entry.getValue());
    }
    return execute(method, principal, body, resultClass);
  }

  private Response put(String uri, String principal, Object body, Class<? extends Response> resultClass) throws OtdsRestApiException {
    PutMethod method = new PutMethod(getSafeUrl(uri));
    return execute(method, principal, body, resultClass);
  }

  private Response patch(String uri, String principal, Object body, Class<? extends Response> resultClass) throws OtdsRestApiException {
    PatchMethod method = new PatchMethod(getSafeUrl(uri));
    return execute(method, principal, body, resultClass);
  }

  private Response delete(String uri, String principal, Class<? extends Response> resultClass) throws OtdsRestApiException {
    DeleteMethod method = new DeleteMethod(getSafeUrl(uri));
    return execute(method, principal, resultClass);
  }

  /**
   * The body is sent as UTF-8 JSON; any serialisation error becomes an OtdsRestApiException before
   * any request is made.
   */
  private Response execute(EntityEnclosingMethod method, String principal, Object body, Class<? extends Response> resultClass) throws OtdsRestApiException {
    ObjectMapper mapper = new ObjectMapper();
    if( body != null ) {
      try {
        String jsonString = mapper.writeValueAsString(body);
        RequestEntity entity = new StringRequestEntity(jsonString, "application/json", "UTF-8");
        method.setRequestEntity(entity);
      } catch( Exception e ) {
        throw new OtdsRestApiException(e);
      }
    }
    return execute(method, principal, resultClass);
  }

  private Response execute(HttpMethod method, String principal, Class<? extends Response> resultClass) throws OtdsRestApiException {
    // don't bother to attempt to get ticket for authentication requests that do not require it, just pass in principal as null
    String ticket = getPrincipalTicket(principal);

    if( ticket != null ) {
      method.setRequestHeader("OTDSTicket", ticket);
    }
    // Ask OTDS for JSON responses
    method.setRequestHeader("Accept", "application/json");

    try {
      int status = httpClient.executeMethod(method);
      ObjectMapper mapper = new ObjectMapper();

      // Do not choke if additional attributes are introducing (concerning OTDS default attributes) over and above those declared in the
      // data model -- such as fullyQualifiedName, uri, and partition -- which are included in User and Group data.
      mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      String jsonResponse = method.getResponseBodyAsString();

      Response responseObject = null;
      // A 204 with no body skips JSON parsing and yields a fresh instance of the result class, so
      // callers still get a non-null Response whose status is set below.
      if (status == HttpServletResponse.SC_NO_CONTENT && jsonResponse == null) {
        responseObject = resultClass.newInstance();
      } else if (isValid(status)) {
        responseObject = (Response) mapper.readValue(jsonResponse, resultClass);
      } else {
        responseObject = (Response) mapper.readValue(jsonResponse, ErrorResponse.class);
      }
      responseObject.setHttpStatus(status);

      // handle expired ticket by re-authenticating and retrying
      if (principal != null && (status == HttpServletResponse.SC_FORBIDDEN || status == HttpServletResponse.SC_UNAUTHORIZED)
       && EXPIRED_TICKET_RESPONSES.contains(((ErrorResponse)responseObject).getError())) {
       // The cached ticket must be dropped first, or getPrincipalTicket would return the same
       // expired ticket from the cache.
       clearTicket(principal);
       String newTicket = getPrincipalTicket(principal);
       if (newTicket == null) {
         // if the authentication fails, don't execute again; the first failure is returned
         return responseObject;
       }

       // execute again (this time with valid ticket)
       return execute(method, principal, resultClass);
       
      } else {
        return responseObject;
      }
    } catch( Exception e ) {
      if (e instanceof OtdsRestApiException) {
        throw (OtdsRestApiException) e;
      } else {
        throw new OtdsRestApiException(e);
      }
    } finally {
      // Runs on every path, including after the recursive retry, so the connection is always
      // returned to the shared client's manager.
      method.releaseConnection();
      // check for connections that have been idle for 15 seconds or longer and close them.
      httpClient.getHttpConnectionManager().closeIdleConnections(15000);
    }
  }

  private void redirect( HttpServletResponse response, String uri, Map<String, String> queryStringParams ) throws OtdsRestApiException {
    String url = getSafeUrl(uri);
    if( queryStringParams.size() > 0 ) {
      url = url + "?" + getSafeQueryString(queryStringParams);
    }
    try {
      response.sendRedirect(url);
    } catch( IOException e ) {
      throw new OtdsRestApiException(e);
    }
  }

  // page through all responses, returning all results in an AggregateResponse

  private Response getByPages(String uri, Map<String, String> queryStringParams, String principal, Class aggregateResultClass) throws OtdsRestApiException {
    // Pages are fetched by following next_page_cookie until the server returns none. The first
    // failed or non-paginated page stops the loop and its status becomes the aggregate status.
    String nextPageCookie = null;
    int result = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

    try {
      AggregateResponse aggregateResult = (AggregateResponse)aggregateResultClass.newInstance();
      do {
        Map<String, String> pageParams = new HashMap<String, String>(queryStringParams);
        if( nextPageCookie != null ) {
          pageParams.put(OtdsParameters.NEXT_PAGE_COOKIE, nextPageCookie);
        }
        Response response = get(uri, pageParams, principal, aggregateResult.getResultClass());
        int status = response.getHttpStatus();
        if( ! isValid(status) || !(response instanceof PaginatedResponse) ) {
          // Since result is never 404 at this point, this always takes the page status.
          result = ( result != HttpServletResponse.SC_NOT_FOUND ) ? status : HttpServletResponse.SC_NOT_FOUND;
          aggregateResult.setHttpStatus(result);
          break;
        }
        PaginatedResponse paginatedResponse = (PaginatedResponse)response;
        aggregateResult.add(paginatedResponse);

        result = ( result != HttpServletResponse.SC_OK ) ? status : HttpServletResponse.SC_OK;
        aggregateResult.setHttpStatus(result);
        nextPageCookie = paginatedResponse.getNextPageCookie();
      } while( nextPageCookie != null );

      // A 404 is still returned as an aggregate, so a missing collection yields an aggregate
      // result rather than a synthetic error.
      if (isValid(result) || result == HttpServletResponse.SC_NOT_FOUND) {
        return aggregateResult;
      }
      else {
        return synthesizeErrorResponse(result, "Failed to retrieve one or more pages of query");
      }

    } catch ( Exception e ) {
      throw new OtdsRestApiException(e);
    }
  }

  /**
   * Fetches only the single page selected by nextPageCookie; the caller reads the next cookie from
   * the returned aggregate to continue.
   */
  private Response getPageByPage(String uri, Map<String, String> queryStringParams, String nextPageCookie,
                                 String principal, Class aggregateResultClass) throws OtdsRestApiException {
    int result = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;

    try {
      AggregateResponse aggregateResult = (AggregateResponse)aggregateResultClass.newInstance();
      Map<String, String> pageParams = new HashMap<String, String>(queryStringParams);
      if( nextPageCookie != null ) {
        pageParams.put(OtdsParameters.NEXT_PAGE_COOKIE, nextPageCookie);
      }
      Response response = get(uri, pageParams, principal, aggregateResult.getResultClass());
      int status = response.getHttpStatus();
      if( ! isValid(status) || !(response instanceof PaginatedResponse) ) {
        result = ( result != HttpServletResponse.SC_NOT_FOUND ) ? status : HttpServletResponse.SC_NOT_FOUND;
        aggregateResult.setHttpStatus(result);
      }
      else {
        PaginatedResponse paginatedResponse = (PaginatedResponse)response;
        aggregateResult.add(paginatedResponse);

        result = ( result != HttpServletResponse.SC_OK ) ? status : HttpServletResponse.SC_OK;
        aggregateResult.setHttpStatus(result);
      }

      if (isValid(result) || result == HttpServletResponse.SC_NOT_FOUND) {
        return aggregateResult;
      }
      else {
        return synthesizeErrorResponse(result, "Failed to retrieve one or more pages of query");
      }

    } catch ( Exception e ) {
      throw new OtdsRestApiException(e);
    }
  }

  // 
  // User-specific implementation
  //

  /**
   * Create a new user  IN SUFFICIENT DETAIL TO CREATE A USABLE RECOD IN THE SYSTEM.  Ensure that ALL required attributes
   * are set except for the Base Context prefix which is a sort of "virtual attribute" set by OTDS and not present on the
   * applied user.
   *
   * @param user User data
   * @return UserResponse if successful, otherwise ErrorResponse
   */
  public Response createUser(User user, boolean checkRequiredAttributes ) throws OtdsRestApiException {
    // A required attribute counts as present only if it has at least one value, so an attribute
    // listed with an empty value list is still reported missing.
    if( checkRequiredAttributes ) {
      Set<String> missingRequiredAttributes = new HashSet<String>(REQUIRED_USER_CREATION_ATTRIBUTES );
      Attribute[] userValues = user.getValues();
      if (userValues != null) {
        for (Attribute attribute : userValues) {
          List values = attribute.getValues();
          if (values != null && values.size() > 0) {
            missingRequiredAttributes.remove(attribute.getName());
          }
        }
      }
      if( missingRequiredAttributes.size() > 0 ) {
        StringBuilder builder = new StringBuilder("Cannot create user with missing required attribute(s): ");
        for( String attr : missingRequiredAttributes ) {
          builder.append(attr).append(" ");
        }
        throw new OtdsRestApiException(builder.toString());
      }
    }

    // The whole user object is posted under the resource's ticket, whether or not attributes were
    // checked.
    return post(USERS_URI, emptyParams, resourceId, user, UserResponse.class);
  }


  /**
   * Create a new user IN SUFFICIENT DETAIL TO CREATE A USABLE RECOD IN THE SYSTEM.  Ensure that ALL required attributes
   * are set except for the Base Context prefix which is a sort of "virtual attribute" set by OTDS and not present on the
   * applied user.
   * @param user User data
   * @return UserResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response createUser(User user) throws OtdsRestApiException {
    return createUser(user, true);
  }

  /**
   * Retrieve a user from OTDS by the User's OTDS ID.
   * @param otdsUserId User ID in OTDS
   * @return UserResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getUser(String otdsUserId) throws OtdsRestApiException {
    String uri = USERS_URI + "/" + otdsUserId;
    return getEntity(uri, UserResponse.class);
  }

  /**
   * Get a all users that match the given filter
   * @param filter Filter expression
   * @param pageSize Number of entries the server will return
   * @return AggregateUsersResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getUsers(String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(null, filter, pageSize);
    return getAll(USERS_COLLECTION, params, AggregateUsersResponse.class);
  }

  /**
   * Get All Users.
   * <p>
   * This is a convenience method for getUsers(null, -1).
   * @return AggregateUsersResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getUsers() throws OtdsRestApiException {
    // A page size of -1 leaves out page_size, so the server default is used and getAll still reads
    // every page.
    return getUsers(null, -1);
  }

  /**
   * Get a all users that match the given filter
   * @param partition
   * @param filter Filter expression
   * @param pageSize Number of entries the server will return
   * @return AggregateUsersResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getUsers(String partition, String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(partition, filter, pageSize);
    return getAll(USERS_COLLECTION, params, AggregateUsersResponse.class);
  }

  public Response getUsers(Map<String, String> params) throws OtdsRestApiException {
    return getAll(USERS_COLLECTION, params, AggregateUsersResponse.class);
  }


  /**
   * Get a page of users using OTDS's per page & next page cookie mechanism
   *
   * @param partition
   * @param filter Filter expression
   * @param pageSize
   * @param nextPageCookie takes over where left off last time
   *
   * @return AggregateUsersResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getUsersByPage(String partition, String filter, int pageSize, String nextPageCookie) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(partition, filter, pageSize);
    return getPageByPage(USERS_URI, params, nextPageCookie, resourceId, AggregateUsersResponse.class);
  }

  /**
   * Get the subset of members of a given group that are users and which match a given filter.
   * @param groupId
   * @param filter
   * @param pageSize
   * @return
   * @throws OtdsRestApiException
   */
  public Response getGroupUsers(String groupId, String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(null, filter, pageSize);
    return getAll(GROUPS_COLLECTION + "/" + groupId + "/" + USERS_COLLECTION, params, AggregateUsersResponse.class);
  }


  public Response getSubgroups(String groupId, String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(null, filter, pageSize);
    return getAll(GROUPS_COLLECTION + "/" + groupId + "/" + GROUPS_COLLECTION, params, AggregateGroupsResponse.class);
  }

  /**
   * Write updated user information to OTDS.  Set new values for user and submit whole user back to OTDS.   Do not send a
   * request to update the ID ("objectSid") or the Partition ("nexus").  The ID is the one thing that CANNOT be ever
   * created or updated after being created.  And once a user is created the Partition CANNOT be
   * set explicitly or updated to set it because the Partition is only considered at the time the user is created.
   *
   * @param user User data to update user
   * @return UserResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response updateUser(User user) throws OtdsRestApiException {
    String uri = USERS_URI + "/" + user.getId();
    return put(uri, resourceId, user, UserResponse.class);
  }

  public Response patchUser(User user) throws OtdsRestApiException {
    String uri = USERS_URI + "/" + user.getId();
    return patch(uri, resourceId, user, UserResponse.class);
  }

  /**
   * Change password for a given user.
   *
   * @param userId Id of user to be updated
   * @param oldPassword Old password
   * @param newPassword New password
   * @return EmptyResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response changeUserPassword(String userId, String oldPassword, String newPassword) throws OtdsRestApiException {
    PasswordParams body = new PasswordParams.Builder().oldPassword(oldPassword).newPassword(newPassword).build();
    String uri = USERS_URI + "/" + userId + "/password";
    return post(uri, emptyParams, resourceId, body, EmptyResponse.class);
  }

  /**
   * Reset password for a given user
   * @param userId Id of user to be updated
   * @param newPassword New password
   * @return EmptyResponse if successful, ErrorResponse otherwise
   * @throws OtdsRestApiException
   */
  public Response resetUserPassword(String userId, String newPassword) throws OtdsRestApiException {
    PasswordParams body = new PasswordParams.Builder().newPassword(newPassword).build();
    String uri = USERS_URI + "/" + userId + "/password";
    return put(uri, resourceId, body, EmptyResponse.class);
  }

  //
  // Group-specific implementation
  //

  
  /**
   * Create an OTDS Group including requisite Partition Name and Description
   * <p>
   * @param group Group instance for Data to be written as HTTP JSON Post
   * @return GroupResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response createGroup(Group group) throws OtdsRestApiException {
    // Sent with no principal, so no OTDSTicket header is added.
    return post(GROUPS_URI, emptyParams, null, group, GroupResponse.class);
  }

  /**
   * Retrieve a group from OTDS by the Group's OTDS ID.
   * @param otdsGroupId OTDS ID of group
   * @return GroupResponse if successful otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getGroup(String otdsGroupId) throws OtdsRestApiException {
    String uri = GROUPS_URI + "/" + otdsGroupId;
    return getEntity(uri, GroupResponse.class);
  }

  /**
   * Get a all groups that match the given filter
   * @param filter Filter expression
   * @param pageSize Number of entries the server will return
   * @return AggregateGroupsResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getGroups(String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(null, filter, pageSize);
    return getAll(GROUPS_COLLECTION, params, AggregateGroupsResponse.class);
  }

  /**
   * Get All Groups.
   * <p>
   * This is a convenience method for getGroups(null, -1).
   * @return AggregateGroupsResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getGroups() throws OtdsRestApiException {
    return getGroups(null, -1);
  }

  /**
   * Get All Groups in a named partition matching the given filter
   * @param filter Filter expression
   * @param pageSize Number of entries the server will return
   * @param partition Name of Partition to search
   * @return AggregateGroupsResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getGroups(String partition, String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(partition, filter, pageSize);
    return getAll(GROUPS_COLLECTION, params, AggregateGroupsResponse.class);
  }

  public Response getGroups(Map<String, String> params) throws OtdsRestApiException {
    return getAll(GROUPS_COLLECTION, params, AggregateGroupsResponse.class);
  }

  /**
   * Get all groups the given user is member of
   * @param filter Filter expression
   * @param pageSize Number of entries the server will return
   * @return AggregateGroupsResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getUserMemberOf(String userId, String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(null, filter, pageSize);
    return getAll(USERS_COLLECTION + "/" + userId + "/" + "memberof", params, AggregateGroupsResponse.class);
  }

  /**
   * Get all groups that a given group is member of.
   * @param filter Filter expression
   * @param pageSize Number of entries the server will return
   * @return AggregateGroupsResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getGroupMemberOf(String groupId, String filter, int pageSize) throws OtdsRestApiException {
    Map<String, String> params = getOtdsParamsMap(null, filter, pageSize);
    return getAll(GROUPS_COLLECTION + "/" + groupId + "/" + "memberof", params, AggregateGroupsResponse.class);
  }

  /**
   * Is a given user a member of a given group
   * @param userId
   * @param groupId
   * @return BooleanResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response isMemberOf(String userId, String groupId) throws OtdsRestApiException {
    String uri = USERS_URI + "/" + userId + "/" + "ismemberof" + "/" + groupId;
    return get(uri, emptyParams, resourceId, BooleanResponse.class);
  }

  public Response getGroupMembers(String groupId) throws OtdsRestApiException {
    String uri = GROUPS_URI + "/" + groupId + "/members";
    return getEntity(uri, AllObjectsResponse.class);
  }

  /**
   * Add one or more members to an existing or just-created group
   * @param otdsGroupId OTDS ID of Group
   * @param memberLocations Strings containing full OTDS distinguished names which are used to identify group members
   * @return EmptyResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response addGroupMembers(String otdsGroupId, StringList memberLocations) throws OtdsRestApiException {
    String uri = GROUPS_URI + "/" + otdsGroupId + "/members";
    return post(uri, emptyParams, null, memberLocations, EmptyResponse.class);
  }

  /**
   * Write updated group information to OTDS.   Set new values for group and submit whole group back to OTDS.   Do not send
   * a request to update the ID ("objectSid") or the Partition ("nexus").  The ID is the one thing that CANNOT be ever
   * created or updated after being created.  And once a group is created the Partition CANNOT be
   * set explicitly or updated to set it because the Partition is only considered at the time the group is created.
   *
   * @param group Group data to be updated
   * @return GroupResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response updateGroup(Group group) throws OtdsRestApiException {
    String uri = GROUPS_URI + "/" + group.getId();
    return put(uri, null, group, GroupResponse.class);
  }

  /**
   * Remove one or more members from a group
   * @param otdsGroupId
   * @param memberLocations Strings containing full OTDS distinguished names which are used to identify group members
   * @return EmptyResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response removeGroupMembers(String otdsGroupId, StringList memberLocations) throws OtdsRestApiException {
    String uri = GROUPS_URI + "/" + otdsGroupId + "/members/deletionset";
    return post(uri, emptyParams, null, memberLocations, EmptyResponse.class);
  }

  //
  // escape utilities
  //

  private Response getEntity(String uri, Class resultClass) throws OtdsRestApiException {
    return get(uri, emptyParams, resourceId, resultClass);
  }


  private ErrorResponse synthesizeErrorResponse(int httpStatus, String error) {
    ErrorResponse er = new ErrorResponse();
    er.setHttpStatus(httpStatus);
    er.setStatus(httpStatus);
    er.setError(error);
    return er;
  }

  private Response getAll(String collection, Map<String, String> params, Class<? extends AggregateResponse> aggregateResultClass) throws OtdsRestApiException {
    String uri = "/" + REST + "/" + collection;
    return getByPages(uri, params, resourceId, aggregateResultClass);
  }

  /**
   * Build an ASCII-safe URL for the given path relative to the base Url.
   *
   * @param uriString
   * @return
   * @throws OtdsRestApiException
   */
  private String getSafeUrl(String uriString) throws OtdsRestApiException {
    URI uri;
    try {
      // The multi-argument URI constructor quotes illegal characters in the path, and
      // toASCIIString encodes non-ASCII ones. The base path is kept, e.g. "/otdsws" +
      // "/rest/users/a b" becomes ".../otdsws/rest/users/a%20b".
      uri = new URI(baseUrl.getProtocol(), null, baseUrl.getHost(), baseUrl.getPort(), baseUrl.getPath() + uriString, null, null);
    } catch (URISyntaxException e) {
      throw new OtdsRestApiException(e);
    }
    return uri.toASCIIString();
  }

  private String getSafeQueryString(Map<String, String> queryStringParams) throws OtdsRestApiException {
    try {
      String queryString = null;
      if (queryStringParams.size() > 0) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : queryStringParams.entrySet()) {
          if (builder.length() > 0) {
            builder.append("&");
          }
          // Only values are URL-encoded; keys are used as given. A null value makes URLEncoder
          // throw, which is not caught here.
          builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        queryString = builder.toString();
      }
      // Returns null for an empty map; callers only call this when the map is non-empty.
      return queryString;
    } catch( UnsupportedEncodingException e ) {
      throw new OtdsRestApiException(e);
    }
  }

  /**
   * Delete user with given user ID.
   * @param otdsUserId
   * @return
   * @throws OtdsRestApiException
   */
  public Response deleteUser(String otdsUserId) throws OtdsRestApiException {
    String uri = USERS_URI + "/" + otdsUserId;
    return delete(uri, resourceId, EmptyResponse.class);
  }

  public Response deleteGroup(String otdsGroupId) throws OtdsRestApiException {
    String uri = GROUPS_URI + "/" + otdsGroupId;
    return delete(uri, null, EmptyResponse.class);
  }

  public Response getResourceInfo() throws OtdsRestApiException {
    String uri = RESOURCES_URI + "/" + resourceId;
    return get(uri, emptyParams, resourceId, MapResponse.class);
  }

  /**
   * Get password policy for named partition
   * @param partitionName Name of partition
   * @return PasswordPolicyResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getPartitionPasswordPolicy(String partitionName) throws OtdsRestApiException {
    String uri = PARTITIONS_URI + "/" + partitionName + "/passwordpolicy";
    return get(uri, emptyParams, resourceId, PasswordPolicyResponse.class);
  }

  /**
   * Get password policy for OTDS system
   * @return PasswordPolicyResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response getSystemPasswordPolicy() throws OtdsRestApiException {
    String uri = SYSTEMCONFIG_URI + "/passwordpolicy";
    return get(uri, emptyParams, resourceId, PasswordPolicyResponse.class);
  }

  /**
   * Verify a password for the named partition
   * @param partitionName Name of partition
   * @param password Password to verify
   * @return EmptyResponse if successful, otherwise ErrorResponse
   * @throws OtdsRestApiException
   */
  public Response verifyPassword(String partitionName, String password) throws OtdsRestApiException {
    String uri = PARTITIONS_URI + "/" + partitionName + "/verification/password";
    return put(uri, resourceId, password, EmptyResponse.class);
  }

  /**
   * Process query parameters to create a parameter map as required for OTDS REST API requests
   *
   * @param filter
   * @param partition
   * @param pageSize
   * @return
   */
  private Map<String, String> getOtdsParamsMap(String partition, String filter, int pageSize) {
    Map<String, String> params = new HashMap<String, String>();
    // Empty or null partition and filter are left out rather than sent as empty parameters; a page
    // size of zero or below is also left out.
    if( ! StringUtils.isEmpty(partition ) ) {
      params.put(OtdsParameters.WHERE_PARTITION, partition);
    }
    if( ! StringUtils.isEmpty(filter ) ) {
      params.put(OtdsParameters.WHERE_FILTER, filter);
    }
    if( pageSize > 0 ) {
      params.put(OtdsParameters.PAGE_SIZE, String.valueOf(pageSize));
    }
    return params;
  }

  private static class Memento implements Serializable, OtdsRestApiPersistence {
    private URL baseUrl;
    private String resourceId;
    private String secret;

    public Memento() {
    }

    private Memento( URL baseUrl, String resourceId, String secret ) {
      this.baseUrl = baseUrl;
      this.resourceId = resourceId;
      this.secret = secret;
    }

    public URL getBaseUrl() {
      return baseUrl;
    }

    public String getResourceId() {
      return resourceId;
    }

    public String getSecret() {
      return secret;
    }

    @Override
    public String loadSecret() {
      return secret;
    }

    @Override
    public void saveSecret(String secret) {
      this.secret = secret;
    }
  }

  public static void main(String[] args) {
    try {
      // Arguments: base Url, resource id and backup file path. Building the facade authenticates
      // the resource first, so the secret is loaded or obtained before deactivating.
      if( "-deactivate".equals(args[0]) ) {
        String baseUrl = args[1];
        String resourceId = args[2];
        String backupFile = args[3];
        OtdsRestApiFacade instance = OtdsRestApiFacade.getInstance(baseUrl, resourceId, new SerializedOtdsRestApiPersistence(backupFile));
        instance.deactivate();
      }
    } catch( Exception e ) {
      e.printStackTrace(System.err);
    }
  }

  /**
   * To support PATCH, must extend post method.
   */
  public static class PatchMethod extends PostMethod {

    public PatchMethod(String uri) {
      super(uri);
    }

    @Override
    public String getName() {
      return "PATCH";
    }
  }
}
