package cn.mivolix.gdcontainer.framework.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 * 基于sha256算法计算密码，其中加盐为可选步骤
 */
public class Sha256Utils {

    /**
     * sha256密码计算固定盐值，此变量不能改变，否则会导致以前修改的密码无法被验证
     */
    private static final String PASSWORD_HASH_FIXED_SALT = "<FIXED_SALT>";

    /**
     * sha256密码默认循环次数，此变量不能修改
     */
    private static final int PASSWORD_HASH_TIMES = 10;

    /**
     * 基于sha256算法计算密码
     * @param plaintext
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String slowSha256WithFixedSalt(String plaintext) throws NoSuchAlgorithmException {
        return slowSha256WithFixedSalt(plaintext, "", PASSWORD_HASH_TIMES);
    }

    /**
     * 使用盐值对 sha256 算法进行加密
     * @param plaintext：密码明文
     * @param salt：盐值
     * @return String 返回加密后的密码
     * @throws NoSuchAlgorithmException
     */
    public static String slowSha256WithFixedSalt(String plaintext, String salt) throws NoSuchAlgorithmException {
        return slowSha256WithFixedSalt(plaintext, salt, PASSWORD_HASH_TIMES);
    }

    /**
     * 基于sha256算法计算密码
     * @param plaintext：密码明文
     * @param salt：加盐步骤，默认为""
     * @param times：混淆次数，默认10次
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String slowSha256WithFixedSalt(String plaintext, String salt, int times)
            throws NoSuchAlgorithmException {
        String digest = plaintext;
        for (int i = 0; i < times; i++) {
            digest = sha256WithFixedSalt(digest, salt);
        }
        return digest;
    }

    /**
     * 使用固定盐值进行sha256加密
     * @param plaintext
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String sha256WithFixedSalt(String plaintext) throws NoSuchAlgorithmException {
        return sha256(plaintext + PASSWORD_HASH_FIXED_SALT);
    }

    /**
     * 使用固定盐值和盐值进行sha256加密
     * @param plaintext：密码明文
     * @param salt：盐值
     * @return String 返回加密后的密码
     * @throws NoSuchAlgorithmException
     */
    public static String sha256WithFixedSalt(String plaintext, String salt) throws NoSuchAlgorithmException {
        return sha256(plaintext + PASSWORD_HASH_FIXED_SALT + salt);
    }

    /**
     * 使用盐值进行sha256加密
     * @param plaintext
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String sha256WithSalt(String plaintext, String salt) throws NoSuchAlgorithmException {
        return sha256(plaintext + salt);
    }

    /**
     * 使用sha256算法计算密码
     * @param plaintext
     * @return sha256加密后的小写十六进制字符串
     * @throws NoSuchAlgorithmException
     */
    public static String sha256(String plaintext) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] digest = md.digest(plaintext.getBytes(StandardCharsets.UTF_8));
        return new HexBinaryAdapter().marshal(digest).toLowerCase();
    }
}
