/* Part of the stand-in server: the endpoints of the app's forum area. */
package nyzjstub;

class ForumRoutes {
    static void register() {
    }
}
