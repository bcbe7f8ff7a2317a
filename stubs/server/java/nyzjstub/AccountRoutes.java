/* Part of the stand-in server: the endpoints of the app's account area. */
package nyzjstub;

class AccountRoutes {
    static void register() {
    }
}
