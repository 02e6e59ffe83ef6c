/*
 * Static helpers of several unrelated kinds: reflection routines that put an extra directory in
 * front of the native library search path held in a class loader's pathList, a main-thread guard,
 * HTTP method checks, a hash capacity calculation, Kotlin-style string, class and collection
 * helpers, and a builder for a URL's path plus query. The three native library routines each read
 * pathList from the loader and change its fields in place. They differ in whether the directory
 * list is a List or an array, and in which makePathElements signature they call. The remaining
 * helpers keep no state and can be called in any order.
 */
package app.compat;

import android.os.Looper;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.tasks.ReflectionUtils;

public final class CompatKt {
    /**
     * Prepends the given directory to the `nativeLibraryDirectories` of the class loader's
     * `pathList` and rebuilds its `nativeLibraryPathElements`.
     *
     * @param dexClassLoader The dex class loader to alter
     * @param nativeLibraryDirectory The directory to add to native lib dirs
     * @throws Exception When reflection accessing the field failed
     */
    public static void addNativeLibraryDir(ClassLoader dexClassLoader, File nativeLibraryDirectory)
            throws Exception {
        // get the pathList field of the class loader
        java.lang.reflect.Field pathListField = ReflectionUtils.findField(dexClassLoader, "pathList");
        Object dexPathList = pathListField.get(dexClassLoader);

        // Modify the nativeLibraryDirectories field of the pathList field
        java.lang.reflect.Field nativeDirField = ReflectionUtils.findField(dexPathList, "nativeLibraryDirectories");
        List<File> oldDirs = (List<File>) nativeDirField.get(dexPathList);
        // oldDirs is the list object held by the field, so inserting at index 0 changes the path
        // list directly and puts the new directory ahead of every existing one.
        oldDirs.add(0, nativeLibraryDirectory);
        java.lang.reflect.Field sysDirField = ReflectionUtils.findField(dexPathList, "systemNativeLibraryDirectories");
        List<File> systemDirs = (List<File>) sysDirField.get(dexPathList);

        Method makePathElementsMethod =
                ReflectionUtils.findMethod(dexPathList, "makePathElements", List.class);

        // System directories are appended to that same live list before the rebuild, so the
        // elements cover app and system directories with the new one first; the
        // nativeLibraryDirectories field itself also ends up holding the system entries.
        oldDirs.addAll(systemDirs);
        // The array returned here replaces nativeLibraryPathElements below; until that assignment
        // the rebuilt elements are not stored anywhere.
        Object[] nativeElements = (Object[]) makePathElementsMethod.invoke(dexPathList, oldDirs);

        // update the pathList field with new nativeElements
        java.lang.reflect.Field nativeElementsField =
                ReflectionUtils.findField(dexPathList, "nativeLibraryPathElements");
        nativeElementsField.setAccessible(true);
        nativeElementsField.set(dexPathList, nativeElements);
    }

    /**
     * Same steps as addNativeLibraryDir, but it looks up the three-parameter
     * makePathElements(List, File, List) and calls it with null for the File and a fresh list as
     * the third argument.
     */
    public static void addNativeLibraryDirLegacy(ClassLoader dexClassLoader, File nativeLibraryDirectory) throws Exception {
        // get the pathList field of the class loader
        java.lang.reflect.Field pathListField = ReflectionUtils.findField(dexClassLoader, "pathList");
        Object dexPathList = pathListField.get(dexClassLoader);

        // Modify the nativeLibraryDirectories field of the pathList field
        java.lang.reflect.Field nativeDirField = ReflectionUtils.findField(dexPathList, "nativeLibraryDirectories");
        List<File> oldDirs = (List<File>) nativeDirField.get(dexPathList);
        oldDirs.add(0, nativeLibraryDirectory);
        java.lang.reflect.Field sysDirField = ReflectionUtils.findField(dexPathList, "systemNativeLibraryDirectories");
        List<File> systemDirs = (List<File>) sysDirField.get(dexPathList);

        Method makePathElementsMethod = ReflectionUtils.findMethod( dexPathList, "makePathElements", List.class, File.class, List.class);

        List<IOException> ioExceptions = new ArrayList<IOException>();
        oldDirs.addAll(systemDirs);
        Object[] nativeElements = (Object[]) makePathElementsMethod.invoke(dexPathList, oldDirs, null, ioExceptions);

        // update the pathList field with new nativeElements
        java.lang.reflect.Field nativeElementsField = ReflectionUtils.findField(dexPathList, "nativeLibraryPathElements");
        nativeElementsField.setAccessible(true);
        nativeElementsField.set(dexPathList, nativeElements);
    }



