/*
 * Holds one platform connection event; it has num and type fields and no country field. toString
 * builds JSON with Gson, where null strings are omitted but num is always written, even as 0, and
 * returns a.a applied to the JSON bytes.
 */
package com.mm.android.mobilecommon.jjevent.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mm.android.mobilecommon.jjevent.a.a;

import java.io.Serializable;

public class PlatformConnectData implements Serializable {

    public String did;//设备标识DID
    public String dModel;//设备型号
    public String scId;//场景id
    public String timestamp;//时间戳
    public String logId;//日志ID
    public String evId;//事件ID
    public String res;// 状态码
    public String cost;// 耗时
    public int num;//数量
    public String type;//类型

    @Override
    public String toString() {
        // 序列化为 JSON 后再编码
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(this);
        return a.a(json.getBytes());

    }
}
