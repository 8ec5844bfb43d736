/*
 * Reads and writes a simple file format holding one length-prefixed UTF-8 string. writeString
 * writes the byte length as an 8-byte little-endian value followed by the bytes, and readString
 * reads them back in the same order. writeText and readText wrap these for a File, open and close
 * the stream, and turn errors into false or null. setPermissions makes a file readable and
 * executable for all users.
 */
package cn.m4399.operate;

import android.os.Build;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * On API levels above Gingerbread perms is ignored and File setters are used; otherwise perms
     * is passed to chmod, for example "755".
     */
    public static void setPermissions(File file, String perms) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // 设置任何用户可读、可执行
            file.setReadable(true, false);
            // ownerOnly=false applies to all users; write permission is left as it is.
            file.setExecutable(true, false);
        } else {
            // Setting permissions of File
            try {
                // Starts chmod as a separate process and does not wait for it to finish.
                Runtime.getRuntime().exec("chmod " + perms + " " + file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only if the string was written and the stream closed cleanly; an existing file
     * is overwritten from the start. If createNewFile returns false the method returns false, but
     * if it throws, the write is still tried.
     */
    public static boolean writeText(File file, String text) {
        boolean writeSuccess = false;
        FileOutputStream outputStream = null;

        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return writeSuccess;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            outputStream = new FileOutputStream(file);
            writeString(outputStream, text);
            writeSuccess = true;

        } catch (FileNotFoundException e) {
            Logger.error("File not found: " + file.getPath());

            e.printStackTrace();
        } catch (IOException e) {
            // 写入出现错误
            Logger.error("IO excption when write file: " + file.getPath());

            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed close counts as a failure even though the bytes were handed to the
                    // stream.
                    writeSuccess = false;
                }
            }
        }
        return writeSuccess;
    }

    /**
     * Reads the 8-byte length, then exactly that many bytes. A length of 0 gives null, not an
     * empty string, so writing "" and reading it back yields null; the length is cast to int, so
     * only its low 32 bits count.
     */
    public static String readString(InputStream in) throws IOException {
        int len = (int) readLong(in);
        String ret = null;
        if (len == 0) {
            ret = null;
        } else {
            byte[] buf = readBytes(in, len);
            ret = new String(buf, "UTF-8");
        }
        return ret;
    }

    /**
     * Returns null for a null or missing file and for any read error; errors are logged, not
     * thrown.
     */
    public static String readText(File file) {
        String text = null;
        InputStream inputStream = null;

        if (file == null || !file.exists()) {
            return text;
        }
        try {
            inputStream = new FileInputStream(file);
            text = readString(inputStream);
        } catch (FileNotFoundException e) {
            Logger.error("File not found: " + file.getPath());
        } catch (IOException e) {
            Logger.error("IO excption when read file: " + file.getPath());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * The prefix is the UTF-8 byte count, not the char count: "中" is 3 bytes, so the prefix holds
     * 3.
     */
    public static void writeString(OutputStream out, String value) throws IOException {
        byte[] buf;
        buf = value.getBytes("UTF-8");
        writeLong(out, buf.length);
        out.write(buf, 0, buf.length);
    }


    private static void writeLong(OutputStream out, long v) throws IOException {
        // Little-endian, lowest byte first: v = 3 is written as 03 00 00 00 00 00 00 00.
        out.write(((int) (v >>> 0)) & 0xFF);
        out.write(((int) (v >>> 8)) & 0xFF);
        out.write(((int) (v >>> 16)) & 0xFF);
        out.write(((int) (v >>> 24)) & 0xFF);
        out.write(((int) (v >>> 32)) & 0xFF);
        out.write(((int) (v >>> 40)) & 0xFF);
        out.write(((int) (v >>> 48)) & 0xFF);
        out.write(((int) (v >>> 56)) & 0xFF);
    }

    private static byte[] readBytes(InputStream in, int size) throws IOException {
        byte[] buffer = new byte[size];
        int n = 0, count = 0;
        // read may return fewer bytes than asked, so the loop keeps reading until size bytes
        // arrive or the stream ends.
        while (count < size && (n = in.read(buffer, count, size - count)) != -1) {
            count += n;
        }
        // A short stream throws instead of returning a partly filled buffer.
        if (count != size) {
            throw new IOException("Expected " + size + " bytes, read " + count + " bytes");
        } else {
            return buffer;
        }
    }

    private static long readLong(InputStream in) throws IOException {
        // Mirror of writeLong: byte k is masked to 8 bits and shifted left by 8*k, so 03 00 00 00
        // 00 00 00 00 reads back as 3.
        long ret = 0x0000000000000000;
        ret |= ((((long) readByte(in)) & 0xFF) << 0);
        ret |= ((((long) readByte(in)) & 0xFF) << 8);
        ret |= ((((long) readByte(in)) & 0xFF) << 16);
        ret |= ((((long) readByte(in)) & 0xFF) << 24);
        ret |= ((((long) readByte(in)) & 0xFF) << 32);
        ret |= ((((long) readByte(in)) & 0xFF) << 40);
        ret |= ((((long) readByte(in)) & 0xFF) << 48);
        ret |= ((((long) readByte(in)) & 0xFF) << 56);
        return ret;
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        // A stream ending inside the prefix throws EOFException, which readText handles as an
        // IOException.
        if (b == -1) {
            throw new EOFException();
        } else {
            return b;
        }
    }
}
