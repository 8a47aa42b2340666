package standin;

/** Stand-in server calls of the app's tasks area (see StandInServer). */
final class TasksRoutes {
    private TasksRoutes() {
    }

    static void register(StandInServer server) {
    }
}
