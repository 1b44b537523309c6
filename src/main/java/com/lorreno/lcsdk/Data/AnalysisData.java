/*
 * Collects per-playback statistics for one play window and turns them into a JSON report through a
 * shared Gson instance that drops the bookkeeping fields. A playback cycle calls startTime, then
 * costTime once the server answers, appendFlow for each received chunk, setRes with the outcome
 * and endView when viewing stops. After that, jsonString produces the report and setReported(true)
 * marks it sent. Once a record is marked reported, the next startTime or setRequestid calls reset,
 * so one record is reused across playbacks. isFaile is a static classifier that decides from a
 * result source and a code whether a playback result counts as a failure.
 */
package com.lorreno.lcsdk.Data;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorreno.common.log.Logger;

import java.text.DecimalFormat;

public class AnalysisData {

    private String requestid; //播放请求id
    private long start; //发起预览时戳 单位ms
    private String res; //播放结果 fail|success
    private String lpv; // 播放器版本，当前2
    private long sslcost; //ssl握手耗时，单位ms
    private long cost; //使用api发起请求到收到服务器响应的耗时，单位ms
    private long apicost;//使用api发起请求到开始播放的耗时，单位ms
    private long vtSeconds;// 观看时长, 单位秒
    private String vt;// 观看时长, 单位秒
    private String link;// 链路类型
    private String linkdesc; // 端侧链路描述
    private String stopdesc;// 停止播放，关闭窗口原因
    /**
     * Running byte total behind flow; the exclusion strategy keeps it out of the JSON, so only the
     * MB string is reported.
     */
    private long flowBytes;
    private String flow; // 播放流量，单位MB，保留6位小数
    private String did; // 设备did，CID类型播放地址特有
    private String cid; // 设备cid
    private String p2pInfo;// p2p 信息
    private String mtsInfo;

    /**
     * Set once a report has been sent. PlayAdaptListener checks it to avoid duplicate reports, and
     * it triggers reset on the next startTime or setRequestid.
     */
    private boolean isReported = false;
    private boolean retry = false;
    private boolean isPullStreamByHandle = false;

    /**
     * Maps numeric link codes to link kinds; the text from toString merges both relay variants
     * into one label.
     */
    public enum LinkType {
        LOCAL(0),
        P2P(1),
        RELAY_UDP(2),
        RELAY_TCP(3),
        MTS(4),
        NONE(-1);

        private int index;

        LinkType(int i) {
            index = i;
        }

        /**
         * Unknown codes, including any negative value, map to NONE; for example, init(7) returns
         * NONE.
         */
        public static LinkType init(int i) {
            LinkType type;
            switch (i) {
                case 0:
                    type = LOCAL;
                    break;
                case 1:
                    type = P2P;
                    break;
                case 2:
                    type = RELAY_UDP;
                    break;
                case 3:
                    type = RELAY_TCP;
                    break;
                case 4:
                    type = MTS;
                    break;
                default:
                    type = NONE;
                    break;
            }
            return type;
        }


        /**
         * RELAY_UDP and RELAY_TCP both yield "RELAY", so the text alone cannot tell them apart;
         * NONE yields an empty string.
         */
        public String toString() {
            String describe;
            switch (this) {
                case LOCAL:
                    describe = "LOCAL";
                    break;
                case P2P:
                    describe = "P2P";
                    break;
                case RELAY_UDP:
                    describe = "RELAY";
                    break;
                case RELAY_TCP:
                    describe = "RELAY";
                    break;
                case MTS:
                    describe = "MTS";
                    break;
                default:
                    describe = "";
            }

            return describe;
        }
    }

    /**
     * Outcome values whose toString is the exact text stored in res; None's empty string is the
     * unset marker that setRes checks.
     */
    public enum PullStreamResult {
        success("success"),
        fail("fail"),
        None("");

        private String res;

        PullStreamResult(String res) {
            this.res = res;
        }

