package com.lorsaza.management.framework.rpc;

import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.UMVersion;
import com.lorsaza.management.common.BufferedInputStream;
import com.lorsaza.management.common.auth.SecurityUtils;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.rpc.events.RpcEvent;
import com.lorsaza.management.framework.rpc.protocol.Challenge;
import com.lorsaza.management.framework.rpc.protocol.ChallengeReply;
import com.lorsaza.management.framework.rpc.protocol.ClientMessage;
import com.lorsaza.management.framework.rpc.protocol.Farewell;
import com.lorsaza.management.framework.rpc.protocol.Greeting;
import com.lorsaza.management.framework.rpc.protocol.GreetingReply;
import com.lorsaza.management.framework.rpc.protocol.KeepAlive;
import com.lorsaza.management.framework.rpc.protocol.ServerMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * One session per accepted socket. start() runs the handshake (encoding detection, Greeting,
 * optional challenge authentication, GreetingReply) on the caller's thread and only then starts
 * the input, output and executor worker threads. close() can run on a Timer thread while the
 * handshake is still in progress.
 */
public class ServerSession implements SessionCloseListener, KeepAliveProvider {

	/**
	 * Read limit (in bytes) for the mark set on the input queue while the
	 * session encoding is detected.
	 */
	private static final int QUEUE_READ_LIMIT_SIZE = 10000;

	/**
	 * Size of the buffer with randomised numbers that will be sent as challenge
	 * to the client
	 */
	private static final int SECURED_RANDOM_KEY = 32;

	/** FW logger */
	private static Logger logcat = Logger.getLogger(ServerSession.class);

	/**
	 * The section is the prefix for all the RPC attributes of the current
	 * session
	 */
	private String section = "RPC.";

	/**
	 * This is the member which holds a reference to the current the RPC
	 * configuration object
	 */
	private RPCConfiguration conf = null;

	/**
	 * Authorization level granted to the client; -1 if the client was not
	 * authenticated
	 */
	private long allowedAuthLevel = -1;

	/** Authorization level requested by the client */
	private long requestedAuthLevel = 15;

	/**
	 * Constant for the local IP (i.e. for the clu local client would connect
	 * with 127.0.0.1)
	 */
	private static final String LOCAL_HOST_IP = "127.0.0.1";

	/** Protocol version sent to the client */
	private String version = "3.0";

	private byte[] clientDecryptionKey;

	private boolean isClientAuthenticated = false;

	/**
	 * Constructor
	 * 
	 * @param sock
	 *            tcp socket
	 * @param _name
	 *            session identifier
	 * @param _server
	 *            reference to RPC server
	 * NOTE: This will NOT start the session
	 */
	ServerSession(Socket sock, String _name, Server _server) {
		// Only the socket, name and server are stored. Configuration is read and threads are
		// created in start().
		closed = false;
		connectionEstablished = false;
		name = _name;
		socket = sock;
		server = _server;
	}

	/**
	 * Loads the configuration from RPCConfiguration (the RPC's logical
	 * encapsulation of the configuration)
	 */
	private void loadConfiguration() {
		logcat.debug("loadConfiguration START");

		conf = server.getPRPCConfiguration();

		// Appends the listening port to the prefix, for example port 14374 gives "RPC.14374". Each
		// call appends again, so this expects one call per session.
		section = section + server.getPort() + "";
		// get the configuration params from the object
		inputReaderThreadPriority = conf.getInputReaderPriority();
		executorThreadPriority = conf.getExecutorPriority();
		numberOfExecutorThreads = conf.getUserModeExecutorThreadsNumber();
		outputWriterThreadPriority = conf.getOutputWriterPriority();
		inputQueueSizeMachineMode = conf.getMachineModeInputQueueSize();
		inputQueueSizeUserMode = conf.getUserModeInputQueueSize();
		outputQueueSizeMachineMode = conf.getMachineModeOutputQueueSize();
		outputQueueSizeUserMode = conf.getUserModeOutputQueueSize();
		keepAliveInterval = conf.getKeepAliveInterval();
		greetingTimeout = conf.getGreetingTimeout();
		sessionDeathTimeout = conf.getSessionDeathTimeout();
		readerFillPeriod = conf.getReaderFillPeriod();
		writerYieldPeriod = conf.getWriterYieldPeriod();
		executorSleepCount = conf.getExecutorSleepCount();
		executorSleepPeriod = conf.getExecutorSleepPeriod();
		dropNotificationsIfQueueIsFull = conf.getDropNotifications();

		logcat.debug("loadConfiguration END");

	} // loadConfiguration

