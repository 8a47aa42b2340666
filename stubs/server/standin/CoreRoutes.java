package standin;

/** Stand-in server calls of the app's core area (see StandInServer). */
final class CoreRoutes {
    private CoreRoutes() {
    }

    static void register(StandInServer server) {
    }
}
