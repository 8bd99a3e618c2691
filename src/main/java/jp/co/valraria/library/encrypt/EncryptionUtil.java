/*
 * Provides a utility class whose only method, encrypt, takes no arguments and returns a String.
 */
package jp.co.valraria.library.encrypt;

/**
 * 暗号化関連のクラス
 *
 */
public class EncryptionUtil {

    public String encrypt() {
        return null;
    }

}
