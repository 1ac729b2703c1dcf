/*
 * Callback that receives a socket command name with its RequestResult.
 */
package unnamed;

public interface SocketResponseListener {
    void onSocketAbstractResponse(String command, RequestResult response);
}
