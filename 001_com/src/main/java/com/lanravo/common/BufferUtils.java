package com.lanravo.common;

/**
 * An utility class containing static methods
 * used to manipulate buffers (i.e. byte arrays).
 */
public class BufferUtils
{
        /**
         * A wrapper class for data read from a buffer
         * using a getXxx() method
         */
        public static class GetResult
        {
                /**
                 * The position in a buffer following the entry read from it
                 */
                public int newPos = 0;
                
                
                /**
                 * The result read from the buffer
                 */
                public java.lang.Object result = null;
        }
        
        
        /**
         * Reads a boolean from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         * @return The boolean read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static boolean getBoolean(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                // Only the upper bound is checked; a negative pos passes this test and fails on
                // the array access instead.
                if ((buf == null) || (buf.length < (pos + 1)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // Any nonzero byte reads as true, not only the 1 that setBoolean writes.
                return (buf[pos] != (byte)0);
        }



        /**
         * Writes a boolean to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val boolean to be written to the buffer
         *
         * @return the new position in the buffer after writing data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setBoolean(byte[] buf, int pos, boolean val) throws java.lang.IllegalArgumentException
        {
                if ((buf == null) || (buf.length < (pos + 1)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // True is always stored as 1 and false as 0.
                buf[pos] = (byte)(val ? 1 : 0);
                
                return pos + 1;
        }



        /**
         * Reads a short from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return the short read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
    public static short getShort(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                if ((buf == null) || (buf.length < (pos + 2)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // Big-endian: the first byte is the high byte. The masks undo sign extension, so
                // bytes 0x12, 0xF0 give 0x12F0 rather than a negative low part.
                return (short)((((short)buf[pos] << 8) & 0xFF00)
                        | ((short)buf[pos + 1] & 0x00FF));
        }



        /**
         * Writes a short to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val short to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setShort(byte[] buf, int pos, int val) throws java.lang.IllegalArgumentException
        {
                // The value is an int, but only its low 16 bits are written; higher bits are
                // dropped without error.
                if ((buf == null) || (buf.length < (pos + 2)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // High byte first, matching the order getShort reads.
                buf[pos] = (byte)((val >> 8) & 0xFF);
                buf[pos + 1] = (byte)(val & 0xFF);
                
                return pos + 2;
        }



        /**
         * Reads a int from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         * @return The int read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int getInt(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                // A 4-byte big-endian read; every byte is masked after the shift so a negative
                // byte cannot spill its sign bits into the higher positions.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                // Bytes 0x00, 0x00, 0x01, 0xFF give 0x000001FF, which is 511.
                return (((int)buf[pos] << 24) & 0xFF000000)
                        | (((int)buf[pos + 1] << 16) & 0x00FF0000)
                        | (((int)buf[pos + 2] << 8) & 0x0000FF00)
                        | ((int)buf[pos + 3] & 0x000000FF);
        }



        /**
         * Writes a int to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val int to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setInt(byte[] buf, int pos, int val) throws java.lang.IllegalArgumentException
        {
                // Written high byte first, the same order getInt reads.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");

                buf[pos] = (byte)((val >> 24) & 0xFF);
                buf[pos + 1] = (byte)((val >> 16) & 0xFF);
                buf[pos + 2] = (byte)((val >> 8) & 0xFF);
                buf[pos + 3] = (byte)(val & 0xFF);

                return pos + 4;
        }




        /**
         * Reads a long from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return the long read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static long getLong(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                // An 8-byte big-endian read; the cast to long comes before the shift so shifts of
                // 32 and more are not taken mod 32.
                if ((buf == null) || (buf.length < (pos + 8)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                return (((long)buf[pos] << 56) & 0xFF00000000000000L)
                        | (((long)buf[pos + 1] << 48) & 0x00FF000000000000L)
                        | (((long)buf[pos + 2] << 40) & 0x0000FF0000000000L)
                        | (((long)buf[pos + 3] << 32) & 0x000000FF00000000L)
                        | (((long)buf[pos + 4] << 24) & 0x00000000FF000000L)
                        | (((long)buf[pos + 5] << 16) & 0x0000000000FF0000L)
                        | (((long)buf[pos + 6] << 8) & 0x000000000000FF00L)
                        | ((long)buf[pos + 7] & 0x00000000000000FFL);
        }



        /**
         * Writes a long to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val long to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setLong(byte[] buf, int pos, long val) throws java.lang.IllegalArgumentException
        {
                // Written high byte first, the same order getLong reads.
                if ((buf == null) || (buf.length < (pos + 8)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                buf[pos] = (byte)((val >> 56) & 0xFF);
                buf[pos + 1] = (byte)((val >> 48) & 0xFF);
                buf[pos + 2] = (byte)((val >> 40) & 0xFF);
                buf[pos + 3] = (byte)((val >> 32) & 0xFF);
                buf[pos + 4] = (byte)((val >> 24) & 0xFF);
                buf[pos + 5] = (byte)((val >> 16) & 0xFF);
                buf[pos + 6] = (byte)((val >> 8) & 0xFF);
                buf[pos + 7] = (byte)(val & 0xFF);
                
                return pos + 8;
        }



 

        /**
         * Reads a String from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return the String read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static String getString(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                // The 4-byte length prefix has to fit before it can be read.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // Layout: a 4-byte big-endian length, then that many bytes. A length of -1 stands
                // for a null string.
                int len = getInt(buf, pos);
                
                // Any negative length, not only -1, reads as null.
                if (len < 0)
                        return null;
                
                // The length is taken from the data, so it is checked against the bytes left
                // before the string is built from them.
                if (buf.length < (pos + 4 + len))
                        throw new java.lang.IllegalArgumentException("buffer too small");
                
                // The bytes are decoded with the platform default charset, and len counts bytes,
                // not characters.
                return new java.lang.String(buf, pos + 4, len);
        }


        /**
         * Calculates a new position in a buffer after writting a given String
         *
         * @param val String value
         * @param pos Old bytes position
         *
         * @return the new position in a buffer
         *
         */
        public static int calcStringNewPosition(String val, int pos)
        {
                // The 4 is the length prefix. The string's char count is used here, while
                // setString writes its byte count, so the two agree only when each char encodes to
                // one byte.
                return pos + ((val == null) ? 4 : (val.length() + 4));
        }


