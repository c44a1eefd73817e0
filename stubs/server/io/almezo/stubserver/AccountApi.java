/*
 * Registers the stub server's account routes on a Router: bearer tokens for a username and
 * password, six-digit phone codes, registering, password resets, and reading or editing a user.
 * Each route that reads or changes the shared World holds the World's monitor while it does, so
 * the password, code and token maps change together. The code from GET /acc/code is the
 * precondition of /acc/reg and /acc/password: both check it through checkCodeAndPassword and then
 * remove it. Tokens map to a user id, and /acc/password drops all of that user's tokens.
 * Rejections are thrown as Reply.Failure carrying a status and message.
 */
package io.almezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

import static io.almezo.stubserver.World.str;

/** Accounts: phone codes, registering, tokens by password, forgotten passwords, and the user. */
class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Router r, StubServer s) {
        World w = s.world;

        r.post("/token", call -> {
            Map<String, String> form = call.form();
            String username = form.get("username");
            String password = form.get("password");
            synchronized (w) {
                // An unknown username gives null from the map, which never equals the non-null
                // password, so it fails like a wrong password. This route answers 400 with an
                // invalid_grant body instead of throwing.
                if (!"password".equals(form.get("grant_type")) || password == null || !password.equals(w.passwords.get(username))) {
                    JsonObject err = new JsonObject();
                    err.addProperty("error", "invalid_grant");
                    err.addProperty("error_description", "The user name or password is incorrect.");
                    return Reply.json(400, err);
                }
                // Each call issues a fresh random token; tokens issued before stay valid until a
                // password change.
                String token = UUID.randomUUID().toString();
                w.tokens.put(token, str(w.userNamed(username), "id"));
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", token);
                answer.addProperty("token_type", "bearer");
                answer.addProperty("userName", username);
                return Reply.ok(answer);
            }
        });

        r.get("/acc/code", call -> {
            String phone = call.query("phone");
            // matches covers the whole string, so exactly eleven digits pass and "+", spaces or
            // ten digits give 400.
            if (phone == null || !phone.matches("\\d{11}")) throw new Reply.Failure(400, "invalid phone number");
            // nextInt(1_000_000) gives 0 to 999999, zero-padded to six digits, e.g. 4213 becomes
            // "004213". A second request for the same phone replaces the earlier code.
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            synchronized (w) {
                w.phoneCodes.put(phone, code);
            }
            // The code appears only on standard output; the answer does not carry it.
            System.out.println("stub server: phone code for " + phone + " is " + code);
            JsonObject answer = new JsonObject();
            answer.addProperty("username", phone);
            answer.addProperty("message", "code sent");
            return Reply.ok(answer);
        });

        r.post("/acc/reg", call -> {
            JsonObject body = call.json();
            String username = str(body, "username");
            String password = str(body, "password");
            synchronized (w) {
                // Checking under the lock keeps another request from using the same code between
                // this check and its removal below.
                checkCodeAndPassword(w, body);
                // A name counts as taken when either a user record or a stored password exists for
                // it.
                if (w.userNamed(username) != null || w.passwords.containsKey(username)) {
                    throw new Reply.Failure(400, "The user name " + username + " is already taken.");
                }
                JsonObject user = new JsonObject();
                user.addProperty("username", username);
                // The username is the phone number, so it is stored as the telephone as well.
                user.addProperty("telephone", username);
                user.addProperty("type", "User");
                w.insert("user", user);
                w.passwords.put(username, password);
                // Removing the code makes it single-use; a retry needs a new GET /acc/code.
                w.phoneCodes.remove(username);
                JsonObject answer = new JsonObject();
                answer.addProperty("username", username);
                answer.addProperty("landmark", str(body, "landmark"));
                answer.addProperty("message", "registered");
                return Reply.created(answer);
            }
        });

        r.post("/acc/password", call -> {
            JsonObject body = call.json();
            String username = str(body, "username");
            synchronized (w) {
                checkCodeAndPassword(w, body);
                if (w.userNamed(username) == null) throw new Reply.Failure(404, "No user " + username);
                w.passwords.put(username, str(body, "password"));
                w.phoneCodes.remove(username);
                // Tokens issued under the old password end.
                w.tokens.values().removeIf(id -> id.equals(str(w.userNamed(username), "id")));
                JsonObject answer = new JsonObject();
                answer.addProperty("username", username);
                answer.addProperty("message", "password changed");
                return Reply.ok(answer);
            }
        });

        r.get("/user", call -> Reply.ok(renderUser(w, call.me())));

        r.get("/user/{id}", call -> Reply.ok(renderUser(w, w.need("user", call.param("id")))));

        r.post("/user/{id}", call -> {
            JsonObject me = call.me();
            // The app names the user by its username (PersonalEditFragment), the id works too.
            if (!call.param("id").equals(str(me, "id")) && !call.param("id").equals(str(me, "username"))) throw new Reply.Failure(403, "Not your account");
            JsonObject body = call.json();
            synchronized (w) {
                // Only these five fields are copied; a field that is absent or JSON null keeps its
                // current value.
                for (String field : new String[]{"nickname", "gender", "headImage", "coverImage", "telephone"}) {
                    if (body.has(field) && !body.get(field).isJsonNull()) me.add(field, body.get(field));
                }
                // The asset id must name an existing asset, looked up with w.need; the user keeps
                // the reference World.ref builds from it.
                String assetId = World.idOf(body.get("asset"));
                if (assetId != null) me.add("asset", World.ref(w.need("asset", assetId)));
            }
            return Reply.ok(renderUser(w, me));
        });
    }

    private static void checkCodeAndPassword(World w, JsonObject body) {
        String username = str(body, "username");
        String code = str(body, "code");
        String password = str(body, "password");
        // Checks run in order code, length, confirmation, so a wrong code is reported even when
        // the password is also too short.
        if (code == null || !code.equals(w.phoneCodes.get(username))) {
            throw new Reply.Failure(400, "The code is wrong or has expired.");
        }
        if (password == null || password.length() < 6) throw new Reply.Failure(400, "The password must be at least 6 characters long.");
        String confirm = str(body, "confirmPassword");
        // confirmPassword is optional: when absent the comparison is skipped.
        if (confirm != null && !confirm.equals(password)) throw new Reply.Failure(400, "The passwords do not match.");
    }

    /** The user with its addresses (each with its landmark), as GET /user expands them. */
    static JsonElement renderUser(World w, JsonObject user) {
        JsonObject rendered = w.render(user).getAsJsonObject();
        JsonArray items = new JsonArray();
        // Lists the addresses that refer to this user's id and are not marked isDelete; count and
        // total both equal the number listed, with no paging.
        for (JsonObject a : w.where("address", a -> World.refersTo(a, "user", str(user, "id")) && !World.bool(a, "isDelete"))) {
            items.add(w.render(a));
        }
        JsonObject addresses = new JsonObject();
        addresses.add("items", items);
        addresses.addProperty("count", items.size());
        addresses.addProperty("total", items.size());
        rendered.add("addresses", addresses);
        return rendered;
    }
}
