package standin;

/** Stand-in server calls of the app's history area (see StandInServer). */
final class HistoryRoutes {
    private HistoryRoutes() {
    }

    static void register(StandInServer server) {
    }
}
