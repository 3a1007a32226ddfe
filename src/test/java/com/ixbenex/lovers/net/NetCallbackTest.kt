/*
 * Checks HttpUtil's request helpers and NetCallback against a MockWebServer bound to the port
 * named by lovers.baseUrl, which answers queued bodies in order. The callback appends each outcome
 * to results: the response code on success, the error message on failure. recorder collects
 * EventBus String events. Requests are read back with takeRequest to check method, path, token
 * header and body.
 */
package com.ixbenex.lovers.net

import com.github.http.converter.JsonResponseConverter
import com.ixbenex.lovers.MyApplication
import com.ixbenex.lovers.StringEvents
import com.ixbenex.lovers.data.entity.LoginRespData
import com.ixbenex.lovers.data.entity.Resp
import com.ixbenex.lovers.helper.AppSettings
import com.ixbenex.lovers.runMainUntil
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Converter
import java.net.URI

/**
 * Requests with and without a token, and what NetCallback makes of the answers.
 */
@RunWith(RobolectricTestRunner::class)
class NetCallbackTest {
    private val server = MockWebServer()
    private val results = mutableListOf<Any>()
    private val recorder = StringEvents()
    /**
     * Turns each answer body into Resp; the null-body test swaps in a converter that returns null.
     */
    private val converter = JsonResponseConverter(Resp::class.java)

    private val callback = object : NetCallback<Resp>() {
        override fun onSuccess(resp: Resp) {
            results += resp.code
        }

        override fun onError(t: Throwable) {
            results += t.message!!
        }
    }

    @Before
    fun setUp() {
        // The app's own start-up request goes first, so that it takes no answer meant for a test.
        runMainUntil { MyApplication.getInstance().isAdShown() }
        server.start(URI(System.getProperty("lovers.baseUrl")).port)
        EventBus.getDefault().register(recorder)
    }

    @After
    fun tearDown() {
        server.shutdown()
        EventBus.getDefault().unregister(recorder)
    }

    private fun answer(vararg bodies: String) = bodies.forEach { server.enqueue(MockResponse().setBody(it)) }

    @Test
    fun requestsCarryTheTokenAndNeedOneUnlessSkipped() {
        // With no saved token the call fails through onError, and no request is sent.
        HttpUtil.get("/a", converter, callback)
        assertEquals(listOf<Any>("token为空"), results)
        assertEquals(0, server.requestCount)

        AppSettings.saveLoginData(LoginRespData().also { it.token = "t1" })
        answer("""{"code":0}""", """{"code":0}""", """{"code":0}""", """{"code":0}""")
        HttpUtil.get("/a", converter, callback)
        runMainUntil { results.size == 2 }
        // The null-valued parameter is left out, so the form body is just k=v.
        HttpUtil.postParams("/b", mapOf("k" to "v", "none" to null), converter, callback)
        runMainUntil { results.size == 3 }
        HttpUtil.postBody("/c", """{"k":1}""", converter, callback)
        runMainUntil { results.size == 4 }
        // The trailing true drops the token requirement, so this request carries no token header.
        HttpUtil.get("/d", converter, callback, true)
        runMainUntil { results.size == 5 }

        val requests = List(4) { server.takeRequest() }
        // Every path is sent with the /lpcp prefix.
        assertEquals(listOf("GET /lpcp/a", "POST /lpcp/b", "POST /lpcp/c", "GET /lpcp/d"), requests.map { it.method + " " + it.path })
        assertEquals(listOf("t1", "t1", "t1", null), requests.map { it.getHeader("token") })
        assertEquals("k=v", requests[1].body.readUtf8())
        assertEquals("""{"k":1}""", requests[2].body.readUtf8())
        assertEquals(listOf<Any>("token为空", 0, 0, 0, 0), results)
    }

    @Test
    fun nullBodiesFailAndBadTokensAreHandledInsteadOfOnSuccess() {
        answer("{}")
        // A converter that returns null makes the call fail with the conversion message instead of
        // reaching onSuccess.
        HttpUtil.get("/a", Converter<ResponseBody, Resp> { null }, callback, true)
        runMainUntil { results.isNotEmpty() }
        assertEquals(listOf<Any>("响应数据转换错误"), results)
        server.takeRequest()

        AppSettings.saveLoginData(LoginRespData().also { it.token = "t1" })
        // A 402 answer makes the client call /check/token/valid; the second 402 there posts the
        // forced-offline event, and neither answer reaches results.
        answer("""{"code":402}""", """{"code":402}""")
        HttpUtil.get("/a", converter, callback)
        runMainUntil { recorder.events.isNotEmpty() }
        server.takeRequest()
        assertEquals("/lpcp/check/token/valid", server.takeRequest().path)

        // A 401 clears the saved login at once and posts the event again. The event has then been
        // posted twice, and results still holds only the conversion error.
        answer("""{"code":401}""")
        HttpUtil.get("/a", converter, callback)
        runMainUntil { AppSettings.token == null }
        assertEquals(2, recorder.events.count { it == "example.server.location.ACTION_ON_FORCED_TO_GO_OFFLINE" })
        assertEquals(listOf<Any>("响应数据转换错误"), results)
        assertNull(AppSettings.getLoginData())
    }
}