        /**
         * Writes a String to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val String to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setString(byte[] buf, int pos, String val) throws java.lang.IllegalArgumentException
        {
                // The prefix has to fit even when val is null, because null is written as the
                // length -1.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                if (val == null)
                        return setInt(buf, pos, -1);
                
                // This check uses the char count; the byte count written below can be larger for
                // non-single-byte text.
                if (buf.length < (pos + 4 + val.length()))
                        throw new java.lang.IllegalArgumentException("buffer too small");

                // Encoded with the platform default charset, the same one getString decodes with.
                byte[] valBytes = val.getBytes();
                // The prefix records the byte count, which is what getString reads back.
                int newPos = setInt(buf, pos, valBytes.length);
                java.lang.System.arraycopy(valBytes, 0, buf, newPos, valBytes.length);
                return newPos + valBytes.length;
        }
        

        
        /**
         * Reads an array of short from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return the array of short read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static short[] getShortArray(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // Layout: a 4-byte element count, then 2 bytes for each element; a negative count
                // means null.
                int len = getInt(buf, pos);
                int newPos = pos + 4;
                
                if (len < 0)
                        return null;
                
                // The bytes left are divided by the element size instead of multiplying the count,
                // so a large count from the data cannot overflow int before the check.
                if (len > (buf.length - newPos) / 2)
                        throw new java.lang.IllegalArgumentException("buffer too small");
                
                short[] arr = new short[len];
                
                for (int i = 0; i < len; i++)
                {
                        arr[i] = getShort(buf, newPos);
                        newPos += 2;
                }
                
                return arr;
        }
        
        /**
         * Calculates a new position in a buffer after writting a given short array
         *
         * @param val short array value
         * @param pos Old position
         *
         * @return the new position in a buffer
         *
         */
        public static int calcShortArrayNewPosition(short[] val, int pos)
        {
                // A null array takes only the 4-byte prefix; otherwise 4 + 2 per element, so 3
                // shorts give pos + 10.
                return pos + ((val == null) ? 4 : ((val.length * 2) + 4));
        }
        

