/*
 * Top-level extension helpers that join strings, send tagged messages to logging calls, turn
 * signed array elements into unsigned values for a lambda, and wrap a few Android, collection and
 * coroutine calls. Each helper is stateless. The helpers that take a StringBuilder change it in
 * place, so its earlier content stays in front of anything read from it later. The file-level
 * suppression lets cancelAsConsumed call cancelConsumed, which is internal to kotlinx.coroutines.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.content.SharedPreferences
import android.graphics.Canvas
import android.text.TextUtils
import androidx.fragment.app.Fragment
import android.renderscript.Allocation
import android.renderscript.Element
import cn.jiguang.bc.c_2
import cn.jpush.android.helper.Logger
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.cancelConsumed

/**
 * The caller's builder is changed before it is logged. A null exception message is appended as the
 * text null, so a builder holding Failed: becomes Failed:null.
 */
fun Exception.appendMessageAndLogError(message: StringBuilder, tag: String) {
    message.append(this.message)
    cn.jiguang.ar.a.e(tag, message.toString())
}

/**
 * The receiver and the message are joined with no separator, so "Load ".logAsDebug("ok", t) passes
 * "Load ok" to Logger.d.
 */
fun String.logAsDebug(message: String, tag: String) {
    Logger.d(tag, "$this$message")
}

/**
 * The throwable is rendered by its toString(), which is the class name, followed by a colon and
 * the message when there is one.
 */
fun String.logThrowableAsError(e: Throwable, tag: String) {
    cn.jiguang.ar.a.e(tag, "$this$e")
}

fun String.logErrorWithPrefix(e: Throwable, tag: String) {
    c_2.g(tag, "$this$e")
}

fun String.logWarnWithPrefix(e: Throwable, tag: String) {
    Logger.w(tag, "$this$e")
}

fun StringBuilder.appendIntThenTwoStrings(value: Int, placeholder: String, message: String) {
    append(value)
    append(placeholder)
    append(message)
}

fun StringBuilder.appendStringThenCharThenString(prefix: String, separator: Char, message: String) {
    append(prefix)
    append(separator)
    append(message)
}

fun StringBuilder.appendFourStrings(a1: String, a2: String, a3: String, a4: String) {
    append(a1)
    append(a2)
    append(a3)
    append(a4)
}

/**
 * The element is reinterpreted, not range-checked: a stored byte of -1 reaches the lambda as 255u.
 * An index outside the array throws before the lambda runs.
 */
fun <R> ByteArray.getUByteAt(index: Int, function: (UByte) -> R): R {
    return function(get(index).toUByte())
}

fun Throwable.appendThrowableMessageAndLogError(message: StringBuilder, tag: String) {
    message.append(this.message)
    cn.jiguang.ar.a.e(tag, message.toString())
}

fun Throwable.appendThrowableMessageAndLogToJiguang(message: StringBuilder, tag: String) {
    message.append(this.message)
    c_2.g(tag, message.toString())
}

fun Throwable.appendThrowableMessageAndLogWarning(message: StringBuilder, tag: String) {
    message.append(this.message)
    Logger.w(tag, message.toString())
}

fun Throwable.appendThrowableMessageAndLogWarningWw(message: StringBuilder, tag: String) {
    message.append(this.message)
    Logger.ww(tag, message.toString())
}

fun Throwable.appendThrowableMessageAndLogCommonsError(message: StringBuilder, tag: String) {
    message.append(this.message)
    com.github.lorsavan.util.Logger.e(tag, message.toString())
}

fun Boolean.appendBooleanThenTwoStrings(builder: StringBuilder, placeholder: String, message: String) {
    builder.append(this.toString())
    builder.append(placeholder)
    builder.append(message)
}

fun Allocation.isTypeCompatible(element: Element?): Boolean {
    return type.element.isCompatible(element)
}

/**
 * Every leading and trailing char at or below space is trimmed, each occurrence of s1 is replaced
 * by s2, and the result is tested for zero length. For example, "  ab " with s1 "ab" and s2 ""
 * gives "", so the result is true.
 */
fun String.trimReplaceAndCheckEmpty(s1: String, s2: String): Boolean {
    // trims like java.lang.String.trim()
    return TextUtils.isEmpty(trim { it <= ' ' }.replace(s1, s2))
}

/**
 * These helpers reinterpret bits in the same way: Int -1 becomes 4294967295u, Long -1 becomes
 * 18446744073709551615u and Short -1 becomes 65535u.
 */
fun <R> IntArray.getUIntAt(index: Int, function: (UInt) -> R): R {
    return function(get(index).toUInt())
}

fun <R> LongArray.getULongAt(index: Int, function: (ULong) -> R): R {
    return function(get(index).toULong())
}

