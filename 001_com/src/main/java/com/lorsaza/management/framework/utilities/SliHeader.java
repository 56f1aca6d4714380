/*
 * Parses a fixed-layout binary header from a stream into an array of 29 int fields indexed by the
 * constants, and keeps a copy of the raw bytes. The start mark read at field 2 decides the byte
 * order: when it only matches after swapping, each later four-byte field is byte-swapped. The size
 * fields then give the start offsets of consecutive sections, each the header size plus the sizes
 * of the sections before it.
 */
package com.lorsaza.management.framework.utilities;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class SliHeader {

    /**
     * The constructor compares the short read for field 2 with this value, directly or
     * byte-swapped, to choose the byte order.
     */
    final static short START_MARK = (short)0xFA08;

	final static byte ARC1_BC_PPC = -6;
	final static byte ARC1_BC_X86 = 8;
	final static byte ARC1_VXWORKS_PPC = 17;
	final static byte ARC1_VXWORKS_X86 = 18;
	final static byte ARC1_WIN_X86 = 34;
	final static byte ARC1_LINUX_PPC = 49;
	final static byte ARC1_LINUX_X86 = 50;

	final static byte ARC2_BC_PPC = 8;
	final static byte ARC2_BC_X86 = -6;


	/**
	 * Indices into headerFields in stream order; fields 0, 1 and 27 are one byte, field 2 is two
	 * bytes, and the rest are four-byte ints.
	 */
	final static int ARC1_OFFSET      = 0;
	final static int ARC2_OFFSET      = 1;
	final static int START_MARK_OFFSET = 2;
	final static int HEADER_SIZE = 3;
	final static int RUC_VERSION = 4;
	final static int HARDWARE_VERSION = 5;
	final static int COMPILER_VERSION = 6;
	final static int OBJECT_FORMAT_VERSION = 7;
	final static int NODES_MEMORY_SIZE = 8;
	final static int CONST_MEMORY_SIZE = 9;
	//BSS size of both nodes and const memory
	final static int BSS_CONST_MEM_SIZE = 10;
	final static int CRC = 11;
	final static int TARGET_PLATFORM = 12;
	final static int FLOW_FILTER_RULES_SIZE = 13;
	final static int TUNABLES_BINARY_TABLE_SIZE = 14;
	final static int TUNABLES_TEXT_CONFIGURATION_SIZE = 15;
	final static int INFO_SECTION_SIZE = 16;
	final static int LOOKUP_INITIALIZATION_SIZE = 16;
	final static int PARTY_MEMORY_SIZE = 18;
	final static int BSS_PARTY_MEMORY_SIZE = 19;
	final static int PARTY_TUNABLES_BINARY_TABLE_SIZE = 20;
	final static int RUC_HEAP_MEMORY_SIZE = 21;
	final static int HEAP_BASIC_BLOCK_SIZE = 22;
	final static int THREADS_PARTITION = 23;
	final static int NUMBER_OF_SUPPORTED_PARTIES = 24;
	final static int NUMBER_OF_UNITES = 25;
	final static int NUMBER_OF_FLOWS = 26;
	final static int IS_AGING_CAN_BE_MANIPULATED = 27;
	final static int DEBUGGER_INFO_SECTION_SIZE = 28;

	/**
	 * With that mix the header takes 3 + 2 + 25 * 4 = 105 bytes, which readBytes holds after
	 * construction.
	 */
	final static int NUM_FIELDS = 29;

	/**
	 * headerFields holds values after any byte swap, while headerBytes holds the bytes in stream
	 * order.
	 */
	int[] headerFields = new int[NUM_FIELDS];
	byte[] headerBytes;
	int readBytes;

	SliHeader(InputStream in) throws IOException {
		this(in, true);
	}

	/**
	 * With readCRC false the four CRC bytes are consumed but stored as 0 in both headerFields and
	 * headerBytes.
	 */
	SliHeader(InputStream in, boolean readCRC) throws IOException {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataInputStream data = new DataInputStream(in);

		for (int i=0; i<NUM_FIELDS; i++) {
			if (i == ARC1_OFFSET) {
				headerFields[i] = data.readByte();
				readBytes = readBytes + 1;
				bytes.write(new byte[]{(byte)headerFields[i]});
			} else if (i == ARC2_OFFSET) {
				headerFields[i] = data.readByte();
				readBytes = readBytes + 1;
				bytes.write(new byte[]{(byte)headerFields[i]});
			} else if (i == START_MARK_OFFSET) {
				// The mark has to be read before any int field, since inverse is set here; the two
				// fields before it are single bytes and need no swap.
				short startMark = data.readShort();
				readBytes = readBytes + 2;
				// both bytes of the start mark are stored in read order, so headerBytes holds
				// the raw header bytes.
				bytes.write(new byte[]{(byte)(startMark >> 8), (byte)startMark});

				inverse = checkStartMark(startMark);

				if (inverse) {
					headerFields[i] = inverseInteger(startMark);
				} else {
					headerFields[i] = startMark;
				}

			} else if (i == IS_AGING_CAN_BE_MANIPULATED) {
				headerFields[i] = data.readByte();
				readBytes = readBytes + 1;
				bytes.write(new byte[]{(byte)headerFields[i]});
			} else if (i == CRC && !readCRC) {
				data.readInt();
				readBytes = readBytes + 4;
				headerFields[i] = 0;
				bytes.write(new byte[4]);
			} else {
				headerFields[i] = data.readInt();
				readBytes = readBytes + 4;
				// The int is written back high byte first, as readInt read it, so headerBytes
				// keeps stream order even though the value is swapped afterwards.
				bytes.write(new byte[]{(byte)(headerFields[i] >>> 24), (byte)(headerFields[i] >>> 16),
					(byte)(headerFields[i] >>> 8), (byte)headerFields[i]});

				if (inverse)
					headerFields[i] = inverseInteger(headerFields[i]);
					
			}
		}

		headerBytes  = bytes.toByteArray();
	}

	public byte getArchitecture1() {
		return (byte)headerFields[ARC1_OFFSET];
	}

	public byte getArchitecture2() {
		return (byte)headerFields[ARC2_OFFSET];
	}

	public int getCRC() {
		return headerFields[CRC];
	}

	public byte[] getHeaderBytes() {
		return headerBytes;
	}

	public int getHeaderSize() {
		return headerFields[HEADER_SIZE];
	}

	/**
	 * returns true if the header is stored in the opposite byte order, false if in the native one.
	 */
	public boolean checkStartMark(short startMark) throws IOException {

		// A mark that matches in neither order throws IOException and stops construction.
		if (startMark == START_MARK)
		return false;

		else if (inverseShort(startMark) == START_MARK)
		return true;

		else
			throw new IOException("Invalid start mark " + Integer.toHexString(startMark));
	}

	/**
	 * Swaps the two bytes, e.g. 0x1234 becomes 0x3412; the short cast sign-extends into the int
	 * result, so it compares equal to the short START_MARK.
	 */
	final public static int inverseShort(short number) {

		int mask = 0x000000FF;

		short byte1 = (short) (number & mask);
		short byte2 = (short) ((number >> 8) & mask);

		return (short) ((byte1 << 8) | byte2);
	}

	/**
	 * Reverses all four bytes, e.g. 0x11223344 becomes 0x44332211; the unsigned shifts keep the
	 * top byte from sign-extending.
	 */
	final public static int inverseInteger(int number) {
		int mask = 0x000000FF;

		int byte1 = number & mask;
		int byte2 = (number & (mask << 8)) >>> 8;
		int byte3 = (number & (mask << 16)) >>> 16;
		int byte4 = (number & (mask << 24)) >>> 24;

		return (byte1 << 24 | byte2 << 16 | byte3 << 8 | byte4);
	}
	
	//The offset is from beginning of the file (before the header fields)
	int getNodesMemoryStartOffset() {
		// Sections follow the header back to back; e.g. header size 120, nodes 1000 and const 200
		// put const memory at 1120 and the flow filter rules at 1320.
		return headerFields[HEADER_SIZE];
	}

	int getConstMemoryStartOffset() {
		return headerFields[HEADER_SIZE] + headerFields[NODES_MEMORY_SIZE];
	}

	int getFlowFilterFulesStartOffset() {
		return headerFields[HEADER_SIZE] + headerFields[NODES_MEMORY_SIZE] +
			headerFields[CONST_MEMORY_SIZE];
	}

	int getTunablesBinaryTableStartOffset() {
		return headerFields[HEADER_SIZE] + headerFields[NODES_MEMORY_SIZE] +
			headerFields[CONST_MEMORY_SIZE] + headerFields[FLOW_FILTER_RULES_SIZE];
	}

	int getTargetPlatformStartOffset() {
		throw new RuntimeException("Don't use it yet");
	}

	int getTunablesTextConfigurationStartOffset() {
		return headerFields[HEADER_SIZE] + headerFields[NODES_MEMORY_SIZE] +
			headerFields[CONST_MEMORY_SIZE] + headerFields[FLOW_FILTER_RULES_SIZE] +
			headerFields[TUNABLES_BINARY_TABLE_SIZE];
	}

	int getInfoSectionStartOffset() {
		return headerFields[HEADER_SIZE] + headerFields[NODES_MEMORY_SIZE] +
			headerFields[CONST_MEMORY_SIZE] + headerFields[FLOW_FILTER_RULES_SIZE] +
			headerFields[TUNABLES_BINARY_TABLE_SIZE] + headerFields[TUNABLES_TEXT_CONFIGURATION_SIZE];
	}

	/**
	 * Set from the start mark during construction; field initializers run before the constructor
	 * body, so it starts false.
	 */
	boolean inverse = false;
}
