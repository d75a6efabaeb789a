/*
 * Runs the directory client's jobs against a directory server, such as the stand-in in stubs/:
 * connect, users, passwords, groups, user sign-in, resource information and, after an optional
 * wait, a call whose expired ticket is renewed. See the README.
 *
 * java -cp "target/classes:target/dependency/*" examples/DirectoryExample.java <baseUrl> <secretFile> [waitMillis]
 */
import com.weldero.cem.otds.OtdsRestApiFacade;
import com.weldero.cem.otds.SerializedOtdsRestApiPersistence;
import com.weldero.cem.otds.datamodel.AggregateGroupsResponse;
import com.weldero.cem.otds.datamodel.AggregateUsersResponse;
import com.weldero.cem.otds.datamodel.AuthenticationResponse;
import com.weldero.cem.otds.datamodel.BooleanResponse;
import com.weldero.cem.otds.datamodel.ErrorResponse;
import com.weldero.cem.otds.datamodel.Group;
import com.weldero.cem.otds.datamodel.GroupResponse;
import com.weldero.cem.otds.datamodel.MapResponse;
import com.weldero.cem.otds.datamodel.PasswordPolicyResponse;
import com.weldero.cem.otds.datamodel.Response;
import com.weldero.cem.otds.datamodel.StringList;
import com.weldero.cem.otds.datamodel.TicketResponse;
import com.weldero.cem.otds.datamodel.User;
import com.weldero.cem.otds.datamodel.UserResponse;

/**
 * Every section runs against this one facade and reuses the users and group made earlier, so the
 * order of the steps in main matters.
 */
public class DirectoryExample {

    /**
     * Gives the status and the error text for an ErrorResponse, and only the status for any other
     * response, so a successful call of any kind reads as "HTTP n".
     */
    static String show(Response response) {
        if (response instanceof ErrorResponse) {
            return "error " + response.getHttpStatus() + ": " + ((ErrorResponse) response).getError();
        }
        return "HTTP " + response.getHttpStatus();
    }

    /**
     * Builds a user of the example partition whose given name equals its name and whose surname is
     * always Example; for example user("alice", "Passw0rd1") gives name alice, given name alice,
     * surname Example and password Passw0rd1.
     */
    static User user(String name, String password) {
        User.Builder builder = new User.Builder();
        builder.name(name).value(OtdsRestApiFacade.GIVEN_NAME_ATTRIBUTE, name)
                .value(OtdsRestApiFacade.SN_ATTRIBUTE, "Example")
                .value(OtdsRestApiFacade.USER_PASSWORD_ATTRIBUTE, password);
        // The cast is needed because userPartitionID returns a builder type other than
        // User.Builder, and build() is called on User.Builder to yield the User.
        return ((User.Builder) builder.userPartitionID("example")).build();
    }