	/**
	 * Starts the session
	 * 
	 * @return null if session was started successfuly, error message if not
	 */
	public String start() throws IOException, Asn1Exception, SAXException {

		// loads the RPC configuration
		loadConfiguration();

		sessionStartDate = new Date();

		socketInputStream = socket.getInputStream();
		socketOutputStream = socket.getOutputStream();

		// The first queue is always sized for user mode, because the mode is only known after the
		// Greeting. establishConnection() replaces it in machine mode.
		inputQueue = new BufferedInputStream(socketInputStream,
				inputQueueSizeUserMode);

		// A non-null result means the client was refused or the handshake was cut short. No
		// workers are created in that case.
		String connEstablishmentMessage = establishConnection();
		if (connEstablishmentMessage != null) {
			return connEstablishmentMessage;
		}
		// update all the stats about a certain type of connection established
		// on the bridge
		updateConnectionEstablishedStatsVars(clientName);

		logcat.debug("start:: after establishing connection encoding="
				+ sessionEncoding);

		// User mode turns off Nagle's algorithm so that small replies and notifications go out at
		// once. Machine mode lets TCP coalesce writes.
		if (userMode) {
			socket.setTcpNoDelay(true);
		} else {
			socket.setTcpNoDelay(false);
		}

		// With the default keep-alive interval of 10000 ms, a user-mode reader sleeps 5000 ms.
		// Machine mode uses readerFillPeriod instead.
		long inputWorkerSleepAmount = userMode ? (keepAliveInterval / 2)
				: readerFillPeriod;

		inputWorker = new InputQueueWorker(inputQueue, name + "-[input]:"
				+ clientName, inputReaderThreadPriority, threadGroup, this,
				clientCanSendKeepAlive, inputWorkerSleepAmount,
				keepAliveInterval, sessionDeathTimeout);
		outputWorker = new OutputQueueWorker(outputQueue, socketOutputStream,
				encoder, name + "-[output]:" + clientName,
				outputWriterThreadPriority, threadGroup, this, this,
				clientCanReceiveKeepAlive, keepAliveInterval, writerYieldPeriod,
				userMode, socket.getRemoteSocketAddress(), clientName);

		outputWorker.setSessionDebugFlag(sessionDebug);

		executionWorkers = new OperationExecutorWorker[numberOfExecutorThreads];

		// The input worker starts before the executors and the output worker start.
		inputWorker.start();

		notificationListener = new ServerSessionNotificationListener(
				outputQueue, dropNotificationsIfQueueIsFull, name + '['
						+ clientName + ']', clientName);

		notificationListener.setSessionDebugFlag(sessionDebug);

		for (int i = 0; i < numberOfExecutorThreads; i++) {
			executionWorkers[i] = new OperationExecutorWorker(outputQueue,
					decoder, name + "-[worker#" + i + "]:" + clientName,
					executorThreadPriority, threadGroup, this,
					sendOperationRepliesToClient, executorSleepCount,
					executorSleepPeriod, notificationListener, clientName);

			executionWorkers[i].setSessionDebugFlag(sessionDebug);

			// start the thread
			executionWorkers[i].start();
		}

		outputWorker.start();

		if (logcat.isDebugEnabled()) {
			logcat.debug("start done: clientName=" + clientName
					+ ", clientVersion=" + clientVersion + ", encoding="
					+ sessionEncoding + ", inputThreadPriority="
					+ (inputWorker != null ? inputWorker.getPriority() : -1)
					+ ", outputThreadPriority=" + outputWorker.getPriority()
					+ ", execThreadPriority="
					+ executionWorkers[0].getPriority() + ", execThreadsCount="
					+ executionWorkers.length + ", inputQueueSize="
					+ getInputQueueSize() + ", outputQueueSize="
					+ getOutputQueueSize());
		} else if (sessionDebug) {
			logcat.info("start done: clientName=" + clientName
					+ ", clientVersion=" + clientVersion + ", encoding="
					+ sessionEncoding + ", inputThreadPriority="
					+ (inputWorker != null ? inputWorker.getPriority() : -1)
					+ ", outputThreadPriority=" + outputWorker.getPriority()
					+ ", execThreadPriority="
					+ executionWorkers[0].getPriority() + ", execThreadsCount="
					+ executionWorkers.length + ", inputQueueSize="
					+ getInputQueueSize() + ", outputQueueSize="
					+ getOutputQueueSize());
		}

		info("connection.established", new String[] {
				getPeerAddress().toString(), sessionEncoding, clientName,
				clientVersion, name });

		// Set last. setSessionDebugFlag only reaches the workers, and close() only sends
		// connection events, once this is true.
		connectionEstablished = true;
		return null;
	}

	/**
	 * Returns the size of the input buffer
	 * 
	 * @return size of the input buffer
	 */
	int getInputQueueSize() {
		return inputQueue == null ? 0 : inputQueue.getSize();
	}

	int getInputQueueLength() {
		return inputQueue == null ? 0 : inputQueue.getLength();
	}

	/**
	 * Gets the capacity of the output queue
	 * 
	 * @return capacity of the output queue
	 */
	public int getOutputQueueSize() {
		return outputQueue == null ? 0 : outputQueue.getCapacity();
	}

	/**
	 * Gets the number of entries in the output queue
	 * 
	 * @return number of entries in the output queue
	 */
	public int getOutputQueueLength() {
		return outputQueue == null ? 0 : outputQueue.getSize();
	}

	/**
	 * Gets the information whether the output queue is full
	 * 
	 * @return <code>boolean</code> stating whether the output queue is full
	 */
	public boolean outputQueueFull() {
		// True when the output FIFO has no free slot left.
		return (outputQueue.getFreeSlots() <= 0);
	}

	/**
	 * Gets the unique identifer of this session on the RPC server
	 * 
	 * @return the unique identifer of this session on the RPC server
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns a <code>Date</code> which represents the moment when the current
	 * session was started.
	 * 
	 */
	final Date getSessionStartDate() {
		return sessionStartDate;
	}

	/**
	 * Gets the session encoding
	 * 
	 * @return the session encoding
	 */
	final String getSessionEncoding() {
		return sessionEncoding;
	}

	/**
	 * Gets the IP address of the peer
	 * 
	 * @return the peer address
	 */
	public InetAddress getPeerAddress() {
		// The address is read from the socket once and cached, so it is still available after the
		// socket closes.
		if (peerAddress == null) {
			peerAddress = socket.getInetAddress();
		}

		return peerAddress;
	}

	/**
	 * Gets the client name
	 * 
	 * @return the client name
	 */
	public final String getClientName() {
		return clientName;
	}

	/**
	 * Gets the client version
	 * 
	 * @return the client version
	 */
	public final String getClientVersion() {
		return clientVersion;
	}

	/**
	 * Message keys are looked up as "PRPC." followed by patternName.
	 */
	private static final void info(String patternName, String[] args) {
		String message = UserLogMessages.get("PRPC." + patternName, args);
		UserLog.info(UserLogMessages.getCategory(), message);
	}

