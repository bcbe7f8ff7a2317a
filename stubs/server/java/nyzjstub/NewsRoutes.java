/* Part of the stand-in server: the endpoints of the app's news area. */
package nyzjstub;

class NewsRoutes {
    static void register() {
    }
}
