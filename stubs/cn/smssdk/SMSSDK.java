// Stand-in for the SMS SDK (a sign-in service that can't be had here): a request for a
// verification code is answered, off the main thread, to every registered handler; a number that
// is not 11 digits is refused with the service's JSON error (status 603).
package cn.smssdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        getVerificationCode(null, country, phone);
    }

    public static void getVerificationCode(String templateCode, String country, String phone) {
        new Thread(() -> {
            for (EventHandler handler : handlers) {
                if (phone != null && phone.matches("\\d{11}")) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
                } else {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                            new Throwable("{\"status\":603,\"detail\":\"invalid phone number\"}"));
                }
            }
        }).start();
    }
}
