package com.lorreno.lcsdk;

import com.lorreno.common.log.Logger;
import com.lorreno.lcsdk.listener.LoginAdaptListener;
import com.lorreno.lcsdk.listener.NetsdkLoginAdapt;
import com.lorreno.lcsdk.login.Login;
import com.lorreno.lcsdk.login.LoginListener;
import com.lorreno.lcsdk.utils.Utils;

/**
 * Process-wide facade over Login. Most calls log and then forward unchanged.
 */
public class LCSDK_Login {
	/**
	 * volatile is required for the double-checked locking below. Without it, another thread could
	 * see a reference to a not yet fully constructed instance.
	 */
	private static volatile LCSDK_Login sInstance = null;
	private final String tag = "LCSDK";
	private Login mLogin;
	
	private boolean mIsRelay;

	private LoginAdaptListener mAdaptListener;

	private LCSDK_Login() {
		Logger.d(tag, "new LCSDK_Login");
		// Captured once, so this wrapper keeps using the Login instance that existed at
		// construction.
		mLogin = Login.getInstance();
	}

    /**
     * return the instance
     */
    public static LCSDK_Login getInstance() {
        if (sInstance == null) {
            // The lock is Login.class, not this class, so it contends with any other code locking
            // on Login.class.
            synchronized (Login.class) {
                if (sInstance == null) {
                    sInstance = new LCSDK_Login();
                }
            }
        }
        return sInstance;
    }
    
    /**
     * Clear Instance
     */
    public static void clearInstance() {
    	// This only drops the reference, without locking and without calling uninit. The next
    	// getInstance builds a new wrapper around whatever Login.getInstance returns then.
    	sInstance = null;
    }

    /**
     * 用于返回登录结果
     * @param errInfo Json格式：
	{
		"code": "0",    // code为"0"表示登录成功, 其它为登录错误
		"msg": "error message ",  // message为code错误消息
		"data": {
			"accessToken": "123",
			"accessHost": "",
			"accessPort": 123,
			"skey": "ffasdfadfdas",
			"serverTime": 12,
			"priorities": []      // 其它字段
		},
		"updateItems": [],      // 其它字段
		"deployItems": []       // 其它字段
	}
     */
    public void NotifyLoginResult(String errInfo) {
    	mLogin.NotifyLoginResult(errInfo);
    }
    
    /**
     * 设置相关组件
     * @param netsdk
     */
    public void SetNetSDKLogin(LCSDK_NetsdkLogin netsdk) {
    	// A new adapter is created on every call.
    	mLogin.SetNetSDKLogin(new NetsdkLoginAdapt(netsdk));
    }
    
    /**
	 * 添加监控设备
	 * 
	 * @param devList
	 *            devList的结构体如下：[{"devId":"设备号1", "hasAlertPlan":true,
	 *            "remark":"备注信息", "owner":"归属者", "createTime":12345,
	 *            "status":1,"relatedType":2}]，
	 *            其中hasAlertPlan的取值有 {@code true 有告警联动}, {@code false 无告警联动}，
	 *            remark: 设备备注，亦别名，utf-8编码；owner：归属人；
	 *            createTime：创建时间；status: 设备状态：请参见{@link DEV_STATE};
	 *            relatedType:设备标识：请参见{@link DEV_TYPE}。 
	 *            如果此接口已经调用则登录服务器后自动登录设备, 否则等待设备登录模块通知登录设备,
	 *            否则调用 {@link LCSDK_Login#tryNetSDKConnect(String, int, boolean, int[])} 进行连接
	 * @return true，添加成功
	 */
	public boolean addDevices(String devList) {
		// When Utils.checkNUll flags devList, false is returned and Login is never called.
		if (Utils.checkNUll(devList)) {
			Logger.d(tag, "LCSDK_Login addDevices error! param is null");
			return false;
		}

		Logger.d(tag, "LCSDK_Login addDevices" + devList);
		return mLogin.addDevices(devList);
	}
	
	/**
	 * 删除所有设备
	*/
	public void delAllDevices() {
		Logger.d(tag, "LCSDK_Login delAllDevices");
		mLogin.delAllDevices();
	}
	
	/**
	 * 删除指定设备
	 * 
	 * @param devList
	 *            格式为[{"devId":"设备号1", "hasAlertPlan":true, "remark":"备注信息",
	 *            "owner":"归属者", "createTime":12345, "status":true}]
	 * 
	 * @return true 删除成功
	 */
	public boolean delDevices(String devList) {
		if (Utils.checkNUll(devList)) {
			Logger.d(tag, "LCSDK_Login delDevices error! param is null");
			return false;
		}
		
		Logger.d(tag, "LCSDK_Login delDevices" + devList);
		return mLogin.delDevices(devList);
	}
	
	/**
	 * 断开所有设备
	 * 
	 * @return true 成功
	 */
	public boolean disConnectAll() {

		Logger.d(tag, "LCSDK_Login disConnectAll");

		return mLogin.disConnectAll();
	}
	
