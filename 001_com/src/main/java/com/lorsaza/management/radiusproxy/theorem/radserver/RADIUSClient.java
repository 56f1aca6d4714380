package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.radiusproxy.theorem.misc.MersenneTwister;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * RADIUS client: sends Access-Request, Accounting-Request and extended packets to one server
 * and waits for the answer. Each call returns the type of the valid answer, or 0 when the answer
 * is not for the request or fails the authenticator checks; getAttributes then gives its
 * attributes. No answer within the timeout throws an IOException.
 */
public class RADIUSClient {

	/**
	 * Milliseconds.
	 */
	public static final int DEFAULT_TIMEOUT = 10000;

	protected int maxPacketSize = 4096;
	protected DatagramSocket radiusSocket;
	protected InetAddress radiusRemote;
	protected int radiusPort;
	protected String radiusSecret;
	protected byte[] radiusSecretBytes;
	protected int radiusRequestID;
	/** The request authenticator of the last request. */
	protected byte[] radiusAuthenticator;
	/** The attributes of the last request, then of its answer. */
	protected AttributeList radiusAttrList;
	/** The attribute block of the last request. */
	protected byte[] radiusAttribute;
	protected byte[] radiusRecvBuf;
	protected int radiusRecvBufLen;
	/**
	 * "UTF8" is a name Java accepts for UTF-8 in String.getBytes(String).
	 */
	private String encoding = "UTF8";

	public RADIUSClient(String address, int port, String secret) throws SocketException, UnknownHostException {
		this(InetAddress.getByName(address), port, secret, DEFAULT_TIMEOUT);
	}

	public RADIUSClient(InetAddress address, int port, String secret) throws SocketException {
		this(address, port, secret, DEFAULT_TIMEOUT);
	}

	public RADIUSClient(String address, int port, String secret, int timeout)
			throws SocketException, UnknownHostException {
		this(InetAddress.getByName(address), port, secret, timeout);
	}

	/**
	 * @param timeout how long to wait for an answer, in milliseconds
	 */
	public RADIUSClient(InetAddress address, int port, String secret, int timeout) throws SocketException {
		radiusRemote = address;
		radiusPort = port;
		radiusSecret = secret;
		// The secret is encoded once here, and setEncoding encodes it again.
		radiusSecretBytes = encode(secret);
		radiusSocket = new DatagramSocket();
		radiusSocket.setSoTimeout(timeout);
	}

	/**
	 * A client over a packet already received, to check it: the packet, the authenticator of the
	 * request it answers and the shared secret.
	 */
	public RADIUSClient(byte[] recvBuf, int recvBufLen, byte[] authenticator, byte[] secretBytes) {
		radiusRecvBuf = recvBuf;
		radiusRecvBufLen = recvBufLen;
		radiusAuthenticator = authenticator;
		radiusSecretBytes = secretBytes;
	}

	/** The character encoding of the secret and the password; an unknown one is ignored. */
	public void setEncoding(String enc) {
		// Only the charset name is tested. A name Java does not know leaves the current encoding
		// in place.
		try {
			"".getBytes(enc);
		} catch (UnsupportedEncodingException e) {
			return;
		}
		encoding = enc;
		if (radiusSecret != null)
			radiusSecretBytes = encode(radiusSecret);
	}

	private byte[] encode(String s) {
		try {
			return s.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset.
			return s.getBytes();
		}
	}

	/** Sends from the given local address from now on. */
	public void bind(InetAddress localAddress) throws SocketException {
		// The old socket's timeout is carried over, and port 0 lets the system pick a free port.
		int timeout = radiusSocket.getSoTimeout();
		radiusSocket.close();
		radiusSocket = new DatagramSocket(0, localAddress);
		radiusSocket.setSoTimeout(timeout);
	}

	public void close() {
		if (radiusSocket != null)
			radiusSocket.close();
	}

	/** The attributes of the last answer (of the last request if none came). */
	public AttributeList getAttributes() {
		return radiusAttrList;
	}

	/**
	 * Sends an Access-Request for the user, with the hidden password and the given attributes.
	 * A Message-Authenticator (80) in the list must be 16 zero bytes; it is filled in.
	 */
	public int authenticate(String name, String password, AttributeList alist) throws IOException {
		AttributeList request = new AttributeList();
		request.addAttribute(new Attribute(AttributeType.User_Name, encode(name)));
		// A fresh random authenticator for every request. It is also the key for hiding the
		// password, so it must exist before encrypt.
		radiusAuthenticator = RADIUSEncrypt.genAuthenticator();
		request.addAttribute(new Attribute(AttributeType.User_Password,
				RADIUSEncrypt.encrypt(encode(password), radiusSecretBytes, radiusAuthenticator)));
		Attribute[] given = alist.getAttributes();
		for (int i = 0; i < given.length; i++)
			if (given[i].getTag() != AttributeType.User_Name && given[i].getTag() != AttributeType.User_Password)
				request.addAttribute(given[i]);
		return request(1, request, false);
	}

	/** Sends an Accounting-Request with the given attributes. */
	public int accounting(AttributeList alist) throws IOException {
		return request(4, new AttributeList(alist.getAttributes()), true);
	}

	/** Sends a packet of another type with the given attributes. */
	public int extended(int packetType, AttributeList alist) throws IOException {
		radiusAuthenticator = RADIUSEncrypt.genAuthenticator();
		// Types 40 and 43 are Disconnect-Request and CoA-Request, whose authenticator is computed
		// like accounting's.
		return request(packetType, new AttributeList(alist.getAttributes()), packetType == 40 || packetType == 43);
	}

