/*
 * Tests OtdsRestApiFacade end to end against one in-process DirectoryServerStub, covering users,
 * passwords, groups, tickets, resource info and the shared HTTP client. connect runs once and
 * activates resource "app". The tests then share one stub, one facade and one in-memory directory,
 * so entries made in one test stay visible to the others. Each test must therefore use user names
 * no other test uses, since the stub refuses a repeated id with 409, and may count only entries it
 * controls. The static helpers also serve OtdsResourceLifecycleTest.
 */
package com.weldero.cem.otds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldero.cem.otds.datamodel.AggregateGroupsResponse;
import com.weldero.cem.otds.datamodel.AggregateUsersResponse;
import com.weldero.cem.otds.datamodel.AllObjectsResponse;
import com.weldero.cem.otds.datamodel.AuthenticationResponse;
import com.weldero.cem.otds.datamodel.BooleanResponse;
import com.weldero.cem.otds.datamodel.ErrorResponse;
import com.weldero.cem.otds.datamodel.Group;
import com.weldero.cem.otds.datamodel.GroupResponse;
import com.weldero.cem.otds.datamodel.ListUsersResult;
import com.weldero.cem.otds.datamodel.MapResponse;
import com.weldero.cem.otds.datamodel.PasswordPolicyResponse;
import com.weldero.cem.otds.datamodel.Response;
import com.weldero.cem.otds.datamodel.StringList;
import com.weldero.cem.otds.datamodel.TicketResponse;
import com.weldero.cem.otds.datamodel.User;
import com.weldero.cem.otds.datamodel.UserResponse;

import directorystub.DirectoryServerStub;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * D1 and D3 to D7, D9: the facade against the directory stand-in, started in-process.
 */
public class OtdsRestApiFacadeTest {

    /**
     * These fields are set once in connect and shared by every test, and the stub's users, groups
     * and memberships outlive each test until stop runs.
     */
    static DirectoryServerStub stub;
    static String baseUrl;
    static String secretFile;
    static SerializedOtdsRestApiPersistence persistence;
    static OtdsRestApiFacade facade;

    @BeforeClass
    public static void connect() throws Exception {
        stub = DirectoryServerStub.start(0, "/otdsws", 3600000L);
        baseUrl = "http://127.0.0.1:" + stub.getPort() + "/otdsws";
        secretFile = secretFile();
        persistence = new SerializedOtdsRestApiPersistence(secretFile);
        facade = OtdsRestApiFacade.getInstance(baseUrl, "app", persistence);
    }

    @AfterClass
    public static void stop() {
        stub.stop();
    }

    /**
     * Gives a unique path with no file behind it: delete removes the empty file createTempFile
     * made, so a persistence finds no saved secret, and deleteOnExit removes whatever gets written
     * there.
     */
    static String secretFile() throws Exception {
        File file = File.createTempFile("otds", ".secret");
        file.delete();
        file.deleteOnExit();
        return file.getPath();
    }

    static User user(String name, String partition, String password) {
        User.Builder builder = new User.Builder();
        builder.name(name).value(OtdsRestApiFacade.GIVEN_NAME_ATTRIBUTE, "Given " + name)
                .value(OtdsRestApiFacade.SN_ATTRIBUTE, "Sn " + name)
                .value(OtdsRestApiFacade.USER_PASSWORD_ATTRIBUTE, password);
        return ((User.Builder) builder.userPartitionID(partition)).build();
    }

    /**
     * Groups always go into partition "corp", so the stub gives them ids such as "staff@corp",
     * checked for clashes against users too.
     */
    static Group group(String name) {
        Group.Builder builder = new Group.Builder();
        builder.name(name).description(name + " group");
        return ((Group.Builder) builder.userPartitionID("corp")).build();
    }

    /**
     * The stub forms the id as name@partition, so "pat" gives "pat@corp".
     */
    static String createUser(String name, String password) throws Exception {
        return ((UserResponse) facade.createUser(user(name, "corp", password))).getId();
    }