	/**
	 * 获取指定设备的连接log
	 * 
	 * @param devId
	 * @return 连接log信息
	 */
	public String getDevLogInfo(String devId) {

		Logger.d(tag, "LCSDK_Login getDevLogInfo");

		return mLogin.getDevLogInfo(devId);
	}
	
	
	/**
	 * 获取设备状态
	 * 
	 * @param devId
	 *            设备序列号
	 * @return  {@code DEV_LOGIN_STATE_INIT } 未初始化<br>
	 *          {@code DEV_LOGIN_STATE_LOGINING } 登录中<br>
	 *          {@code DEV_LOGIN_STATE_LOGIN} 登录成功<br>
	 *          {@code DEV_LOGIN_STATE_LOGOUT} 退出<br>
	 */
	public int getDevState(String devId) {
		
		Logger.d(tag, "LCSDK_Login getDevState");

		return mLogin.getDevState(devId);
	}
	
	/**
	 * 获取错误码
	 * 
	 * @param devId
	 *            设备号
	 * @return 错误码
	 */
	public int getErrNo(String devId) {

		Logger.d(tag, "LCSDK_Login getErrNo");

		return mLogin.getErrNo(devId);
	}
	
	/**
	 * 根据设备号，通道号从队列中获取netsdk句柄，根据lUserId, nChannel得到相应的NetSDK句柄
	 * 
	 * @param devId
	 *            设备号
	 * @param nChannel
	 *            通道号
	 * @param reconnect
	 *            未连接时是否重连
	 * @return netsdk 句柄
	 */
	public long getNetSDKHandler(String devId, int nChannel, boolean reconnect) {

		Logger.d(tag, "LCSDK_Login getNetSDKHandler");

		return mLogin.getNetSDKHandler(devId, nChannel, reconnect);
	}
	
	/**
	 * 获取p2p 连接方式
	 * 
	 * @param devId
	 *            设备号
	 * @return P2P连接方式 {@link LINK_TYPE}
	 */
	public int getP2PLinkType(String devId) {

		Logger.d(tag, "LCSDK_Login getP2PLinkType");

		return mLogin.getP2PLinkType(devId);
	}
	
	   /**
     * 获取p2p端口
     *
     * @param devId 设备号
     * @param type  服务类型(兼容老接口)
     *           0:查询本地port      1：查询码流port
     *           2:对讲port1         3:报警port
     *           4:升级服务器port    5:透传port
     *           7:查询码流本地port
     *           8:对讲port2 
     * @return 相应的p2p port
     */
    public int getP2PPort(String devId, int type) {
        Logger.d(tag, "LCSDK_Login getP2PPort");
        return mLogin.getP2PPort(devId, type);
    }
	
    /**
     * 获取p2p端口，
     *
     * @param devId     设备号
     * @param channelNo 通道号，保留
     * @param type  服务类型(兼容老接口)
     *           0:查询本地port      1：查询码流port
     *           2:对讲port1         3:报警port
     *           4:升级服务器port    5:透传port
     *           7:查询码流本地port
     *           8:对讲port2 
     * 
     * @return 相应的p2p port
     */
    public int getP2PPort(String devId, int channelNo, int type) {
        Logger.d(tag, "LCSDK_Login getP2PPort");
        return mLogin.getP2PPort(devId, channelNo, type);
    }
	
	/**
     * 获取p2p端口和设备状态
     *
     * @param devId     设备号
     * @param state  用于返回设备状态
     *           0x01(0001):http 端口准备好 
     *           0x02(0010):callback 端口准备好    
     *           0x04(0100):用戶名密碼錯誤 
     *           0x08(1000):用戶被鎖
     *           0x100:设备列表正在加载设备状态为未绑定）
     *           0x200:设备不在列表
     * @param type
     *           0:查询本地port      1：查询码流port
     *           2:对讲port1         3:报警port
     *           4:升级服务器port    5:透传port
     *           7:查询码流本地port
     *           8:对讲port2  
     * 
     * @return 相应的p2p port
     */
	public int getP2PPort(String devId,int[]state,int type){
		Logger.d(tag, "LCSDK_Login getP2PPort and state");
		return mLogin.getP2PPort(devId,state,type);
	}

    /**
     * 初始化登录模块
     *
     * @param serverip
     * @param port
     * @param clientId
     * @param authType
     * @param status
     * @param token
     * @param isRelay
     */
    public void init(String serverip, int port, String clientId, int authType, String status, String token, boolean isRelay) {

		// The token is logged masked. Server, port, client id, auth type and status are logged as
		// given.
		Logger.d(tag, "LCSDK_Login init" + serverip + port + clientId + authType + status + "***" + isRelay);
		
		// Stored before validation, so isRelay() reports this value even when init is rejected
		// below.
		mIsRelay = isRelay;

		// A rejected init returns silently and gives no callback or error code to the caller.
		if (Utils.checkNUll(serverip, clientId, status, token)) {
			Logger.d(tag, "init error! param is null");
			return;
		}

		mLogin.init(serverip, port, clientId, authType, status, token, isRelay);
	}
    