    /**
     * Variant for a path list whose nativeLibraryDirectories is an array. It builds a copy one
     * slot longer with the new directory at index 0 and the old entries shifted by one, so [a, b]
     * becomes [dir, a, b]; nativeLibraryPathElements is not touched.
     */
    public static void prependNativeLibraryDir(ClassLoader dexClassLoader, File nativeLibraryDirectory)
            throws Exception {
        // get the pathList field of the class loader
        Field pathListField = ReflectionUtils.findField(dexClassLoader, "pathList");
        Object dexPathList = pathListField.get(dexClassLoader);

        // Modify the nativeLibraryDirectories field of the pathList field
        Field nativeDirField = ReflectionUtils.findField(dexPathList, "nativeLibraryDirectories");
        Object[] oldDirs = (Object[]) nativeDirField.get(dexPathList);

        // Create new nativeLibraryDirectories array with new dir added in the front
        File[] newNativeDirs = { nativeLibraryDirectory };
        // The new array takes the old array's runtime component type rather than File, so it can
        // be assigned back to the field without a type mismatch.
        Class<?> clazz = oldDirs.getClass().getComponentType();
        Object[] combined = (Object[]) java.lang.reflect.Array.newInstance(clazz, oldDirs.length + newNativeDirs.length);
        System.arraycopy(newNativeDirs, 0, combined, 0, newNativeDirs.length);
        System.arraycopy(oldDirs, 0, combined, newNativeDirs.length, oldDirs.length);

        // update the pathList field with new nativeLibraryDirectories.
        nativeDirField.set(dexPathList, combined);
    }

    /**
     * Threads without a Looper get null from myLooper(), which never equals the main looper, so
     * they throw as well.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }
    }

    /**
     * Comparison is exact and case-sensitive, so "post" returns false.
     */
    public static boolean requiresRequestBody(String method) {
        return (method.equals("POST")
                || method.equals("PATCH")
                || method.equals("PUT")
                || method.equals("DELETE")
                || method.equals("MOVE")); // WebDAV
    }

    /**
     * Every method other than GET and HEAD, including ones unknown here, is treated as allowing a
     * body; the comparison is case-sensitive.
     */
    public static boolean allowsRequestBody(String method) {
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    /**
     * Target fill ratio used to size a hash table so that the expected count fits without a
     * resize.
     */
    private static final float DEFAULT_LOAD_FACTOR = 0.75F;

    /**
     * Maps an expected element count to an initial capacity. Counts 0 to 2 get count + 1, and
     * larger counts get count / 0.75 + 1, truncated, so 12 gives 17. Counts from 2^30 up give
     * Integer.MAX_VALUE, and a negative count is returned unchanged.
     */
    public static final int expectedToCapacity(int expected) {
        if (expected >= 0) {
            if (expected < 3) {
                return expected + 1;
            }
            // The float result is cast to int, truncating toward zero; the 2^30 cut-off keeps the
            // divided value inside int range.
            if (expected < 1073741824) {
                return (int) (expected / DEFAULT_LOAD_FACTOR + 1.0F);
            }
            return Integer.MAX_VALUE;
        }
        return expected;
    }

    /**
     * Returns the boxed wrapper for a primitive KClass, so int gives Integer.class and void gives
     * Void.class; non-primitive classes come back unchanged. The cast needs a class-based KClass,
     * otherwise it throws ClassCastException.
     */
    public static final <T> Class<T> javaObjectType(KClass<T> kClass) {
        Intrinsics.checkNotNullParameter(kClass, "$this$javaObjectType");
        Class javaClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        } else {
            Class boxed;
            switch (javaClass.getName()) {
                case "boolean":
                    boxed = Boolean.class;
                    break;
                case "byte":
                    boxed = Byte.class;
                    break;
                case "char":
                    boxed = Character.class;
                    break;
                case "double":
                    boxed = Double.class;
                    break;
                case "float":
                    boxed = Float.class;
                    break;
                case "int":
                    boxed = Integer.class;
                    break;
                case "long":
                    boxed = Long.class;
                    break;
                case "short":
                    boxed = Short.class;
                    break;
                case "void":
                    boxed = Void.class;
                    break;
                // isPrimitive() is true only for the nine names above, so this branch just keeps
                // the class itself as a fallback.
                default:
                    boxed = javaClass;
                    break;
            }
            return boxed;
        }
    }

    // Default-argument overload: bit 4 of the mask resets ignoreCase to false
    public static String replaceString(String source, String oldValue, String newValue, boolean ignoreCase, int mask) {
        // Other bits of mask have no effect here.
        if ((mask & 4) != 0) {
            ignoreCase = false;
        }
        return replaceString(source, oldValue, newValue, ignoreCase);
    }