    static void assertError(Response response, int status, String text) {
        assertTrue("expected an error, got " + response, response instanceof ErrorResponse);
        assertEquals(status, response.getHttpStatus());
        assertTrue(((ErrorResponse) response).getError(), ((ErrorResponse) response).getError().contains(text));
    }

    @Test
    public void connectsAsResourceAndKeepsSecret() throws Exception {
        assertNotNull(facade.getResourceTicket());
        assertNotNull(facade.getSecret());
        assertEquals(facade.getSecret(), persistence.loadSecret());
        assertSame(facade, OtdsRestApiFacade.getInstance(baseUrl, "app", persistence));

        // activation is refused for the active resource, so the other instance uses the saved secret
        OtdsRestApiFacade other = OtdsRestApiFacade.getInstance(baseUrl, "app", new SerializedOtdsRestApiPersistence(secretFile));
        // A new persistence object over the same file yields a separate instance, yet both hold
        // one secret, and the saved secret suffices for a resource ticket.
        assertNotSame(facade, other);
        assertEquals(facade.getSecret(), other.getSecret());
        assertNotNull(other.getResourceTicket());
    }

    @Test
    public void managesUsers() throws Exception {
        String ann = createUser("ann", "Passw0rd1");
        createUser("andy", "Passw0rd1");
        facade.createUser(user("zoe", "other", "Passw0rd1"));
        UserResponse bjorn = (UserResponse) facade.createUser(user("bj\u00f8rn", "corp", "Passw0rd1"));
        assertEquals("bj\u00f8rn", bjorn.getName());
        assertEquals("Given bj\u00f8rn", bjorn.getValue(OtdsRestApiFacade.GIVEN_NAME_ATTRIBUTE));
        try {
            User.Builder incomplete = new User.Builder();
            incomplete.name("x").value(OtdsRestApiFacade.GIVEN_NAME_ATTRIBUTE, "X");
            // The stub requires only a name, so this refusal comes from the facade: it is thrown
            // as OtdsRestApiException, not returned as an ErrorResponse.
            facade.createUser(incomplete.build());
            fail("a user without the required attributes must be refused");
        } catch (OtdsRestApiException e) {
            assertTrue(e.getMessage().contains(OtdsRestApiFacade.SN_ATTRIBUTE));
        }

        UserResponse fetched = (UserResponse) facade.getUser(ann);
        assertEquals("Given ann", fetched.getValue(OtdsRestApiFacade.GIVEN_NAME_ATTRIBUTE));
        assertError(facade.getUser("nobody@corp"), 404, "nobody@corp");

        // Other tests add users to the same stub, so only a lower bound holds here.
        assertTrue(((AggregateUsersResponse) facade.getUsers()).getValues().size() >= 3);
        // The stub matches the filter case-insensitively against name or id, and of the corp users
        // only ann and andy contain "an".
        assertEquals(2, ((AggregateUsersResponse) facade.getUsers("corp", "an", 1)).getValues().size());
        assertEquals(1, ((AggregateUsersResponse) facade.getUsers("other", null, 1)).getValues().size());
        // The stub keeps users sorted by id, so "andy@corp" comes before "ann@corp": the first
        // page of size 1 holds andy, and its cookie is "1", the index where the next page starts.
        AggregateUsersResponse firstPage = (AggregateUsersResponse) facade.getUsersByPage("corp", "an", 1, null);
        assertEquals(1, firstPage.getValues().size());
        String cookie = ((ListUsersResult) firstPage.getWrappedResponse()).getNextPageCookie();
        AggregateUsersResponse secondPage = (AggregateUsersResponse) facade.getUsersByPage("corp", "an", 1, cookie);
        assertFalse(firstPage.getValues().get(0).getId().equals(secondPage.getValues().get(0).getId()));

        // In the stub, a PUT overwrites the fields sent and replaces the attribute list with the
        // one sent, while id, location, partition and objectClass are kept.
        fetched.setDescription("updated");
        facade.updateUser(fetched);
        User.Builder patch = new User.Builder();
        // The patch carries only an id and one attribute; the stub merges attributes by name, so
        // title is added and the existing ones stay.
        patch.id(ann).value("title", "Engineer");
        facade.patchUser(patch.build());
        UserResponse changed = (UserResponse) facade.getUser(ann);
        assertEquals("updated", changed.getDescription());
        assertEquals("Engineer", changed.getValue("title"));
        assertEquals("Given ann", changed.getValue(OtdsRestApiFacade.GIVEN_NAME_ATTRIBUTE));

        // The stub also drops the user's stored password and the user's membership in any group.
        assertTrue(facade.deleteUser(ann).isNonError());
        assertError(facade.getUser(ann), 404, ann);
    }