    /**
     * 初始化网络组建
     * 
     */
	public void initNetWorkComponent() {
		mLogin.initNetWorkComponent();
	}
    
    /**
     * 同init的功能,但是不会去加载so库，并且不会等待网络和外网的ip
     * @param serverip
     * @param port
     * @param clientId
     * @param authType
     * @param status
     * @param token
     * @param isRelay
     */
	public void initP2PSeverAfterSDK(String serverip, int port, String clientId, int authType, String status, String token, boolean isRelay) {

		Logger.d(tag, "LCSDK_Login InitP2PSeverAfterSDK" + serverip + port + clientId + authType + status + "***" + isRelay);
		
		// Same rule as init: mIsRelay is updated even if the parameters are rejected.
		mIsRelay = isRelay;

		if (Utils.checkNUll(serverip, clientId, status, token)) {
			Logger.d(tag, "init error! param is null");
			return;
		}

		mLogin.initP2PSeverAfterSDK(serverip, port, clientId, authType, status, token, isRelay);
	}
	
	/**
	 * 对SDK进行初始化
	 * 
	 * @return
	 */
	public boolean initSDK() {
		return mLogin.initSDK();
	}
	
	/**
	 * 不通过自有服务器登陆
	 * 
	 * @param clientId
	 * @param status
	 * @param isRelay
	 */
	
	public void initWithoutSrv(String clientId, String status, boolean isRelay) {

		// Does not update mIsRelay, so isRelay() keeps the value from the last init call.
		Logger.d(tag, "LCSDK_Login initWithoutServer" + clientId + status + isRelay);

		if (Utils.checkNUll(clientId, status)) {
			Logger.d(tag, "initWithoutServer error! param is null");
			return;
		}

		mLogin.initWithoutSrv(clientId, status, isRelay);
	}
	
	public boolean isRelay() {
		return mIsRelay;
	}
	
	 /**
     * 通知网络状态改变
     *
     */
    public void notifyConnectionChange() {

		Logger.d(tag, "LCSDK_Login notifyConnectionChange");

		mLogin.notifyConnectionChange();
	}
    
    
    /**
     * 重连所有设备
     * 
     * @return true 成功
     */
    public boolean reConnectAll() {

		Logger.d(tag, "LCSDK_Login reConnectAll");

		return mLogin.reConnectAll();
	}
    
    /**
     * 设置用户账号等信息，用来登录星云平台走转发；
     * 
     * @param clientId 用户账号
     */
	public void setClientId(String clientId) {
		Logger.d(tag, "LCSDK_Login setClientId" + clientId);
		mLogin.setClientId(clientId);
	}
    
    /**
     * 设置登录监听接口
     * @param loginListener
     */
	public void setListener(LCSDK_LoginListener loginListener) {
		// Each call wraps the listener in a new adapter, which replaces the previous one as the
		// observer.
		LoginListener.getInstance().deleteObserver(mAdaptListener);
		mAdaptListener = new LoginAdaptListener(loginListener);
		LoginListener.getInstance().addObserver(mAdaptListener);
	}
    
    /**
	 * 配置设备最大连接个数,传如自有服务所支持的最大转发设备个数
	 * 
	 * @param maxDeviceNum
	 */
	public void setMaxDeviceNum(int maxDeviceNum) {

		Logger.d(tag, "LCSDK_Login setMaxDeviceNum" + maxDeviceNum);

		mLogin.setMaxDeviceNum(maxDeviceNum);
	}
	
	/**
	 * 通过p2p接入服务器
	 * 
	 * @param sessionId  接入服务生成的用户sessionId ,fileDownload 返回的Em_FileDownload_Errid.sessionId
	 * @param sessionKey  接入服务生成的用户sessionKey ,fileDownload 返回的Em_FileDownload_Errid.sessionKey
	 * @param sessionPort 接入服务生成的用户sessionPort ,fileDownload 返回的 Em_FileDownload_Errid.sessionPort
	 * @param sessionHost 接入服务生成的用户sessionHost ,fileDownload 返回的 Em_FileDownload_Errid.sessionHost
	 * @param token 接入服务生成的用户token ,fileDownload 返回的Em_FileDownload_Errid.token
	 * 
	 */
    public boolean setSessionInfo(short sessionId ,String sessionKey ,short sessionPort ,String sessionHost ,String token) {
    	// Not logged, since sessionKey and token are passed through here.
    	return mLogin.setSessionInfo(sessionId, sessionKey, sessionPort, sessionHost, token);
    }
	
	public long tryNetSDKConnect(final String devId, int channel, boolean m_bSetByApp, int[] nReseverCnt0) {

		Logger.d(tag, "LCSDK_Login tryNetSDKConnect");

		return mLogin.tryNetSDKConnect(devId, channel, m_bSetByApp, nReseverCnt0);
	}
	
	public void uninit() {
		mLogin.uninit();
	}
}
