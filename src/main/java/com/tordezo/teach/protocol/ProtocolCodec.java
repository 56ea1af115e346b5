/*
 * Converts protocol messages to and from bytes. encode serializes a MessageHead subtype to JSON
 * with Gson and compresses its UTF-8 bytes with Deflater, and decode inflates the bytes, reads
 * them as UTF-8 and parses them into the requested class. Failures are logged and come back as
 * null results instead of exceptions.
 */
package com.tordezo.teach.protocol;

import com.tordezo.teach.protocol.Message.MessageHead;
import com.tordezo.util.LogUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ProtocolCodec {
    private static final String logTag = "Protocol.Decoder";
    private static final Gson gson = new Gson();


    public static <T extends MessageHead> T decode(byte[] info, Class<T> t) {
        T msg = null;
        try {
            // When inflate hits a format error it returns an empty array, so the string is empty
            // and Gson yields null. A null info throws inside inflate and is caught here, which
            // also gives null.
            String jsonStr = new String(inflate(info), "UTF-8");
            msg = gson.fromJson(jsonStr, t);
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.error(logTag, e.getMessage());
        }
        return msg;
    }

    public static <T extends MessageHead> byte[] encode(T t) {
        byte[] encodedBytes = null;
        try {
            encodedBytes = deflate(gson.toJson(t).getBytes("UTF-8"));
        } catch(Exception e) {
            e.printStackTrace();
            LogUtil.error(logTag, e.getMessage());
        }
        return encodedBytes;
    }

    private static byte[] deflate(byte[] input) {
        Deflater deflater = new Deflater();
        deflater.reset();
        byte[] output = null;

        ByteArrayOutputStream bao = new ByteArrayOutputStream(input.length);
        try {
            deflater.setInput(input);
            // finish() must come before the loop so that deflate() drains all the input and
            // finished() eventually turns true. Without it the loop would never end.
            deflater.finish();

            // Output is pulled in 1024-byte chunks. For example, 2500 compressed bytes take three
            // passes of 1024, 1024 and 452 bytes.
            byte[] cache = new byte[1024];
            while(!deflater.finished()) {
                int len = deflater.deflate(cache);
                bao.write(cache, 0, len);
            }
            output = bao.toByteArray();
        } catch(Exception e) {
            LogUtil.error(logTag, e.getMessage());
        } finally {
            try {
                deflater.end();
                bao.close();
            } catch(IOException e) {
                LogUtil.error(logTag, e.getMessage());
            }
        }
        return output;
    }

    private static byte[] inflate(byte[] info) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream(info.length);
        Inflater uncompresser = new Inflater();
        uncompresser.setInput(info, 0, info.length);
        byte[] output = new byte[0];

        byte[] cache = new byte[1024];
        try {
            while(!uncompresser.finished()) {
                int len = uncompresser.inflate(cache);
                // A zero-byte read while the inflater wants more input or a preset dictionary
                // means the data stopped early. Throwing here ends the loop instead of letting it
                // spin.
                if(len == 0 && (uncompresser.needsInput() || uncompresser.needsDictionary())) {
                    throw new DataFormatException("incomplete compressed data");
                }
                bao.write(cache, 0, len);
            }
            output = bao.toByteArray();
            uncompresser.end();
        } catch(DataFormatException e) {
            LogUtil.error(logTag, e.getMessage());
        } finally {
            try {
                uncompresser.end();
                bao.close();
            } catch(IOException e) {
                LogUtil.error(logTag, e.getMessage());
            }

        }
        // After a format error this is the empty array set at the start, not null.
        return output;
    }
}
