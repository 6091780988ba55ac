// Stand-in for Minecraft's ClientConnection (class_2535): only what this mod calls.
package net.minecraft;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * A connection is a netty handler; fake players put it in an EmbeddedChannel. Packets sent to it are
 * kept (the newest few) instead of being written to a socket.
 */
public class class_2535 extends ChannelInboundHandlerAdapter {
    private static final int KEPT_PACKETS = 64;

    private final class_2598 side;
    @Nullable private Channel channel;
    private boolean open = true;
    private final Deque<class_2596<?>> sentPackets = new ArrayDeque<>();

    public class_2535(class_2598 side) {
        this.side = side;
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        this.channel = context.channel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) throws Exception {
        super.channelInactive(context);
        this.open = false;
    }

    /**
     * The reason is ignored here; Minecraft's ClientConnection keeps it as the disconnect reason.
     */
    public void method_10743(class_2596<?> packet) {
        if (!method_10758()) {
            return;
        }
        if (sentPackets.size() == KEPT_PACKETS) {
            sentPackets.removeFirst();
        }
        sentPackets.addLast(packet);
    }

    /** The newest packets sent through this connection, oldest first. */
    public List<class_2596<?>> getSentPackets() {
        return new ArrayList<>(sentPackets);
    }

    public boolean method_10758() {
        return open && (channel == null || channel.isOpen());
    }

    public void method_10747(class_2561 reason) {
        if (!open) {
            return;
        }
        this.open = false;
        if (channel != null) {
            channel.close();
        }
    }
}