    public static void main(String[] args) throws Exception {
        String baseUrl = args[0];
        // The persistence is bound to the file named by the second argument; the print below
        // reports whether loadSecret finds a secret once the facade has been created.
        SerializedOtdsRestApiPersistence persistence = new SerializedOtdsRestApiPersistence(args[1]);
        OtdsRestApiFacade facade = OtdsRestApiFacade.getInstance(baseUrl, "app", persistence);
        System.out.println("connected as resource app, ticket " + facade.getResourceTicket() + ", secret saved: "
                + (persistence.loadSecret() != null));

        System.out.println("users:");
        UserResponse alice = (UserResponse) facade.createUser(user("alice", "Passw0rd1"));
        UserResponse bob = (UserResponse) facade.createUser(user("bob", "Passw0rd1"));
        System.out.println("  created " + alice.getId() + " at " + alice.getLocation() + " and " + bob.getId());
        // A user from an empty builder is expected to be turned down with an exception, which is
        // caught so that the run goes on; the unknown user further down comes back as a response
        // that show prints instead.
        try {
            facade.createUser(new User.Builder().build());
        } catch (Exception e) {
            System.out.println("  refused: " + e.getMessage());
        }
        // Lists the users of the example partition and prints each one's ID with its given-name
        // attribute.
        for (User each : ((AggregateUsersResponse) facade.getUsers("example", null, 1)).getValues()) {
            System.out.println("  listed " + each.getId() + " (" + each.getValue(OtdsRestApiFacade.GIVEN_NAME_ATTRIBUTE) + ")");
        }
        // The description is set on the response object that createUser returned, and that object
        // is sent as the update; the next line reads the user again so that the stored value is
        // printed.
        alice.setDescription("team lead");
        facade.updateUser(alice);
        System.out.println("  alice now: " + ((UserResponse) facade.getUser(alice.getId())).getDescription());
        System.out.println("  unknown user: " + show(facade.getUser("nobody@example")));

        System.out.println("passwords:");
        // Both results go through show, so a refused change prints its status and error text.
        System.out.println("  change with the right old password: " + show(facade.changeUserPassword(bob.getId(), "Passw0rd1", "Changed0ne")));
        System.out.println("  change with a wrong old password: " + show(facade.changeUserPassword(bob.getId(), "wrong", "Changed0ne")));
        System.out.println("  verify 'weak': " + show(facade.verifyPassword("example", "weak")));
        System.out.println("  partition policy minimum length: "
                + ((PasswordPolicyResponse) facade.getPartitionPasswordPolicy("example")).getMinimumNumberOfCharacters());

        System.out.println("groups:");
        Group.Builder builder = new Group.Builder();
        builder.name("staff").description("all staff");
        // The group is built like a user: the cast back to Group.Builder after userPartitionID
        // lets build() yield a Group.
        GroupResponse staff = (GroupResponse) facade.createGroup(((Group.Builder) builder.userPartitionID("example")).build());
        // Members are added by alice's location as createUser returned it, not by her ID; bob is
        // never added, so the isMemberOf check below asks about a user outside the group.
        facade.addGroupMembers(staff.getId(), new StringList.Builder().add(alice.getLocation()).build());
        for (User each : ((AggregateUsersResponse) facade.getGroupUsers(staff.getId(), null, 10)).getValues()) {
            System.out.println("  " + staff.getId() + " has member " + each.getId());
        }
        for (Group each : ((AggregateGroupsResponse) facade.getUserMemberOf(alice.getId(), null, 10)).getValues()) {
            System.out.println("  alice is member of " + each.getId());
        }
        System.out.println("  bob is member of staff: " + ((BooleanResponse) facade.isMemberOf(bob.getId(), staff.getId())).isTrue());

        System.out.println("sign-in:");
        // Only bob's password was changed above, so Passw0rd1 is still alice's; the wrong one
        // shows how a failed sign-in is reported.
        System.out.println("  wrong password: " + show(facade.authenticateAsUser(alice.getId(), "wrong", true)));
        // The ticket from this sign-in is validated at once, and the user ID it validates for is
        // printed.
        String ticket = ((AuthenticationResponse) facade.authenticateAsUser(alice.getId(), "Passw0rd1", true)).getTicket();
        System.out.println("  alice's ticket validates for user " + ((TicketResponse) facade.validateUserTicket(ticket)).getUserId());

        System.out.println("resource info: " + (MapResponse) facade.getResourceInfo());

        // The wait and the renewal check run only when a third argument is given, and it must
        // parse as a long number of milliseconds.
        if (args.length > 2) {
            Thread.sleep(Long.parseLong(args[2]));
            // The resource ticket is read before the call so that any change made during it can be
            // reported, such as a ticket that expired during the wait and was replaced.
            String before = facade.getResourceTicket();
            System.out.println("after " + args[2] + " ms: get alice " + show(facade.getUser(alice.getId()))
                    + ", resource ticket renewed: " + !before.equals(facade.getResourceTicket()));
        }
        // System.exit ends the JVM here even if other threads are still running.
        System.exit(0);
    }
}
