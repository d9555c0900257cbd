/*
 * Keeps one long-lived TCP connection to a push server, subscribes on it, and reads framed
 * messages from it for a handler supplied by the caller. The constructor seeds the stored queue
 * id, subscriber id and last sequence id, then tries to connect up to five times. Each successful
 * connect sends a subscribe frame and starts a timer task that, every 60 s after a first 60 s
 * delay, writes one byte or reconnects. listen loops over readMessage, which holds the instance
 * lock that the reconnect block also takes, while isIObusy makes the timer skip its tick during a
 * read. The server id and sequence id of each frame are saved, so the next subscribe carries them.
 */
package com.jallero.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.jallero.util.DataConvert;
import com.jallero.util.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用来连接SC服务器
 */
public class PushSocket {

	/** 操作成功 */
	public static final int RECV_SUC = 0;
	/** 协议解析错误 */
	public static final int PRO_ERR = 1;
	/** 消息队列未开通 */
	public static final int BAD_QUE = 2;
	/** 未知错误 */
	public static final int UNK_ERR = 3;

	/**
	 * Chunk size for bodies: a body whose length minus one is under 1024 is read into one array,
	 * and a larger one is read in 1024-byte chunks plus a remainder.
	 */
	public static final int BYT_BUFF = 1024;
	public static final int KEEPALIVE_PERIOD = 60 * 1000; // 保持SC的存活检测频率60s				

	/** 最大重连次数 */
	private static final int MAX_SC_RETRY = 5;
	
	private static final String tag = "PushSocket";
	/**
	 * Created by getPS on its first call; later calls return it and ignore their context.
	 */
	private static PushSocket instance = null;

	private Context context;	
	private volatile Socket socket = null;
	private volatile InputStream in = null;
	private volatile OutputStream out = null;
	/**
	 * Set by readMessage once a server id has been read and cleared on every exit path after that,
	 * so the heartbeat does not write or reconnect in the middle of a frame.
	 */
	private volatile boolean isIObusy = false;
	/**
	 * A TimerTask can be scheduled only once (Timer throws IllegalStateException otherwise), so
	 * this flag keeps keepAlive from being scheduled a second time.
	 */
	private boolean isWatched = false;
	private Timer watcher = new Timer();
	byte[] readMessage;
	
	/**
	 * Header buffers reused for every frame and filled in this order: 2-byte server id, 2-byte
	 * queue id, 8-byte sequence id, 4-byte length.
	 */
	byte[] readServerId = new byte[2];
	byte[] readQueueId = new byte[2];
	byte[] readSeqId = new byte[8];
	byte[] readLength = new byte[4];

	private TimerTask keepAlive = new TimerTask() {

		@Override
		public void run() {
			// While a frame is being read the tick does nothing at all, neither the heartbeat nor
			// a reconnect.
			if (!isIObusy) {
				if (isSCAlive()) {
					try {
						// A single zero byte is the heartbeat; if the write fails the code falls
						// through to the reconnect loop.
						out.write(0);
						return;
					} catch (IOException e) {
						Log.e(tag, "write byte error ->" + e.getMessage());
					}
				}
				// A failed connect and a failed subscribe each count as one attempt, up to
				// MAX_SC_RETRY, with no pause between attempts.
				int time = 0;
				while (time < MAX_SC_RETRY) {
					try {
						// The listener holds this lock in readMessage, so the new stream and the
						// subscribe reply are not read by it until the subscribe is done.
						synchronized (PushSocket.this) {
							socket = new Socket(getRemoteHost(), getRemotePort());
							in = socket.getInputStream();
							out = socket.getOutputStream();
							subcribe();
						}
						if (!isWatched) {
							watcher.schedule(keepAlive, KEEPALIVE_PERIOD,
									KEEPALIVE_PERIOD);
							isWatched = true;
						}
						return;
					} catch (Exception ex) {
						Log.e(tag, "connect sc failed");
					}
					time++;
				}
			}
		}
	};

	private PushSocket(Context context) {
		this.context = context;
		StoreHelper helper = new StoreHelper(context);
		// A stored queue id of 0 is replaced with 1234.
		int queueId = helper.getInteger("push_queue_id");
		if (queueId == 0) {
			helper.setInteger("push_queue_id", 1234);
		}

		// With no stored subscriber id, one is built from the IMEI followed by the Wi-Fi MAC
		// address; a value stored as a Long is rewritten as its decimal string so getSubcriberId
		// can read it with getString.
		Object subId = helper.getValueByKey("subcriber_id");
		if (subId == null) {
			DeviceInfo info = new DeviceInfo(context);
			helper.setString("subcriber_id", info.getIMEI()+getLocalMacAddress());
		} else if (subId instanceof Long) {
			helper.setString("subcriber_id", subId + "");
		}

		long lastseqid = helper.getLong("last_seq_id");
		if (lastseqid == 0) {
			helper.setLong("last_seq_id", 0);
		}
		
		// Attempts run back to back; if all of them fail, keepAlive is never scheduled and
		// readMessage returns null on each call, because the socket is then null or closed.
		for (int i = 0; i < MAX_SC_RETRY; i++) {
			if (initSC()) {
				Log.d(tag, "sc suc");
				return;
			}
		}
		Log.e(tag, "try to co 5 times failed");
	}

