/*
 * STAND-IN: a small in-memory directory server that answers the REST calls OtdsRestApiFacade
 * makes, for runs and tests on this machine. It is not the real directory server: it holds users,
 * groups, memberships, resources, secrets and tickets in memory, keeps nothing, speaks no
 * directory protocol and uses no real cryptography (secrets and tickets are random UUIDs).
 *
 * Start: java -cp "target/classes:target/dependency/*" stubs/directorystub/DirectoryServerStub.java
 *            <port> [--base /otdsws] [--ticket-lifetime-ms 3600000]
 * It listens on 127.0.0.1 only. Bodies are read and written as plain JSON maps, not as the
 * project's datamodel classes. Calls that carry an OTDSTicket header must carry a live one; the
 * group calls that the facade sends without a ticket are served without one, all other calls
 * under /rest need one.
 */
package directorystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.codehaus.jackson.map.ObjectMapper;

public class DirectoryServerStub implements HttpHandler {

    /** The error text that tells the client its ticket has expired. */
    public static final String EXPIRED_TICKET = "expired OTDS ticket";

    private static final int DEFAULT_PAGE_SIZE = 20;

    /** Collections whose second path segment is an id or a name. */
    private static final List<String> ID_COLLECTIONS = Arrays.asList("users", "groups", "resource", "resources", "partitions");

    private final ObjectMapper mapper = new ObjectMapper();
    private final String basePath;
    private final long ticketLifetimeMillis;
    private HttpServer server;

    /** resource id to its secret, for activated resources only */
    private final Map<String, String> secrets = new HashMap<String, String>();
    /** ticket to {principal, issued} */
    private final Map<String, Object[]> tickets = new HashMap<String, Object[]>();
    private final Map<String, Map<String, Object>> users = new TreeMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> groups = new TreeMap<String, Map<String, Object>>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** group id to the locations of its members */
    private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
    private final Map<String, Object> systemPolicy = new LinkedHashMap<String, Object>();

    public DirectoryServerStub(String basePath, long ticketLifetimeMillis) {
        this.basePath = basePath;
        this.ticketLifetimeMillis = ticketLifetimeMillis;
        systemPolicy.put("name", "System");
        systemPolicy.put("minimumNumberOfCharacters", 8);
        systemPolicy.put("minimumNumberOfDigits", 1);
        systemPolicy.put("minimumNumberOfUppercase", 1);
        systemPolicy.put("minimumNumberOfLowercase", 1);
        systemPolicy.put("minimumNumberOfSymbols", 0);
        systemPolicy.put("complexPasswordValidationEnabled", true);
        systemPolicy.put("passwordMaximumDuration", 90);
        systemPolicy.put("lockoutFailureCount", 5);
    }

