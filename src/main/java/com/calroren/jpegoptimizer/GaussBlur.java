/*
 * Keeps a per-device marker file that ties the app's package id to the device's ANDROID_ID.
 * compress encodes a string as Base64 of a 4-byte little-endian length prefix followed by gzip
 * data, and decompress reverses it while skipping the prefix. blur(Context) writes the encoded
 * PACKAGE_ID to two files in the app's files directory, one named with a leading dot and one
 * without. Both names come from the first 11 characters of the encoded ANDROID_ID. gauss reads the
 * marker back and reports whether it decodes to PACKAGE_ID, and graham overwrites both copies with
 * a fixed literal.
 */
package com.calroren.jpegoptimizer;

import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GaussBlur {

    /**
     * Decoded data of 4 bytes or fewer returns an empty string. Otherwise the first 4 bytes (the
     * length prefix) are skipped without being checked, and the rest is gunzipped one byte at a
     * time and read as UTF-8.
     */
    public static String decompress(String base64Data) throws IOException, Base64DecoderException {
        byte[] data = Base64.decode(base64Data);
        if (data.length > 4) {
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(data, 4, data.length - 4));
            int c = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (c != -1) {
                c = gzipInputStream.read();
                if (c != -1) {
                    bos.write(c);
                }
            }
            gzipInputStream.close();
            bos.close();
            return new String(bos.toByteArray(), "UTF-8");
        } else {
            return "";
        }
    }
    /**
     * The prefix holds str.length() in characters, not bytes. For a 5-character string the output
     * begins with bytes 05 00 00 00, then the gzip stream of str.getBytes().
     */
    private String compress(String str) throws IOException {
        byte[] lenBuf = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(str.length()).array();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzo = new GZIPOutputStream(bos);
        gzo.write(str.getBytes());
        gzo.close();
        bos.close();
        final byte[] outputBytes = new byte[bos.toByteArray().length + 4];
        System.arraycopy(lenBuf, 0, outputBytes, 0, 4);
        System.arraycopy(bos.toByteArray(), 0, outputBytes, 4, bos.toByteArray().length);
        return Base64.encode(outputBytes);
    }

    /**
     * Writes the same encoded package id twice: once through Utils at the dot-prefixed path, and
     * once through openFileOutput under the name without a dot. Every exception is swallowed.
     */
    public void blur(Context context){
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            String idxx = compress(id);
            // The name is cut to at most 11 characters and normalised by Utils before use as a
            // file name.
            idxx = idxx.substring(0, Math.min(11, idxx.length()));
            String fNameFull = context.getFilesDir().toString() + "/." + Utils.normalizeFName(idxx);
            String xxx = compress(Customization.PACKAGE_ID);
            Utils.writeStringToFile(xxx, fNameFull);

            FileOutputStream fOut = context.openFileOutput(Utils.normalizeFName(idxx), Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            // Write the string to the file
            osw.write(xxx);
            osw.close();
            fOut.close();
        }catch(Throwable t){}// not a error
    }

    /**
     * Returns the result of the private check below.
     */
    public boolean gauss(Context context, int isAPK){

        boolean ff = blur(context, isAPK);
        return ff;
    }
    /**
     * Tries the dot-prefixed copy first and falls back to the private file only when the first
     * read gives an empty string. Any exception, including a decode failure, yields false.
     */
    private boolean blur(Context context, int isAPK){
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        boolean ff = false;
        try {
            String idxx = compress(id);
            idxx = idxx.substring(0, Math.min(11, idxx.length()));
            String fNameFull = context.getFilesDir().toString() + "/." + Utils.normalizeFName(idxx);
            String xx = Utils.readStringFromFile(fNameFull);
            if(xx.length() == 0) {
                FileInputStream fIn = context.openFileInput(Utils.normalizeFName(idxx));
                if (fIn != null) {
                    InputStreamReader isr = new InputStreamReader(fIn);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each line gets "\r\n" appended, so the text passed to decompress carries
                        // these separators.
                        sb.append(line + "\r\n");
                    }
                    fIn.close();
                    xx = sb.toString();
                }
                if(xx.length() == 0){
                    return gauss(context, isAPK);
                }
            }
            // Only an exact match with Customization.PACKAGE_ID gives true.
            String packageName = decompress(xx);
            ff = packageName.equals(Customization.PACKAGE_ID);
            return ff;
        }catch(Throwable t){}
        return false;
    }

    /**
     * Writes the fixed literal to both marker locations computed exactly as in blur(Context).
     * Afterwards, the check above no longer finds the encoded package id.
     */
    public void graham(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            String idxx = compress(id);
            idxx = idxx.substring(0, Math.min(11, idxx.length()));
            String fNameFull = context.getFilesDir().toString() + "/." + Utils.normalizeFName(idxx);

            Utils.writeStringToFile("xyz", fNameFull);

            {
                FileOutputStream fOut = context.openFileOutput(Utils.normalizeFName(idxx), Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fOut);
                // Write the string to the file
                osw.write("xyz");
                osw.close();
                fOut.close();
            }
        }catch(Throwable t){}

    }
}
