/*
 * Checks a user's password and decrypts that user's stored message, both from one Base64 record
 * picked by array index. Each public method decodes the record and runs the same PBKDF2 derivation
 * with the record's first 16 bytes as salt. The 60 derived bytes are then split: bytes 0-31 are
 * compared with the stored hash, bytes 32-47 become the AES key, and bytes 48-59 become the GCM
 * nonce. Nothing changes after construction, and neither method needs the other to run first.
 */
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Database implements Serializable
{
	// One record per user, by the index of Main.users, in Base64: a 16-byte salt, the
	// 32-byte PBKDF2 hash of the password, then the secret message in AES-GCM under a key
	// and nonce that PBKDF2 derives from the same password and salt.
	private final String[] records = {
		"zhd4Qjrra4zkFPVdhlQmNf+DfVXKaX680lPwUE2v9cBgz0ilk2zlOdlCQxGk5gdEUPKyAUsniC38EUEbRqF0ffGPYVnARK19mca0tfbB42VjczaQYEFwgRvtL+gg9/U=",
		"EdyVCK9Ja+1QXSQ9iFuUwCO99nTuuQkYd8V0jPBDSA+pcso8F+Os+5hkLL43cj+w05NpvFhh+pyjHXq6nmD+NpgQRipc28rGr6OZG41bITz/3e4TZUkoB5GX4+GzNyh7VD+z",
		"Rvvv/FU24VRasm/ojscmrtRqAqH2U/M26AupDxXbtoUsiQb2ABW2ZnKS0xx50GGIW/23mk/meuS/srva26pbtK9EJWyE5l9xVMT58uRV0YeeM+2G6woKEWo40o1p7vBUbQ==",
		"QHEbCbbR2GhpNxyUIFyRgBWltqqH/Su7M1OxIMGbhdjOB0O8GirnQyFc291g4AC8a5RTYAbFfrXu83B3m5aqrrZw2Xo5kAWYO5rTkPvwXys6UWe5NEGrHWyPInX12Riyu5o=",
		"z0l/fghxdEHEJQpR5OCTbEDDoYVD5aW44khL6W0ZmN3eVs/UYKIaHqMwCOPRcXkd9yEeTZWCFC/CKhPdKKkB/PWnKX5t4qjsrvJT6mVepvnYxOjz6GPZuQfD1anz",
		"vb63B+R3bqdvvdFC0sA35wgpCiiH3v0stDgiwjpHcPYbpJYiuxFETvuMNKGej7Ty5R4IM+6Utep2PHZ4AWBR4Np8T5nn5NrGf6aITbA3w2kJYXrDoexdsnZ9zppy",
		"JGxUPLri047fCQaARVIfA1TLTGhcEZR8KGW6kG5Iuk3CE4tv2rfw8Rx3cnaH4Pz/xpJoQkW5Wd2S2ec9Yqv6OxXqt0MIuRka8u9O6mPSI99IxZuFM61rfVHzSA4p5aV3yx6e",
		"6WJwn2Y6gZdHt/hxl0wKEafXNVJgms7OGZCJ3lnWchaRFRbtcn/Tj7YF4UNqi8LwH0xb31D1+2J14qxlIJ8AqXdv3Xky0S9nJxGa36OmNYYNsA5W/DKFMHP4pEVtPQ==",
		"okrL1qMKk6IHd0FAkdErtTpOdAfLb8u+vOZ7HRqNHH+HRB4huSgiGDLg0Nu8Kn9k1P2czzChlS8kAhXKmoXZEfX5UTaveOkw49yrc4VDggwHgOMDpCI2tXoX"
	};

	public boolean verifyPassword(int user, String password)
	{
		byte[] record = Base64.getDecoder().decode(records[user]);
		// Only the first 32 derived bytes are compared, against record bytes 16-47, and isEqual
		// takes the same time wherever the arrays differ. An index outside 0-8 throws
		// ArrayIndexOutOfBoundsException.
		return MessageDigest.isEqual(Arrays.copyOfRange(record, 16, 48), Arrays.copyOf(derive(record, password), 32));
	}

	public String getSecretMessage(int user, String password)
	{
		byte[] record = Base64.getDecoder().decode(records[user]);
		byte[] derived = derive(record, password);
		try
		{
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// The key and nonce are slices of one derivation: 16 bytes from offset 32 give
			// AES-128, 12 bytes from offset 48 give the nonce, and the tag is 128 bits.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(derived, 32, 16, "AES"), new GCMParameterSpec(128, derived, 48, 12));
			// Everything from byte 48 on is ciphertext with the 16-byte tag at its end. A wrong
			// password fails the tag check and comes out as IllegalStateException instead of
			// returning garbage text.
			return new String(cipher.doFinal(record, 48, record.length - 48), StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] derive(byte[] record, String password)
	{
		try
		{
			// A 480-bit output gives exactly the 60 bytes the callers slice. Changing the salt
			// length, the 65536 iterations or this length makes every stored record unreadable.
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Arrays.copyOf(record, 16), 65536, 480);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