	/**
	 * Sends a challenge to the client, decrypts the ChallengeReply and
	 * authenticates the client
	 * 
	 * @return null if no errors - error message if could not authenticate
	 *         client
	 */
	private String validateClient() throws IOException, Asn1Exception,
			SAXException {

		ServerMessage servermessage = new ServerMessage();

		// generate the challenge
		clientChallenge = SecurityUtils.generateSecureRandomKey(
				SECURED_RANDOM_KEY);

		Challenge challenge = new Challenge(clientChallenge, version);

		servermessage.set_challenge(challenge);
		if (sessionDebug) {
			logcat.info("validateClient:: sending challenge\n"
					+ AsnClassesEncoderDecoder.toString(servermessage,
							"ServerMessage") + "time=" + new Date());
		}
		// send the challenge
		encoder.encode(servermessage, socketOutputStream);
		socketOutputStream.flush();

		// The task runs on the Timer's own thread. close() shuts the socket streams down, which is
		// what ends a decode() that is still blocked waiting for the reply.
		TimerTask challengeTimeoutTask = new TimerTask() {
			public void run() {
				close("challenge timeout", false);
			}
		};
		Timer timer = new Timer();
		timer.schedule(challengeTimeoutTask, greetingTimeout);

		try {
			// waiting for reply
			if (sessionDebug) {
				logcat.info("validateClient: sent challenge"
						+ " - waiting for the reply");
			}
			ClientMessage cmes = new ClientMessage();

			// Reads the complete XER or BER buffer
			decoder.decode(cmes);

			// False means the challenge timeout already fired and closed the session, so the reply
			// just read is ignored.
			if (!challengeTimeoutTask.cancel()) {

				return "Connection establishment failed: "
						+ " challenge timeout";

			}

			if (sessionDebug) {
				logcat.debug("establisConnection: got challenge reply");
			}

			ChallengeReply challengeReply = (ChallengeReply) cmes.getElement();
			byte[] encryptedUsername = challengeReply.username.value;
			byte[] encryptedPassword = challengeReply.password.value;

			// Parsing requested Auth Level from challenge Reply
			if (challengeReply.requestedAuthLevel != null)
				requestedAuthLevel = challengeReply.requestedAuthLevel.value;
			else
				requestedAuthLevel = 15l;

			logcat.debug("server address "
					+ socket.getLocalAddress().getHostAddress()
					+ " client address "
					+ socket.getInetAddress().getHostAddress());

			byte[] clientAddress = socket.getInetAddress().getAddress();
			byte[] serverAddress = socket.getLocalAddress().getAddress();

			// Version "2.0" clients mix the client address into the secret, other versions use
			// only the server address. Both ends must derive the same key or decryption fails.
			if (clientVersion.equals("2.0")) {

				clientDecryptionKey = RpcCommon.calculateAuthSecret(
						clientChallenge, clientAddress, serverAddress);
			} else{
				clientDecryptionKey = RpcCommon.calculateAuthSecret(
										clientChallenge, serverAddress);
					}

			byte[] usr = SecurityUtils.decrypt(encryptedUsername,
					clientDecryptionKey);
			byte[] pwd = SecurityUtils.decrypt(encryptedPassword,
					clientDecryptionKey);

			// A null result from decrypt is treated as a wrong key or corrupt data, and the client
			// is refused before the credentials reach the server.
			if (usr == null || pwd == null) {

				return "Connection establishment failed: "
						+ " error in username/password decryption";

			}

			// only for logging
			if (sessionDebug) {
				logcat.info("establisConnection: validating user "
						+ new String(usr));

			}

			logcat.debug("Calling server for authenticateClient");

			allowedAuthLevel = server.authenticateClient(usr, pwd, requestedAuthLevel);

			// authenticateClient returns -1 to reject. Any other value becomes the granted level
			// reported in the GreetingReply.
			if (allowedAuthLevel == -1) {
				info("auth.failed", new String[] {
						"Failed to authenticate client ", clientName });

				return "Failed to authenticate client "
						+ clientName + " - invalid username/password";
			}

			clientUsername = new String(usr);

			info("auth.success", new String[] {
					clientUsername,
					clientName,
					RpcSessionUtil.authLevelToString((int) allowedAuthLevel),
					RpcSessionUtil.authLevelToString((int) requestedAuthLevel) });

			// setting flag for authenticated client
			isClientAuthenticated = true;

		} finally {
			// Cancels the challenge timer on every exit so its thread does not linger.
			timer.cancel();
		}

		// if here, the client is authenticated
		return null;
	}

	/**
	 * Uses the key derived during the handshake. The result is decoded with the platform default
	 * charset.
	 */
	public String decryptString(byte[] encryptedBuffer) {
		byte[] result = SecurityUtils.decrypt(encryptedBuffer,
				clientDecryptionKey);
		return new String(result);
	}

