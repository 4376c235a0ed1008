// Stand-in for the SMS verification SDK's event handler (cn.smssdk): told the outcome of each
// request (event 2 = code sent, 3 = code submitted; result -1 = success, else data is a Throwable).
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
