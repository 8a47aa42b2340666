package standin;

/** Stand-in server calls of the app's alerts area (see StandInServer). */
final class AlertsRoutes {
    private AlertsRoutes() {
    }

    static void register(StandInServer server) {
    }
}
