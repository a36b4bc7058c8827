/*
 * Provides an RC4-style stream cipher: EncryptInitalize builds a 256-byte permutation from the
 * key, and EncryptOutput XORs each input byte with the next keystream byte, so Encrypt and Decrypt
 * perform the same operation. The string Decrypt instead Base64-decodes its argument, passes it to
 * Rc4Cipher keyed with PRIVATEKEY and reads the result as UTF-16LE.
 */
package unnamed;

import android.util.Base64;

import java.security.InvalidKeyException;

public class Rc4Crypto {
	
	private static final String PRIVATEKEY = "mt_android";
	
	public static String Decrypt(String Link)
	{
		String linkStr = "";
		try
		{
		    Rc4Cipher cipher = new Rc4Cipher(PRIVATEKEY);
		    byte[] mybytes = Base64.decode(Link, Base64.DEFAULT);
		    byte[] mydecrypted = cipher.decrypt(mybytes);		    
		    linkStr = new String(mydecrypted, "UTF-16LE");
		}
		catch (InvalidKeyException e)
		{
			System.err.println(e.getMessage());
		} catch(Throwable ex){}
		// Any failure, including bad Base64, returns the empty string.
		return linkStr;
	}
	
    public static byte[] Encrypt(byte[] Password, byte[] Input)
    {
        return EncryptOutput(Password, Input);
    }

    public static byte[] Decrypt(byte[] Password, byte[] Input)
    {
        return EncryptOutput(Password, Input);
    }

    private static byte[] EncryptInitalize(byte[] Password)
    {
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++)
        {
            s[i] = (byte)i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++)
        {
            // The & 255 masks keep indexes in 0..255 even though Java bytes are signed; Password
            // must be non-empty, or i % Password.length throws.
            j = (j + Password[i % Password.length] + s[i]) & 255;
            Swap(s, i, j);
        }

        return s;
    }

    private static byte[] EncryptOutput(byte[] Password, byte[] Input)
    {
        byte[] s = EncryptInitalize(Password);
        int i = 0;
        int j = 0;

        byte[] output = new byte[Input.length];
        for (int n = 0; n < Input.length; n++)
        {
            i = (i + 1) & 255;
            j = (j + s[i]) & 255;
            Swap(s, i, j);
            output[n] = (byte)(Input[n] ^ s[(s[i] + s[j]) & 255]);
        }

        return output;
    }

    private static void Swap(byte[] s, int i, int j)
    {
       byte c = s[i];
       s[i] = s[j];
       s[j] = c;
    }
}
