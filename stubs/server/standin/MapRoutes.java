package standin;

/** Stand-in server calls of the app's map area (see StandInServer). */
final class MapRoutes {
    private MapRoutes() {
    }

    static void register(StandInServer server) {
    }
}
