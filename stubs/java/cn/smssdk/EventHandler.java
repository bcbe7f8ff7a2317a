/* Stand-in for the MobSMS SMS-code service (cn.smssdk): not the real library. See SMSSDK. */
package cn.smssdk;

public class EventHandler {
    /** Called off the UI thread when a request to the service has an answer. */
    public void afterEvent(int event, int result, Object data) {
    }
}
