/*
 * Carries one socket call: an action name, a payload, the listener for the reply, a retry count
 * and a mode. getObject stamps a fresh request id into a JSON payload. send, received, timeout and
 * the acknowledgement callback then log or tag events with that id, the retry count and an event
 * type. Equality depends on the action alone.
 */
package unnamed;

import io.socket.emitter.Emitter;

import java.util.UUID;

import org.json.JSONObject;

public class SocketRequest implements Emitter.Listener {
  private String action;
  private Object payload;
  private SocketResponseListener listener;
  private int retryCount;
  private int mode = 0;
  /**
   * Null until getObject runs. org.json's put with a null value leaves the key out, so log entries
   * made before then carry no id.
   */
  private String requestId;

  public SocketRequest(String action,int mode,SocketResponseListener listener) {
    this.action = action;
    this.mode = mode;
    this.listener = listener;
  }
  
  public SocketRequest(Object payload, String action, SocketResponseListener listener) {
    this.payload = payload;
    this.action = action;
    this.listener = listener;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }


  @SuppressWarnings("all") public SocketRequest(String action, SocketResponseListener listener) {
    this.action = action;
    this.listener = listener;
  }

  @SuppressWarnings("all") public String getAction() {
    return action;
  }

  /**
   * Each call draws a new id, so a resend after setRetry is logged under a different id than the
   * first try. A null payload becomes an empty JSONObject, and a payload that is not JSON is
   * returned untagged.
   */
  @SuppressWarnings("all") public Object getObject() {
    if (payload == null) {
      payload = new JSONObject();
    }
    try {
      requestId = UUID.randomUUID().toString();
      if (payload instanceof JSONObject) {
        ((JSONObject) payload).put("x-request-id", requestId);
      }
    } catch (Throwable ignored) {
    }
    return payload;
  }

  public void setRetry() {
    retryCount++;
  }

  public SocketResponseListener getListener() {
    return listener;
  }

  /**
   * Payload, mode and listener are ignored, so two requests with the same action are equal and
   * share a hash code.
   */
  @Override public boolean equals(Object request) {
    return (request instanceof SocketRequest && this.action.equals(((SocketRequest) request).getAction()));
  }

  @Override public int hashCode() {
    return action.hashCode();
  }

  public boolean isOverRetry() {
    // True after exactly two setRetry calls.
    return retryCount == 2;
  }

  public boolean hasRetry() {
    return retryCount > 0;
  }

  public long getTimeRetry() {
    // Math.random()*5 lies in [0,5) and the cast gives 0 to 4, so the delay is 3000, 4000, 5000,
    // 6000 or 7000 ms.
    return (3 + (int) (Math.random() * 5)) * 1000L;
  }

  public void send() {
    // The info entry holds only the tracking fields. The debug entry adds them to a copy of the
    // payload, re-parsed from its text, so the request's own payload does not gain the retry, type
    // and mode keys.
    JSONObject data = new JSONObject();
    try {
      data.put("x-request-id", requestId);
      data.put("retry", retryCount);
      data.put("type", "sent");
      data.put("mode",mode);
      AppLogger.i("RequestEvent", action, data);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    try {
      JSONObject object;
      if (payload instanceof JSONObject) {
        object = new JSONObject(payload.toString());
      } else {
        object = new JSONObject();
      }
      object.put("x-request-id", requestId);
      object.put("retry", retryCount);
      object.put("type", "sent");
      object.put("mode", mode);
      AppLogger.d("RequestEvent", action, object);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public void received(@SuppressWarnings("all") Object payload) {
    JSONObject data = new JSONObject();
    try {
      data.put("x-request-id", requestId);
      data.put("retry", retryCount);
      data.put("type", "received");
      data.put("mode",mode);
      AppLogger.i("RequestEvent", action, data);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    try {
      JSONObject object;
      if (payload instanceof JSONObject) {
        object = new JSONObject(payload.toString());
      } else {
        object = new JSONObject();
      }
      object.put("x-request-id", requestId);
      object.put("retry", retryCount);
      object.put("type", "received");
      AppLogger.d("RequestEvent", action, object);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Tags the caller's object in place and logs nothing.
   */
  public void timeout(JSONObject payload) {
    try {
      payload.put("x-request-id", requestId);
      payload.put("retry", retryCount);
      payload.put("type", "timeout");
      payload.put("mode",mode);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Socket.IO acknowledgement callback: the reply arguments are ignored and only an ack entry is
   * logged.
   */
  @Override public void call(Object... args) {
    try {
      JSONObject data = new JSONObject();
      data.put("x-request-id", requestId);
      data.put("retry", retryCount);
      data.put("type", "ack");
      data.put("mode",mode);
      AppLogger.i("RequestEvent", action, data);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
