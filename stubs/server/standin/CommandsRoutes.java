package standin;

/** Stand-in server calls of the app's commands area (see StandInServer). */
final class CommandsRoutes {
    private CommandsRoutes() {
    }

    static void register(StandInServer server) {
    }
}