	private int request(int packetType, AttributeList list, boolean accounting) throws IOException {
		// A random 8-bit id. An answer with any other id is rejected.
		radiusRequestID = MersenneTwister.nextInt() & 0xff;
		radiusAttrList = list;
		radiusAttribute = list.createRadiusAttributeBlock();
		// A 20-byte header before the attributes: 30 bytes of attributes make a 50-byte packet.
		int len = 20 + radiusAttribute.length;
		if (len > maxPacketSize)
			throw new IOException("packet too long: " + len + " bytes");
		byte[] sp = new byte[len];
		sp[0] = (byte) packetType;
		sp[1] = (byte) radiusRequestID;
		// The length field is big-endian.
		sp[2] = (byte) (len >> 8);
		sp[3] = (byte) len;
		System.arraycopy(radiusAttribute, 0, sp, 20, radiusAttribute.length);
		if (accounting) {
			// Bytes 4 to 19 of sp are still zero here, so this is MD5 of the packet with a zero
			// authenticator, followed by the secret.
			MD5 md = new MD5();
			md.update(sp);
			md.update(radiusSecretBytes);
			radiusAuthenticator = md.digest();
		} else {
			int maPosn = list.findPosition(AttributeType.Message_Authenticator);
			if (maPosn >= 0) {
				// The HMAC covers the header, so the request authenticator must be in place first.
				// The +2 skips the type and length bytes: a Message-Authenticator listed first has
				// its value at bytes 22 to 37.
				System.arraycopy(radiusAuthenticator, 0, sp, 4, 16);
				Arrays.fill(sp, 20 + maPosn + 2, 20 + maPosn + 2 + 16, (byte) 0);
				HMAC_MD5 hm = new HMAC_MD5(radiusSecretBytes);
				hm.addData(sp);
				byte[] digest = hm.sign();
				System.arraycopy(digest, 0, sp, 20 + maPosn + 2, 16);
				// The list then matches the bytes sent.
				list.setAttribute(AttributeType.Message_Authenticator, digest);
			}
		}
		System.arraycopy(radiusAuthenticator, 0, sp, 4, 16);
		radiusSocket.send(new DatagramPacket(sp, len, radiusRemote, radiusPort));

		// A datagram longer than maxPacketSize is cut to fit this buffer.
		byte[] rbuf = new byte[maxPacketSize];
		return recvPacket(new DatagramPacket(rbuf, rbuf.length));
	}

	/**
	 * Receives the answer; returns its type, or 0 if it does not answer the last request or
	 * fails the checks.
	 */
	protected int recvPacket(DatagramPacket rp) throws IOException {
		radiusSocket.receive(rp);
		radiusRecvBuf = rp.getData();
		radiusRecvBufLen = rp.getLength();
		// Short packets and answers to another id give 0 without touching the attribute list.
		if (radiusRecvBufLen < 20 || (radiusRecvBuf[1] & 0xff) != (radiusRequestID & 0xff))
			return 0;
		// The header's length field limits the bytes used. If 60 bytes arrive and the header says
		// 52, the last 8 are ignored.
		radiusRecvBufLen = Math.min(radiusRecvBufLen, ((radiusRecvBuf[2] & 0xff) << 8) | (radiusRecvBuf[3] & 0xff));
		AttributeList answer = new AttributeList();
		try {
			answer.loadRadiusAttributes(radiusRecvBuf, 20, radiusRecvBufLen);
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
		// Set before the checks, so getAttributes gives the answer's attributes even when 0 is
		// returned.
		radiusAttrList = answer;
		int packetType = radiusRecvBuf[0] & 0xff;
		if (!checkAuthenticator() || !checkMA(packetType, radiusRecvBuf, radiusRecvBufLen, answer))
			return 0;
		return packetType;
	}

	/** Checks the response authenticator of the received packet against the request's. */
	protected boolean checkAuthenticator() {
		return checkAuthenticator(radiusAuthenticator);
	}

	/** Checks the authenticator of a received Accounting-Request (or CoA / Disconnect request). */
	protected boolean checkAccAuthenticator() {
		// These requests are hashed with 16 zero bytes in place of a request authenticator.
		return checkAuthenticator(new byte[16]);
	}

	private boolean checkAuthenticator(byte[] requestAuthenticator) {
		if (radiusRecvBufLen < 20)
			return false;
		MD5 md = new MD5();
		// Hashes code, id and length, then the request authenticator, the attributes and the
		// secret, and compares the result with bytes 4 to 19.
		md.update(radiusRecvBuf, 0, 4);
		md.update(requestAuthenticator);
		md.update(radiusRecvBuf, 20, radiusRecvBufLen - 20);
		md.update(radiusSecretBytes);
		return Arrays.equals(md.digest(), Arrays.copyOfRange(radiusRecvBuf, 4, 20));
	}

	/**
	 * Checks the Message-Authenticator (80) of a received answer, if it has one: the HMAC-MD5 of
	 * the packet with the request authenticator in its header and the attribute's value zeroed.
	 */
	protected boolean checkMA(int packetType, byte[] buf, int len, AttributeList list) {
		int posn = list.findPosition(AttributeType.Message_Authenticator);
		if (posn < 0)
			return true;
		// Works on a copy, so the received bytes stay as they came while the header takes the
		// request authenticator.
		byte[] p = Arrays.copyOf(buf, len);
		System.arraycopy(radiusAuthenticator, 0, p, 4, 16);
		Arrays.fill(p, 20 + posn + 2, 20 + posn + 2 + 16, (byte) 0);
		HMAC_MD5 hm = new HMAC_MD5(radiusSecretBytes);
		hm.addData(p);
		return hm.verify(list.getBinaryAttribute(AttributeType.Message_Authenticator));
	}
}
