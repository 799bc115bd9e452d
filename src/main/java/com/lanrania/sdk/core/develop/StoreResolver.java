/*
 * Resolves which store app applies to the host app and checks that store configuration.
 * loadStoreInfo reads store-service-sdk.properties from the app's own APK. It picks the store
 * package, either from installed trusted stores or from the service package itself. It then
 * verifies the storeId as an RSA signature over packageName + downloadUrl against an embedded
 * public key. The fixed map and set also serve DeveloperOption's dev_option lookup and the
 * trusted-store check.
 */
package com.lanrania.sdk.core.develop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lanrania.sdk.base.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class StoreResolver {
    /**
     * Keys are lowercase, which is why lookupStorePackage lowercases its input before the lookup.
     */
    static final Map<String, String> storePackageMap =
            Map.of("onestore_01", "com.onestorecorp.gaa.storeapp", "onestore_02", "com.dti.folderlauncher");

    static final Set<String> trustedStorePackages =
            Set.of("com.kt.olleh.storefront",
                    "com.kt.olleh.istore",
                    "android.lgt.appstore",
                    "com.lguplus.appstore",
                    "com.skt.skaf.A000Z00040");

    /**
     * Set.of has no defined iteration order, so when several listed stores are installed, which
     * one is returned is not fixed.
     */
    static String findInstalledStorePackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : trustedStorePackages) {
            try {
                if (pm.getPackageInfo(pkg, 0) != null) {
                    return pkg;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        // Returned when none of the listed packages is installed, so callers always get a non-null
        // package name.
        return "com.skt.skaf.A000Z00040";
    }

    static String lookupStorePackage(String devOption) {
        String key = devOption.toLowerCase();
        if (storePackageMap.containsKey(key)) {
            return storePackageMap.get(key);
        }
        return null;
    }

    private static PublicKey loadPublicKey() {
        try {
            // The embedded string is a Base64 X.509-encoded RSA public key, decoded with
            // Base64.DEFAULT.
            byte[] publicKeyBytes = Base64.decode(
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCi6i/l20/NwTOZho/y+n7R6vWJD7QDcPEXAssQI" +
                    "ZCkJ5Is7XcvYrjaxnToZMWTmP/+U0jEe1HMC1qIm3aXfmZZ/qvqlmKcnZ95gp1/5eL5V9ng947aFw" +
                    "8+MIuQTHDUdjKIvqWrTRNuhWYc20zo0vqLLkdxAzm37UCjBNvv19AykQIDAQAB",
                    Base64.DEFAULT);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);

            return keyFactory.generatePublic(keySpec);

        } catch (NoSuchAlgorithmException e) {
            // Missing RSA support becomes a SecurityException, which DeveloperOption handles by
            // falling back to the installed store. The two IllegalArgumentException cases fall
            // into its generic catch instead.
            throw new SecurityException("Public key generation failed: " +
                    "RSA algorithm is not available.", e);

        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException("Public key generation failed: " +
                    "The key specification is invalid.", e);

        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Public key generation failed: " +
                    "Base64 decoding failed.", e);
        }
    }

    private static boolean verifySignature(PublicKey publicKey,
                                           String data, String signatureBase64) {
        try {
            Signature signature = Signature.getInstance("SHA512withRSA");
            signature.initVerify(publicKey);
            // getBytes() uses the platform default charset, so the signed bytes must have been
            // produced from the same encoding of packageName + downloadUrl.
            signature.update(data.getBytes());

            byte[] signatureBytes = Base64.decode(signatureBase64, Base64.DEFAULT);
            // Every failure, whether a mismatch or one of the caught errors, yields false rather
            // than an exception. loadStoreInfo turns that into its single SecurityException.
            if (signature.verify(signatureBytes)) {
                return true;
            } else {
                Logger.w("ONEStore_SDK", "Verification failed: " +
                        "The signature does not match the signed data.");
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.w("ONEStore_SDK", "Verification error: " +
                    "Signature algorithm not found. " +
                    e.getMessage());
            return false;
        } catch (InvalidKeyException e) {
            Logger.w("ONEStore_SDK", "Verification error: " +
                    "Invalid public key. " +
                    e.getMessage());
            return false;
        } catch (SignatureException e) {
            Logger.w("ONEStore_SDK", "Verification error: " +
                    "Signature processing failed. " +
                    e.getMessage());
            return false;
        } catch (IllegalArgumentException e) {
            Logger.w("ONEStore_SDK", "Verification error: " +
                    "Base64 decoding failed. Please ensure" +
                    " the signature is correctly encoded.");
            return false;
        }
    }

    static StoreInfo loadStoreInfo(Context context) throws IOException {
        // An IOException from opening the APK, or the FileNotFoundException below, propagates to
        // the caller with no store info built.
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);

        // store-service-sdk.properties holds the package name, the download URL and
        // the store ID, which is a signature over package name + download URL.
        // The public key for verifying it is embedded in the SDK.
        Properties properties = new Properties();
        try {
            ZipEntry entry = zipFile.getEntry("store-service-sdk.properties");

            if (entry == null) {
                throw new FileNotFoundException(
                        "Unable to find the required file for retrieving connection information."
                );
            }

            InputStream inputStream = zipFile.getInputStream(entry);
            // Properties.load parses key=value lines. A key absent from the file later reads as
            // null.
            properties.load(inputStream);

            inputStream.close();
        } finally {
            // Closing the zip file also closes the stream if load threw.
            zipFile.close();
        }

        String storeId = properties.getProperty("storeId");
        String servicePackageName = properties.getProperty("packageName");
        String storePackageName;

        // A missing packageName property makes this equals call throw NullPointerException, which
        // propagates past loadStoreInfo's declared IOException.
        if (servicePackageName.equals(StoreInfo.KOREAN_SERVICE_PACKAGE)) {
            storePackageName = findInstalledStorePackage(context);
            Logger.d("ONEStore_SDK", "Configuration set for Korean store: " + storePackageName);
        } else {
            storePackageName = servicePackageName;
            Logger.d("ONEStore_SDK", "Configuration set for Global store: " + servicePackageName);
        }

        String downloadUrl = properties.getProperty("downloadUrl");

        PublicKey publicKey = loadPublicKey();
        if (!verifySignature(publicKey, servicePackageName + downloadUrl, storeId)) {
            throw new SecurityException(
                    "Validation failed: The provided store ID is invalid."
            );
        }

        return StoreInfo.create(storePackageName, servicePackageName, downloadUrl);
    }

    static boolean isTrustedStore(String storePackageName) {
        // A package counts as trusted if it is in the fixed set or is one of the map's developer
        // store packages.
        return trustedStorePackages.contains(storePackageName) ||
                storePackageMap.containsValue(storePackageName);
    }
}