	String establishConnection() throws IOException, Asn1Exception,
			SAXException {

		logcat.debug("establishConnection:: start");

		Timer timer = new Timer();
		TimerTask timeoutTask = new TimerTask() {
			public void run() {
				close("greeting timeout", false);
			}
		};
		timer.schedule(timeoutTask, greetingTimeout);

		try {

			// The mark lets the detection bytes be read again after reset(), so the decoder parses
			// the Greeting from its first byte. Up to QUEUE_READ_LIMIT_SIZE bytes may be read
			// before reset() must still work; detection reads only EXPECTED_XML_PREFIX.length()
			// bytes.
			inputQueue.mark(QUEUE_READ_LIMIT_SIZE);

			byte[] buf = new byte[EXPECTED_XML_PREFIX.length()];

			int pos = 0;
			int count = 0;
			int len = buf.length;

			// blocking read of the first bytes of the stream
			while (pos < buf.length) {
				count = inputQueue.read(buf, pos, len);
				if (count < 0) {
					return "socket was closed during establishment";
				} else if (isClosed()) {
					return "session was closed during establishment";
				} else {
					pos += count;
					len -= count;
				}
			}

			// The bytes are turned into text with the platform default charset before being
			// compared with the ASCII prefix. Anything that does not match exactly is treated as
			// BER.
			String result = new String(buf);
			logcat.debug("establishConnection: result=" + result);

			// Rewinds to the mark so the chosen decoder sees the prefix bytes as well.
			inputQueue.reset();

			ClientMessage cmes = new ClientMessage();

			// checks for the first characters in the stream to determine what
			// encoder/decoder to use
			if (result.equals(EXPECTED_XML_PREFIX)) {
				logcat.debug("establishConnection:: XER session detected");
				decoder = new XERDecoderServer(inputQueue);

				// Reads the complete XER buffer
				decoder.decode(cmes);
				encoder = new XEREncoder();
				sessionEncoding = "XER";
			} else {
				logcat.debug("establishConnection:: BER session detected");
				decoder = new BERDecoder(inputQueue);

				// Reads the complete BER buffer
				decoder.decode(cmes);
				encoder = new BEREncoder();
				sessionEncoding = "BER";
			}

			// cancel() returns false when the timeout task has already run. In that case close()
			// has already torn the session down, so the decoded greeting is discarded.
			if (!timeoutTask.cancel()) {
				return "Connection establishment failed: " + " greeting timeout";
			}

			Greeting greeting = (Greeting) cmes.getElement();
			clientName = greeting.clientName.value;
			clientVersion = greeting.versionString.value;
			// The defaults for absent fields are: receive keep-alives true, send keep-alives
			// false, send operation replies false.
			clientCanReceiveKeepAlive = (greeting.canReceiveServerKeepAlive == null) ? true
					: greeting.canReceiveServerKeepAlive.value;
			clientCanSendKeepAlive = (greeting.canSendClientKeepAlive == null) ? false
					: greeting.canSendClientKeepAlive.value;
			sendOperationRepliesToClient = (greeting.sendOperationReplies == null) ? false
					: greeting.sendOperationReplies.value;

			// This runs before connectionEstablished is set, so only the flag is stored. start()
			// passes it to each worker explicitly.
			setSessionDebugFlag(server.checkClientNameToDebug(clientName));

			if (sessionDebug) {
				logcat.info("establishConnection:: received greeting request\n"
						+ AsnClassesEncoderDecoder.toString(cmes,
								"ClientMessage") + "time=" + new Date()
						+ "\nname=" + name + '-' + clientName);
			}

			// An absent operationMode or the value 0 selects machine mode. The reply below echoes
			// 0 when the field was absent.
			if ((greeting.operationMode == null)
					|| (greeting.operationMode.value == 0)) {

				logcat.debug("establishConnection:: operation mode - machine mode");

				operationMode = "machine-mode";
				// Machine mode always uses one executor, whatever the configured user-mode thread
				// count. start() sizes executionWorkers after this method returns, so the override
				// takes effect there.
				numberOfExecutorThreads = 1;
				userMode = false;

				// Machine mode switches to a queue of inputQueueSizeMachineMode bytes on the same
				// socket stream. The decoder is rebuilt because it holds a reference to the queue
				// it was given.
				inputQueue = new BufferedInputStream(socketInputStream,
						inputQueueSizeMachineMode);

				if (sessionEncoding.equals("XER")) {
					decoder = new XERDecoderServer(inputQueue);
				} else {
					decoder = new BERDecoder(inputQueue);
				}

				outputQueue = new ObjectFIFO(outputQueueSizeMachineMode, false);

			} else {
				logcat.debug("establishConnection:: operation mode - user mode");

				operationMode = "user-mode";
				userMode = true;

				outputQueue = new ObjectFIFO(outputQueueSizeUserMode, false);
			}

			String message = "connection established successfuly";
			// The session is blocked only when the count is strictly greater than the configured
			// maximum. Equal counts are accepted.
			boolean maxSessionsExceeded = (server.getNumberOfSessions() > server.getMaxNumberOfSessions());
			if (maxSessionsExceeded) {
				message = "unable to open connections - max number of sessions exceeded";
			}

			// blockSession collects every reason to refuse. The GreetingReply is still sent with
			// accepted = !blockSession and the last reason, so the client learns why it was
			// refused.
			boolean blockSession = maxSessionsExceeded;

			// In CLU-only mode, console clients (install PQI, get-info, extract log, mngwait) are
			// let through first. Any other client is refused unless its name starts with
			// CLU_CLIENT_NAME_PREFIX.
			if (acceptOnlyClu) {
				logcat.debug("checking whether session is get-suppot-file/get-info/install pqi: "
						+ clientName);
				if (!isEngageConsoleSession()) {
					logcat.debug("session is not permitted from engage console");
					logcat.debug("checking whether session is CLU: "
							+ clientName);
					if (!isCluSession()) {
						blockSession = true;
						message = "Server is not accepting LEG connections";
						logcat.debug("session is not CLU blocking: "
								+ clientName);
					}
				}
			}
			// check if client supports authentication if server requires it
			if (!blockSession && !isLocalCluSession()) {
				// Security level "full" with a client that does not declare auth support is
				// refused without sending a challenge.
				if (server.getSecurityLevel().equalsIgnoreCase("full")
						&& (greeting.supportAuth == null || !greeting.supportAuth.value)) {
					// Server failed to authenticate the connection
					message = "Failed to authenticate client "
							+ " " + clientName
							+ " - authentication is required but "
							+ "is not supported by the client";
					blockSession = true;

				} else if (server.getSecurityLevel().equalsIgnoreCase("semi") &&
						greeting.supportAuth != null && greeting.supportAuth.value ||
								server.getSecurityLevel().equalsIgnoreCase("full")) {
					
					String res = validateClient();
					if (res != null) {
						// Server failed to authenticate the connection
						message = res;
						blockSession = true;
					}
				} else {
					if (sessionDebug) {
						String clientSupportsAuth = greeting.supportAuth != null
								? (greeting.supportAuth.value + "")
								: "null";
						logcat.info("establishConnection:"
								+ "Not sending challenge due to "
								+ "configuration/client support: "
								+ server.getSecurityLevel() + ' '
								+ clientSupportsAuth);
					}

					byte[] clientAddress = socket.getInetAddress()
							.getAddress();
					byte[] serverAddress = socket.getLocalAddress()
							.getAddress();
					clientDecryptionKey = RpcCommon.calculateAuthSecret(
							clientChallenge, clientAddress,
							serverAddress);
				}
			}

			ServerMessage servermessage = new ServerMessage();

			// a missing operation mode means machine mode
			GreetingReply reply = new GreetingReply(version,
					UMVersion.getVersion(), !blockSession, message,
					greeting.operationMode == null ? 0 : greeting.operationMode.value,
					keepAliveInterval,
					this.sendOperationRepliesToClient,
					this.clientCanSendKeepAlive,
					this.clientCanReceiveKeepAlive, allowedAuthLevel);

			servermessage.set_greetingReply(reply);

			if (logcat.isDebugEnabled()) {
				logcat.debug("establishConnection:: sending greeting reply\n"
						+ AsnClassesEncoderDecoder.toString(servermessage,
								"ServerMessage") + "time=" + new Date());
			} else if (sessionDebug) {
				logcat.info("establishConnection:: sending greeting reply\n"
						+ AsnClassesEncoderDecoder.toString(servermessage,
								"ServerMessage") + "time=" + new Date()
						+ "\nname=" + name + '-' + clientName);
			}

			encoder.encode(servermessage, socketOutputStream);
			socketOutputStream.flush();

			logcat.debug("establishConnection:: done");

			// For a refused session the reply has already been flushed. The output stream is
			// closed and the reason is returned, so start() returns it without starting any
			// worker.
			if (blockSession) {
				socketOutputStream.close();

				return message;
			}
		}

		finally {
			// Runs on every exit, including exceptions, so the greeting Timer thread never
			// outlives the handshake.
			timer.cancel();
		}

		return null;
	}

