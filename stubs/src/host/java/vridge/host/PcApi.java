// Stand-in for the VRidge PC's API server, written from the client's APIClient, ControllerProxy, BroadcastProxy and
// SocketHelpers: ZeroMQ on loopback with JSON. A REP socket at APIClient.CONTROL_PORT answers Status and Endpoint
// requests; endpoint 1 is a REP socket taking controller KeepAlive and State requests, endpoint 2 an XPUB socket that
// broadcasts HapticPulse messages (pulse) and reports each subscriber. What it receives goes to the PC's log.
package vridge.host;

import com.google.gson.Gson;
import com.obravio.vridge.api.client.java.APIClient;
import com.obravio.vridge.api.client.java.proto.HapticPulse;
import com.obravio.vridge.api.client.java.proxy.ControllerProxy;

import org.zeromq.ZMQ;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PcApi {
    private static final Gson gson = new Gson();

    private final PcStreamer pc;
    private final ZMQ.Context context = ZMQ.context(1);
    private final ConcurrentLinkedQueue<HapticPulse> pulses = new ConcurrentLinkedQueue<HapticPulse>();
    private final Map<Integer, String> lastStates = new HashMap<Integer, String>();
    private final long startNanos = System.nanoTime();
    private final Thread thread;
    private volatile boolean stopped;

    /** The sockets are made and used on the API's own thread only; ZeroMQ sockets are not thread-safe. */
    public PcApi(PcStreamer pc) {
        this.pc = pc;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "PC-API");
        thread.setDaemon(true);
        thread.start();
    }

    /** Broadcasts a pulse to the subscribers, stamped with the microseconds since the API started. */
    public void pulse(int controllerId, int lengthUs) {
        pulses.add(HapticPulse.newBuilder().setControllerId(controllerId).setLengthUs(lengthUs)
                .setTimestampUs((int) ((System.nanoTime() - startNanos) / 1000)).build());
    }

    public void close() {
        stopped = true;
        try {
            thread.join(2000);
        } catch (InterruptedException ignored) {
        }
        context.term();
    }

    private void serve() {
        ZMQ.Socket control = socket(ZMQ.REP);
        control.bind("tcp://127.0.0.1:" + APIClient.CONTROL_PORT);
        ZMQ.Socket controllers = socket(ZMQ.REP);
        int controllerPort = controllers.bindToRandomPort("tcp://127.0.0.1");
        ZMQ.Socket broadcasts = socket(ZMQ.XPUB);
        broadcasts.setXpubVerbose(true);
        int broadcastPort = broadcasts.bindToRandomPort("tcp://127.0.0.1");
        while (!stopped) {
            String request = control.recvStr(ZMQ.DONTWAIT);
            if (request != null)
                control.send(answer(gson.fromJson(request, APIClient.Request.class), controllerPort, broadcastPort));
            request = controllers.recvStr(ZMQ.DONTWAIT);
            if (request != null)
                controllers.send(controllerRequest(gson.fromJson(request, ControllerProxy.ControllerRequest.class)));
            byte[] subscription = broadcasts.recv(ZMQ.DONTWAIT);
            if (subscription != null && subscription.length > 0 && subscription[0] == 1)
                pc.logReceived("api haptics subscriber");
            HapticPulse pulse;
            while ((pulse = pulses.poll()) != null) {
                broadcasts.send(pulse.toByteArray());
                pc.print("api sent haptic pulse: controller " + pulse.getControllerId() + " length "
                        + pulse.getLengthUs() + " us at " + pulse.getTimestampUs() + " us");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                break;
            }
        }
        control.close();
        controllers.close();
        broadcasts.close();
    }

    private ZMQ.Socket socket(int type) {
        ZMQ.Socket socket = context.socket(type);
        socket.setLinger(0);
        return socket;
    }

    private String answer(APIClient.Request request, int controllerPort, int broadcastPort) {
        if ("Status".equals(request.Request)) {
            pc.logReceived("api status request from " + request.App);
            APIClient.Status status = new APIClient.Status();
            status.Version = "PC stand-in";
            status.Status = pc.hasClient() ? "Streaming" : "Waiting";
            return gson.toJson(status);
        }
        APIClient.EndpointReply reply = new APIClient.EndpointReply();
        reply.Ok = "Endpoint".equals(request.Request) && (request.Type == 1 || request.Type == 2);
        reply.Port = request.Type == 1 ? controllerPort : broadcastPort;
        pc.logReceived("api endpoint " + request.Type + " for " + request.App + (reply.Ok ? "" : " refused"));
        return gson.toJson(reply);
    }

    /** A state is printed when it differs from the controller's last one. */
    private String controllerRequest(ControllerProxy.ControllerRequest request) {
        if ("KeepAlive".equals(request.Task)) {
            pc.logReceived("api keep-alive");
        } else if ("State".equals(request.Task)) {
            float[] p = request.Position;
            String state = String.format(Locale.ROOT, "hand %d pos=(%.2f %.2f %.2f) rot=%s pressed=%d touched=%d analog=%.1f touch=(%.2f %.2f)",
                    request.Hand, p[0], p[1], p[2], request.Orientation, request.PressedMask, request.TouchedMask,
                    request.Analog, request.TouchX, request.TouchY);
            if (!state.equals(lastStates.put(request.ControllerId, state)))
                pc.logReceived("api controller " + request.ControllerId + " " + state);
        }
        ControllerProxy.Reply reply = new ControllerProxy.Reply();
        reply.Ok = true;
        return gson.toJson(reply);
    }
}
