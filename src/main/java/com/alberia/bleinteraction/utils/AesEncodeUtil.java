/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, using a key and IV built from the class's
 * fixed strings, and returns the ciphertext either Base64-encoded or as raw bytes. Each method
 * builds its own Cipher on every call, so the two share no mutable state.
 */
package com.alberia.bleinteraction.utils;

import android.util.Base64;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncodeUtil {
	
	private static final String ASE_KEY = "YOUR_AES_KEY_16B";
	
	public static final String VIPARA = "AES00IVPARAMETER";
	
	public static final String CHARSET = "UTF-8";
    
  /**
     * 加密
     * 
     * @param content 需要加密的内容
     */
    public static String encrypt( String content )
    {
        try
        {
        	// The IV and key bytes come from getBytes() with no charset, so they follow the
        	// platform default encoding, while the content itself is encoded with CHARSET.
        	AlgorithmParameterSpec param = new IvParameterSpec(VIPARA.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(ASE_KEY.getBytes(), "AES");  
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 创建密码器 
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,param);
            // PKCS5 padding adds 1 to 16 bytes, so the one-byte input "1" becomes one 16-byte
            // block, which Base64 turns into 24 characters.
            byte[] encryptedData = cipher.doFinal(content.getBytes(CHARSET));
            System.out.println("encryptedData:"+encryptedData.length);
            System.out.println(new String(encryptedData));
            // Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a newline.
            return Base64.encodeToString(encryptedData, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // An empty string here means encryption failed, since padding makes any real result at
        // least one block long.
        return "";
    }
    
 /**
  * 加密
  * @param content
  */
    public static byte[] encryptReturnBytes( String content )
    {
        try
        {
        	AlgorithmParameterSpec param = new IvParameterSpec(VIPARA.getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec(ASE_KEY.getBytes(), "AES");  
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 创建密码器 
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec,param);
            byte[] encryptedData = cipher.doFinal(content.getBytes(CHARSET));
            System.out.println("encryptedData:"+encryptedData.length);
            System.out.println(new String(encryptedData));
            return encryptedData;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Failure is reported as null here, unlike the empty string returned by encrypt.
        return null;
    }
    
    /**
     * Encrypts "1" and prints the Base64 result as a manual check.
     */
    public static void main( String[] args ) throws Exception
    {
        System.out.println("加密前：" +"1" );
        String encryptData = AesEncodeUtil.encrypt( "1");
        
        System.out.println( "加密后：" + encryptData );
        
        byte[] decryptData = "vpmsfyLyORC4Cy50LU75qA==".getBytes();
    }
}
