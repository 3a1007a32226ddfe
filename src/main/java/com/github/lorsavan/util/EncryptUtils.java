/*
 * Static helpers that hash, encrypt and reformat strings. Stream, byte and string hashing all end
 * in hashBytes or hashStream, which feed a MessageDigest and turn it into hex through toHexString;
 * the file helpers open a FileInputStream and pass it to the stream hash. The hash helpers print
 * the exception and return null on any failure, while the AES helpers let exceptions reach the
 * caller.
 */
package com.github.lorsavan.util;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * Passed straight to MessageDigest.getInstance, so it must be an algorithm name the platform
     * provider accepts.
     */
    public static final String MD5_ALGORITHM = "MD5";
    public static final String SHA1_ALGORITHM = "SHA1";

    /**
     * Inserts the given separator after every two characters, except after the last pair.
     */
    public static String insertBetweenPairs(@NonNull String str, String insert) {
      String r = null;
      try {
        StringBuilder sb = new StringBuilder();
        int count = str.length();
        // Steps over two characters at a time, so "a1b2c3" with ":" gives "a1:b2:c3", and an empty
        // string gives "". With odd length such as "abc", i reaches 2 and substring(2, 4) throws;
        // the catch then makes the method return null.
        for (int i = 0; i < count; i += 2) {
          if (i != count - 2) {
            sb.append(str.substring(i, i + 2))
            .append(insert == null ? "" : insert);
          } else {
            sb.append(str.substring(i, i + 2));
          }
        }
        r = sb.toString();
      } catch (Exception e) {
          e.printStackTrace();
      }
      return r;
    }

    public static String decryptAes(String key, String data, String iv) throws Exception {
        // The key bytes come from the default charset and must total 16, 24 or 32 bytes, and the
        // IV must be 16 bytes; otherwise init throws.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
        // The input must be Base64 text. A wrong key or IV usually makes doFinal throw on bad
        // padding rather than return garbage.
        byte[] ori = Base64.decode(data.getBytes(), Base64.DEFAULT);
        return new String(cipher.doFinal(ori));
    }

    public static String encryptAes(String key, String data, String iv) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(
                key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        // Base64.DEFAULT wraps long output with line breaks, and decryptAes decodes that form
        // back.
        return Base64.encodeToString((cipher.doFinal(data.getBytes())), Base64.DEFAULT);
    }


    public static String hashStream(InputStream in, String algorithm) {
      String r = null;
      try {
        MessageDigest digest = java.security.MessageDigest.getInstance(algorithm);
        // Reads in 40 KiB chunks, so memory use does not depend on stream size. The stream is not
        // closed here; the caller owns it.
        byte[] byteArray = new byte[1024 * 40];
        int count;
        while ((count = in.read(byteArray)) != -1) {
          digest.update(byteArray, 0, count);
        }
        r = toHexString(digest);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return r;
    }

    private static String toHexString(MessageDigest digest) {
      // digest() resets the MessageDigest, so each digest object yields its hash once.
      byte[] algorithmBytes = digest.digest();
      StringBuilder hexString = new StringBuilder();
      for (byte b : algorithmBytes) {
        String hex = StringUtils.byteToHex(0xFF & b);
        hexString.append(hex);
      }
      return hexString.toString();
    }
    
    public static String hashBytes(byte[] bytes, String algorithm) {
        String r = null;
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance(algorithm);
            digest.update(bytes);
            r = toHexString(digest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public static String md5OfFile(File file) {
        return file == null ? null : md5OfFilePath(file.getPath());
    }

    public static String md5OfFilePath(String filePath) {
        InputStream in = null;
        String r = null;
        try {
            in = new FileInputStream(filePath);
            // Closes on success; the finally block also closes the stream when opening or hashing
            // fails part way.
            r = md5Stream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return r;
    }

    public static String sha1OfFile(File file) {
        return file == null ? null : sha1OfFilePath(file.getPath());
    }

    public static String sha1OfFilePath(String filePath) {
        InputStream in = null;
        String r = null;
        try {
            in = new FileInputStream(filePath);
            r = sha1Stream(in);
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return r;
    }

    public static String md5Stream(InputStream in) {
      return hashStream(in, MD5_ALGORITHM);
    }

    public static String md5String(String s) {
        return hashBytes(s.getBytes(), MD5_ALGORITHM);
    }

    public static String md5Repeated(@NonNull String hash, int repeatCount) {
        String r = null;
        if (repeatCount > 0) {
            // Each call hashes once and recurses on the hex result, so repeatCount 3 gives
            // md5(md5(md5(hash))). A repeatCount of 0 or less returns null, and a null hash result
            // stops the chain.
            int count = repeatCount - 1;
            r = md5String(hash);
            if (count > 0 && r != null) {
                r = md5Repeated(r, count);
            }
        }
        return r;
    }

    public static String sha1Stream(InputStream in) {
      return hashStream(in, SHA1_ALGORITHM);
    }

    public static String sha1String(String s) {
        return hashBytes(s.getBytes(), SHA1_ALGORITHM);
    }

    public static String sha1Repeated(@NonNull String hash, int repeatCount) {
        String r = null;
        if (repeatCount > 0) {
            int count = repeatCount - 1;
            r = sha1String(hash);
            // Same scheme as md5Repeated: recursion depth equals repeatCount, and a failed hash
            // ends the chain with null.
            if (count > 0 && r != null) {
                r = sha1Repeated(r, count);
            }
        }
        return r;
    }

    /**
     * Replaces {@code length} characters starting at {@code startIndex} with random hex digits.
     */
    public static String fillRandomHex(String hex, int startIndex, int length) {
        char c[] = "1234567890abcdef".toCharArray();
        char f[] = hex.toCharArray();
        int count = startIndex + length;
        Random r = new Random();
        // Indexes past the string's end are not caught and throw. For example, "abcd" with
        // startIndex 1 and length 2 replaces only the middle two characters.
        for (int i = startIndex; i < count; i++) {
            f[i] = c[r.nextInt(c.length)];
        }
        return new String(f, 0, f.length);
    }


}