    /**
     * Replaces every non-overlapping occurrence of oldValue, scanning left to right. For example,
     * source "aXbX" with oldValue "X" and newValue "YY" yields "aYYbYY". With no match the
     * original string is returned as is.
     */
    public static final String replaceString(String source, String oldValue, String newValue, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(source, "$this$replace");
        Intrinsics.checkNotNullParameter(oldValue, "oldValue");
        Intrinsics.checkNotNullParameter(newValue, "newValue");
        int occurrenceIndex = StringsKt.indexOf(source, oldValue, 0, ignoreCase);
        if (occurrenceIndex < 0) {
            return source;
        } else {
            int oldValueLength = oldValue.length();
            // Advance at least one character per search so an empty oldValue terminates
            int searchStep = oldValueLength >= 1 ? oldValueLength : 1;

            int sourceLength = source.length();
            // Initial builder size for a single replacement. Because oldValue was found inside
            // source, this can only be negative if source.length() + newValue.length() overflows
            // int, which is reported as OutOfMemoryError.
            int capacity = source.length() - oldValueLength + newValue.length();
            if (capacity < 0) {
                throw new OutOfMemoryError();
            } else {
                StringBuilder builder = new StringBuilder(capacity);
                int startIndex = 0;

                do {
                    // Copies the text between the end of the previous match and this match, then
                    // the replacement.
                    builder.append(source, startIndex, occurrenceIndex).append(newValue);
                    startIndex = occurrenceIndex + oldValueLength;
                    // Needed for an empty oldValue, whose last match is at sourceLength; without
                    // the break, searching from past the end keeps returning sourceLength. Tracing
                    // "ab" with oldValue "" and newValue "-" gives matches at 0, 1 and 2 and the
                    // result "-a-b-".
                    if (occurrenceIndex >= sourceLength) break;
                    occurrenceIndex = StringsKt.indexOf(source, oldValue, occurrenceIndex + searchStep, ignoreCase);
                } while (occurrenceIndex > 0);

                // Appends the tail that follows the last match.
                String result = builder.append(source, startIndex, sourceLength).toString();
                Intrinsics.checkNotNullExpressionValue(result, "stringBuilder.append(this, i, length).toString()");
                return result;
            }
        }
    }

    /**
     * Returns the exact size for a Collection and defaultValue for any other Iterable, without
     * iterating it.
     */
    public static final <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultValue) {
        Intrinsics.checkNotNullParameter(iterable, "$this$collectionSizeOrDefault");
        return (iterable instanceof Collection ? ((Collection) iterable).size() : defaultValue);
    }

    /**
     * The list is immutable and always holds exactly one element, which may be null.
     */
    public static final <T> List<T> toSingletonList(T t) {
        List<T> singletonList = Collections.singletonList(t);
        Intrinsics.checkNotNullExpressionValue(singletonList, "java.util.Collections.singletonList(element)");
        return singletonList;
    }

    /**
     * Gives a result with the divisor's sign when the divisor is positive. r >> 31 is all ones
     * when r is negative and zero otherwise, so other is added only to a negative remainder: -7
     * and 3 give r = -1, then -1 + 3 = 2.
     */
    public static final int floorMod(int value, int other) {
        int r = value % other;
        return r + (r >> 31 & other);
    }

    /**
     * Delegates to String.regionMatches: the four-argument form is case-sensitive, and the
     * five-argument form is used only when ignoreCase is true.
     */
    public static final boolean regionMatchesWith(String text, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(text, "$this$regionMatches");
        Intrinsics.checkNotNullParameter(other, "other");
        return !ignoreCase ? text.regionMatches(thisOffset, other, otherOffset, length) : text.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    /**
     * Upper-case forms are compared first, with lower-case forms as a fallback, so characters
     * whose upper cases differ but whose lower cases agree still count as equal when ignoreCase is
     * set.
     */
    public static final boolean charsEqualIgnoreCase(char value, char other, boolean ignoreCase) {
        if (value == other) {
            return true;
        } else if (!ignoreCase) {
            return false;
        } else {
            char thisChar = Character.toUpperCase(value);
            if (thisChar != Character.toUpperCase(other)) {
                thisChar = Character.toLowerCase(value);
                return thisChar == Character.toLowerCase(other);
            } else {
                return true;
            }
        }
    }

    /**
     * Builds only the encoded path and query; scheme, host, port and fragment are left out. A URL
     * with path "/a b" and query "x=1" gives "/a%20b?x=1".
     */
    public static final String getFullUrl(HttpUrl httpUrl) {
        String url = httpUrl.encodedPath();
        final String query = httpUrl.encodedQuery();
        // "?" and the encodedQuery() value are appended only when it is non-null. An empty value still adds
        // "?".
        if (query != null) {
            return url + "?" + query;
        } else {
            return url;
        }
    }
}