        /**
         * Writes an array of short to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val Array of short to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setShortArray(byte[] buf, int pos, short[] val) throws java.lang.IllegalArgumentException
        {
                // Only room for the prefix is checked here; each element write checks its own
                // bounds, so a short buffer can fail partway through with earlier elements already
                // written.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                if (val == null)
                        return setInt(buf, pos, -1);
                
                int newPos = setInt(buf, pos, val.length);
                
                for (int i = 0; i < val.length; i++)
                        newPos = setShort(buf, newPos, val[i]);
                
                return newPos;
        }
                
        
        
        
        /**
         * Reads an array of int from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return the array of int read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int[] getIntArray(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // Layout: a 4-byte count, then 4 bytes for each element; a negative count means
                // null.
                int len = getInt(buf, pos);
                int newPos = pos + 4;
                
                if (len < 0)
                        return null;
                
                // The count is divided into the remaining space, so it cannot overflow when
                // multiplied.
                if (len > (buf.length - newPos) / 4)
                        throw new java.lang.IllegalArgumentException("buffer too small");
                
                int[] arr = new int[len];
                
                for (int i = 0; i < len; i++)
                {
                        arr[i] = getInt(buf, newPos);
                        newPos += 4;
                }
                
                return arr;
        }
        
        
        /**
         * Calculates a new position in a buffer after writting a given int array
         *
         * @param val int array value
         * @param pos Old position
         *
         * @return the new position in a buffer
         *
         */
        public static int calcIntArrayNewPosition(int[] val, int pos)
        {
                // With 3 ints this gives pos + 16: 4 bytes of prefix and 12 of data.
                return pos + ((val == null) ? 4 : ((val.length * 4) + 4));
        }
        

        /**
         * Writes an array of int to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val Array of int to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setIntArray(byte[] buf, int pos, int[] val) throws java.lang.IllegalArgumentException
        {
                // Room is checked for the prefix only; each setInt checks its own bounds, so a
                // short buffer can fail midway.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                if (val == null)
                        return setInt(buf, pos, -1);
                
                int newPos = setInt(buf, pos, val.length);
                
                for (int i = 0; i < val.length; i++)
                        newPos = setInt(buf, newPos, val[i]);
                
                return newPos;
        }
                
        



        /**
         * Reads an array of long from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return the array of long read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static long[] getLongArray(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                // Layout: a 4-byte count, then 8 bytes for each element; a negative count means
                // null.
                int len = getInt(buf, pos);
                int newPos = pos + 4;
                
                if (len < 0)
                        return null;
                
                // The count is divided into the remaining space, so it cannot overflow when
                // multiplied.
                if (len > (buf.length - newPos) / 8)
                        throw new java.lang.IllegalArgumentException("buffer too small");
                
                long[] arr = new long[len];
                
                for (int i = 0; i < len; i++)
                {
                        arr[i] = getLong(buf, newPos);
                        newPos += 8;
                }
                
                return arr;
        }
        
        
        /**
         * Calculates a new position in a buffer after writting a given long array
         *
         * @param val long array value
         * @param pos Old position
         *
         * @return the new position in a buffer
         *
         */
        public static int calcLongArrayNewPosition(long[] val, int pos)
        {
                // With 2 longs this gives pos + 20: 4 bytes of prefix and 16 of data.
                return pos + ((val == null) ? 4 : ((val.length * 8) + 4));
        }
        

