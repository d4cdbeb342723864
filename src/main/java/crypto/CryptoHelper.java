/*
 * Encrypts bytes with AES under a key derived from the app key, and returns the ciphertext as
 * Base64 on a single line, through one shared instance.
 */
package crypto;

import android.util.Base64;

import com.quatatec.enter.Utils.MD5Utils;
import com.quatatec.enter.bean.XNConstant;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the buriedStr header: AES with a key made from the app key, as Base64 text.
 */
public class CryptoHelper {
    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    public byte[] encrypt(byte[] data) throws Exception {
        // The key is the first 16 characters of the MD5 text of sAppKey, taken as UTF-8 bytes, and
        // it is derived again on every call.
        byte[] key = MD5Utils.encode32(XNConstant.sAppKey).substring(0, 16).getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // NO_WRAP keeps line breaks out of the Base64 output.
        return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
