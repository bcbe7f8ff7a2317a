/* Part of the stand-in server: the endpoints of the app's mall area. */
package nyzjstub;

class MallRoutes {
    static void register() {
    }
}