        public String toString() {
            return res;
        }
    }

    ;

    /**
     * Starts with the same values that reset restores; lpv defaults to "2" and flow to "0.0".
     */
    public AnalysisData() {
        requestid = "";
        start = 0;// event
        res = PullStreamResult.None.toString(); //event success | fail
        lpv = "2";
        sslcost = 0;
        cost = 0;//event
        apicost = 0;
        vtSeconds = 0;
        vt = "0";
        link = "";
        linkdesc = "";
        stopdesc = "";
        flowBytes = 0;
        flow = "0.0";
        did = "";
        cid = "";
        p2pInfo = "";
        mtsInfo = "";
    }

    /**
     * Restores every reported field to the constructor defaults and also clears the three
     * bookkeeping flags, which the constructor leaves at their initializers.
     */
    private void reset() {
        requestid = "";
        this.setStart(0);
        res = PullStreamResult.None.toString();
        setLpv("2");
        setSslcost(0);
        setCost(0);
        setApicost(0);
        vtSeconds = 0;
        setVt("0");
        setLink("");
        setLinkdesc("");
        setStopdesc("");
        flowBytes = 0;
        setFlow("0.0");
        setDid("");
        setCid("");
        setP2pInfo("");
        setMtsInfo("");
        setPullStreamByHandle(false);
        this.setReported(false);
        setRetry(false);
    }

    /**
     * A record that was already reported is wiped first, so stats from the previous playback do
     * not carry into the new one; an unreported record keeps its data and only gets a new start.
     */
    public void startTime() {
        if (isReported) {
            reset();
        }
        this.setStart(System.currentTimeMillis());
    }

    /**
     * Measured from start, so startTime must run first; setCost clamps a negative difference to 0.
     */
    public void costTime() {
        this.setCost(System.currentTimeMillis() - start);
    }

    /**
     * Keeps the exact byte count and re-derives the MB text on each call; for example, a total of
     * 1572864 bytes gives "1.500000".
     */
    public void appendFlow(int length) {
        flowBytes += length;
        flow = new DecimalFormat("0.000000").format(flowBytes / (1024.0 * 1024.0));
    }

    /**
     * Watch time excludes the connection cost: with start=10000, cost=2000 and now=17500 the span
     * is 5.5 s, which rounds to "6". A non-positive span gives "0". The ternary mixes long and
     * String, so String.valueOf takes the Object overload.
     */
    public void endView() {
        double seconds = (System.currentTimeMillis() - cost - start) / 1000.0;
        this.setVt(String.valueOf(seconds > 0 ? Math.round(seconds) : "0"));
    }

    public void appendLinkDesc(String devlink) {
    }

    /**
     * Sources other than 5, 1, 0 and 99 are never failures, and source 99 is always a failure
     * whatever the code. For sources 5, 1 and 0, code must not be null, because a switch on a null
     * String throws NullPointerException. For example, code "11" fails for sources 1 and 0 but not
     * for 5.
     */
    public static boolean isFaile(int resultSource, String code) {

        boolean isFaile = false;

        if (resultSource == 5) {
            //LDP错误码
            switch (code) {
                case "503006": //SIP 未知错误
                case "503007": // 通知断开
                case "503008": // 请求超时
                case "503009": // 链路错误
                case "503000": // SIP 错误
                case "401000":
                case "503001": // SIP get cguid error
                case "500000":
                case "504000":
                case "403000":
                case "404000":
                case "400000":
                case "408000":
                case "1000000":
                case "1000005":
                case "5000":
                case "-1":
                    isFaile = true;
            }
        }
        // p2p错误码
        else if (resultSource == 1) {
            switch (code) {
                case "7": //waitTimeOUt
                case "13"://connect pu timeout
                case "11"://dev not on line
                case "4": //register pu timeout
                case "0": //register pu timeout
                    isFaile = true;
                    break;
                default:
                    break;

            }
        }
        //tomcat错误码
        else if (resultSource == 0) {
            switch (code) {
                case "0": //connect error
                case "1": //comunicate error
                case "10": //login cms error
                case "11": //login mts error
                case "3": //dipatch error
                case "7": //transition failed
                case "-1": //unknown error
                    isFaile = true;
                    break;
            }
            //mts 播放错误码
        } else if (resultSource == 99) {
            isFaile = true;
        }
        return isFaile;
    }