        /**
         * Writes an array of long to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val Array of long to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setLongArray(byte[] buf, int pos, long[] val) throws java.lang.IllegalArgumentException
        {
                // Room is checked for the prefix only; each setLong checks its own bounds, so a
                // short buffer can fail midway.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                if (val == null)
                        return setInt(buf, pos, -1);
                
                int newPos = setInt(buf, pos, val.length);
                
                for (int i = 0; i < val.length; i++)
                        newPos = setLong(buf, newPos, val[i]);
                
                return newPos;
        }


        
        /**
         * Reads an array of String from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return The GetResult object holding the array of String read and the new position in the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
    public static GetResult getStringArray(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");

                // The caller receives the end position as well, because strings have variable
                // width and the end cannot be worked out from the count alone.
                int len = getInt(buf, pos);
                GetResult result = new GetResult();
                result.newPos = pos + 4;

                if (len < 0) {
                        result.result = null;
                        return result;
                }

                // Each element needs at least its 4-byte prefix, so the count can be no more than
                // the bytes left divided by 4.
                if (len > (buf.length - result.newPos) / 4)
                        throw new java.lang.IllegalArgumentException("buffer too small");

                String[] arr = new String[len];

                for (int i = 0; i < len; i++)
                {
                        arr[i] = getString(buf, result.newPos);
                        // The next position is found from the decoded string's char count, which
                        // lines up with the bytes only for single-byte text; a null element moves
                        // the position by 4.
                        result.newPos = calcStringNewPosition(arr[i], result.newPos);
                }

                result.result = arr;

                return result;
        }


        /**
         * Writes an array of String to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val Array of String to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setStringArray(byte[] buf, int pos, String[] val) throws java.lang.IllegalArgumentException
        {
                // Room is checked for the count only; each setString checks its own room, so a
                // short buffer can fail after partial writes.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");
                
                if (val == null)
                        return setInt(buf, pos, -1);
                
                int newPos = setInt(buf, pos, val.length);
                
                for (int i = 0; i < val.length; i++)
                        newPos = setString(buf, newPos, val[i]);
                
                return newPos;
        }



        /**
         * Writes an array of bytes to a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to write to
         * @param val Array of bytes to be written to the buffer
         *
         * @return the new position in the buffer after writting data
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static int setByteArray(byte[] buf, int pos, byte[] val)
        {
                // Only the prefix is checked. The copy loop has no check of its own, so a buffer
                // too short for val ends in an ArrayIndexOutOfBoundsException, not an
                // IllegalArgumentException.
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");

                if (val == null)
                        return setInt(buf, pos, -1);

                int newPos = setInt(buf, pos, val.length);

                for (int i = 0; i < val.length; i++)
                {
                        buf[newPos] = val[i];
                        newPos ++;
                }

                return newPos;
        }

        
        
        /**
         * Reads an array of bytes from a buffer
         *
         * @param buf Buffer
         * @param pos Position in the buffer to read from
         *
         * @return the array of bytes read from the buffer
         * 
         * @throws java.lang.IllegalArgumentException on invalid buffer argument (null or too small) 
         */
        public static byte[] getByteArray(byte[] buf, int pos) throws java.lang.IllegalArgumentException
        {
                if ((buf == null) || (buf.length < (pos + 4)))
                        throw new java.lang.IllegalArgumentException(
                                "invalid buffer (null or too small)");

                // Layout: a 4-byte count, then the raw bytes; a negative count means null.
                int len = getInt(buf, pos);
                int newPos = pos + 4;

                if (len < 0)
                        return null;

                // Written as a subtraction so that a large count from the data cannot overflow.
                if (len > buf.length - newPos)
                        throw new java.lang.IllegalArgumentException("buffer too small");

                byte[] arr = new byte[len];

                for (int i = 0; i < len; i++)
                {
                        arr[i] = buf[newPos];
                        newPos ++;
                }

                return arr;
        }
        
        
        /**
         * Calculates a new position in a buffer after writting a given byte array
         *
         * @param val byte array value
         * @param pos Old position
         *
         * @return the new position in a buffer
         *
         */
        public static int calcByteArrayNewPosition(byte[] val, int pos)
        {
                // A null array takes only the 4-byte prefix, so 10 bytes give pos + 14.
                return pos + ((val == null) ? 4 : (val.length + 4));
        }

                
        
        




}
