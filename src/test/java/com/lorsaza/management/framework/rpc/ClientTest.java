package com.lorsaza.management.framework.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;

import org.junit.Test;

public class ClientTest {

    /** Client with its queues made by connect: the sizes it was given, or its connection mode's defaults. */
    private static Client connected(Client client) throws Exception {
        try (final ServerSocket peer = new ServerSocket(0)) {
            new Thread() {
                public void run() {
                    try {
                        peer.accept().close();
                    } catch (Exception ignored) {
                    }
                }
            }.start();
            try {
                client.connect("localhost", peer.getLocalPort());
                fail("connected to a peer that closes at once");
            } catch (Exception expected) {
            }
        }
        return client;
    }

    /** A client keeps the queue sizes it is given; one given none takes its connection mode's defaults. */
    @Test
    public void givenQueueSizesAreKept() throws Exception {
        Client given = connected(new Client("BER", "t", 4096, 7, Client.MACHINE_CONNECTION_MODE));
        assertEquals(4096, given.getInputQueueSize());
        assertEquals(7, given.getOutputQueueSize());
        Client none = connected(new Client());
        assertEquals(Client.DEFAULT_MACHINE_MODE_INPUT_QUEUE_SIZE, none.getInputQueueSize());
        assertEquals(Client.DEFAULT_MACHINE_MODE_OUTPUT_QUEUE_SIZE, none.getOutputQueueSize());
    }
}
