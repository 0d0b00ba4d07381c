package com.lordelio.keymaster;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Base64;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Main Crypto class.
 */

@IgnoreExtraProperties
class Crypto {
    private final static String TAG = "Crypto";
    private final static String CHARSET = "UTF-8";
    private final static int IV_LENGTH_BYTE = 16;
    private final static String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    // PBKDF2 재계산에 의해 반복되는 횟수를 결정합니다.
    private final static int ITERATION_COUNT = 1000;
    private final static String FACTORY_ALGORITHM = "PBKDF2withHmacSHA1";
    private final static String KEY_ALGORITHM = "AES";
    private final static int KEY_LENGTH = 256;

    /**
     * split string into IV and ciphertext, and decrypt it with password.
     *
     * @param ivEncryptedText Base64-Encoded with ( Salt || IV || Ciphertext)
     * @param password        您的密码
     * @return 解密后的文本
     */
    static String decrypt(String ivEncryptedText, String password) {
        Decoder splitIvEncoded =
                new Decoder(ivEncryptedText);
        //application requires a dedicated Salt
        SecretKey key = generateSecretKey(password, splitIvEncoded.salt);
        //decrypt
        return decrypt(splitIvEncoded.cipherText, key, splitIvEncoded.IV);

    }

    /**
     * decrypt cipherText with the SecretKey and the IV.
     *
     * @param cipherText  Ciphertext portion which will be decrypted by the SecretKey and the IV
     * @param key         Your secret key
     * @param initialiVector IV
     * @return Decrypted text
     */
    private static String decrypt(byte[] cipherText, SecretKey key, byte[] initialiVector) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec IV = new IvParameterSpec(initialiVector);
            cipher.init(Cipher.DECRYPT_MODE, key, IV);

            byte[] result = cipher.doFinal(cipherText);

