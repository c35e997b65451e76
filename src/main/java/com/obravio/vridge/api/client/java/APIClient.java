package com.obravio.vridge.api.client.java;

import com.obravio.vridge.api.client.java.proxy.BroadcastProxy;
import com.obravio.vridge.api.client.java.proxy.ControllerProxy;
import com.obravio.vridge.api.client.java.utils.APILogger;
import com.obravio.vridge.api.client.java.utils.SocketHelpers;

import org.zeromq.ZMQ;

import java.util.concurrent.TimeoutException;

/**
 * Client of the PC's API over ZeroMQ. Requests and replies are JSON strings on a REQ socket at
 * the control port; a proxy request returns the port of a service endpoint: 1 controller input
 * (REQ/REP, JSON), 2 broadcasts (PUB/SUB, HapticPulse protobuf messages).
 */
public class APIClient {
    public static final int CONTROL_PORT = 38510;
    public static final int TIMEOUT_MS = 1000;

    private static ZMQ.Context context;

    private final String host;
    private final String appName;

    /**
     * One ZeroMQ context for every socket of the app.
     */
    public static synchronized ZMQ.Context context() {
        if (context == null)
            context = ZMQ.context(1);
        return context;
    }

    public APIClient(String host, String appName) {
        this.host = host;
        this.appName = appName;
    }

    public static class Request {
        public String Request;
        public String App;
        public int Type;
    }

    public static class Status {
        public String Version;
        public String Status;

        @Override
        public String toString() {
            return Version + " (" + Status + ")";
        }
    }

    public static class EndpointReply {
        public boolean Ok;
        public int Port;
    }

    public Status GetStatus() throws TimeoutException {
        return request("Status", 0, Status.class);
    }

    /**
     * 1 gives a ControllerProxy, 2 a BroadcastProxy. Throws when the PC refuses or does not
     * answer.
     */
    public Object getProxy(int type) throws TimeoutException {
        EndpointReply reply = request("Endpoint", type, EndpointReply.class);
        if (!reply.Ok)
            throw new IllegalStateException("Endpoint " + type + " refused");
        String endpoint = "tcp://" + host + ":" + reply.Port;
        switch (type) {
            case 1:
                return new ControllerProxy(endpoint);
            case 2:
                return new BroadcastProxy(endpoint);
            default:
                throw new IllegalArgumentException("Unknown endpoint " + type);
        }
    }

    /**
     * Each request uses a fresh socket, so a lost reply does not leave the REQ socket waiting.
     */
    private <T> T request(String name, int type, Class<T> replyClass) throws TimeoutException {
        ZMQ.Socket socket = context().socket(ZMQ.REQ);
        try {
            socket.setLinger(0);
            socket.setReceiveTimeOut(TIMEOUT_MS);
            socket.connect("tcp://" + host + ":" + CONTROL_PORT);
            Request request = new Request();
            request.Request = name;
            request.App = appName;
            request.Type = type;
            SocketHelpers.SendAsJson(socket, request);
            T reply = SocketHelpers.ReceiveByJson(socket, replyClass);
            if (reply == null) {
                APILogger.Error(name + " request to " + host + " timed out");
                throw new TimeoutException(name);
            }
            return reply;
        } finally {
            socket.close();
        }
    }
}