fun <R> ShortArray.getUShortAt(index: Int, function: (UShort) -> R): R {
    return function(get(index).toUShort())
}

fun String.appendInt(value: Int): String {
    return "$this$value"
}

fun String.appendThreeThings(value: Int, message: String): String {
    return "$this$value$message"
}

/**
 * Maps a value linearly: 5f.subtractMultiplyAdd(1f, 2f, 3f) is (5 - 1) * 2 + 3 = 11f.
 */
fun Float.subtractMultiplyAdd(subtrahend: Float, factor: Float, addend: Float): Float {
    return (this - subtrahend) * factor + addend
}

/**
 * The Int is reinterpreted as unsigned and the sum wraps modulo 2^32, so a negative value
 * subtracts. For example, 10u.add(-1) is 10u + 4294967295u, which wraps to 9u.
 */
fun UInt.add(value: Int): UInt {
    return this.plus(value.toUInt())
}

fun String.appendLong(value: Long): String {
    return "$this$value"
}

fun String.appendFragmentThenString(value: Fragment, message: String): String {
    return "$this$value$message"
}

/**
 * A null value appears as the text null, so "id=".appendObject(null) gives "id=null".
 */
fun String.appendObject(value: Any?): String {
    return "$this$value"
}

fun String.appendString(value: String?): String {
    return "$this$value"
}

fun String.appendTwoStrings(a: String, b: String): String {
    return "$this$a$b"
}

fun String.appendThreeStrings(a: String, b: String, c: String): String {
    return "$this$a$b$c"
}

/**
 * toString() returns the whole builder, including anything appended before this call, and the
 * builder keeps the new content.
 */
fun StringBuilder.appendIntAndCharToString(value: Int, suffix: Char): String {
    append(value)
    append(suffix)
    return toString()
}

fun StringBuilder.appendIntToString(value: Int, placeholder: String): String {
    append(value)
    append(placeholder)
    return toString()
}

fun StringBuilder.appendTwoStringsToString(a: String, b: String): String {
    append(a)
    append(b)
    return toString()
}

fun StringBuilder.appendThreeStringsToString(a: String, b: String, c: String): String {
    append(a)
    append(b)
    append(c)
    return toString()
}

/**
 * (1..5).endInclusivePlus(1) is 6. A sum past Int.MAX_VALUE wraps to a negative number.
 */
fun IntRange.endInclusivePlus(value: Int): Int {
    return this.endInclusive.plus(value)
}

fun String.toStringBuilder(): StringBuilder {
    return StringBuilder().append(this)
}

fun String.toStringBuilderWithTwoThings(value: Int, message: String): StringBuilder {
    return StringBuilder().append(this).append(value).append(message)
}

fun String.toStringBuilderWithThreeThings(value: Long, message: String): StringBuilder {
    return StringBuilder().append(this).append(value).append(message)
}

fun String.toStringBuilderWithTwoStrings(message: String): StringBuilder {
    return StringBuilder().append(this).append(message)
}

fun String.toStringBuilderWithThreeStrings(a: String, b: String): StringBuilder {
    return StringBuilder().append(this).append(a).append(b)
}

fun String.toStringBuilderWithFiveStrings(a: String, b: String, c: String, d: String): StringBuilder {
    return StringBuilder().append(this).append(a).append(b).append(c).append(d)
}

/**
 * put replaces any list already stored for the key, and the old list drops out of the map. In an
 * insertion-ordered LinkedHashMap, a replaced key keeps its original position.
 */
fun <K, V> LinkedHashMap<K, in ArrayList<V>>.putNewListInLinkedMap(key: K): ArrayList<V> {
    val list = ArrayList<V>()
    put(key, list)
    return list
}

fun <K, V> MutableMap<K, in ArrayList<V>>.putNewList(key: K): ArrayList<V> {
    val list = ArrayList<V>()
    put(key, list)
    return list
}

/**
 * The given value is stored under key. The returned map is a new, empty HashMap that is not in the
 * receiver, so changes to it do not reach the stored map.
 */
fun <K, V> MutableMap<String, in HashMap<K, V>>.putThenNewHashMap(
    key: String,
    value: HashMap<K, V>
): HashMap<K, V> {
    put(key, value)
    return HashMap()
}

fun Canvas.restoreCanvasToCount(restoreCount: Int) {
    restoreToCount(restoreCount)
}

fun <R> CharSequence.getCharAt(index: Int, function: (Char) -> R): R {
    return function(get(index))
}

fun ReceiveChannel<*>.cancelAsConsumed(cause: Throwable?) {
    cancelConsumed(cause)
}

/**
 * apply() updates the in-memory preferences at once and writes to disk asynchronously, so no write
 * failure is reported to the caller.
 */
fun SharedPreferences.putAndApply(
    key: String,
    value: String
) {
    edit().putString(key, value).apply()
}