    @Test
    public void changesResetsAndVerifiesPasswords() throws Exception {
        String pat = createUser("pat", "Passw0rd1");
        // A change sends the old password, which the stub checks against the stored one before
        // applying the partition policy; success is 204 with no body.
        assertEquals(204, facade.changeUserPassword(pat, "Passw0rd1", "Newpassw0rd").getHttpStatus());
        assertTrue(facade.authenticateAsUser(pat, "Newpassw0rd", true) instanceof AuthenticationResponse);
        assertError(facade.changeUserPassword(pat, "wrong", "Other0ne1"), 400, "old password");
        // A reset needs no old password, so only the policy applies: "Reset0ne1" has 9 characters,
        // 2 digits, 1 uppercase and 6 lowercase letters.
        assertEquals(204, facade.resetUserPassword(pat, "Reset0ne1").getHttpStatus());
        // "short" misses on length (5 of 8), digits (0 of 1) and uppercase (0 of 1), and the stub
        // lists all three in one 400 message.
        assertError(facade.resetUserPassword(pat, "short"), 400, "policy");

        assertEquals(204, facade.verifyPassword("corp", "Str0ngPass").getHttpStatus());
        assertError(facade.verifyPassword("corp", "weak"), 400, "policy");
        // The stub finds a partition policy only when some user or group belongs to that
        // partition, and answers 404 otherwise. pat makes corp known, and its policy copies the
        // system one, with a minimum of 8 characters.
        assertEquals(Integer.valueOf(8), ((PasswordPolicyResponse) facade.getPartitionPasswordPolicy("corp")).getMinimumNumberOfCharacters());
        assertEquals(Integer.valueOf(1), ((PasswordPolicyResponse) facade.getSystemPasswordPolicy()).getMinimumNumberOfDigits());
    }

