// Stand-in for the Flutter engine's messenger (io.flutter): keeps the method handler registered
// per channel name; invoke(...) is the Dart side's call, and its Reply records the handler's answer.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * For the Dart side (tests): calls method on the channel's handler and returns the reply.
     * A channel without a handler answers NOT_IMPLEMENTED; a handler that throws answers ERROR
     * with code "error". The reply stays NONE until the handler answers (maybe later).
     */
    public Reply invoke(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        Reply reply = new Reply();
        if (handler == null) {
            reply.notImplemented();
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            Log.e("BinaryMessenger", "handler of " + channel + " failed on " + method, e);
            reply.error("error", e.getMessage(), e);
        }
        return reply;
    }

    /** The answer to one invoke; the first answer counts, later ones are logged and ignored. */
    public static class Reply implements MethodChannel.Result {

        public enum Kind { NONE, SUCCESS, ERROR, NOT_IMPLEMENTED }

        private Kind kind = Kind.NONE;
        private Object value;
        private String code;
        private String message;
        private Object details;

        private boolean answer(Kind k) {
            if (kind != Kind.NONE) {
                Log.w("BinaryMessenger", "reply already given (" + kind + "), ignoring " + k);
                return false;
            }
            kind = k;
            return true;
        }

        @Override
        public synchronized void success(Object result) {
            if (answer(Kind.SUCCESS)) {
                value = result;
            }
        }

        @Override
        public synchronized void error(String errorCode, String errorMessage, Object errorDetails) {
            if (answer(Kind.ERROR)) {
                code = errorCode;
                message = errorMessage;
                details = errorDetails;
            }
        }

        @Override
        public synchronized void notImplemented() {
            answer(Kind.NOT_IMPLEMENTED);
        }

        public synchronized Kind kind() {
            return kind;
        }

        public synchronized Object value() {
            return value;
        }

        public synchronized String code() {
            return code;
        }

        public synchronized String message() {
            return message;
        }

        public synchronized Object details() {
            return details;
        }
    }
}
