/* Part of the stand-in server: the endpoints of the app's tracker area. */
package nyzjstub;

class TrackerRoutes {
    static void register() {
    }
}