    @Test
    public void managesGroupsAndMemberships() throws Exception {
        String gus = createUser("gus", "Passw0rd1");
        GroupResponse staff = (GroupResponse) facade.createGroup(group("staff"));
        GroupResponse team = (GroupResponse) facade.createGroup(group("team"));
        UserResponse member = (UserResponse) facade.getUser(gus);

        // Membership is kept by location, not id, and the stub answers 400 unless every location
        // sent belongs to an existing user or group.
        StringList locations = new StringList.Builder().add(member.getLocation()).add(team.getLocation()).build();
        assertEquals(204, facade.addGroupMembers(staff.getId(), locations).getHttpStatus());
        AllObjectsResponse all = (AllObjectsResponse) facade.getGroupMembers(staff.getId());
        assertEquals(gus, all.getListUsersResult().getUsers()[0].getId());
        assertEquals(team.getId(), all.getListGroupsResult().getGroups()[0].getId());
        assertEquals(1, ((AggregateUsersResponse) facade.getGroupUsers(staff.getId(), null, 10)).getValues().size());
        assertEquals(team.getId(), ((AggregateGroupsResponse) facade.getSubgroups(staff.getId(), null, 10)).getValues().get(0).getId());
        assertEquals(staff.getId(), ((AggregateGroupsResponse) facade.getUserMemberOf(gus, null, 10)).getValues().get(0).getId());
        assertEquals(staff.getId(), ((AggregateGroupsResponse) facade.getGroupMemberOf(team.getId(), null, 10)).getValues().get(0).getId());
        assertTrue(((BooleanResponse) facade.isMemberOf(gus, staff.getId())).isTrue());
        assertFalse(((BooleanResponse) facade.isMemberOf(gus, team.getId())).isTrue());

        // Only gus's location leaves staff, so team stays its subgroup.
        facade.removeGroupMembers(staff.getId(), new StringList.Builder().add(member.getLocation()).build());
        assertFalse(((BooleanResponse) facade.isMemberOf(gus, staff.getId())).isTrue());

        team.setDescription("renamed");
        facade.updateGroup(team);
        assertEquals("renamed", ((GroupResponse) facade.getGroup(team.getId())).getDescription());
        // Filter "t" matches "staff@corp" and "team@corp", and no other test makes groups, so
        // exactly two are found.
        assertEquals(2, ((AggregateGroupsResponse) facade.getGroups(null, "t", 1)).getValues().size());
        assertEquals(204, facade.deleteGroup(team.getId()).getHttpStatus());
        assertError(facade.getGroup(team.getId()), 404, team.getId());
    }

    @Test
    public void signsUsersInAndValidatesTickets() throws Exception {
        String una = createUser("una", "Passw0rd1");
        assertError(facade.authenticateAsUser(una, "wrong", true), 401, "password");

        facade.setCredentials(una, "Passw0rd1");
        String ticket = facade.getUserTicket(una);
        assertNotNull(ticket);
        // Asking again gives the same ticket, so the facade keeps a ticket once fetched.
        assertEquals(ticket, facade.getUserTicket(una));
        TicketResponse validated = (TicketResponse) facade.validateUserTicket(ticket);
        assertEquals(una, validated.getUserId());
        // An unknown ticket is no HTTP error: the stub answers 200 with an exceptions list whose
        // code is "2".
        assertEquals("2", ((TicketResponse) facade.validateUserTicket("no-such-ticket")).getExceptions()[0].getErrorCode());

        final String[] redirect = new String[1];
        // A dynamic proxy serves as the servlet response and records only the sendRedirect
        // argument. Every other call returns null, which the proxy mechanism rejects with a
        // NullPointerException for methods that return a primitive.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletResponse.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("sendRedirect")) {
                            redirect[0] = (String) args[0];
                        }
                        return null;
                    }
                });
        facade.loginRedirect(response, "http://app.example/back");
        // RFA carries ":" followed by the return URL, the whole value URL-encoded so that ':'
        // becomes %3A and '/' becomes %2F, then PostTicket=true.
        assertEquals(baseUrl + "/login?RFA=%3Ahttp%3A%2F%2Fapp.example%2Fback&PostTicket=true", redirect[0]);
    }

    @Test
    public void readsResourceInfo() throws Exception {
        MapResponse info = (MapResponse) facade.getResourceInfo();
        assertEquals("app", info.get("resourceName"));
        assertEquals(Boolean.TRUE, info.get("activated"));
    }

    @Test
    public void sharedClientUsesSystemProperties() {
        // Reads the shared client's connection-manager settings; the 30-second socket timeout, 4
        // connections per host and disabled TCP_NODELAY must match what HttpClientManager
        // configures.
        HttpConnectionManagerParams params = HttpClientManager.getHttpClientInstance().getHttpConnectionManager().getParams();
        assertEquals(30000, params.getSoTimeout());
        assertEquals(4, params.getDefaultMaxConnectionsPerHost());
        assertFalse(params.getTcpNoDelay());
    }
}
