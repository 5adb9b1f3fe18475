/*
 * Checks that an asset file ends with a valid SHA256withRSA signature over the text before it,
 * using a public key held in code. The last 370 characters form the signature section: an
 * 18-character lead-in starting with a marker, the Base64 signature, then three closing
 * characters. Any failure, whether a missing or short file, a bad key or a bad signature, yields
 * false instead of an exception.
 */
package com.lanravo.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

public class SecurityUtil {

    private static final int SIGNATURE_SECTION_SIZE = 370;
    private static final int PREAMBLE_SIZE = 18;
    private static final int POSTAMBLE_SIZE = 3;

    /**
     * Decodes a Base64, X.509-encoded key from the string constant; returns null if decoding or
     * parsing fails.
     */
    public static RSAPublicKey getPublicKey() {
        RSAPublicKey publicKey = null;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            String modulus = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA3UhslzHjt2IR9/2o0zOhI1VnV6yl8EAkYLWio6WeVEFPMM0WvnfT05gve3jA5zNXyIXjjDQBbnhup2LNdRiQcszSfpYxiLWC3iPmQzXn5mdE/OYOneDzrVXYYDHGin7odRQyxfqzGg9+ikQKc2QQBV4JLHmROys9Yo/1AihHZXJ9XBuDX9rzoUyZYwIDyMhGq/6LrQhQ4A7OeQQXuca1BZZIOuiWw0xUTybRFWe0/iW6Yh1irfcpunfIq/dRwpb7pNA6D+Sne8aAYBjOIcsmvztYPxXdEJaQ0q2Pvhx5tq6pJqcF+rbJ5Zly7uOasYHTOv+D+jhNUFO16XkdJ62ljwIDAQAB";
            byte[] publicBytes = Base64.decode(modulus, Base64.DEFAULT);

            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicBytes);

            publicKey = (RSAPublicKey)keyFactory.generatePublic(publicKeySpec);

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return publicKey;
    }

    public static boolean verifySignature(Context context, String bundleName) {
        boolean result = false;
        try {
            AssetManager assetManager = context.getResources().getAssets();
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open(bundleName)));

                // readLine drops each line ending, and lines are joined with single newlines and
                // no trailing one, so CRLF endings and a final newline are not part of the
                // verified text.
                while ((line = br.readLine()) != null) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }

                    sb.append(line);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String jsCode = sb.toString();
            // Takes the section without its last three characters; text shorter than 370
            // characters makes substring throw, which ends in false.
            String signatureString  = jsCode.substring(jsCode.length() - SIGNATURE_SECTION_SIZE, jsCode.length() - POSTAMBLE_SIZE);

            if (!signatureString.startsWith("/*---SIGNATURE---")) {
                return result;
            }

            // Drops the 18-character lead-in, leaving the Base64 signature.
            signatureString = signatureString.substring(PREAMBLE_SIZE);
            byte[] signatureBytes = Base64.decode(signatureString, Base64.DEFAULT);

            // Everything before the 370-character section is the signed content.
            jsCode = jsCode.substring(0, jsCode.length() - SIGNATURE_SECTION_SIZE);

            RSAPublicKey publicKey = getPublicKey();

            Signature signCheck = Signature.getInstance("SHA256withRSA");
            signCheck.initVerify(publicKey);
            // Encodes with the default charset, so the signer must have used the same bytes.
            signCheck.update(jsCode.getBytes());

            result = signCheck.verify(signatureBytes);

        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