	/**
	 * Closes this RPC-Session. This turns off all the threads of the current
	 * session and closes the reading and writing buffers.
	 * If sendFarewell is true, a {@link Farewell} message is sent to the
	 * client before the socket is closed.
	 * 
	 * @param message
	 *            the reason for closing the session <br />
	 * @param sendFarewell
	 *            flag specifying whether <I>Farewell</I> message should be sent
	 */
	public void close(String message, boolean sendFarewell) {

		boolean wasConnectionEstablished = false;
		// The check and the set of closed happen under one lock. This makes close() run at most
		// once, even when a timeout task and a worker call it at the same time.
		// connectionEstablished is captured here so events are only sent for sessions that
		// finished start().
		synchronized (this) {
			if (closed) {
				return;
			}

			wasConnectionEstablished = connectionEstablished;

			closed = true;
		}

		// stop the notification listener first
		if (notificationListener != null) {
			try {
				notificationListener.stop();
			} catch (Throwable t) {
				logcat.debug(t, t);
			}

			try {
				GlobalNotificationController
						.removeNotificationListener(notificationListener);
			} catch (Throwable t) {
				logcat.debug(t, t);
			}
		}

		try {
			// A Farewell needs the encoder, which exists only after encoding detection. The flush
			// before sending pushes out pending bytes ahead of it, and the flush after sends it
			// before shutdownOutput.
			if (sendFarewell && socketOutputStream != null && encoder != null) {

				socketOutputStream.flush();
				sendFarewell(message);
				socketOutputStream.flush();
			}
		} catch (Throwable t) {
			logcat.debug("close:: could not send farewell", t);
		}

		try {
			if (socket != null) {
				// Output is shut down before input, so a Farewell already written is sent before
				// the connection is torn down. Shutting down input makes blocked socket reads see
				// end of stream.
				socket.shutdownOutput();
			}
			if (socketOutputStream != null) {
				socketOutputStream.close();
			}
		} catch (Throwable t) {
			logcat.debug("close:: could not close socket output stream", t);
		}

		try {
			if (socket != null) {
				socket.shutdownInput();
			}
			if (socketInputStream != null) {
				socketInputStream.close();
			}
		} catch (Throwable t) {
			logcat.debug("close:: could not close socket input stream", t);
		}

		// Workers are only asked to stop, not joined. Entries are nulled first, and the counter
		// getters and resetCounters tolerate this by catching NullPointerException.
		if (executionWorkers != null) {
			for (int i = 0; i < executionWorkers.length; i++) {
				if (executionWorkers[i] != null) {
					executionWorkers[i].requestStop();
					executionWorkers[i] = null;
				}
			}
		}

		executionWorkers = null;

		if (inputWorker != null) {
			inputWorker.requestStop();
			inputWorker = null;
		}
		if (outputWorker != null) {
			outputWorker.requestStop();
			outputWorker = null;
		}

		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Throwable t) {
			logcat.debug("close:: could not close socket", t);
		}

		if (server != null) {
			boolean removed = server.removeSession(this);
			logcat.debug("close:: removed session " + name + " from server ("
					+ removed + ')');
		}

		// sendFarewell decides which event code (2 or 3) and which user-log message ("closed.ok"
		// or "closed.bad") are reported. Timeout paths always pass false.
		if (wasConnectionEstablished) {
			try {
				if (sendFarewell) {
					// Send an RPC event to the connection event manager
					server.connectionEventMgr.updateListeners(new RpcEvent(
							2,
							getClientName(), getPeerAddress(), getName()), server,
							null);

					server.notificationBroadcaster
							.sendNotification(new RpcNotification(
									2,
									message, getClientName(), getPeerAddress()));

					info("connection.closed.ok", new String[] {
							getPeerAddress().toString(), message });
				} else {
					// Send an RPC event to the connection event manager
					server.connectionEventMgr.updateListeners(new RpcEvent(
							3,
							getClientName(), getPeerAddress(), getName()), server,
							null);

					server.notificationBroadcaster
							.sendNotification(new RpcNotification(
									3,
									message, getClientName(), getPeerAddress()));

					info("connection.closed.bad", new String[] {
							getPeerAddress().toString(), message });
				}
			} catch (Throwable t) {
				logcat.error("close:: Could not send notification", t);
			}
		}

