/*
 * Part of the backend stand-in (BackendServer): calls of sign-up, new password and the social
 * sign-in exchange. The Google and Facebook stand-ins sign in without their services;
 * accountSocial.json links the code or token they hand out to a local user, and the exchange
 * answers a session for that user like signin does.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Answers the account POST calls (sign-up, password reset by one-time code, Google and Facebook
 * sign-in), and null for any other method or first path segment so that another route can answer.
 * The social map is read once, when the route is built. Sign-up and the social exchange both
 * answer with server.signInAnswer for the user; sign-up also appends the user to server.users and
 * uses up one server.nextId.
 */
class AccountRoutes implements Routes {

    /**
     * Keyed by provider name ("google" or "facebook"); each value maps a credential string to the
     * id of a user in server.users.
     */
    private final JSONObject social;

    AccountRoutes() {
        try {
            social = new JSONObject(BackendServer.read("accountSocial.json"));
        } catch (IOException | JSONException e) {
            // A seed file that can't be read or parsed stops construction, so the server never
            // answers with a half-loaded map.
            throw new IllegalStateException("bad seed data accountSocial.json", e);
        }
    }

    @Override
    public BackendServer.Reply route(BackendServer server, BackendServer.Received r, String[] seg, JSONObject me,
                                     JSONObject body) throws JSONException {
        if (!r.method.equals("POST")) {
            return null;
        }
        switch (seg[0]) {
            case "signup":
                return signUp(server, body);
            case "setNewPassword": {
                String email = body.optString("email");
                // A blank email skips the lookup and leaves otp null, which gives the Invalid OTP
                // reply; the sent token is trimmed before the comparison.
                String otp = email.trim().isEmpty() ? null : server.otpFor(email);
                JSONObject user = server.userByEmail(email);
                // Unknown user, no code and wrong code all give the same 400. The password is
                // checked only after this, so a wrong code with an empty password still reports
                // Invalid OTP.
                if (user == null || otp == null || !otp.equals(body.optString("token").trim())) {
                    return BackendServer.error(400, "Invalid OTP");
                }
                if (body.optString("password").trim().isEmpty()) {
                    return BackendServer.error(400, "Password is required.");
                }
                // The password is stored untrimmed, as sent, in the user object held in
                // server.users.
                user.put("password", body.optString("password"));
                return BackendServer.json(200, new JSONObject().put("message", "Your password has been changed"));
            }
            case "googleLogin":
                // Each provider's credential comes from a different body key: code for Google,
                // accessToken for Facebook.
                return socialSignIn(server, "google", body.optString("code"));
            case "facebookLogin":
                return socialSignIn(server, "facebook", body.optString("accessToken"));
            default:
                return null;
        }
    }

    private BackendServer.Reply signUp(BackendServer server, JSONObject body) throws JSONException {
        String[] fields = {"firstName", "email", "password", "phoneNo"};
        for (String field : fields) {
            // Fields are checked in array order and the first blank one is named; with both email
            // and phoneNo blank the reply is "email is required."
            if (body.optString(field).trim().isEmpty()) {
                return BackendServer.error(400, field + " is required.");
            }
        }
        if (server.userByEmail(body.optString("email")) != null) {
            return BackendServer.error(400, "This email is already registered.");
        }
        // The current nextId becomes the id and the counter then moves on, so ids are not reused.
        String id = String.valueOf(server.nextId++);
        String name = body.optString("firstName").trim();
        // referCode is the letters of the first name, upper-cased, followed by the id; "Mary-Ann
        // 2" with id 12 gives MARYANN12.
        JSONObject user = new JSONObject().put("id", id).put("email", body.optString("email").trim())
                .put("password", body.optString("password")).put("firstName", name).put("lastName", "")
                .put("phoneNo", body.optString("phoneNo").trim())
                .put("referCode", name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT) + id)
                .put("pointsApproved", 0).put("pointsRedeemed", 0);
        // a code of a known user records who referred; any other code is kept as sent
        String code = body.optString("referralCode").trim();
        // Only users already stored are scanned, so the new user can't match its own code. Every
        // case-insensitive match overwrites referredBy, so the last match wins.
        for (int i = 0; i < server.users.length() && !code.isEmpty(); i++) {
            JSONObject referrer = server.users.getJSONObject(i);
            if (referrer.optString("referCode").equalsIgnoreCase(code)) {
                user.put("referredBy", referrer.optString("id"));
            }
        }
        // referralCode is stored even when it is empty or matched no user.
        server.users.put(user.put("referralCode", code));
        return BackendServer.json(201, server.signInAnswer(user));
    }

    private BackendServer.Reply socialSignIn(BackendServer server, String provider, String credential)
            throws JSONException {
        JSONObject user = BackendServer.findById(server.users, social.getJSONObject(provider).optString(credential));
        // An empty credential is refused even if the seed maps an empty key to a user.
        if (credential.isEmpty() || user == null) {
            return BackendServer.error(400, "Invalid " + provider + " sign-in.");
        }
        return BackendServer.json(200, server.signInAnswer(user));
    }
}
