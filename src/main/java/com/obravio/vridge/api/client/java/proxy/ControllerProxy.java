package com.obravio.vridge.api.client.java.proxy;

import com.obravio.vridge.api.client.java.APIClient;
import com.obravio.vridge.api.client.java.utils.APILogger;
import com.obravio.vridge.api.client.java.utils.SocketHelpers;

import org.zeromq.ZMQ;

import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Sends controller states to the PC's controller endpoint, one JSON request and reply each.
 */
public class ControllerProxy {
    private final ZMQ.Socket socket;
    private boolean awaitingReply = false;

    public static class ControllerRequest {
        public String Task;
        public int ControllerId;
        public long TouchedMask;
        public long PressedMask;
        public List<Float> Orientation;
        public float Analog;
        public float TouchX;
        public float TouchY;
        public float[] Position;
        public int Hand;
    }

    public static class Reply {
        public boolean Ok;
    }

    public ControllerProxy(String endpoint) {
        socket = APIClient.context().socket(ZMQ.REQ);
        socket.setLinger(0);
        socket.setReceiveTimeOut(APIClient.TIMEOUT_MS);
        socket.connect(endpoint);
    }

    public synchronized void sendKeepAlivePing() throws TimeoutException {
        ControllerRequest request = new ControllerRequest();
        request.Task = "KeepAlive";
        request(request);
    }

    /**
     * orientation is a quaternion x, y, z, w; position x, y, z in metres; hand 1 left, 2 right.
     */
    public synchronized void sendControllerState(int controllerId, long touchedMask, long pressedMask, List<Float> orientation,
                                                 float analog, float touchX, float touchY, float[] position, int hand) throws TimeoutException {
        ControllerRequest request = new ControllerRequest();
        request.Task = "State";
        request.ControllerId = controllerId;
        request.TouchedMask = touchedMask;
        request.PressedMask = pressedMask;
        request.Orientation = orientation;
        request.Analog = analog;
        request.TouchX = touchX;
        request.TouchY = touchY;
        request.Position = position;
        request.Hand = hand;
        request(request);
    }

    /**
     * A REQ socket takes no new request until the last reply is in. After a timeout the late reply
     * is picked up here if it has come meanwhile; otherwise the request is refused.
     */
    private void request(ControllerRequest request) throws TimeoutException {
        if (awaitingReply) {
            if (socket.recvStr(ZMQ.DONTWAIT) == null)
                throw new IllegalStateException("Cannot send another request");
            awaitingReply = false;
        }
        SocketHelpers.SendAsJson(socket, request);
        awaitingReply = true;
        Reply reply = SocketHelpers.ReceiveByJson(socket, Reply.class);
        if (reply == null) {
            APILogger.Error("Controller " + request.Task + " timed out");
            throw new TimeoutException(request.Task);
        }
        awaitingReply = false;
    }

    public synchronized void disconnect() {
        socket.close();
    }
}
