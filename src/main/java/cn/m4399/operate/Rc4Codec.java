/*
 * Decrypts data with RC4 under a fixed built-in key. initKeyState() builds the 256-entry
 * permutation from the key, and rc4Process() XORs the keystream into the data in place, so the
 * input array itself is overwritten and returned. decrypt() returns null for null input or when no
 * key state can be built.
 */
package cn.m4399.operate;

/** RC4 encoder/decoder. */
public class Rc4Codec {

    /**
     * index and jIndex carry the keystream position between calls, and sBox is the permutation,
     * changed as bytes are processed.
     */
    private static class Rc4State {
        public int index;
        public int jIndex;
        public int[] sBox = new int[256];
    }

    private static Rc4State initKeyState(String sKey) {
        if (sKey == null) {
            return null;
        }

        Rc4State state = new Rc4State();

        for (int i = 0; i < 256; i++) {
            state.sBox[i] = i;
        }

        state.index = 0;
        state.jIndex = 0;

        // Key scheduling cycles through the key characters; with a 3-character key they are used
        // in the order 0, 1, 2, 0, 1 and so on. An empty key makes charAt throw, and null is
        // returned.
        for (int i = 0, j = 0, key_id = 0; i < 256; i++) {
            try {
                j = (j + (sKey.charAt(key_id) + state.sBox[i])) % 256;

                int t = state.sBox[i];
                state.sBox[i] = state.sBox[j];
                state.sBox[j] = t;

                key_id++;
                key_id %= sKey.length();
            } catch (Exception e) {
                return null;
            }
        }
        return state;
    }

    /**
     * Both the data array and the state are changed, so one state continues the keystream and
     * cannot restart it for another message.
     */
    private static byte[] rc4Process(byte[] bData, Rc4State state) {
        if (bData == null || state == null) {
            return null;
        }

        int t;
        int index = state.index;
        int jIndex = state.jIndex;

        for (int i = 0; i < bData.length; i++) {
            index++;
            index %= 256;
            jIndex = (jIndex + state.sBox[index]) % 256;

            t = state.sBox[index];
            state.sBox[index] = state.sBox[jIndex];
            state.sBox[jIndex] = t;

            // The output byte is the permutation entry found at the sum of the two swapped
            // entries, taken mod 256.
            t = (state.sBox[index] + (state.sBox[jIndex])) % 256;

            bData[i] = (byte) (bData[i] ^ state.sBox[t]);
        }

        state.index = index;
        state.jIndex = jIndex;

        return bData;
    }

    public static byte[] decrypt(byte[] bData) {
        byte[] bOutput = null;
        if (bData != null) {
            Rc4State state = Rc4Codec
                    .initKeyState("QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK");
            if (state != null)
                bOutput = rc4Process(bData, state);
        }
        return bOutput;
    }
}
