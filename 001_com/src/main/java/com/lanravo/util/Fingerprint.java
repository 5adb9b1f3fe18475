/*
 * Builds an identifying string for the installed APK by opening the package's own APK as a zip. It
 * combines the CRC of classes.dex with a SHA-1 of the signing certificate's public key, then
 * returns HEADER followed by a SHA-1 hex digest of that text. If either part fails it becomes "",
 * and a fingerprint is still returned. Only a failed package lookup or a failed zip open returns
 * null.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Fingerprint {
    private static final String HEADER = "$android$v0$";

    public static String fingerprint(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            ZipFile zf = new ZipFile(pi.applicationInfo.publicSourceDir);
            String checksum = checksum(zf);
            String publicKey = certificate(zf);
            String print = checksum + publicKey;
            // The hashed text is the CRC in decimal followed by 40 hex characters derived from the
            // key.
            return HEADER + SHA1(print.getBytes());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String checksum(ZipFile apk) {
        try {
            ZipEntry ze = apk.getEntry("classes.dex");
            // The CRC is read from the zip entry's stored metadata. A missing classes.dex makes ze
            // null, and the resulting exception returns "".
            return String.valueOf(ze.getCrc());
        } catch (Exception e) {
            System.out.println("Could not open file at: " + apk);
            return "";
        }
    }

    private static String certificate(ZipFile apk) {
    	InputStream inputStream = null;
    	try {
    		CertificateFactory cf = CertificateFactory.getInstance("X509");
    		ZipEntry ze = apk.getEntry("META-INF/CERT.RSA");
    		inputStream = apk.getInputStream(ze);
    		X509Certificate cert = (X509Certificate) cf.generateCertificate(inputStream);
    		MessageDigest md = MessageDigest.getInstance("SHA1");
    		// This digest is hashed again by SHA1, so the returned value is the SHA-1 hex of the
    		// raw 20-byte key digest.
    		byte[] keyDigest = md.digest(cert.getPublicKey().getEncoded());
    		return SHA1(keyDigest);
    	} catch (Exception e) {
    		Timber.e("Could not get certificate", e);
    	} finally {
    		if (inputStream != null) { 
    			try {
    				inputStream.close();
    				} catch (IOException e) {
    					Timber.e("Could not close stream", e);
    					}
    		}
    	}
    	return "";
    }

    private static String SHA1(byte[] input) {
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA1");
            crypt.update(input);
            byte[] data = crypt.digest();
            String result = "";
            for (int i = 0; i < data.length; i++) {
                // Adding 0x100 always gives three hex digits, and substring(1) keeps the last two;
                // for example, byte 0x0a gives "10a", which becomes "0a". Leading zeros survive,
                // so SHA-1 output is always 40 characters.
                result += Integer.toString( ( data[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
