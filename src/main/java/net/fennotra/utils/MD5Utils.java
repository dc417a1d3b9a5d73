package net.fennotra.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5编码工具类
 */
public class MD5Utils {

    /**
     * @param value 要编码的字符串
     * @return 32位小写十六进制的MD5值
     */
    public static String encode(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            // Signum 1 keeps the value non-negative. %032x adds back the leading zeros BigInteger
            // drops, so a digest starting with a zero byte still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 生成下载任务的key：用户ID的MD5值加上目录ID和类型的MD5值，所以key里包含用户ID的MD5值
     *
     * @param uid  用户ID的MD5值
     * @param id   目录ID或文件ID
     * @param type 类型，"audio"或"text"
     * @return 下载任务的key
     */
    public static String encodeUserIdAndCatalogId(String uid, String id, String type) {
        // Type comes before id, so ("u", "42", "audio") gives "u" + MD5("audio42"). With an MD5
        // uid the key is 64 hex characters.
        return uid + encode(type + id);
    }
}
