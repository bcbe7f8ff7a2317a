/* Part of the stand-in server: the endpoints of the app's map area. */
package nyzjstub;

class MapRoutes {
    static void register() {
    }
}