	public static PushSocket getPS(Context context) {
		if (instance == null) {
			instance = new PushSocket(context);
		}
		return instance;
	}

	private String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	private boolean initSC() {
		boolean isConn = false;
		// An open socket whose input is not shut down is reused as is, with no new subscribe.
		if (socket != null && isSCAlive() && !socket.isInputShutdown()) {
			isConn = true;
		} else {
			try {

				socket = new Socket(getRemoteHost(), getRemotePort());
				in = socket.getInputStream();
				out = socket.getOutputStream();
				subcribe();
				if (!isWatched) {
					watcher.schedule(keepAlive, KEEPALIVE_PERIOD,
							KEEPALIVE_PERIOD);
					isWatched = true;
				}
				isConn = true;
			} catch (UnknownHostException e) {
			} catch (IOException e) {

			}

		}
		// Connect and subscribe errors are swallowed; false lets the constructor try again.
		return isConn;
	}

	private boolean isSCAlive() {
		// isConnected stays true after a socket is closed, so isClosed must be checked as well.
		if (socket != null && socket.isConnected() && !socket.isClosed()) {
			return true;
		}
		return false;
	}

	private InputStream getSCIn() {
		// Fetches the stream only when the socket is alive and the field is null; in any other
		// case it returns the field, which may be null.
		if (isSCAlive() && in == null) {
			try {
				in = socket.getInputStream();
			} catch (IOException e) {
				in = null;
			}
		}
		return in;
	}

	private OutputStream getSCOut() {
		if (isSCAlive() && out == null) {
			try {
				out = socket.getOutputStream();
			} catch (IOException e) {
				out = null;
			}
		}
		return out;
	}

	private String getRemoteHost() {
		// The "shop.push" property has the form host:port, and the host is the text before the
		// first colon.
		return System.getProperty("shop.push", "push.example:9009").split(":")[0];
	}

	private int getRemotePort() {
		return Integer.parseInt(System.getProperty("shop.push", "push.example:9009").split(":")[1]);
	}

