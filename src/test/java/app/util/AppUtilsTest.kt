/*
 * Checks the app.util extension helpers against fixed values: unsigned reads, wrapping arithmetic,
 * string building, error logging through Robolectric's ShadowLog, and map helpers.
 */
package app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    @Test
    fun helpersComputeWhatTheirCommentsSay() {
        // -1 read as unsigned gives the maximum of its width: 255 for a byte, 4294967295 for an
        // int, 65535 for a short.
        assertEquals(255u.toUByte(), byteArrayOf(-1).getUByteAt(0) { it })
        assertEquals(4294967295u, intArrayOf(-1).getUIntAt(0) { it })
        assertEquals(ULong.MAX_VALUE, longArrayOf(-1).getULongAt(0) { it })
        assertEquals(65535u.toUShort(), shortArrayOf(-1).getUShortAt(0) { it })
        // 0u plus -1 wraps around to UInt.MAX_VALUE.
        assertEquals(UInt.MAX_VALUE, 0u.add(-1))
        assertEquals(11f, 5f.subtractMultiplyAdd(1f, 2f, 3f))
        // Int.MAX_VALUE plus 1 is expected to overflow to Int.MIN_VALUE, with no check.
        assertEquals(Int.MIN_VALUE, (0..Int.MAX_VALUE).endInclusivePlus(1))

        assertTrue("  ab ".trimReplaceAndCheckEmpty("ab", ""))
        // A false result proves trimming happens first. Replacing " ab" before trimming would
        // leave only spaces, and the check would return true.
        assertFalse("  ab ".trimReplaceAndCheckEmpty(" ab", ""))

        val builder = StringBuilder("x")
        builder.appendIntThenTwoStrings(1, "-", "y")
        assertEquals("x1-y", builder.toString())
        // The appends go to the same builder, so the returned text keeps the earlier "x1-y".
        assertEquals("x1-y2;", builder.appendIntAndCharToString(2, ';'))
        assertEquals("a1b", "a".toStringBuilderWithTwoThings(1, "b").toString())
        assertEquals("a2b", "a".appendThreeThings(2, "b"))
        val message = StringBuilder("failed: ")
        RuntimeException("boom").appendThrowableMessageAndLogCommonsError(message, "T")
        assertEquals("failed: boom", message.toString())
        "prefix ".logThrowableAsError(RuntimeException("e"), "Tag")
        // The message is the throwable's toString, class name plus text, and single() asserts
        // exactly one entry under the tag.
        assertEquals("prefix java.lang.RuntimeException: e", ShadowLog.getLogsForTag("Tag").single().msg)

        val map = LinkedHashMap<String, ArrayList<Int>>()
        map.putNewListInLinkedMap<String, Int>("k").add(1)
        assertEquals(listOf(1), map["k"])
        val maps = HashMap<String, HashMap<String, Int>>()
        val stored = HashMap<String, Int>()
        val returned = maps.putThenNewHashMap("k", stored)
        assertSame(stored, maps["k"])
        // The given map is stored under the key, and a different map is returned.
        assertNotSame(stored, returned)
    }
}
