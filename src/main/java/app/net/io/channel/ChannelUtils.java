package app.net.io.channel;

import java.io.IOException;
import java.nio.channels.SelectableChannel;

public class ChannelUtils {

    /**
     * Closes the channels in order; closing one that is already closed does nothing.
     */
    public static void closeAll(SelectableChannel... channels) throws IOException {
        for (SelectableChannel channel : channels) {
            channel.close();
        }
    }
}
