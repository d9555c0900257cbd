// Stand-in for the push server PushSocket subscribes to: its subscribe frame, reply byte, framed messages with sequence ids and heartbeats.
package com.jallero.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer {
	static final short SERVER_ID = 1;
	static final int SEGMENT = 512;
	final ServerSocket socket;
	/** The messages of each queue; a message's sequence id is its place in the queue, from 1. */
	final Map<Short, List<String>> queues = new HashMap<>();
	final Map<Socket, Short> subscribers = new HashMap<>();

	public PushServer(int port) {
		try {
			socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		daemon(() -> {
			try {
				while (true) {
					Socket c = socket.accept();
					daemon(() -> serve(c));
				}
			} catch (IOException e) {
			}
		});
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** Queues a message and sends it to the queue's subscribers. */
	public synchronized void send(int queueId, String message) {
		List<String> q = queues.computeIfAbsent((short) queueId, k -> new ArrayList<>());
		q.add(message);
		for (Map.Entry<Socket, Short> e : subscribers.entrySet())
			if (e.getValue() == queueId)
				write(e.getKey(), queueId, q.size(), message);
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r, "push-server");
		t.setDaemon(true);
		t.start();
	}

	/** Subscribe frame (big-endian): byte 2, short queue id, 32-char md5 of the subscriber, long last seq id, short server id. */
	void serve(Socket c) {
		try {
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] frame = new byte[45];
			in.readFully(frame);
			ByteBuffer b = ByteBuffer.wrap(frame);
			if (b.get() != 2) {
				c.getOutputStream().write(1);
				c.close();
				return;
			}
			short queue = b.getShort();
			long last = b.getLong(35);
			synchronized (this) {
				c.getOutputStream().write(0);
				List<String> q = queues.getOrDefault(queue, new ArrayList<>());
				for (int i = (int) last; i < q.size(); i++)
					write(c, queue, i + 1, q.get(i));
				subscribers.put(c, queue);
			}
			while (in.read() >= 0) {
				// heartbeats: one 0 byte each
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			subscribers.remove(c);
		}
	}

	/**
	 * Message frame, header fields little-endian: server id, queue id, seq id, length (body + check byte), check byte, body, end byte.
	 * Sent in segments of at most SEGMENT bytes, a moment apart, as a network delivers a long frame.
	 */
	static void write(Socket c, int queue, long seq, String message) {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		ByteBuffer f = ByteBuffer.allocate(18 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		f.putShort(SERVER_ID).putShort((short) queue).putLong(seq).putInt(body.length + 1).put((byte) 0).put(body).put((byte) 0);
		try {
			for (int i = 0; i < f.capacity(); i += SEGMENT) {
				c.getOutputStream().write(f.array(), i, Math.min(SEGMENT, f.capacity() - i));
				c.getOutputStream().flush();
				Thread.sleep(20);
			}
		} catch (IOException | InterruptedException e) {
		}
	}
}