	public void listen(HandlerPushMessage hpm) {
		// Never returns and blocks the calling thread; after a null read (no connection, or the
		// stream ended) it waits a second before it reads again, rather than spinning.
		while (true) {
			String message = readMessage();
			if(message != null){
				hpm.handlerMessage(message);
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A frame is the four header fields, each byte-reversed before DataConvert turns it into a
	 * number, then one check byte, the body of length minus one bytes, and a trailing check byte.
	 */
	private synchronized String readMessage() {
		String message = null;
		if (!isSCAlive()) {
			return null;
		}

		if (in == null) {
			in = getSCIn();
		}

		try {
			// A null return sends listen back to read again a second later.
			int result = readFully(readServerId);
			
			// A result of 0 means the stream ended before any server id byte arrived.
			if (result <= 0) {
				return null;
			} else {
				// SC在占用读流时,保持心跳不会运行
				// 读一条消息,占用读流
				isIObusy = true;
				byte[] serverId = arrayReverse(readServerId);
				short idServer = DataConvert.bytesToShort(serverId);
				setServerId(idServer);
			}

			result = readFully(readQueueId);

			if (result <= 0) {
				Log.e(tag, "queue id read error");
				isIObusy = false;
				return null;
			} else {
				byte[] queueId = arrayReverse(readQueueId);
				short idQueue = DataConvert.bytesToShort(queueId);
				Log.d(tag, "read queue id is + " + idQueue);
			}

			result = readFully(readSeqId);
			if (result <= 0) {
				Log.e(tag, "seq id read error");
				isIObusy = false;
				return null;
			} else {
				byte[] seqId = arrayReverse(readSeqId);
				// The sequence id is saved before the body is read, so a later subscribe sends it
				// even if the rest of this frame fails.
				long lSeqId = DataConvert.bytesToLong(seqId);
				// 设置下一次seq id
				setLastSeqId(lSeqId);
			}

			result = readFully(readLength);
			if (result <= 0) {
				Log.e(tag, "length  read error");
				isIObusy = false;
				return null;
			} else {
				byte[] length = arrayReverse(readLength);
				int messageLength = DataConvert.bytesToInt(length);
				if (messageLength <= 0) {
					Log.e(tag, "message length  is " + messageLength);
					isIObusy = false;
					return null;
				} else {
					// The length counts this leading byte, so a length of 5 means this byte plus a
					// 4-byte body.
					byte checkByte = (byte) in.read();
					if (messageLength - 1 < BYT_BUFF) {
						readMessage = new byte[messageLength - 1];
						int readCount = readFully(readMessage);
						if (readCount <= 0) {
							Log.e(tag, "message read error");
							isIObusy = false;
							return null;
						} else {
							checkByte = (byte) in.read();
							if (checkByte == 0) {
								Log.d(tag, "message read finished");
							}
							isIObusy = false;
							message = new String(readMessage);
							readMessage = null;
						}
					} else {
						ByteArrayOutputStream messBuffer = new ByteArrayOutputStream();
						// Example: length 1500 gives loop 2 and mod 1499 % 1024 = 475, so one full
						// chunk of 1024 and then 475 bytes; length 2049 gives loop 3 and mod 0, so
						// two full chunks (2048 bytes) and no remainder.
						int loop = (int) Math.ceil(messageLength / (BYT_BUFF * 1.0));
						Log.d(tag, "read loop count =" + loop);
						int mod = (messageLength - 1) % BYT_BUFF;
						Log.d(tag, "mod is " + mod);
						byte[] readBuffer = new byte[BYT_BUFF];
						for (int i = 0; i < loop-1; i++) {
							Log.d(tag, "current loop is " + i);
							int readOneTime = readFully(readBuffer);
							if (readOneTime <= 0) {
								Log.e(tag, "loop message read error");
								isIObusy = false;
								return null;
							} else {
								messBuffer.write(readBuffer);
							}
						}
						if (mod != 0) {
							readBuffer = new byte[mod];
							int readOneTime = readFully(readBuffer);
							if (readOneTime <= 0) {
								Log.e(tag, "loop read  message read error");
								isIObusy = false;
								return null;
							} else {
								messBuffer.write(readBuffer);
							}
						}

						// The trailing byte is consumed to keep the stream aligned; a value of 0
						// is only logged.
						checkByte = (byte) in.read();
						if (checkByte == 0) {
							Log.d(tag, "loop read message read finished");
						}

						isIObusy = false;
						return messBuffer.toString("UTF-8");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a socket error, clears the busy flag so the heartbeat can run
			// and reconnect.
			isIObusy = false;
			message = null;
		}
		return message;
	}

	/**
	 * Reads until the array is full, as a message may arrive in several segments; returns the count
	 * read, which is less than the array's length only where the stream ends.
	 */
	private int readFully(byte[] array) throws IOException {
		int count = 0, read;
		while (count < array.length && (read = in.read(array, count, array.length - count)) > 0) {
			count += read;
		}
		return count;
	}

	private void setLastSeqId(long seqId) {
		StoreHelper helper = new StoreHelper(context);
		helper.setLong("last_seq_id", seqId);
	}

	private short getServerId() {
		StoreHelper helper = new StoreHelper(context);
		// The stored integer is narrowed to a short to fit the two bytes of the subscribe frame.
		return (short) helper.getInteger("server_id");
	}

	private void setServerId(short idServer) {
		StoreHelper helper = new StoreHelper(context);
		helper.setInteger("server_id", idServer);
	}

	/**
	 * Subscribe frame in order: byte 2, queue id as short, md5 of the subscriber id, last seq id
	 * as long, server id as short. One reply byte follows, and 0 means success. On failure the
	 * socket is closed and the error thrown, so the caller connects again.
	 */
	private void subcribe() throws IOException {
		out = getSCOut();
		try {
			out.write(2);
			out.write(DataConvert.shortToBytes(getQueueId()));
			// The hash is sent as the bytes of its text form, not as raw digest bytes.
			String sub_id = ToolsHelper.md5(getSubcriberId());
			byte[] subBytes = sub_id.getBytes();
			out.write(subBytes);

			out.write(DataConvert.longToBytes(getLastSeqId()));
			out.write(DataConvert.shortToBytes(getServerId()));
			out.flush();
			in = getSCIn();
			int code = in.read();

			if (code == 0) {
				Log.d(tag, "sub message suc");
			} else {
				Log.e(tag, "sub err, get rec code ->" + code);
				throw new IOException("sub err, get rec code ->" + code);
			}
		} catch (Exception e) {
			Log.e(tag, "sub error ->" + e.getMessage());
			socket.close();
			throw new IOException(e);
		}
	}

	private short getQueueId() {
		StoreHelper helper = new StoreHelper(context);
		return (short) helper.getInteger("push_queue_id");
	}

	private String getSubcriberId() {
		StoreHelper helper = new StoreHelper(context);
		return helper.getString("subcriber_id");
	}

	private long getLastSeqId() {
		StoreHelper helper = new StoreHelper(context);
		return helper.getLong("last_seq_id");
	}

	/**
	 * Reverses in place and returns the same array, so the header buffers passed in are changed.
	 */
	public static byte[] arrayReverse(byte array[]) {
		byte temp;
		for (int i = 0; i < array.length/2; i++) {
			temp = array[i];
			array[i] = array[array.length - 1 - i];
			array[array.length - 1 - i] = temp;
		}
		return array;
	}

	/**
	 * listen calls this on its own thread once for each message that is read in full.
	 */
	public interface HandlerPushMessage {
		public void handlerMessage(String message);
	}
}
