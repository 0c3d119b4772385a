/*
 * Builds 32-digit uppercase hex ids from four 8-digit parts: the low 32 bits of the clock, the
 * local address, this instance's identity hash and a random int. The middle 16 digits are fixed
 * once per instance in the constructor.
 */
package unique.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Random;

/**
 *
 * Class to generate a UUID
 *
 */
public class UUIDGenerator {

    private Random rand;
    private SecureRandom secureRand;
    private String midValue;

    public UUIDGenerator(boolean secure) {

        InetAddress inet = null;

        try {
            inet = InetAddress.getLocalHost();
            byte[] bytes = inet.getAddress();
            // getInt shifts every byte in, so a 16-byte IPv6 address keeps only its last four
            // bytes.
            String hexInetAddress = hexFormat(getInt(bytes), 8);
            String thisHashCode = hexFormat(System.identityHashCode(this), 8);
            midValue = hexInetAddress + thisHashCode;
            if(secure) {
                secureRand = new SecureRandom();
                secureRand.nextInt();
            }  else {
                rand = new Random();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // No address to use: its 8 digits are zeros, and the random part comes from SecureRandom.
            midValue = hexFormat(0, 8) + hexFormat(System.identityHashCode(this), 8);
            secureRand = new SecureRandom();
        }
    }

    public String getUUID() {
        long timeNow = System.currentTimeMillis();

        // The cast keeps only the low 32 bits of the millisecond clock, so this part repeats about
        // every 49.7 days.
        int timeLow    = (int)timeNow & 0xFFFFFFFF;
        // SecureRandom is used whenever no plain Random was made.
        int node       = rand == null ? secureRand.nextInt() : rand.nextInt();

        StringBuffer uuid = new StringBuffer(40);
        uuid.append(hexFormat(timeLow, 8));
        uuid.append(midValue);
        uuid.append(hexFormat(node, 8));

        return uuid.toString();
    }

    public String hexFormat(int nInt, int nLength) {
        // A negative int already gives 8 digits. Shorter strings are left-padded and longer ones
        // are never cut, e.g. 10 with length 8 gives "0000000A".
        String strHex = Integer.toHexString(nInt).toUpperCase();
        while(strHex.length() < nLength) {
            strHex = "0" + strHex;
        }
        return strHex;
    }


    public int getInt(byte[] bytes) {
        int n = 0;
        for (int i=0; i<bytes.length; i++) {
            // The & 0xFF stops sign extension, so the bytes 192, 168, 1, 10 give 0xC0A8010A.
            n = (n << 8) | (bytes[i] & 0xFF);
        }
        return n;
    }
}