            return new String(result, CHARSET);
        } catch (NoSuchAlgorithmException e) {
            MyLog.e(TAG, "Cipher.getInstance:NoSuchAlgorithmException", e);
        } catch (NoSuchPaddingException e) {
            MyLog.e(TAG, "Cipher.getInstance:NoSuchPaddingException", e);
        } catch (InvalidKeyException e) {
            MyLog.e(TAG, "Cipher.init:InvalidKeyException", e);
        } catch (InvalidAlgorithmParameterException e) {
            MyLog.e(TAG, "Cipher.init:InvalidAlgorithmParameterException", e);
        } catch (IllegalBlockSizeException e) {
            MyLog.e(TAG, "Cipher.doFinal:IllegalBlockSizeException", e);
        } catch (BadPaddingException e) {
            MyLog.e(TAG, "Cipher.doFinal:BadPaddingException", e);
        } catch (UnsupportedEncodingException e) {
            MyLog.e(TAG, "String.getBytes:UnsupportedEncodingException", e);
        }
        return null;
    }

    /**
     * Base64-Encoded text((Salt || IV || Ciphertext)
     *
     * @param cipherText  Ciphertext used for concatenation in encoding
     * @param salt        Salt used for concatenation in encoding
     * @param initialiVector IV used for concatenation in encoding
     * @return the encrypted String with IV
     */
    private static String encode(byte[] cipherText, byte[] salt, byte[] initialiVector) {
        return Base64.encodeToString(salt, Base64.NO_WRAP) + "|" +
                Base64.encodeToString(initialiVector, Base64.NO_WRAP) + "|" +
                Base64.encodeToString(cipherText, Base64.NO_WRAP);

    }

    /**
     * Encrypt your String with password.
     *
     * @param text     String which should be encrypted
     * @param password Your password String.
     * @return An encrypted text(IV-Ciphertext and Base64 encoded with SALT).
     */
    static String encrypt(String text, String password) {
        byte[] salt = generateSalt();   // generate Salt;
        byte[] iv = generateIV();    // generate IV;
        SecretKey key = generateSecretKey(password, salt); // seed with password and Salt
        byte[] cipherText = encrypt(text, key, iv);      // encrypt with the seed
        return encode(cipherText, salt, iv);     // return the combination of them in Base64 encoding
    }

    /**
     * Low level method for encryption.
     *
     * @param text  plain text
     * @param key   secret key
     * @param iv    Initial Vector used in CBC mode
     * @return Encrypted byte[] without IV(Initial Vector) (Ciphertext).
     */
    private static byte[] encrypt(String text, SecretKey key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec IV = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, IV);

            return cipher.doFinal(text.getBytes(CHARSET));
        } catch (NoSuchAlgorithmException e) {
            MyLog.e(TAG, "Cipher.getInstance:NoSuchAlgorithmException", e);
        } catch (NoSuchPaddingException e) {
            MyLog.e(TAG, "Cipher.getInstance:NoSuchPaddingException", e);
        } catch (InvalidKeyException e) {
            MyLog.e(TAG, "Cipher.init:InvalidKeyException", e);
        } catch (InvalidAlgorithmParameterException e) {
            MyLog.e(TAG, "Cipher.init:InvalidAlgorithmParameterException", e);
        } catch (IllegalBlockSizeException e) {
            MyLog.e(TAG, "Cipher.doFinal:IllegalBlockSizeException", e);
        } catch (BadPaddingException e) {
            MyLog.e(TAG, "Cipher.doFinal:BadPaddingException", e);
        } catch (UnsupportedEncodingException e) {
            MyLog.e(TAG, "String.getBytes:UnsupportedEncodingException", e);
        }
        return null;
    }

    /**
     * Generate IV to make encoding algorithm available.
     *
     * @return Initial Vector array whose length is specified by IV_LENGTH_BYTE.
     */
    private static byte[] generateIV() {
        SecureRandom random = new SecureRandom();
        byte[] IV = new byte[IV_LENGTH_BYTE];
        random.nextBytes(IV);
        return IV;
    }

    /**
     * Generate random String from random bytes, Base64-encoded so that every byte is kept
     *
     * @return Generated String
     */
    static String generateRandomString() {
        String temp = null;
        try {
            byte[] randoms = generateSalt();
            temp = new String(Base64.encode(randoms, Base64.NO_WRAP), CHARSET);
        } catch (UnsupportedEncodingException e) {
            MyLog.e(TAG, "new String():UnsupportedEncodingException", e);
        }
        return  temp;
    }

    /**
     * Generate Salt to strengthen password.
     *
     * @return Salt array whose length is 32Byte.
     */
    private static byte[] generateSalt() {
        SecureRandom random = new SecureRandom();
        // length(32*8=256bit)
        byte[] salt = new byte[32];
        random.nextBytes(salt);
        return salt;
    }

    /**
     * Generate SecretKey from password and salt.
     *
     * @param password To be strengthen by salt
     * @param salt     Salt for the password
     * @return Generated SecretKey
     */
    private static SecretKey generateSecretKey(String password, byte[] salt) {
        try {
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATION_COUNT, KEY_LENGTH);
            SecretKey secretKey = SecretKeyFactory.getInstance(FACTORY_ALGORITHM).generateSecret(keySpec);
            return new SecretKeySpec(secretKey.getEncoded(), KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            MyLog.e(TAG, "SecretKeyFactory.getInstance:NoSuchAlgorithmException", e);
        } catch (InvalidKeySpecException e) {
            MyLog.e(TAG, "SecretKeyFactory.generateSecret:InvalidKeySpecException", e);
        }
        return null;
    }

    static SecretKey getSecretKey(byte[] fromKeyStore) {
        return new SecretKeySpec(fromKeyStore, KEY_ALGORITHM);
    }

    // CryptoThread does the encryption and decryption in the background

    static class CryptoThread extends HandlerThread {
        static final int ENCRYPT = 1;
        static final int DECRYPT = 2;
        private static final int END = -1;
        private static final String NAME = "CryptoThread";
        private Handler workHandler;
        private Handler resultHandler;
        private Callback callback;
        ArrayList<String> result = new ArrayList<>();

        //plugged with resultHandler acts as a messenger
        CryptoThread(Handler resultHandler, Callback callback) {
            super(NAME, Process.THREAD_PRIORITY_BACKGROUND);
            this.resultHandler = resultHandler;
            this.callback = callback;
        }

        //builds workHandler for bi-direction messaging
        //capable of doing encrypting or decrypting works
        void prepareToWork() {
            // this anonymous handler is for the thread
            // this thread is always pending for works
            workHandler = new Handler(getLooper(), new Handler.Callback() {
                /**
                 * msg.what에 따라 암호화, 복호화 또는 작업 완료를 처리합니다.
                 */
                @Override
                public boolean handleMessage(Message msg) {
                    //결과를 텍스트 뷰에 표시하려면 결과 핸들러를 거쳐 메인 스레드에 작업을 요청해야 합니다.
                    switch (msg.what) {
                        // the Base64-encoded entire data is [Salt || IV || Ciphertext]
                        case ENCRYPT: {
                            MessageWrapper messageWrapper = (MessageWrapper) msg.obj;
                            byte[] salt = generateSalt();   // generate Salt;
                            byte[] IV = generateIV();    // generate IV;
                            SecretKey secretKey = generateSecretKey(messageWrapper.password, salt); // seed with messageWrapper and Salt
                            byte[] cipherText = encrypt(messageWrapper.text, secretKey, IV);      // encrypt with the seed
                            //ArrayList에 String이 들어가는 순서는 cryptoWorkHandler 동작과 일치합니다.
                            result.add(encode(cipherText, salt, IV));
                            return true;
                        }
                        //if workQueue has more than one items
                        //they will be decrypted one by one with the messageWrapper.password
                        case DECRYPT: {
                            MessageWrapper messageWrapper = (MessageWrapper) msg.obj;
                            Decoder decoder = new Decoder(messageWrapper.text);
                            // call the generateSecretKey to generate again from the same password and salt
                            SecretKey secretKey = generateSecretKey(messageWrapper.password, decoder.salt);
                            //decrypted one by one and appended sequentially to the ArrayList
                            result.add(decrypt(decoder.cipherText, secretKey, decoder.IV));
                            return true;
                        }
                        case END:
                            resultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyLog.d(TAG, "CryptoThread:WorkCompleted");
                                    //calls callback and the result
                                    // made a request to UI
                                    callback.OnWorkCompleted(result);
                                }
                            });
                            return true;
                        default:
                            MyLog.w(TAG, "Illegal message.what detected");
                            return false;
                    }
                }
            });
        }

        //assigns a single work item for the CryptoThread
        //작업 항목을 throw 하지만, result를 리턴하는 것은 아닙니다.
        // result returns asynchronously via callback interface
        void requestToWork(int what, String text, String password) {
            result.clear();
            MessageWrapper messageWrapper = new MessageWrapper(text, password);
            //obj에 text와 password가 묶인 messageWrapper 객체를 새겨서 what으로 보냅니다.
            workHandler.obtainMessage(what, messageWrapper).sendToTarget();
            workHandler.obtainMessage(END).sendToTarget();
        }

        //assigns every item in the workQueue for the CryptoThread
        void requestToWork(int what, LinkedBlockingQueue<String> workQueue, String password) {
            result.clear();
            MessageWrapper messageWrapper;
            //clear previous result and send all the items in the workQueue one by one
            while ((messageWrapper = new MessageWrapper(workQueue.poll(), password)).text != null) {
                //obj에 text와 password가 묶인 messageWrapper 객체를 새겨서 what으로 보냅니다.
                workHandler.obtainMessage(what, messageWrapper).sendToTarget();
            }
            workHandler.obtainMessage(END).sendToTarget();
        }

        interface Callback {
            //Callback should be defined by the caller
            void OnWorkCompleted(ArrayList<String> resultFromThread);
        }
    }

    private static class Decoder {
        byte[] salt;
        byte[] IV;
        byte[] cipherText;

        Decoder(String ivEncrypted) {
            String[] saltIv = splitSalts(ivEncrypted);
            this.salt = Base64.decode(saltIv[0], Base64.NO_WRAP);
            this.IV = Base64.decode(saltIv[1], Base64.NO_WRAP);
            this.cipherText = Base64.decode(saltIv[2], Base64.NO_WRAP);
        }

        static String[] splitSalts(String salt_IV_encrypted) {
            return salt_IV_encrypted.split("\\|");
        }
    }

    private static class MessageWrapper {
        String text;
        String password;

        MessageWrapper(String text, String password) {
            this.text = text;
            this.password = password;
        }
    }
}
