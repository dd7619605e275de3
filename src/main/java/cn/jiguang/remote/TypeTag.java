/*
 * Marker values keyed by a type code: 0 for no known type and 1 to 6 for string, int, boolean,
 * long, float and HashSet. The seven instances are created once in the static block and shared.
 * fromType maps a parcel code back to one of them and forValue picks the one that fits a value's
 * class, so PrefBundle can store, send and compare markers by identity.
 */
package cn.jiguang.remote;

import java.io.Serializable;
import java.util.HashSet;

/** Stands in for a missing value and remembers only its type. */
final class TypeTag implements Serializable {

    /**
     * Text table for the fromType error message and the toString names, filled by XOR of each char
     * with a key that repeats every five positions.
     */
    private static final String[] labels;
    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            if (length <= 1 || length > index) {
                do {
                    int mask;
                    switch (index % 5) {
                        case 0:
                            mask = 93;
                            break;
                        case 1:
                            mask = 42;
                            break;
                        case 2:
                            mask = 53;
                            break;
                        case 3:
                            mask = 11;
                            break;
                        default:
                            mask = 82;
                            break;
                    }
                    chars[index] = (char) (mask ^ chars[index]);
                    index++;
                } while (length > index);
            }
            decoded[n] = new String(chars).intern();
        }
        labels = decoded;
        stringType = new TypeTag(1);
        intType = new TypeTag(2);
        booleanType = new TypeTag(3);
        longType = new TypeTag(4);
        floatType = new TypeTag(5);
        setType = new TypeTag(6);
        emptyType = new TypeTag(0);
    }
    static TypeTag stringType;
    static TypeTag intType;
    static TypeTag booleanType;
    static TypeTag longType;
    static TypeTag floatType;
    static TypeTag setType;
    static TypeTag emptyType;
    /**
     * Code that PrefBundle writes to parcels and switches on in readFrom to choose how to read a
     * marker's key.
     */
    int type;

    private TypeTag(int index) {
        super();
        this.type = index;
    }

    /**
     * A code outside 0 to 6 throws IllegalArgumentException, so a parcel with a bad marker code
     * fails instead of storing nothing.
     */
    public static TypeTag fromType(int index) {
        switch(index) {
        case 0:
            return emptyType;
        case 1:
            return stringType;
        case 2:
            return intType;
        case 3:
            return booleanType;
        case 4:
            return longType;
        case 5:
            return floatType;
        case 6:
            return setType;
        default:
            throw new IllegalArgumentException(labels[0]);
        }
    }

    /**
     * A marker maps to itself, and null or any unhandled class, such as Double, maps to the empty
     * marker. Example: Integer 5 gives intType, code 2.
     */
    static TypeTag forValue(Serializable value) {
        return value instanceof String ? stringType
                : value instanceof Integer ? intType
                : value instanceof Boolean ? booleanType
                : value instanceof Long ? longType
                : value instanceof Float ? floatType
                : value instanceof HashSet ? setType
                : value instanceof TypeTag ? (TypeTag) value : emptyType;
    }

    @Override
    public final String toString() {
        // PrefBundle.toString prints markers through this, because the map's toString calls it for
        // each value.
        switch(this.type) {
        case 0:
            return labels[6];
        case 1:
            return labels[1];
        case 2:
            return labels[5];
        case 3:
            return labels[7];
        case 4:
            return labels[4];
        case 5:
            return labels[3];
        case 6:
            return labels[2];
        default:
            return super.toString();
        }
    }
}
