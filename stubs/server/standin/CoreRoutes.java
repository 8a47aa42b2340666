package standin;

import com.google.gson.JsonObject;

/** Stand-in server calls of the app's core area (see StandInServer). */
final class CoreRoutes {
    private CoreRoutes() {
    }

    static void register(StandInServer server) {
        // login: the account's key for its e-mail and password, 401 otherwise
        server.route("login", false, request -> {
            JsonObject account = request.state.getAsJsonObject("account");
            if (!account.get("email").getAsString().equals(request.require("email"))
                    || !account.get("password").getAsString().equals(request.require("password"))) {
                throw new StandInServer.HttpError(401, "Wrong e-mail or password");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.addProperty("user_api_hash", account.get("api_hash").getAsString());
            return answer;
        });
    }
}
