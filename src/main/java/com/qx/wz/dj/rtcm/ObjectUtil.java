package com.qx.wz.dj.rtcm;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Holder for static helpers only. The private constructor below stops anyone from creating an
 * instance.
 */
public final class ObjectUtil {

    /**
     * Throwing here also blocks creating an instance through reflection, which gets past the
     * private modifier.
     */
    private ObjectUtil() {
        throw new AssertionError("No java.util.Objects instances for you!");
    }

    /**
     * Checks that the specified object reference is not {@code null}. This
     * method is designed primarily for doing parameter validation in methods
     * and constructors, as demonstrated below:
     *<blockquote><pre>
     * public Foo(Bar bar) {
     *     this.bar = ObjectUtil.requireNonNull(bar);
     * }
     *</pre></blockquote>
     *
     * @param obj the object reference to check for nullity
     * @param <T> the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        // Returning the argument lets the check sit inside an assignment, so validating and
        // storing happen in one expression.
        return obj;
    }

    /**
     * Checks that the specified object reference is not {@code null} and
     * throws a customized {@link NullPointerException} if it is. This method
     * is designed primarily for doing parameter validation in methods and
     * constructors with multiple parameters, as demonstrated below:
     *<blockquote><pre>
     * public Foo(Bar bar, Baz baz) {
     *     this.bar = ObjectUtil.requireNonNull(bar, "bar must not be null");
     *     this.baz = ObjectUtil.requireNonNull(baz, "baz must not be null");
     * }
     *</pre></blockquote>
     *
     * @param obj     the object reference to check for nullity
     * @param message detail message to be used in the event that a {@code
     *                NullPointerException} is thrown
     * @param <T>     the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }

    /**
     * Returns {@code true} if the provided reference is {@code null} otherwise
     * returns {@code false}.
     *
     * @param obj a reference to be checked against {@code null}
     * @return {@code true} if the provided reference is {@code null} otherwise
     * {@code false}
     */
    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Returns {@code true} if the provided reference is non-{@code null}
     * otherwise returns {@code false}.
     *
     * @param obj a reference to be checked against {@code null}
     * @return {@code true} if the provided reference is non-{@code null}
     * otherwise {@code false}
     */
    public static boolean nonNull(Object obj) {
        return obj != null;
    }

    /**
     * Checks that the specified object reference is not {@code null}. This
     * method is designed primarily for doing parameter validation in methods
     * and constructors, as demonstrated below:
     *<blockquote><pre>
     * public Foo(Bar bar) {
     *     ObjectUtil.checkNonNull(bar);
     * }
     *</pre></blockquote>
     *
     * @param obj the object reference to check for nullity
     * @param <T> the type of the reference
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> void checkNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
    }

    /**
     * Checks that the specified object reference is not {@code null} and
     * throws a customized {@link NullPointerException} if it is. This method
     * is designed primarily for doing parameter validation in methods and
     * constructors with multiple parameters, as demonstrated below:
     *<blockquote><pre>
     * public Foo(Bar bar, Baz baz) {
     *     ObjectUtil.checkNonNull(bar, "bar must not be null");
     *     ObjectUtil.checkNonNull(baz, "baz must not be null");
     * }
     *</pre></blockquote>
     *
     * @param obj     the object reference to check for nullity
     * @param message detail message to be used in the event that a {@code
     *                NullPointerException} is thrown
     * @param <T>     the type of the reference
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> void checkNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
    }

    /**
     * Returns the hash code of a non-{@code null} argument and 0 for
     * a {@code null} argument.
     *
     * @param o an object
     * @return the hash code of a non-{@code null} argument and 0 for
     * a {@code null} argument
     * @see Object#hashCode
     */
    public static int hashCode(Object o) {
        // A null reference hashes to 0, so null fields can go into combined hashes without a
        // separate branch.
        return o != null ? o.hashCode() : 0;
    }