		logcat.debug("close:: session " + name + " closed - " + message);
	}

	/**
	 * Resets the counters for received messages and sent messages
	 */
	void resetCounters() {

		// NullPointerException is swallowed because close() may null worker entries at any time.
		try {
			if (outputWorker != null) {
				outputWorker.resetSentMessagesCounter();
			}

			if (executionWorkers != null) {
				for (int i = 0; i < executionWorkers.length; i++) {
					executionWorkers[i].resetReceivedMessagesCounter();
					executionWorkers[i].resetKeepAliveCounter();
					executionWorkers[i].resetUnknownMessagesCounter();
				}
			}
		} catch (NullPointerException ex) {
			// do nothing
		}

		notificationListener.resetDroppedNotificationsCounter();
		notificationListener.resetSentNotificationsCounter();
	}

	long getSentMessagesCounter() {
		return (outputWorker == null ? 0 : outputWorker
				.getSentMessagesCounter());
	}

	/**
	 * Returns the current counters of received messages, one per execution
	 * worker
	 * 
	 * @return the counters of received messages
	 */
	long[] getReceivedMessagesCounters() {
		// Returns one counter per executor, or an empty array when the session is closed or
		// closing.
		try {
			if (executionWorkers == null) {
				return new long[0];
			}

			long[] counters = new long[executionWorkers.length];
			for (int i = 0; i < counters.length; i++) {
				counters[i] = executionWorkers[i].getReceivedMessagesCounter();
			}

			return counters;
		} catch (NullPointerException ex) {
			return new long[0];
		}
	}

	/**
	 * Returns the current counter of received messages
	 * 
	 * @return the counter of received messages
	 */
	long getReceivedMessagesCounter() {
		// Total across executors, for example counters {3, 4, 5} give 12. A closed session gives
		// 0.
		long[] counters = getReceivedMessagesCounters();

		long sum = 0;
		for (int i = 0; i < counters.length; i++) {
			sum += counters[i];
		}

		return sum;
	}

	long getSentNotificationsCounter() {
		return notificationListener == null ? 0
				: notificationListener.getSentNotificationsCounter();
	}

	long getDroppedNotificationsCounter() {
		return notificationListener == null ? 0
				: notificationListener.getDroppedNotificationsCounter();
	}

	long getReceviedKeepAliveCounter() {
		try {
			if (executionWorkers == null) {
				return 0;
			}

			long count = 0;
			for (int i = 0; i < executionWorkers.length; i++) {
				count += executionWorkers[i].getKeepAliveCounter();
			}

			return count;
		} catch (NullPointerException ex) {
			return 0;
		}
	}

	long getUnknownMessagesCounter() {
		try {
			if (executionWorkers == null) {
				return 0;
			}

			long count = 0;
			for (int i = 0; i < executionWorkers.length; i++) {
				count += executionWorkers[i].getUnknownMessagesCounter();
			}

			return count;
		} catch (NullPointerException ex) {
			return 0;
		}
	}

	public final boolean isClosed() {
		return closed;
	}

	/**
	 * Sends Farewell message to the client
	 */
	void sendFarewell(String message) throws IOException, Asn1Exception {

		ServerMessage servermessage = new ServerMessage();

		Farewell farewell = new Farewell(System.currentTimeMillis(), message);
		servermessage.set_farewell(farewell);

		if (sessionDebug) {
			logcat.info("close:: session " + name + " sending farewell:"
					+ AsnClassesEncoderDecoder.toString(servermessage,
							"Farewell"));
		}
		encoder.encode(servermessage, socketOutputStream);
	}

	/**
	 * Creates KeepAlive ASN.1 message and returns it as <code>Asn1Type</code>.
	 * 
	 * @param keepAlive
	 *            initialized ASN.1 object that would be used to create the
	 *            message
	 * @return <code>Asn1Type</code> object that holds the KeepAlive ASN.1
	 *         message
	 */
	public Asn1Type createKeepAlive(KeepAlive keepAlive) {
		ServerMessage servermessage = new ServerMessage();

		servermessage.set_keepAlive(keepAlive);

		return servermessage;

	}

	/**
	 * Gets information about that session
	 * 
	 * @param separator
	 *            the separator string
	 * 
	 * @return the session info
	 */
	String getSessionInfoString(String separator) {
		String[][] info = getSessionInfo();

		StringBuffer buf = new StringBuffer();

		String[] names = info[0];
		String[] data = info[1];

		for (int i = 0; i < names.length; i++) {
			// names and data are parallel arrays of the same length, so index i pairs a name with
			// its value.
			buf.append(names[i] + '=' + data[i] + separator);
		}

		return buf.toString();
	}

	/**
	 * Gets information about that session used for debugging or diagnosing
	 * purposes
	 * 
	 * @param separator
	 *            separator string
	 * 
	 * @return the session info
	 */
	String getSessionDebugInfoString(String separator) {
		String[][] info = getSessionDebugInfo();

		StringBuffer buf = new StringBuffer();

		String[] names = info[0];
		String[] data = info[1];

		for (int i = 0; i < names.length; i++) {
			buf.append(names[i] + '=' + data[i] + separator);
		}

		return buf.toString();
	}

	/**
	 * accepts only CLU sessions - i.e. used for restricting client connections
	 * to only CLU
	 */
	public void acceptOnlyCluSessions() {
		// Only has an effect if called before start(), because the flag is read during
		// establishConnection().
		acceptOnlyClu = true;
	}

	/**
	 * Checks whether the session is CLU and local
	 * 
	 * @return requested result
	 */
	public boolean isLocalCluSession() {
		logcat.debug("isLocalCluSession called for " + clientName);

		if (isCluSession()) {
			String clientAddress = socket.getInetAddress().getHostAddress();

			// Only the literal IPv4 loopback matches here. Other local addresses are found by
			// resolving this host's own name below.
			if (clientAddress.equals(LOCAL_HOST_IP)) {
				logcat.debug("CLU session is local (127.0.0.1)"
						+ " - not authenticating");
				return true;
			}

			// determine the local IPs
			try {
				// Resolves the local host name to all its addresses and compares each textual form
				// with the client's address.
				InetAddress[] allIps = InetAddress.getAllByName(InetAddress
						.getLocalHost().getHostName());
				if (allIps == null) {
					logcat.error("Could not determine "
							+ "if if the CLU session is "
							+ "local - local IP returned empty");
					return false;
				}

				for (int i = 0; i < allIps.length; i++) {
					String localAddress = allIps[i].getHostAddress();
					if (clientAddress.equals(localAddress)) {
						logcat.debug("CLU session is local "
								+ "- not authenticating");
						return true;
					}
				}

				logcat.debug("CLU session is remote - authenticating");
				return false;
			} catch (UnknownHostException ex) {
				logcat.error("Could not determine " + "if if "
						+ "the CLU session is " + "local: ", ex);
				return false;
			}
		} else {
			logcat.debug("Not a CLU session - authenticating");
			return false;
		}
	}

	/**
	 * Shows whether this session is CLU
	 * 
	 * @return the result
	 */
	public boolean isCluSession() {
		if (clientName != null) {
			// Matches on the name's prefix. The statistics code in
			// updateConnectionEstablishedStatsVars matches the same text as a suffix.
			return clientName.startsWith(CLU_CLIENT_NAME_PREFIX);
		}

		return false;
	}

	/**
	 * Shows whether this session is an engage console session (install PQI,
	 * get-info, extract log, mngwait)
	 * 
	 * @return the result
	 */
	public boolean isEngageConsoleSession() {
		if (clientName != null) {
			return clientName.startsWith(INSTALL_PQI_CLIENT_NAME_PREFIX)
					|| clientName.startsWith(GET_INFO_CLIENT_NAME_PREFIX)
					|| clientName
							.startsWith(EXTRACT_SUPPORT_FILE_CLIENT_NAME_PREFIX)
					|| clientName.startsWith(MNG_WAIT_CLIENT_NAME_PREFIX);
		}

		return false;
	}

	/**
	 * Returns the names and values of the session statistics
	 * 
	 * @return the names array and the values array
	 */
	String[][] getSessionInfo() {
		String[] info = { getClientName() + "",
				getPeerAddress() + "",
				getSessionStartDate() + "",
				getReceivedMessagesCounter() + "",
				getSentMessagesCounter() + "",
				getSentNotificationsCounter() + "",
				getDroppedNotificationsCounter() + "",
				clientUsername
				};

		// The values must stay in the same order as SESSION_STAT_NAMES.
		return new String[][] { SESSION_STAT_NAMES, info };
	}

	/**
	 * Returns the names and values of the session statistics for debugging
	 * purposes
	 * 
	 * @return the names array and the values array
	 */
	String[][] getSessionDebugInfo() {
		String[] info = { getName() + "", !isClosed() + "",
				getClientName() + "", getClientVersion() + "",
				clientUsername + "", isClientAuthenticated + "",
				allowedAuthLevel + "", getPeerAddress() + "",
				getSessionEncoding() + "", getSessionStartDate() + "",
				getInputQueueSize() + "", getInputQueueLength() + "",
				getReceivedMessagesCounter() + "", getOutputQueueSize() + "",
				getOutputQueueLength() + "", getSentMessagesCounter() + "",
				getSentNotificationsCounter() + "",
				getDroppedNotificationsCounter() + "",
				getReceviedKeepAliveCounter() + "",
				getUnknownMessagesCounter() + "" };

		// The 20 values must stay in the same order as the 20 names in SESSION_DEBUG_STAT_NAMES.
		return new String[][] { SESSION_DEBUG_STAT_NAMES, info };
	}

	void setSessionDebugFlag(boolean enable) {
		try {
			// Before the handshake completes, only the field changes. NullPointerException covers
			// workers that close() has already nulled.
			sessionDebug = enable;

			if (connectionEstablished) {
				outputWorker.setSessionDebugFlag(sessionDebug);
				notificationListener.setSessionDebugFlag(sessionDebug);

				for (int i = 0; i < executionWorkers.length; i++) {
					executionWorkers[i].setSessionDebugFlag(sessionDebug);
				}
			}
		} catch (NullPointerException ex) {
			// do nothing
		}
	}

	/**
	 * Column names for getSessionInfo(). The order is part of the output format.
	 */
	final static String[] SESSION_STAT_NAMES = { "client-name",
			"client-address", "started", "received-message-num",
			"sent-message-num", "sent-notifications-num",
			"dropped-notifications-num", "client-username" };

	final static String[] SESSION_DEBUG_STAT_NAMES = { "name", "active",
			"client-name", "client-version", "client-username",
			"is-authenticated", "auth-level",
			"client-address", "encoding", "started", "input-queue-size",
			"input-queue-length", "received-message-num", "output-queue-size",
			"output-queue-length", "sent-message-num", "sent-notifications-num",
			"dropped-notifications-num", "keep-alive-received-num",
			"unknown-messages-received-num" };

	/** Socket of the RPC-Session */
	private Socket socket;

	/** InputStream from the socket */
	private InputStream socketInputStream;

	/** OutputStream from the socket */
	private OutputStream socketOutputStream;

	/**
	 * Queue working as an input buffer. This buffer contains raw data read
	 * from network and not decoded yet.
	 */
	private BufferedInputStream inputQueue;

	/**
	 * Queue working as an output buffer. This buffer contains replies,
	 * keep alives and notification messages ready to be sent over the
	 * network.
	 */
	private ObjectFIFO outputQueue;

	public String toString() {

		return getName() + ": clinet-name=" + getClientName() + ", peer-IP="
				+ getPeerAddress();
	}

	/**
	 * This method updates the stats vars for displaying the total number of
	 * client sessions grouped by type on the bridge
	 * 
	 * @param _clientName
	 *            the client name received in the greeting
	 */
	private void updateConnectionEstablishedStatsVars(String _clientName) {
		final String CLU_SUFFIX = "usr.CLU";
		final String MACHINE_MODE_SM_SUFFIX = "mcn.SM";
		final String USER_MODE_SM_SUFFIX = "usr.SM";
		final String BLOCKING_JAVA_API_SUFFIX = "B.SM-API.J";
		final String NON_BLOCKING_JAVA_API_SUFFIX = "NB.SM-API.J";
		final String BLOCKING_C_API_SUFFIX = "B.SM-API.C";
		final String NON_BLOCKING_C_API_SUFFIX = "NB.SM-API.C";
		final String SCE_API_SUFFIX = "SCE.API";
		final String CNR_LEG_SUFFIX = ".CNR.LEG";
		final String BGP_LEG_SUFFIX = "NB.BGP-API.C";

		// Exactly one static counter, shared by all sessions, is increased per established
		// connection. The suffixes are tested in the order shown and the first match wins. A name
		// matching none is counted as unknown.
		if (_clientName.endsWith(CLU_SUFFIX)) {
			cluCounter.increaseCount();
		} else if (_clientName.endsWith(MACHINE_MODE_SM_SUFFIX)) {
			machineModeSMCounter.increaseCount();
		} else if (_clientName.endsWith(USER_MODE_SM_SUFFIX)) {
			userModeSMCounter.increaseCount();
		} else if (_clientName.endsWith(BLOCKING_JAVA_API_SUFFIX)) {
			blockingJavaApiCounter.increaseCount();
		} else if (_clientName.endsWith(NON_BLOCKING_JAVA_API_SUFFIX)) {
			nonBlockingJavaApiCounter.increaseCount();
		} else if (_clientName.endsWith(BLOCKING_C_API_SUFFIX)) {
			blockingCApiCounter.increaseCount();
		} else if (_clientName.endsWith(NON_BLOCKING_C_API_SUFFIX)) {
			nonBlockingCApiCounter.increaseCount();
		} else if (_clientName.endsWith(SCE_API_SUFFIX)) {
			sceApiCounter.increaseCount();
		} else if (_clientName.endsWith(CNR_LEG_SUFFIX)) {
			cnrLegCounter.increaseCount();
		} else if (_clientName.endsWith(BGP_LEG_SUFFIX)) {
			bgpLegCounter.increaseCount();
		} else {
			unknownConnectionCounter.increaseCount();
		}

	}

	public ServerSessionNotificationListener getServerSessionNotificationListener() {
		return notificationListener;
	}

	/** All threads belong to the same group */
	private static ThreadGroup threadGroup = new ThreadGroup(
			"PRPC.ServerSession");

	/** Workers that would work on requests sent over the network by client */
	private OperationExecutorWorker[] executionWorkers;

	/**
	 * Worker that is responsible for getting raw data off the (socket) buffers
	 * and put it into inputQueue
	 */
	private InputQueueWorker inputWorker;

	/**
	 * Worker that is responsible for getting operations from the outputQueue
	 * and sending them to the client
	 */
	private OutputQueueWorker outputWorker;

	/** Receives notifications and puts them in the outputQueue */
	private ServerSessionNotificationListener notificationListener;

	private String sessionEncoding;

	private InetAddress peerAddress = null;

	private String name;

	/** Operation mode (user or machine type) used by the session */
	private String operationMode;

	private AsnToWireEncoder encoder;

	private WireToAsnDecoder decoder;

	/** Client name that was received in GreetingRequest */
	private String clientName;

	private String clientVersion;

	/**
	 * Contains the validation challenge sent by the server to the client
	 * 
	 */
	private byte[] clientChallenge = null;

	private int inputReaderThreadPriority, outputWriterThreadPriority,
			executorThreadPriority, numberOfExecutorThreads;

	private int inputQueueSizeMachineMode;

	private int inputQueueSizeUserMode;

	private int outputQueueSizeMachineMode;

	private int outputQueueSizeUserMode;

	private long greetingTimeout;

	/** True if the client can accept keep alive messages */
	private boolean clientCanReceiveKeepAlive;

	/** True if the client can send keep alive messages */
	private boolean clientCanSendKeepAlive;

	/**
	 * True if the client wants to receive replies for methods which don't return
	 * any data (e.g. Subscribe, Set, ...)
	 */
	private boolean sendOperationRepliesToClient;

	private long keepAliveInterval;

	private long sessionDeathTimeout;

	private Server server;

	private boolean closed;

	private boolean connectionEstablished;

	private long readerFillPeriod;

	private long writerYieldPeriod;

	/** Time when the session was started */
	private Date sessionStartDate;

	private int executorSleepCount;

	private int executorSleepPeriod;

	/**
	 * Enables or disables the user mode operation mode. This mode is for items
	 * running in user space and require immediate delivery of notifications and
	 * command replies
	 */
	private boolean userMode;

	/**
	 * Flag for dropping notifications if the output queue is full, or blocking
	 * until there is room in it.
	 */
	private boolean dropNotificationsIfQueueIsFull;

	/**
	 * A flag which points whether only CLU sessions should be accepted by the
	 * Server
	 */
	private boolean acceptOnlyClu = false;

	/**
	 * A flag which points whether the particular session is under debugging
	 * 
	 */
	private boolean sessionDebug = false;

	private String clientUsername;

	public final static String CLU_COUNTER_NAME = "RPC.connections.CLU";

	public final static String MACHINE_MODE_SM_COUNTER_NAME = "RPC.connections.mcn.SM";

	public final static String USER_MODE_SM_COUNTER_NAME = "RPC.connections.user.SM";

	public final static String BLOCKING_JAVA_API_COUNTER_NAME = "RPC.connections.Api.Java.Blocking";

	public final static String NON_BLOCKING_JAVA_COUNTER_NAME = "RPC.connections.Api.Java.NonBlocking";

	public final static String BLOCKING_C_API_COUNTER_NAME = "RPC.connections.Api.C.Blocking";

	public final static String NON_BLOCKING_C_API_COUNTER_NAME = "RPC.connections.Api.C.NonBlocking";

	public final static String SCE_API_COUNTER_NAME = "RPC.connections.Api.SCE";

	public final static String CNR_LEG_COUNTER_NAME = "RPC.connections.Leg.CNR";

	public final static String BGP_LEG_COUNTER_NAME = "RPC.connections.Leg.BGP";

	public final static String UNKNOWN_CONNECTION_COUNTER_NAME = "RPC.connections.Unknown";

	/**
	 * Holds the number of connections of a certain type
	 */
	private static StatsVar cluCounter = new StatsVar(CLU_COUNTER_NAME);
	private static StatsVar machineModeSMCounter = new StatsVar(
			MACHINE_MODE_SM_COUNTER_NAME);
	private static StatsVar userModeSMCounter = new StatsVar(
			USER_MODE_SM_COUNTER_NAME);
	private static StatsVar blockingJavaApiCounter = new StatsVar(
			BLOCKING_JAVA_API_COUNTER_NAME);
	private static StatsVar nonBlockingJavaApiCounter = new StatsVar(
			NON_BLOCKING_JAVA_COUNTER_NAME);
	private static StatsVar blockingCApiCounter = new StatsVar(
			BLOCKING_C_API_COUNTER_NAME);
	private static StatsVar nonBlockingCApiCounter = new StatsVar(
			NON_BLOCKING_C_API_COUNTER_NAME);

	private static StatsVar sceApiCounter = new StatsVar(SCE_API_COUNTER_NAME);
	private static StatsVar cnrLegCounter = new StatsVar(CNR_LEG_COUNTER_NAME);
	private static StatsVar bgpLegCounter = new StatsVar(BGP_LEG_COUNTER_NAME);
	private static StatsVar unknownConnectionCounter = new StatsVar(
			UNKNOWN_CONNECTION_COUNTER_NAME);

	public final static String CLU_CLIENT_NAME_PREFIX = "usr.CLU";

	public final static String INSTALL_PQI_CLIENT_NAME_PREFIX = "usr.install PQI";

	public final static String GET_INFO_CLIENT_NAME_PREFIX = "usr.get-info";

	public final static String EXTRACT_SUPPORT_FILE_CLIENT_NAME_PREFIX = "usr.extract log";

	public final static String MNG_WAIT_CLIENT_NAME_PREFIX = "usr.mngwait";

	/**
	 * Default value for reader thread priority
	 */
	final static int DEFAULT_READER_PRIORITY = Thread.NORM_PRIORITY;

	/** Default value for writer thread priority */
	final static int DEFAULT_WRITER_PRIORITY = Thread.NORM_PRIORITY;

	/** Default value for executor thread priority */
	final static int DEFAULT_EXECUTOR_PRIORITY = Thread.NORM_PRIORITY;

	/** Default number of executor threads in user mode */
	final static int DEFAULT_USER_MODE_EXECUTOR_THREADS_NUMBER = 5;

	/** Default size in bytes of the input queue for machine mode */
	final static int DEFAULT_MACHINE_MODE_INPUT_QUEUE_SIZE = 2097152;

	/** Default size of the output queue for machine mode */
	final static int DEFAULT_MACHINE_MODE_OUTPUT_QUEUE_SIZE = 8192;

	/** Default size in bytes of the input queue for user mode */
	final static int DEFAULT_USER_MODE_INPUT_QUEUE_SIZE = 8192;

	/** Default size of the output queue for user mode */
	final static int DEFAULT_USER_MODE_OUTPUT_QUEUE_SIZE = 256;

	/** Default greeting timeout in milliseconds */
	final static long DEFAULT_GREETING_TIMEOUT = 10000;

	/** Default value for keep alive messages interval in milliseconds */
	final static long DEFAULT_KEEP_ALIVE_INTERVAL = 10000;

	/** Default reader fill period in milliseconds */
	final static long DEFAULT_READER_FILL_PERIOD = 1000;

	/** Default writer yield period in milliseconds */
	final static long DEFAULT_WRITER_YIELD_PERIOD = 100;

	/**
	 * Default timeout after which the RPC-Session objects should be cleared
	 * (shutdown, remove from server's pool) if they are still not closed both
	 * 'normally' or by connection loss with their peers.
	 */
	final static long DEFAULT_SESSION_DEATH_TIMEOUT = 120000;

	/** Default executor sleep count */
	final static int DEFAULT_EXECUTOR_SLEEP_COUNT = 0;

	/** Default executor sleep period */
	final static int DEFAULT_EXECUTOR_SLEEP_PERIOD = 0;

	/**
	 * Controls whether notifications should be dropped if there is not empty
	 * room in the output queues, or should the notification sending thread
	 * should block until there is not place in the outpu queue for the current
	 * notification.
	 * 
	 */
	final static boolean DEFAULT_DROP_NOTIFICATIONS = false;

	/**
	 * This string is used only for detecting an XER session. If the first
	 * characters on a session are equal to this, the session is an XER session,
	 * and the BER session otherwise
	 */
	final static String EXPECTED_XML_PREFIX = "<?xml version=\"1.0\"";

}
