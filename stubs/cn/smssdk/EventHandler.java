// Stand-in for the SMS SDK (a sign-in service that can't be had here): the callback that hears how
// a request to the SMS service ended.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
