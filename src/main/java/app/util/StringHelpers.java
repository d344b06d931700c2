/*
 * Static helpers that build strings through StringBuilder or the + operator, plus small helpers
 * that fill maps, lists, sets, bundles and WebRTC constraint lists, check a file path or build a
 * contacts provider operation. The class holds no state, so each call stands alone. Several
 * methods change an object the caller passes in (a builder, list, map or set), and that object
 * carries the result on after the call returns.
 */
package app.util;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;


import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.audio.config.AudioDeviceConfigs;
import app.contacts.sync.ContactOperations;

import org.webrtc.MediaConstraints;
import org.xmlpull.v1.XmlPullParser;

import unique.packagename.events.data.EventData;
import unique.packagename.http.HttpActionResponse;

/**
 * Has only static methods and no fields.
 */
public class StringHelpers {

    public static StringBuilder newStringBuilder(String part) {
        return new StringBuilder().append(part);
    }

    public static StringBuilder buildIntMessage(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder newBuilderFrom(String text, String extra) {
        return new StringBuilder(text).append(extra);
    }

    public static StringBuilder appendPair(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder appendTriple(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static StringBuilder appendFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder().append(first).append(second).append(third).append(fourth).append(fifth);
    }

    /**
     * The map write happens before the new list is made, so a negative capacity throws
     * IllegalArgumentException only after previous is already stored. Example: key 3, previous
     * [a], newItem b leaves the map as {3=[a]} and returns [b]. The int key is boxed to Integer
     * and replaces any earlier value under 3.
     */
    public static ArrayList putAndCreateList(int key, HashMap map,
                                              ArrayList previous, int capacity, String newItem) {
        map.put(key, previous);
        ArrayList list = new ArrayList<>(capacity);
        list.add(newItem);
        return list;
    }

    /**
     * The item goes into list, while target is what gets stored under key, so the two may be
     * different lists. The returned list is new and empty, and capacity only sizes it.
     */
    public static ArrayList addAndPutList(ArrayList list, String item,
                                           int key, HashMap map,
                                           ArrayList target, int capacity) {
        list.add(item);
        map.put(key, target);
        return new ArrayList<>(capacity);
    }

    /**
     * Milliseconds since the Unix epoch, read through a new Date each call.
     */
    public static long nowMillis() {
        return new Date().getTime();
    }

    /**
     * target is a raw List, so nothing checks its element type at compile time.
     */
    public static void addKeyValuePair(String key, String value, List target) {
        target.add(new MediaConstraints.KeyValuePair(key, value));
    }

    /**
     * The separator is appended as a character, not as its numeric code: "a", ':', "b" appends
     * "a:b".
     */
    public static void appendCharSeparated(StringBuilder sb, String first, char separator, String second) {
        sb.append(first);
        sb.append(separator);
        sb.append(second);
    }

    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static void addFourToSet(HashSet set, String a, String b, String c, String d) {
        set.add(a);
        set.add(b);
        set.add(c);
        set.add(d);
    }

    public static void reportStatusCode(HttpActionResponse response, EventData eventData, Context context) {
        // The status code goes to markFailed as its decimal text, so 404 becomes "404".
        eventData.markFailed(context, Integer.toString(response.getStatusCode()));
    }

    /**
     * A relative path resolves against the process working directory.
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * toUpperCase() uses the default locale. Any text already in sb is part of the searched
     * string: with sb empty, prefix "ab" and suffix "-", this checks whether target contains
     * "AB-". sb keeps the appended text afterwards.
     */
    public static boolean matchesUpperCase(String prefix, StringBuilder sb, String suffix, String target) {
        sb.append(prefix.toUpperCase());
        sb.append(suffix);
        return target.contains(sb.toString());
    }

    public static ContentProviderOperation buildAppendedIdOperation(Uri uri, long id) {
        // withAppendedId adds id as the last path segment of uri, and that URI is passed to the
        // ContactOperations builder before build().
        return ContactOperations.newDeleteCpo(ContentUris.withAppendedId(uri, id)).build();
    }

    public static Bundle putStringBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static int scaleAndOffset(int a, int b, int c, int offset) {
        // The multiplication comes before the division, in int arithmetic that wraps on overflow
        // and truncates toward zero. Example: 7, 3, 2, 1 gives 21 / 2 = 10, plus 1 = 11. A c of 0
        // throws ArithmeticException.
        return a * b / c + offset;
    }

    public static AudioDeviceConfigs.DeviceKey createWithInit(AudioDeviceConfigs.DeviceKey key,
                                                               AudioDeviceConfigs.DeviceConfig config,
                                                               String name) {
        // The given key is registered first. The returned key is a separate new object built from
        // name, not the registered one.
        AudioDeviceConfigs.register(key, config);
        return new AudioDeviceConfigs.DeviceKey(name);
    }

    public static String buildStringWithCapacity(int capacity, String prefix, int value) {
        // capacity only sizes the initial buffer, which grows as needed. A negative value throws
        // NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(prefix);
        sb.append(value);
        return sb.toString();
    }

    /**
     * Example: "w=", 640, "h=", 480 returns "w=640h=480".
     */
    public static String buildMixedString(int capacity, String firstPrefix, int firstValue, String secondPrefix, int secondValue) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(firstPrefix);
        sb.append(firstValue);
        sb.append(secondPrefix);
        sb.append(secondValue);
        return sb.toString();
    }

    public static String buildTwoStrings(int capacity, String a, String b) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String buildThreeStrings(int capacity, String a, String b, String c) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String buildFourStrings(int capacity, String a, String b, String c, String d) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    /**
     * The simple name appears twice. For String.class, " vs " and "" this yields "String vs
     * String" after any text already in sb.
     */
    public static String appendSimpleNames(Class cls, StringBuilder sb, String mid, String suffix) {
        sb.append(cls.getSimpleName());
        sb.append(mid);
        sb.append(cls.getSimpleName());
        sb.append(suffix);
        return sb.toString();
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    /**
     * from must be between 0 and text.length(). Otherwise substring throws before sb is changed.
     */
    public static String appendSubstring(String text, int from, StringBuilder sb) {
        sb.append(text.substring(from));
        return sb.toString();
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    /**
     * Each operand goes through String.valueOf, so a null fragment shows as "null" rather than
     * throwing.
     */
    public static String concatFragment(String prefix, Fragment fragment, String mid) {
        return prefix + fragment + mid;
    }

    public static String concatException(String prefix, Exception e) {
        return prefix + e;
    }

    public static String concatTwoStrings(String a, String b) {
        return a + b;
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatType(String prefix, Type type) {
        return prefix + type;
    }

    /**
     * The returned string includes whatever sb held before this call, and sb keeps the new text.
     */
    public static String appendIntAndString(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendThreeStrings(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    /**
     * String.valueOf turns a null text into "null", so null with extra 2 yields 6 instead of
     * throwing.
     */
    public static int lengthPlus(String text, int extra) {
        return String.valueOf(text).length() + extra;
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String mid) {
        // Whatever description the parser gives for its current position is added ahead of mid.
        sb.append(parser.getPositionDescription());
        sb.append(mid);
        return sb.toString();
    }

    /**
     * Unlike buildFourStrings, this returns the builder itself, so the caller can keep appending.
     */
    public static StringBuilder newBuilderWithCapacity(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }
}
