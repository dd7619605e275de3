/*
 * Holds a map of preference keys to values that can be sent through a Binder Parcel and written to
 * or read from SharedPreferences. A key without a value keeps a TypeTag marker that records only
 * the expected type, so the set of keys survives even when data is absent. Callers fill keys with
 * the put methods, turn values into markers with toTypeMarkers, or refresh them from storage with
 * readFrom, and combine bundles with mergeFrom or copyFrom. saveTo writes real values and removes
 * keys that hold markers. writeToParcel and the parcel constructor share one layout: a count, then
 * per entry a key, a type code and the value.
 */
package cn.jiguang.remote;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jiguang.log.Logger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PrefBundle implements Parcelable {

    /**
     * Text table for the null-key log line and the toString prefix, filled once by the static
     * block below.
     */
    private static final String[] labels;
    static {
        // Each entry becomes its text by XOR of every char with a key that repeats every five
        // positions.
        String[] encoded = {"", ""};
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
                            mask = 18;
                            break;
                        case 2:
                            mask = 72;
                            break;
                        case 3:
                            mask = 74;
                            break;
                        default:
                            mask = 65;
                            break;
                    }
                    chars[index] = (char) (mask ^ chars[index]);
                    index++;
                } while (length > index);
            }
            decoded[n] = new String(chars).intern();
        }
        labels = decoded;
        // CREATOR is assigned in the same block, after the table is ready.
        CREATOR = new BundleCreator();
    }

    public static final Parcelable.Creator<PrefBundle> CREATOR;
    /**
     * ConcurrentHashMap holds no null keys or values, which is why an absent value is stored as a
     * TypeTag marker. Several methods put into this map while iterating it; that does not throw,
     * and replacing the value of an existing key adds no entry.
     */
    private ConcurrentHashMap<String, Serializable> values;

    public PrefBundle() {
        super();
        this.values = new ConcurrentHashMap<>(5);
    }

    /**
     * Reads the layout written by writeToParcel. Type code 0 carries a TypeTag code; 1 to 5 carry
     * a String, int, byte-as-boolean, long or float; 6 carries a count followed by a string array.
     * An unknown code stores nothing for that key and reads no value.
     */
    protected PrefBundle(Parcel parcel) {
        super();
        // readSize bounds the entry count before it sizes the map.
        int count = readSize(parcel);
        this.values = new ConcurrentHashMap<>(count);

        for (int n = 0; n < count; ++n) {
            String key = parcel.readString();
            switch (parcel.readInt()) {
                case 0:
                    // fromType throws IllegalArgumentException for a code outside 0 to 6.
                    this.values.put(key, TypeTag.fromType(parcel.readInt()));
                    break;
                case 1:
                    this.values.put(key, parcel.readString());
                    break;
                case 2:
                    this.values.put(key, parcel.readInt());
                    break;
                case 3:
                    this.values.put(key, parcel.readByte() != 0);
                    break;
                case 4:
                    this.values.put(key, parcel.readLong());
                    break;
                case 5:
                    this.values.put(key, parcel.readFloat());
                    break;
                case 6:
                    // The extra count lets the array be allocated at the right length;
                    // readStringArray then reads its own length, which has to match it.
                    String[] items = new String[readSize(parcel)];
                    parcel.readStringArray(items);
                    // Duplicate strings collapse into one element of the HashSet.
                    this.values.put(key, new HashSet<>(Arrays.asList(items)));
                    break;
                default:
                    break;
            }
        }
    }

    public PrefBundle(PrefBundle other) {
        super();
        // Copies the mapping into a new map; the value objects themselves, such as HashSet values,
        // are shared with other.
        this.values = new ConcurrentHashMap<>(other.values);
    }

    /**
     * Rejects a negative count or one larger than the remaining bytes divided by four, since each
     * entry or string takes at least one four-byte int. With 40 bytes left, 10 is accepted and 11
     * throws IllegalArgumentException.
     */
    private static int readSize(Parcel parcel) {
        int size = parcel.readInt();
        if (size < 0 || size > parcel.dataAvail() / 4) {
            throw new IllegalArgumentException();
        }
        return size;
    }

    /**
     * Returns null before API 11, where getStringSet does not exist, when the key holds another
     * type and the read throws ClassCastException, or when the key is absent. A stored HashSet is
     * returned as is, not copied. Any other Set is copied element by element; a non-String element
     * stops the copy and keeps what was added so far.
     */
    @SuppressWarnings("unchecked")
    private static HashSet<String> getStringSet(SharedPreferences preferences, String key) {
        if (Build.VERSION.SDK_INT < 11) {
            return null;
        }
        Set<String> stored;
        try {
            stored = preferences.getStringSet(key, null);
        } catch (ClassCastException e) {
            return null;
        }
        if (stored == null) {
            return null;
        }
        if (stored instanceof HashSet) {
            return (HashSet<String>) stored;
        }

        HashSet<String> copy = new HashSet<>();
        try {
            for (String item : stored) {
                copy.add(item);
            }
        } catch (ClassCastException e) {
            // keeps the entries copied so far
        }
        return copy;
    }

    /**
     * Stores the set read from preferences, else the caller's fallback set, else the set marker,
     * so the key stays in the map with a set type in every case.
     */
    private void loadStringSet(SharedPreferences preferences, String key, HashSet fallback) {
        HashSet<String> stored = getStringSet(preferences, key);
        if (stored != null) {
            this.values.put(key, stored);
        } else if (fallback != null) {
            this.values.put(key, fallback);
        } else {
            this.values.put(key, TypeTag.setType);
        }
    }

    /**
     * Only logs a null key and does not throw; the put or get that follows on the
     * ConcurrentHashMap then throws NullPointerException.
     */
    private static void checkKey(String key) {
        if (key == null) {
            Logger.i(labels[1], labels[0]);
        }
    }

    /**
     * A TypeTag counts as no value, so callers get null both for an absent key and for a key that
     * holds only a marker.
     */
    private Serializable getValue(String key) {
        checkKey(key);
        Serializable value = this.values.get(key);
        if (value != null && !(value instanceof TypeTag)) {
            return value;
        } else {
            return null;
        }
    }

    /** Replaces every value with the marker of its type. */
    public final PrefBundle toTypeMarkers() {
        // A value of any Serializable type not listed here becomes the empty marker; existing
        // markers stay as they are.
        for (Map.Entry<String, Serializable> entry : this.values.entrySet()) {
            String key = entry.getKey();
            Serializable value = entry.getValue();
            if (value instanceof String) {
                this.values.put(key, TypeTag.stringType);
            } else if (value instanceof Integer) {
                this.values.put(key, TypeTag.intType);
            } else if (value instanceof Boolean) {
                this.values.put(key, TypeTag.booleanType);
            } else if (value instanceof Long) {
                this.values.put(key, TypeTag.longType);
            } else if (value instanceof Float) {
                this.values.put(key, TypeTag.floatType);
            } else if (value instanceof HashSet) {
                this.values.put(key, TypeTag.setType);
            } else if (value instanceof TypeTag) {
                this.values.put(key, (TypeTag) value);
            } else {
                this.values.put(key, TypeTag.emptyType);
            }
        }

        return this;
    }

    /**
     * Refreshes only the keys already in the bundle and never adds keys. A real value gives both
     * the type to read and the default. A marker gives the type, with a fixed default of an empty
     * string, 0, false, 0L, 0.0F or no set.
     */
    public final PrefBundle readFrom(SharedPreferences preferences) {
        for (Map.Entry<String, Serializable> entry : this.values.entrySet()) {
            String key = entry.getKey();
            Serializable value = entry.getValue();

            if (!preferences.contains(key)) {
                // keys missing from the preferences keep only their type
                if (value instanceof String) {
                    this.values.put(key, TypeTag.stringType);
                } else if (value instanceof Integer) {
                    this.values.put(key, TypeTag.intType);
                } else if (value instanceof Boolean) {
                    this.values.put(key, TypeTag.booleanType);
                } else if (value instanceof Long) {
                    this.values.put(key, TypeTag.longType);
                } else if (value instanceof Float) {
                    this.values.put(key, TypeTag.floatType);
                } else if (value instanceof HashSet) {
                    this.values.put(key, TypeTag.setType);
                }
                // For an absent key, a marker or a value of any other type is left untouched.
                continue;
            }

            if (value instanceof String) {
                this.values.put(key, preferences.getString(key, (String) value));
            } else if (value instanceof Integer) {
                this.values.put(key, preferences.getInt(key, (Integer) value));
            } else if (value instanceof Boolean) {
                this.values.put(key, preferences.getBoolean(key, (Boolean) value));
            } else if (value instanceof Long) {
                this.values.put(key, preferences.getLong(key, (Long) value));
            } else if (value instanceof Float) {
                this.values.put(key, preferences.getFloat(key, (Float) value));
            } else if (value instanceof HashSet) {
                this.loadStringSet(preferences, key, (HashSet) value);
            } else if (value instanceof TypeTag) {
                switch (((TypeTag) value).type) {
                    case 0:
                        // The empty marker knows no type, so a stored string is tried first and a
                        // string set second.
                        String stored = preferences.getString(key, null);
                        if (stored != null) {
                            this.values.put(key, stored);
                        } else {
                            this.loadStringSet(preferences, key, null);
                        }
                        break;
                    case 1:
                        this.values.put(key, preferences.getString(key, ""));
                        break;
                    case 2:
                        this.values.put(key, preferences.getInt(key, 0));
                        break;
                    case 3:
                        this.values.put(key, preferences.getBoolean(key, false));
                        break;
                    case 4:
                        this.values.put(key, preferences.getLong(key, 0L));
                        break;
                    case 5:
                        this.values.put(key, preferences.getFloat(key, 0.0F));
                        break;
                    case 6:
                        this.loadStringSet(preferences, key, null);
                        break;
                    default:
                        break;
                }
            }
        }

        return this;
    }

    /**
     * For each key of this bundle, takes other's value, marker or not. When other lacks the key,
     * the key becomes a marker of its current type. Keys found only in other are ignored. Example:
     * this {a=1, b="x"} with other {a=5, c=2} gives {a=5, b=string marker}.
     */
    public final PrefBundle mergeFrom(PrefBundle other) {
        if (other != null && other.values != null) {
            for (Map.Entry<String, Serializable> entry : this.values.entrySet()) {
                String key = entry.getKey();
                Serializable otherValue = other.values.get(key);
                if (otherValue != null) {
                    this.values.put(key, otherValue);
                } else {
                    this.values.put(key, TypeTag.forValue(entry.getValue()));
                }
            }
        }
        return this;
    }

    /**
     * Copies every real value of other into this bundle, adding keys as needed. A marker in other
     * deletes that key here only when removeMissing is true, and is otherwise ignored. Example:
     * other {a=1, b=int marker} with removeMissing true turns this {b=7, c=2} into {a=1, c=2}.
     */
    public final PrefBundle copyFrom(PrefBundle other, boolean removeMissing) {
        if (other == null) {
            return this;
        } else {
            for (Map.Entry<String, Serializable> entry : other.values.entrySet()) {
                String key = entry.getKey();
                Serializable value = entry.getValue();
                if (value instanceof TypeTag) {
                    if (removeMissing) {
                        this.values.remove(key);
                    }
                } else {
                    this.values.put(key, value);
                }
            }

            return this;
        }
    }

    public final PrefBundle putInt(String key, int value) {
        checkKey(key);
        this.values.put(key, value);
        return this;
    }

    public final PrefBundle putLong(String key, long value) {
        checkKey(key);
        this.values.put(key, value);
        return this;
    }

    /**
     * A null string is stored as the string marker, since the map cannot hold null.
     */
    public final PrefBundle putString(String key, String value) {
        checkKey(key);
        if (value != null) {
            this.values.put(key, value);
        } else {
            this.values.put(key, TypeTag.stringType);
        }

        return this;
    }

    /**
     * Markers and absent keys both return defaultValue. The cast is unchecked and erased, so a
     * stored value of another type than T fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    public final <T extends Serializable> T getOrDefault(String key, T defaultValue) {
        Serializable value = this.getValue(key);
        if (value != null) {
            return (T) value;
        } else {
            return defaultValue;
        }
    }

    /**
     * Puts every real value into one editor and removes each key that holds a marker. It returns
     * false only for null preferences. apply() updates memory at once and writes to disk in the
     * background, so true means the edit was queued, not that it was stored. Sets are not written
     * before API 11.
     */
    @SuppressWarnings("unchecked")
    public final boolean saveTo(SharedPreferences preferences, boolean flag) {
        if (preferences == null) {
            return false;
        } else {
            SharedPreferences.Editor editor = preferences.edit();

            for (Map.Entry<String, Serializable> entry : this.values.entrySet()) {
                String key = entry.getKey();
                Serializable value = entry.getValue();
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof HashSet) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        try {
                            editor.putStringSet(key, (HashSet) value);
                        } catch (ClassCastException e) {
                            // skips sets that do not hold strings
                        }
                    }
                } else if (value instanceof TypeTag) {
                    editor.remove(key);
                }
            }

            editor.apply();
            return true;
        }
    }

    /**
     * Accepts any Serializable, and a null value becomes the empty marker. A value of a type not
     * handled elsewhere becomes the empty marker in toTypeMarkers and in writeToParcel, and saveTo
     * neither writes nor removes its key.
     */
    public final <T extends Serializable> PrefBundle putObject(String key, T value) {
        checkKey(key);
        if (value != null) {
            this.values.put(key, value);
        } else {
            this.values.put(key, TypeTag.emptyType);
        }

        return this;
    }

    /** Returns false while any key holds only a type marker. */
    public final boolean isComplete() {
        // An empty bundle counts as complete.
        for (Map.Entry<String, Serializable> entry : this.values.entrySet()) {
            if (entry.getValue() instanceof TypeTag) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the maps entry by entry. Markers compare by identity, and each marker made in
        // this code is one of the shared TypeTag instances.
        return other instanceof PrefBundle && this.values.equals(((PrefBundle) other).values);
    }

    @Override
    public String toString() {
        return new StringBuilder(labels[1]).append(this.values).toString();
    }

    /**
     * Writes the count, then for each entry the key, a type code and the value, in the order the
     * parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.values.size());

        for (Map.Entry<String, Serializable> entry : this.values.entrySet()) {
            parcel.writeString(entry.getKey());
            Serializable value = entry.getValue();
            if (value instanceof String) {
                parcel.writeInt(1);
                parcel.writeString((String) value);
            } else if (value instanceof Integer) {
                parcel.writeInt(2);
                parcel.writeInt((Integer) value);
            } else if (value instanceof Boolean) {
                parcel.writeInt(3);
                parcel.writeByte((byte) ((Boolean) value ? 1 : 0));
            } else if (value instanceof Long) {
                parcel.writeInt(4);
                parcel.writeLong((Long) value);
            } else if (value instanceof Float) {
                parcel.writeInt(5);
                parcel.writeFloat((Float) value);
            } else if (value instanceof HashSet) {
                try {
                    // toArray throws ArrayStoreException when an element is not a String. Code 6
                    // is written only after the array is built, so a failure leaves no
                    // half-written entry.
                    String[] items = (String[]) ((HashSet) value).toArray(new String[0]);
                    parcel.writeInt(6);
                    parcel.writeInt(items.length);
                    parcel.writeStringArray(items);
                } catch (ClassCastException | ArrayStoreException e) {
                    // sends sets that do not hold strings as a set marker
                    parcel.writeInt(0);
                    parcel.writeInt(TypeTag.setType.type);
                }
            } else {
                // a marker, or any other value type as the empty marker
                parcel.writeInt(0);
                // forValue keeps a marker as it is and maps any other type to the empty marker,
                // whose code the reader turns back into a shared marker.
                parcel.writeInt(TypeTag.forValue(value).type);
            }
        }
    }
}
