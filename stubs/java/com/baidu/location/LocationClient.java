/* Stand-in for Baidu's location SDK client (com.baidu.location.LocationClient): not the real library. The app only
 * stops it (it never starts one); the news area's fix comes from the AMap stand-in. */
package com.baidu.location;

public class LocationClient {
    public void stop() {
    }
}
