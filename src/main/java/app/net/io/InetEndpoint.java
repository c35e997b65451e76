package app.net.io;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Host and port of a socket's peer.
 */
public class InetEndpoint {

    private final String host;

    private final int port;

    /**
     * @param address an InetSocketAddress, as a connected socket's getRemoteSocketAddress gives
     */
    public InetEndpoint(SocketAddress address) {
        InetSocketAddress inet = (InetSocketAddress) address;
        this.host = inet.getAddress().getHostAddress();
        this.port = inet.getPort();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * @return "host:port"
     */
    @Override
    public String toString() {
        return host + ':' + port;
    }
}