    public static DirectoryServerStub start(int port, String basePath, long ticketLifetimeMillis) throws IOException {
        DirectoryServerStub stub = new DirectoryServerStub(basePath, ticketLifetimeMillis);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext(basePath, stub);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: DirectoryServerStub <port> [--base /otdsws] [--ticket-lifetime-ms 3600000]");
            System.exit(2);
        }
        String base = "/otdsws";
        long lifetime = 3600000L;
        for (int i = 1; i + 1 < args.length; i += 2) {
            if ("--base".equals(args[i])) {
                base = args[i + 1];
            } else if ("--ticket-lifetime-ms".equals(args[i])) {
                lifetime = Long.parseLong(args[i + 1]);
            }
        }
        DirectoryServerStub stub = start(Integer.parseInt(args[0]), base, lifetime);
        System.out.println("Directory stand-in listening on http://127.0.0.1:" + stub.getPort() + base
                + " (ticket lifetime " + lifetime + " ms)");
    }

    /** An answer: HTTP status and JSON body, or no body when the body is null. */
    static class Reply extends Exception {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Reply error(int status, String error) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("status", status);
        body.put("error", error);
        return new Reply(status, body);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(basePath.length());
        Reply reply;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] raw = readAll(exchange);
            Object body = raw.length == 0 ? null : mapper.readValue(raw, Object.class);
            synchronized (this) {
                reply = route(method, path, query, body, exchange.getRequestHeaders().getFirst("OTDSTicket"));
            }
        } catch (Reply r) {
            reply = r;
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        System.out.println(method + " " + path + " -> " + reply.status);
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] json = mapper.writeValueAsBytes(reply.body);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(reply.status, json.length);
            OutputStream out = exchange.getResponseBody();
            out.write(json);
            out.close();
        }
        exchange.close();
    }

    private Reply route(String method, String path, Map<String, String> query, Object body, String ticket) throws Reply {
        if (!path.startsWith("/rest/")) {
            throw error(404, "No such path: " + path);
        }
        String[] p = path.substring("/rest/".length()).split("/");
        String[] shape = p.clone();
        if (p.length > 1 && ID_COLLECTIONS.contains(p[0])) {
            shape[1] = "*";
        }
        if (p.length > 3 && p[2].equals("ismemberof")) {
            shape[3] = "*";
        }
        String call = method + " " + join(shape);
        if (ticket != null || !(p[0].equals("groups") || p[0].equals("resource") || p[0].equals("authentication"))) {
            checkTicket(ticket);
        }
        Map<String, Object> in = body instanceof Map ? (Map<String, Object>) body : new HashMap<String, Object>();

        if (call.equals("POST resource/*/activate")) {
            if (secrets.containsKey(p[1])) {
                throw error(400, "Resource " + p[1] + " is already activated");
            }
            secrets.put(p[1], UUID.randomUUID().toString());
            return new Reply(200, map("secretKey", secrets.get(p[1])));
        } else if (call.equals("POST resource/*/deactivate")) {
            if (!secrets.containsKey(p[1]) || !secrets.get(p[1]).equals(in.get("secureSecret"))) {
                throw error(400, "Wrong secret for resource " + p[1]);
            }
            secrets.remove(p[1]);
            return new Reply(200, map("resourceID", p[1]));
        } else if (call.equals("GET resources/*")) {
            Map<String, Object> info = map("resourceID", p[1]);
            info.put("resourceName", p[1]);
            info.put("activated", secrets.containsKey(p[1]));
            return new Reply(200, info);
        } else if (call.equals("POST authentication/credentials")) {
            return new Reply(200, map("ticket", authenticate(in)));
        } else if (call.equals("POST authentication/resource/validation")) {
            return new Reply(200, validateTicket(in));
        } else if (call.equals("POST users") || call.equals("POST groups")) {
            return new Reply(200, create(p[0], in));
        } else if (call.equals("GET users") || call.equals("GET groups")) {
            return new Reply(200, page(p[0], entities(p[0]).values(), query));
        } else if (call.equals("GET users/*") || call.equals("GET groups/*")) {
            return new Reply(200, find(p[0], p[1]));
        } else if (call.equals("PUT users/*") || call.equals("PUT groups/*") || call.equals("PATCH users/*")) {
            return new Reply(200, update(find(p[0], p[1]), in, method.equals("PUT")));
        } else if (call.equals("DELETE users/*") || call.equals("DELETE groups/*")) {
            Map<String, Object> entity = find(p[0], p[1]);
            entities(p[0]).remove(p[1]);
            passwords.remove(p[1]);
            members.remove(p[1]);
            for (Set<String> locations : members.values()) {
                locations.remove(entity.get("location"));
            }
            return new Reply(204, null);
        } else if (call.equals("POST users/*/password") || call.equals("PUT users/*/password")) {
            find("users", p[1]);
            if (method.equals("POST") && !String.valueOf(passwords.get(p[1])).equals(in.get("oldPassword"))) {
                throw error(400, "The old password is not correct");
            }
            String newPassword = (String) in.get("newPassword");
            checkPolicy(policy((String) users.get(p[1]).get("userPartitionID")), newPassword);
            passwords.put(p[1], newPassword);
            return new Reply(204, null);
        } else if (call.equals("GET users/*/memberof") || call.equals("GET groups/*/memberof")) {
            String location = (String) find(p[0], p[1]).get("location");
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> group : groups.values()) {
                if (membersOf((String) group.get("id")).contains(location)) {
                    found.add(group);
                }
            }
            return new Reply(200, page("groups", found, query));
        } else if (call.equals("GET users/*/ismemberof/*")) {
            String location = (String) find("users", p[1]).get("location");
            find("groups", p[3]);
            return new Reply(200, map("returnValue", membersOf(p[3]).contains(location) ? 1 : 0));
        } else if (call.equals("POST groups/*/members") || call.equals("POST groups/*/members/deletionset")) {
            find("groups", p[1]);
            List<String> locations = (List<String>) in.get("stringList");
            for (String location : locations == null ? new ArrayList<String>() : locations) {
                if (byLocation(location) == null) {
                    throw error(400, "No user or group at " + location);
                }
            }
            if (p.length == 3) {
                membersOf(p[1]).addAll(locations);
            } else {
                membersOf(p[1]).removeAll(locations);
            }
            return new Reply(204, null);
        } else if (call.equals("GET groups/*/members")) {
            find("groups", p[1]);
            Map<String, Object> all = map("listUsersResult", map("users", memberEntities(p[1], users)));
            all.put("listGroupsResult", map("groups", memberEntities(p[1], groups)));
            return new Reply(200, all);
        } else if (call.equals("GET groups/*/users") || call.equals("GET groups/*/groups")) {
            find("groups", p[1]);
            return new Reply(200, page(p[2], memberEntities(p[1], entities(p[2])), query));
        } else if (call.equals("GET partitions/*/passwordpolicy")) {
            return new Reply(200, policy(p[1]));
        } else if (call.equals("GET systemconfig/passwordpolicy")) {
            return new Reply(200, systemPolicy);
        } else if (call.equals("PUT partitions/*/verification/password")) {
            checkPolicy(policy(p[1]), (String) body);
            return new Reply(204, null);
        }
        throw error(404, "No such call: " + method + " " + path);
    }

    private void checkTicket(String ticket) throws Reply {
        Object[] issued = ticket == null ? null : tickets.get(ticket);
        if (issued == null) {
            throw error(401, "Authentication required: missing or unknown ticket");
        }
        if (System.currentTimeMillis() - (Long) issued[1] > ticketLifetimeMillis) {
            throw error(401, EXPIRED_TICKET);
        }
    }

    private String authenticate(Map<String, Object> in) throws Reply {
        String principal;
        Object resource = in.get("sourceResourceId");
        if (in.get("userName") != null) {
            principal = (String) in.get("userName");
            if (!users.containsKey(principal) || !String.valueOf(in.get("password")).equals(passwords.get(principal))) {
                throw error(401, "Invalid user name or password");
            }
        } else if (resource != null && secrets.containsKey(resource) && secrets.get(resource).equals(in.get("secureSecret"))) {
            principal = (String) resource;
        } else {
            throw error(401, "Invalid resource credentials");
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, new Object[] { principal, System.currentTimeMillis() });
        return ticket;
    }

    private Map<String, Object> validateTicket(Map<String, Object> in) throws Reply {
        Object resource = in.get("sourceResourceId");
        if (resource == null || !secrets.containsKey(resource) || !secrets.get(resource).equals(in.get("secureSecret"))) {
            throw error(401, "Invalid resource credentials");
        }
        Object[] issued = tickets.get(in.get("ticket"));
        Map<String, Object> result = map("status", 0);
        result.put("version", 2);
        if (issued == null || System.currentTimeMillis() - (Long) issued[1] > ticketLifetimeMillis) {
            Map<String, Object> exception = map("errorCode", "2");
            exception.put("exceptionText", issued == null ? "Ticket Not Found." : "Ticket expired.");
            result.put("exceptions", Arrays.asList(exception));
            return result;
        }
        String principal = (String) issued[0];
        result.put("userId", principal);
        result.put("credentialUserName", principal);
        result.put("creationTime", issued[1]);
        result.put("uuid", UUID.nameUUIDFromBytes(principal.getBytes()).toString());
        Map<String, Object> user = users.get(principal);
        if (user != null) {
            result.put("entryDN", user.get("location"));
            result.put("diplayString", user.get("name"));
        }
        return result;
    }

    private Map<String, Object> create(String kind, Map<String, Object> in) throws Reply {
        String name = (String) in.get("name");
        if (name == null || name.length() == 0) {
            throw error(400, "A name is required");
        }
        String partition = (String) in.get("userPartitionID");
        String id = partition == null ? name : name + "@" + partition;
        if (users.containsKey(id) || groups.containsKey(id)) {
            throw error(409, "An entry " + id + " already exists");
        }
        Map<String, Object> entity = new LinkedHashMap<String, Object>(in);
        entity.put("id", id);
        entity.put("location", "cn=" + name + ",ou=" + (partition == null ? "default" : partition) + ",dc=directory,dc=stub");
        entity.put("objectClass", kind.equals("users") ? "user" : "group");
        if (kind.equals("users")) {
            passwords.put(id, takePassword(entity));
        }
        entities(kind).put(id, entity);
        return entity;
    }

    /** PUT replaces the fields and attributes given; PATCH merges attributes by name. */
    private Map<String, Object> update(Map<String, Object> entity, Map<String, Object> in, boolean replace) {
        Map<String, Object> kept = new HashMap<String, Object>();
        for (String key : Arrays.asList("id", "location", "userPartitionID", "objectClass")) {
            kept.put(key, entity.get(key));
        }
        List<Map<String, Object>> values = (List<Map<String, Object>>) entity.get("values");
        for (Map.Entry<String, Object> field : in.entrySet()) {
            if (field.getValue() != null && !field.getKey().equals("values")) {
                entity.put(field.getKey(), field.getValue());
            }
        }
        List<Map<String, Object>> given = (List<Map<String, Object>>) in.get("values");
        if (given != null) {
            Map<Object, Map<String, Object>> byName = new LinkedHashMap<Object, Map<String, Object>>();
            for (Map<String, Object> attribute : replace || values == null ? new ArrayList<Map<String, Object>>() : values) {
                byName.put(attribute.get("name"), attribute);
            }
            for (Map<String, Object> attribute : given) {
                byName.put(attribute.get("name"), attribute);
            }
            entity.put("values", new ArrayList<Map<String, Object>>(byName.values()));
        }
        entity.putAll(kept);
        String password = takePassword(entity);
        if (password != null) {
            passwords.put((String) entity.get("id"), password);
        }
        return entity;
    }

    /** Removes the userPassword attribute, so that it is never answered, and returns its value. */
    private static String takePassword(Map<String, Object> entity) {
        List<Map<String, Object>> values = (List<Map<String, Object>>) entity.get("values");
        String password = null;
        if (values != null) {
            for (Map<String, Object> attribute : new ArrayList<Map<String, Object>>(values)) {
                if ("userPassword".equals(attribute.get("name"))) {
                    List<?> given = (List<?>) attribute.get("values");
                    password = given == null || given.isEmpty() ? null : String.valueOf(given.get(0));
                    values.remove(attribute);
                }
            }
        }
        return password;
    }

    private Map<String, Object> page(String kind, Iterable<Map<String, Object>> all, Map<String, String> query) {
        String filter = query.get("where_filter");
        String partition = query.get("where_partition_name");
        List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> entity : all) {
            boolean inPartition = partition == null || partition.equals(entity.get("userPartitionID"));
            if (inPartition && (filter == null || matches(entity, filter))) {
                matching.add(entity);
            }
        }
        int size = query.containsKey("page_size") ? Integer.parseInt(query.get("page_size")) : DEFAULT_PAGE_SIZE;
        int from = query.containsKey("next_page_cookie") ? Integer.parseInt(query.get("next_page_cookie")) : 0;
        int to = Math.min(matching.size(), from + size);
        Map<String, Object> result = map(kind, matching.subList(Math.min(from, to), to));
        result.put("actualPageSize", to - Math.min(from, to));
        result.put("requestedPageSize", size);
        result.put("requestedFilter", filter);
        result.put("nextPageCookie", to < matching.size() ? String.valueOf(to) : null);
        return result;
    }

    /** A filter matches when the name or id holds it, ignoring case and any '*'. */
    private static boolean matches(Map<String, Object> entity, String filter) {
        String text = filter.replace("*", "").toLowerCase();
        return String.valueOf(entity.get("name")).toLowerCase().contains(text)
                || String.valueOf(entity.get("id")).toLowerCase().contains(text);
    }

    /** The system policy for no partition; a known partition's policy is a copy of it. */
    private Map<String, Object> policy(String partition) throws Reply {
        if (partition == null) {
            return systemPolicy;
        }
        for (Map<String, Object> entity : allEntities()) {
            if (partition.equals(entity.get("userPartitionID"))) {
                Map<String, Object> policy = new LinkedHashMap<String, Object>(systemPolicy);
                policy.put("name", partition);
                return policy;
            }
        }
        throw error(404, "No such partition: " + partition);
    }

    private static void checkPolicy(Map<String, Object> policy, String password) throws Reply {
        List<String> broken = new ArrayList<String>();
        String text = password == null ? "" : password;
        int digits = 0, upper = 0, lower = 0, symbols = 0;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                digits++;
            } else if (Character.isUpperCase(c)) {
                upper++;
            } else if (Character.isLowerCase(c)) {
                lower++;
            } else {
                symbols++;
            }
        }
        check(broken, "characters", text.length(), policy.get("minimumNumberOfCharacters"));
        check(broken, "digits", digits, policy.get("minimumNumberOfDigits"));
        check(broken, "uppercase letters", upper, policy.get("minimumNumberOfUppercase"));
        check(broken, "lowercase letters", lower, policy.get("minimumNumberOfLowercase"));
        check(broken, "symbols", symbols, policy.get("minimumNumberOfSymbols"));
        if (!broken.isEmpty()) {
            throw error(400, "The password does not meet the password policy: needs at least " + broken);
        }
    }

    private static void check(List<String> broken, String what, int count, Object minimum) {
        if (minimum != null && count < (Integer) minimum) {
            broken.add(minimum + " " + what);
        }
    }

    private Map<String, Map<String, Object>> entities(String kind) {
        return kind.equals("users") ? users : groups;
    }

    private Map<String, Object> find(String kind, String id) throws Reply {
        Map<String, Object> entity = entities(kind).get(id);
        if (entity == null) {
            throw error(404, (kind.equals("users") ? "User " : "Group ") + id + " not found");
        }
        return entity;
    }

    private Set<String> membersOf(String groupId) {
        if (!members.containsKey(groupId)) {
            members.put(groupId, new LinkedHashSet<String>());
        }
        return members.get(groupId);
    }

    private Map<String, Object> byLocation(String location) {
        for (Map<String, Object> entity : allEntities()) {
            if (location.equals(entity.get("location"))) {
                return entity;
            }
        }
        return null;
    }

    /** Users, then groups. */
    private List<Map<String, Object>> allEntities() {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(users.values());
        all.addAll(groups.values());
        return all;
    }

    private List<Map<String, Object>> memberEntities(String groupId, Map<String, Map<String, Object>> kind) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> entity : kind.values()) {
            if (membersOf(groupId).contains(entity.get("location"))) {
                found.add(entity);
            }
        }
        return found;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static String join(String[] parts) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            joined.append(i > 0 ? "/" : "").append(parts[i]);
        }
        return joined.toString();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = exchange.getRequestBody().read(buffer)) > 0) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
