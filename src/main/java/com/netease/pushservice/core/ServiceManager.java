/*
 * Coordinates an app with a separate push message service reached through the IMessageService
 * binder interface. One of the init overloads must run first, because startService, getProperty
 * and every request method do nothing while isInited is false. startService either starts the
 * service and binds when a SERVICE_CONNECT broadcast arrives, or binds directly when Utils reports
 * an installed service version. register, bindAccount, cancelBind, sendMessage and reportInfo all
 * go through processHandler. It calls the service at once when connected, or otherwise queues the
 * call until a connect broadcast or bind callback. Receivers and handlers are kept per Context, so
 * removeEventHandler must be called with the same Context to unregister them.
 */
package com.netease.pushservice.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;
import com.netease.pushservice.receiver.SystemMessageReceiver;
import com.netease.pushservice.utils.ConfigManager;
import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceManager {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static ServiceManager serviceManager;

	private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; processHandler picks its
	 * branch from whether this is null and connected.
	 */
	private IMessageService service;

	private ConfigManager config;

	private boolean isInited;

	/**
	 * Handlers waiting for the next onServiceConnected; each runs once and the map is then
	 * emptied.
	 */
	private Map<Context, List<EventHandler>> serviceBindMap;

	/**
	 * Handlers waiting for the next onServiceDisconnected, emptied after they run.
	 */
	private Map<Context, List<EventHandler>> serviceUnBindMap;

	private Map<Context, List<SystemMessageReceiver>> receiverMap;
	
	/**
	 * Becomes true only after a disconnect; processHandler rebinds on its own only when the
	 * service is null and this flag is set.
	 */
	private boolean isServiceLost;
	
	/**
	 * Suffix of the bind action, so a value of 3 binds to
	 * "netease.pomelo.push.canon.messageservice_V3". hasService and checkService update it.
	 */
	private int serviceVersion = 1;

	/**
	 * Passed to a newly started service as the "logLevel" extra.
	 */
	private static int level = 0;

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.i(LOGTAG,"onServiceConnected() --> Service is binded successfully.");
			ServiceManager.this.service = IMessageService.Stub.asInterface(service);
			isServiceLost = false;
			// Queued calls are fired only after service is assigned, so their rpcInvoke sees a
			// non-null service.
			Utils.processEvent(serviceBindMap, EventType.SERVICE_BIND);
			serviceBindMap.clear();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.i(LOGTAG,"onServiceDisconnected() --> Service is disconnect.");
			service = null;
			isServiceLost = true;
			Utils.processEvent(serviceUnBindMap, EventType.SERVICE_UNBOUND);
			serviceUnBindMap.clear();
		}
	};

	private ServiceManager() {
		LogUtil.d(LOGTAG, "ServiceManager()...");
		serviceBindMap = new HashMap<Context, List<EventHandler>>();
		serviceUnBindMap = new HashMap<Context, List<EventHandler>>();
		receiverMap = new HashMap<Context, List<SystemMessageReceiver>>();
	}

	public static ServiceManager getInstance() {
		LogUtil.d(LOGTAG, "getInstance()...");
		if (serviceManager == null) {
			serviceManager = new ServiceManager();
		}
		return serviceManager;
	}

	public void init(Context context) {
		LogUtil.d(LOGTAG, "init()...");
		config = new ConfigManager(context);
		isInited = true;
	}

	public void init(String host, int port, Context context) {
		LogUtil.d(LOGTAG, "init()...");
		config = new ConfigManager(host, port, context);
		isInited = true;
	}

	public void startService(final Context context) {
		LogUtil.d(LOGTAG, "startService()...");
		if (!isInited) {
			LogUtil.i(LOGTAG,"service manager is not inited.");
		} else {
			// hasService also stores the reported version in serviceVersion, which bindService
			// then uses.
			if (!hasService(context)) {
				LogUtil.d(LOGTAG, "start service directly");
				// Registered before the service is started, so a SERVICE_CONNECT broadcast that
				// arrives afterwards leads to bindService.
				addBindServiceListener(context);
				LogUtil.i(LOGTAG,"startService() --> Create a new service.");
				Thread serviceThread = new Thread(new Runnable() {
					@Override
					public void run() {
						LogUtil.d(LOGTAG, "startService() --> Start a push message service.");
						Intent intent = new Intent();
						// Starting always uses the V1 action, while binding uses the cached
						// serviceVersion.
						intent.setAction("netease.pomelo.push.canon.messageservice_V1");
						intent.setPackage(context.getPackageName());
						intent.putExtra("logLevel", level);
						try {
							// A failure to start is only logged; the SERVICE_CONNECT receiver
							// stays registered.
							context.startService(intent);
						} catch (Exception e) {
							LogUtil.e(LOGTAG,"startService() --> start push message service failed", e);
						}
					}
				});
				serviceThread.start();
			} else {
				LogUtil.d(LOGTAG, "bind service directly");
				bindService(context);
			}
		}
	}

	private void addBindServiceListener(final Context context) {
		LogUtil.d(LOGTAG, "addBindServiceListener()...");
		addEventHandler(context, EventType.SERVICE_CONNECT, new EventHandler() {
			@Override
			public void processEvent(Event event) {
				LogUtil.i(LOGTAG,"processEvent() --> Bind a push message service.");
				bindService(context);
			}
		});
	}

	private void bindService(Context context) {
		LogUtil.d(LOGTAG, "bindService()...");
		String serviceName = "netease.pomelo.push.canon.messageservice_V" + serviceVersion;
		Intent intent = new Intent();
		intent.setAction(serviceName);
		// Targets the package Utils reports, falling back to this app's own package when that is
		// null.
		if (Utils.getPackageName(context) != null){
			intent.setPackage(Utils.getPackageName(context));
		} else {
			intent.setPackage(context.getPackageName());
		}
		LogUtil.d(LOGTAG, "bind service is : " + serviceName);
		// The application context keeps the binding independent of the caller's lifecycle.
		// BIND_AUTO_CREATE creates the service if it is not running.
		context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public String getProperty(String property) {
		LogUtil.d(LOGTAG, "getProperty()...");
		if (!isInited) {
			LogUtil.i(LOGTAG,"service manager is not inited.");
			return null;
		}
		return config.getProperty(property);
	}
	
	/**
	 * A reported version of 0 returns false and leaves serviceVersion unchanged. A version of 2
	 * returns true and sets serviceVersion to 2.
	 */
	private boolean hasService(Context context){
		LogUtil.d(LOGTAG, "hasService()...");
		int version = Utils.getServiceVersion(context);
		
		if (version < 1){
			LogUtil.d(LOGTAG, "try to start new service");
			return false;
		} else{
			LogUtil.d(LOGTAG, "no need to start new service");
			serviceVersion = version;
		}
		
		return true;
	}
	
	private void checkService(Context context){
		LogUtil.d(LOGTAG, "checkService()...");
		int version = Utils.getServiceVersion(context);
		// Takes a version of 1 or more that Utils reports. Used just before rebinding after a lost service.
		if (version >= 1 && serviceVersion != version){
			serviceVersion = version;
		}
	}

	/**
	 * Changes local logging and the level handed to a service started afterwards.
	 */
	public static void setLoggerLevel(int level) {
		LogUtil.setLevel(level);
		ServiceManager.level = level;
	}
	
	/**
	 * Passing false leaves both levels as they were.
	 */
	public static void setDebugModel(boolean isDebug){
		if (isDebug){
			LogUtil.setLevel(Log.DEBUG);
			ServiceManager.level = Log.DEBUG;
		}
	}

	public void unboundService(Context context) {
		LogUtil.d(LOGTAG, "unboundService()...");
		context.getApplicationContext().unbindService(connection);
	}

	private void registerReceiver(Context context, SystemMessageReceiver systemReceiver, boolean isService) {

		LogUtil.d(LOGTAG, "registerReceiver()...");

		IntentFilter sysFilter = new IntentFilter();
		// Service-wide events use one fixed action. Per-request receivers use the configured
		// domain plus "/sys_G7", so with domain d the action is d + "/sys_G7".
		if (isService){
			sysFilter.addAction("com.netease.pushservice.core.PushMessageServiceCanon_V_G7");
		}
		else{
			sysFilter.addAction(getDomain() + "/sys_G7");
		}

		// With a null receiver the filter is built but nothing is registered.
		if (systemReceiver != null) {
			context.registerReceiver(systemReceiver, sysFilter);
		}

	}

	public String getDomain() {
		LogUtil.d(LOGTAG, "getDomain()...");
		return getProperty("NETEASE_DOMAIN");
	}

	public void addEventHandler(Context context, EventType type, EventHandler handler) {
		LogUtil.d(LOGTAG, "addEventHandler()...");
		
		// SERVICE_BIND and SERVICE_UNBOUND handlers wait in maps for the connection callbacks. The
		// broadcast-driven types each register their own receiver immediately.
		switch (type) {
		case SERVICE_BIND:
			Utils.addEvent(serviceBindMap, context, handler);
			break;
		case SERVICE_CONNECT:
		case SERVICE_DISCONNECT:
		case SERVICE_SEND_FAILED:
		case SERVICE_CONNECT_FAILED:
		case SERVICE_HEARTBEAT_FAILED:
			generateReceiver(context, handler, true,type.toString());
			break;
		case SERVICE_UNBOUND:
			Utils.addEvent(serviceUnBindMap, context, handler);
			break;
		default:
			LogUtil.d(LOGTAG, "there is no such event type.");
			break;
		}
	}
	
	private void generateReceiver(Context context, EventHandler handler,boolean isService, String id){
		LogUtil.d(LOGTAG, "generateReceiver()...");
		
		SystemMessageReceiver receiver = new SystemMessageReceiver();
		receiver.setHandler(handler);
		// Per-request receivers are tagged with the message id, and service-event receivers with
		// the event type name.
		if (!isService){
			receiver.setId(id);
		}
		else{
			receiver.setType(id);
		}
		
		registerReceiver(context, receiver,isService);
		
		List<SystemMessageReceiver> list;
		// Each call appends a new receiver, so adding the same handler twice registers two
		// receivers.
		if (!receiverMap.containsKey(context)) {
			list = new ArrayList<SystemMessageReceiver>();
		} else {
			list = receiverMap.get(context);
		}
		list.add(receiver);
		receiverMap.put(context, list);
	}

	/**
	 * Unregisters every receiver added for this Context and drops its pending bind and unbind
	 * handlers.
	 */
	public void removeEventHandler(Context context) {
		LogUtil.d(LOGTAG, "removeEventHandler()...");
		List<SystemMessageReceiver> list = receiverMap.get(context);
		if (list != null) {
			for (SystemMessageReceiver sr : list) {
				context.unregisterReceiver(sr);
			}
			receiverMap.remove(context);
		}
		serviceBindMap.remove(context);
		serviceUnBindMap.remove(context);
	}

	public void register(final Context context, String domain, String productKey, String productVersion, Map<String, String> params, EventHandler handler) {
		LogUtil.d(LOGTAG, "register()...");

		// Records the domain under this app's package name in register_domain.dat.
		FileUtil.writeProperty("register_domain.dat", getPackageName(context), domain);
		// The generated id comes first in args, and processHandler uses it to key the result
		// receiver.
		final String rid = Utils.generateMsgId(MessageType.register);
		try {
			processHandler(context, handler, EventType.REGISTER, params, false, rid, domain, productKey, productVersion);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG,"register failed --> remote exception");
		}

	}

	public void bindAccount(final Context context, String account, String domain, String productKey, String productVersion, String signature, String nonce, String expireTime, boolean isLogined, Map<String, String> params, EventHandler handler) {
		LogUtil.d(LOGTAG, "bindAccount()...");

		config.setProperty("com.netase.pomelo.signature_G7" + domain + ":" + account, signature);

		// If ConfigManager reports the key as missing, the timestamp is seeded with "0"; an
		// existing timestamp is kept.
		if (config.getProperty("com.netase.pomelo.timestamp_G7" + domain + ":" + account).equals("value not exist.")) {
			config.setProperty("com.netase.pomelo.timestamp_G7" + domain + ":" + account, "0");
		}

		FileUtil.writeProperty("register_domain.dat", getPackageName(context), domain);

		final String bid = Utils.generateMsgId(MessageType.bind);
		try {
			// The eight strings here line up with the eight positional reads in rpcInvoke's
			// BIND_ACCOUNT case: id, account, domain, productKey, productVersion, signature,
			// nonce, expireTime.
			processHandler(context, handler, EventType.BIND_ACCOUNT, params, isLogined, bid, account, domain, productKey, productVersion, signature, nonce, expireTime);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG,"bind failed --> remote exception");
		}

	}

	public void cancelBind(final Context context, String domain, String account, EventHandler handler) {
		LogUtil.d(LOGTAG, "cancelBind()...");

		// The stored signature is blanked before the service is told to cancel.
		config.setProperty("com.netase.pomelo.signature_G7" + domain + ":" + account, "");
		// Sent as a start-service intent, which does not depend on the binding being up.
		sendCancleBindToService(context, domain, account);
		final String cid = Utils.generateMsgId(MessageType.cancel_bind);
		try {
			processHandler(context, handler, EventType.CANCEL_BIND_ACCOUNT, null, false, cid, domain, account);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG,"cancel bind account failed --> remote exception");
		}
	}

	public void sendMessage(final Context context, String domain, Map<String, String> params, EventHandler handler) {
		LogUtil.d(LOGTAG, "sendMessage()...");
		final String sid = Utils.generateMsgId(MessageType.ordinary);
		try {
			processHandler(context, handler, EventType.SEND_MESSAGE, params, false, sid, domain);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG,"send ordinary message failed --> remote exception");
		}
	}
	
	public void reportInfo(final Context context, String domain, Map<String, String> params, EventHandler handler){
		LogUtil.d(LOGTAG, "reportInfo()...");
		final String rid = Utils.generateMsgId(MessageType.reportInfo);
		try {
			processHandler(context, handler, EventType.REPORT_INFORMATION, params, false, rid, domain);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG,"report information failed --> remote exception");
		}
	}

	public void ackMessage(Context context, String domain, String message) {
		// Reads the version from Utils each time rather than using the cached serviceVersion.
		int version = Utils.getServiceVersion(context);
		Intent intent = new Intent();
		intent.setAction("netease.pomelo.push.canon.messageservice_V" + version);

		// A null or empty domain or message is logged and nothing is sent.
		if (domain == null || domain.equals("") || message == null || message.equals("")) {
			LogUtil.e(LOGTAG,"ack message parameter is error.");
		} else {
			intent.putExtra("pomelo_ack_domain", domain);
			intent.putExtra("pomelo_ack_message", message);
			if (Utils.getPackageName(context) != null){
				intent.setPackage(Utils.getPackageName(context));
			} else {
				intent.setPackage(context.getPackageName());
			}
			context.startService(intent);
		}
	}

	private void processHandler(final Context context, final EventHandler handler, final EventType type, final Map<String, String> map, final boolean overWrite,
			final String... args) throws RemoteException {
		LogUtil.d(LOGTAG, "processHandler()...");
		if (!isInited) {
			LogUtil.i(LOGTAG,"service manager is not inited.");
		} else {
			// If connected, the call goes out now; otherwise it is wrapped in a handler for later.
			if (service != null && service.isConnected()) {
				rpcInvoke(type, map, overWrite, args);
			} else if (service != null) {
				// 判断服务启动了吗
				if (!hasService(context) || serviceVersion == 1) {
					addEventHandler(context, EventType.SERVICE_CONNECT, new EventHandler() {
						@Override
						public void processEvent(Event event) {
							try {
								rpcInvoke(type, map, overWrite, args);
							} catch (RemoteException e) {
								LogUtil.d(LOGTAG, "rpc invoke failed --> remote exception");
							}
						}
					});
				} else {
					addEventHandler(context, EventType.SERVICE_BIND, new EventHandler() {
						@Override
						public void processEvent(Event event) {
							try {
								rpcInvoke(type, map, overWrite, args);
							} catch (RemoteException e) {
								LogUtil.d(LOGTAG, "rpc invoke failed --> remote exception");
							}
						}
					});
					bindService(context);
				}
			} else {
				// The call is queued for the next bind. A rebind starts here only after a lost
				// service; otherwise it relies on a bind already under way.
				addEventHandler(context, EventType.SERVICE_BIND, new EventHandler() {
					@Override
					public void processEvent(Event event) {
						try {
							rpcInvoke(type, map, overWrite, args);
						} catch (RemoteException e) {
							LogUtil.d(LOGTAG, "rpc invoke failed --> remote exception");
						}
					}
				});
				if (isServiceLost){
					checkService(context);
					bindService(context);
				}
			}
			// The result receiver is registered even when the call itself is deferred. It is keyed
			// by args[0], the generated message id.
			if (type != EventType.OFFLINE_MESSAGE){
				generateReceiver(context, handler,false, args[0]);
			}
		}
	}

	private void rpcInvoke(EventType type, Map<String, String> map, boolean overWrite, String... args) throws RemoteException {
		LogUtil.d(LOGTAG, "rpcInvoke()...");
		if (this.service != null) {
			// Java evaluates arguments left to right, so each index++ reads the next element of
			// args in order.
			int index = 0;
			try {
				switch (type) {
				case REGISTER:
					service.register(args[index++], args[index++], args[index++], args[index++], map);
					break;
				case BIND_ACCOUNT:
					service.bindAccount(args[index++], args[index++], args[index++], args[index++], args[index++], args[index++], args[index++], args[index++], overWrite, map);
					break;
				case CANCEL_BIND_ACCOUNT:
					service.cancelBind(args[index++], args[index++], args[index++]);
					break;
				case SEND_MESSAGE:
					service.sendMessage(args[index++], args[index++], map);
					break;
				case REPORT_INFORMATION:
					service.reportInfo(args[index++], args[index++], map);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				LogUtil.e(LOGTAG,"rpc invoke failed --> " + type, e);
			}
		}
	}

	private String getPackageName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Looks up this app's own package through PackageManager and returns the name from the
			// PackageInfo.
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(LOGTAG,"get package name failed --> package name not found exception", e);
		}
		LogUtil.i(LOGTAG,packageInfo.packageName);
		return packageInfo.packageName;
	}

	private void sendCancleBindToService(Context context, String domain, String user) {
		int version = Utils.getServiceVersion(context);
		Intent intent = new Intent();
		intent.setAction("netease.pomelo.push.canon.messageservice_V" + version);
		if (Utils.getPackageName(context) != null){
			intent.setPackage(Utils.getPackageName(context));
		} else {
			intent.setPackage(context.getPackageName());
		}
		// The value joins domain and user with a colon, as in "d:u".
		intent.putExtra("com.netease.pomelo.cancle_bind_G7", domain + ":" + user);
		context.startService(intent);
	}
}