    /**
     * Generates a hash code for a sequence of input values. The hash
     * code is generated as if all the input values were placed into an
     * array, and that array were hashed by calling {@link
     * Arrays#hashCode(Object[])}.
     *
     * <p>This method is useful for implementing {@link
     * Object#hashCode()} on objects containing multiple fields. For
     * example, if an object that has three fields, {@code x}, {@code
     * y}, and {@code z}, one could write:
     *
     *<blockquote><pre>
     * &#064;Override public int hashCode() {
     *     return ObjectUtil.hash(x, y, z);
     * }
     *</pre></blockquote>
     *
     * <b>Warning: When a single object reference is supplied, the returned
     * value does not equal the hash code of that object reference.</b> This
     * value can be computed by calling {@link #hashCode(Object)}.
     *
     * @param values the values to be hashed
     * @return a hash value of the sequence of input values
     * @see Arrays#hashCode(Object[])
     * @see List#hashCode
     */
    public static int hash(Object... values) {
        // The varargs array is hashed as a whole. The result starts at 1 and folds in each element
        // as 31 * result + hash. For a single "a" (hash 97) this gives 31 * 1 + 97 = 128, not 97.
        // A null array yields 0.
        return Arrays.hashCode(values);
    }

    /**
     * Returns the result of calling {@code toString} for a non-{@code
     * null} argument and {@code "null"} for a {@code null} argument.
     *
     * @param o an object
     * @return the result of calling {@code toString} for a non-{@code
     * null} argument and {@code "null"} for a {@code null} argument
     * @see Object#toString
     * @see String#valueOf(Object)
     */
    public static String toString(Object o) {
        // String.valueOf(Object) gives the text "null" for a null reference, so this never returns
        // a null String.
        return String.valueOf(o);
    }

    /**
     * Returns the result of calling {@code toString} on the first
     * argument if the first argument is not {@code null} and returns
     * the second argument otherwise.
     *
     * @param o          an object
     * @param nullDefault string to return if the first argument is
     *                   {@code null}
     * @return the result of calling {@code toString} on the first
     * argument if it is not {@code null} and the second
     * argument otherwise.
     * @see #toString(Object)
     */
    public static String toString(Object o, String nullDefault) {
        // nullDefault is returned as given, so passing null for it makes the result null.
        return (o != null) ? o.toString() : nullDefault;
    }

    /**
     * Compares its two arguments for order using the specified {@code
     * Comparator}.
     *
     * <p>This method behaves in {@code a == b} will return zero with
     * out consulting the {@code Comparator} to ensure its relative
     * ordering with {@code null} is determined consistently with
     * {@code c}. If consistent ordering with {@code null} for the
     * {@code Comparator} {@code c} cannot be statically determined to
     * then the result of {@code compare(a, b, c)} is the same as the
     * result of {@code c.compare(a, b)}.
     *
     * @param a the first object to compare
     * @param b the second object to compare
     * @param c the {@code Comparator} to use to compare non-equal
     *          references
     * @param <T> the type of the provided arguments
     * @return  0 if {@code a == b}, otherwise the result of
     *           the {@code Comparator} to {@code b}
     * @see Comparator#compare(Object, Object)
     */
    public static <T> int compare(T a, T b, Comparator<? super T> c) {
        // Identical references, including two nulls, return 0 without calling c. Any other pair
        // goes to c, including a pair where only one side is null, so c must accept null in that
        // case.
        return (a == b) ? 0 :  c.compare(a, b);
    }

    /**
     * Returns true if the arguments are equal to each other
     * and false otherwise.
     * Consequently, if both arguments are {@code null}, {@code true}
     * is returned and if exactly one argument is {@code null}, {@code
     * false} is returned. Otherwise, equality is determined by using
     * the {@link Object#equals equals} method of the
     * first argument.
     *
     * @param a an object
     * @param b an object to be compared with {@code a} for equality
     * @return {@code true} if the arguments are equal to each other
     * and {@code false} otherwise
     * @see Object#equals(Object)
     */
    public static boolean equals(Object a, Object b) {
        // The identity test covers the both-null case. When only b is null, a.equals(null) decides
        // the result, which is false for an equals that follows the Object contract.
        return (a == b) || (a != null && a.equals(b));
    }

}
