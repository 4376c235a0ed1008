// Stand-in for the SMS verification service (cn.smssdk): makes a 6-digit code per country+phone,
// "sends" it by logging it (tag SMSSDK), checks submitted codes, and tells the registered handlers
// directly on the calling thread (the app's handlers post to the main looper themselves).
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        // Only an empty country or phone is refused here, while the real service also rejects a
        // number that does not fit the country's number format.
        if (isEmpty(country) || isEmpty(phone)) {
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("phone number is empty"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (codes) {
            codes.put(country + " " + phone, code);
        }
        Log.i("SMSSDK", "verification code for " + country + " " + phone + ": " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (codes) {
            sent = codes.get(country + " " + phone);
        }
        if (sent != null && sent.equals(code)) {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
        } else {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
        }
    }

    private static void deliver(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
