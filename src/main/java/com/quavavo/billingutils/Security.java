package com.quavavo.billingutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.quavavo.HeadsupApplication;
import com.quavavo.helpers.SharedPreferencesHelper;
import com.quavavo.utils.Log;
import com.wb.headsup.R;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Security-related methods for verifying in-app purchases on the device.
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Verifies that the data was signed with the given signature. An empty signature is rejected.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the private key
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (signedData == null) {
            Log.d("data is null");
            return false;
        }
        if (!TextUtils.isEmpty(signature)) {
            PublicKey key = generatePublicKey(base64PublicKey);
            if (!verify(key, signedData, signature)) {
                Log.d("signature does not match data.");
                return false;
            }

            return true;
        }
        else {
            Log.d("Signature is empty!!");
        }
        return false;
    }

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.d("Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.d("Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the data. Returns true if the data is
     * correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                Log.d("Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.d("NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.d("Invalid key specification.");
        } catch (SignatureException e) {
            Log.d("Signature exception.");
        } catch (Base64DecoderException e) {
            Log.d("Base64 decoding failed.");
        }
        return false;
    }


    public static boolean verifyDeveloperPayload(Purchase p, String developerID) {
        return true;
    }

    public static String getDevelopersPayload(String userId) {
        String packageName = HeadsupApplication.getContext().getResources()
                .getString(R.string.applicationId);
        String key_first_part = "iencaiohojndfajoijdfs70098285bacea2b6f0be3c7904f5415a";

        String usr_id = Security.getPrimaryAccountId();
        String deviceAcc = usr_id == null ? "" : usr_id;

        String str = key_first_part + packageName + deviceAcc + userId;

        return Security.getMd5Hash(str);
    }

    public static ArrayList<String> getDevelopersPayloadSpace(String userId) {

        ArrayList<String> list = new ArrayList<String>();

        String packageName = HeadsupApplication.getContext().getResources()
                .getString(R.string.applicationId);
        String key_first_part = "iencaiohojndfajoijdfs70098285bacea2b6f0be3c7904f5415a";

        for (String s : getAccountIds()) {
            String str = key_first_part + packageName + s + userId;
            list.add(Security.getMd5Hash(str));
        }

        return list;
    }

    public static String getPrimaryAccountId() {
        String name = SharedPreferencesHelper.getSelectedAccountName();
        if (!name.equals("")) {
            if (Security.getAccountIds().contains(name)) {
                return name;
            }
        }
        if (Security.getAccountIds().size() > 0) {
            return Security.getAccountIds().get(0);
        }
        return null;

    }

    public static ArrayList<String> getAccountIds() {
        ArrayList<String> names = new ArrayList<String>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(HeadsupApplication.getContext()).getAccountsByType("com.google");
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                names.add(account.name);
            }
        }
        return names;
    }

    private static String getMd5Hash(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());
            BigInteger number = new BigInteger(1, messageDigest);

            String md5 = number.toString(16);
            while (md5.length() < 32)
                md5 = "0" + md5;

            return md5;
        } catch (NoSuchAlgorithmException e) {
            Log.d("MD5 : " + e.getLocalizedMessage());
            return null;
        }
    }

}
