package cn.priravan.loc.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONException
import org.greenrobot.eventbus.EventBus

/**
 * Takes the push service's custom messages: a JSON text such as {"type":"1"} is posted on EventBus
 * as a LocationMessage.
 */
class PushMessageReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val msg = try {
            JSON.parseObject(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE), LocationMessage::class.java)
        } catch (e: JSONException) {
            null
        }
        msg?.let { EventBus.getDefault().post(it) }
    }
}