    /**
     * Serializes through the shared gson, so the excluded bookkeeping fields never appear. The
     * JSON is built once for the debug log and again for the return value.
     */
    public String jsonString() {

        Logger.d("[AnalysisData] ", gson.toJson(this));
        return gson.toJson(this);
    }

    /**
     * Matches on field names only, so renaming any of these five fields would let it appear in the
     * report JSON.
     */
    static ExclusionStrategy exclusionStrategy = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // 过滤掉字段名
            if (("isReported").equals(fieldAttributes.getName())
                    || ("isPullStreamByHandle").equals(fieldAttributes.getName())
                    || ("vtSeconds").equals(fieldAttributes.getName())
                    || ("flowBytes").equals(fieldAttributes.getName())
                    || ("retry").equals(fieldAttributes.getName())) {
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    };

    /**
     * Built once and shared by all instances; Gson reads fields directly, so the JSON keys are the
     * field names, not getter names.
     */
    public static Gson gson = new GsonBuilder()
            .setExclusionStrategies(exclusionStrategy)
            .create();


    //------ Start getter/setter 方法

    public String getRequestid() {
        return requestid;
    }

    /**
     * Assigning a request id after a report starts a fresh record, just as startTime does.
     */
    public void setRequestid(String requestid) {
        if (this.isReported())
            this.reset();

        this.requestid = requestid;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public String getRes() {
        return res;
    }

    // 避免覆盖成功结果
    public void setRes(PullStreamResult res) {

        // None always overwrites, which lets a caller clear the result. Any other value is stored
        // only while the current result is None, so the first outcome sticks: setting success then
        // fail leaves "success" until reset.
        if (res == PullStreamResult.None)
            this.res = res.toString();
        else if (this.res.equals(PullStreamResult.None.toString()))
            this.res = res.toString();

    }

    public String getLpv() {
        return lpv;
    }

    public void setLpv(String lpv) {
        this.lpv = lpv;
    }

    public long getSslcost() {
        return sslcost;
    }

    public void setSslcost(long sslcost) {
        // Zero and negative inputs both become 0, so the report never shows a negative handshake
        // time.
        this.sslcost = sslcost <= 0 ? 0 : sslcost;
    }

    public long getCost() {
        return cost;
    }

    public void setCost(long cost) {

        if (cost < 0) {
            this.cost = 0;
        } else {
            this.cost = cost;
        }
    }

    public String getStopdesc() {
        return stopdesc;
    }

    public void setStopdesc(String stopdesc) {
        this.stopdesc = stopdesc;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public long getApicost() {
        return apicost;
    }

    public void setApicost(long apicost) {
        this.apicost = apicost <= 0 ? 0 : apicost;
    }

    public String getLinkdesc() {
        return linkdesc;
    }

    public void setLinkdesc(String linkdesc) {
        this.linkdesc = linkdesc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isReported() {
        return isReported;
    }

    public void setReported(boolean reported) {
        isReported = reported;
    }

    public boolean isPullStreamByHandle() {
        return isPullStreamByHandle;
    }

    public void setPullStreamByHandle(boolean pullStreamByHandle) {
        isPullStreamByHandle = pullStreamByHandle;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setP2pInfo(String p2pInfo) {
        this.p2pInfo = p2pInfo;
    }

    public void setMtsInfo(String mtsInfo) {
        this.mtsInfo = mtsInfo;
    }

//----- END getter/setter 方法

}
