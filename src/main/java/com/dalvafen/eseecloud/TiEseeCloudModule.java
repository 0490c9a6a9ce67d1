/*
 * Exposes a Titanium JavaScript module that covers QR code creation and scanning, Wi-Fi lookups,
 * LAN discovery, smart-link sending and P2P device sessions through NativeSdk, plus a few file
 * helpers. JavaScript calls the public methods, and long work is handed to ThreadPoolService or a
 * plain thread. Results come back only as fired events, each sent only when a listener is
 * registered. The module is also the callback listener for NativeSdk and the barcode handler, and
 * those callbacks become events. A device session runs checkDevState, then createReqchl with the
 * returned p2phandler, then sendReqInfo with the vconhandle, and ends with cancelReqchl and
 * closeDevState.
 */
package com.dalvafen.eseecloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;

import com.juan.listener.LanSearchDeviceListener;
import com.juan.listener.NetSpeedListener;
import com.juan.listener.VconRecvListener;
import com.juan.video.NativeSdk;
import com.juan.video.ThreadPoolService;
import com.dalvafen.qr.BarCodeActivity;
import com.dalvafen.qr.BarCodeResultHandler;
import com.dalvafen.qr.BarCodeResultListener;
import com.dalvafen.qr.BarCodeRuntimeExceptionCallback;
import com.dalvafen.qr.EncodingUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;
import org.json.JSONException;
import org.json.JSONObject;

public class TiEseeCloudModule extends KrollModule  implements BarCodeResultListener,
                                                        VconRecvListener,
                                                        LanSearchDeviceListener,
                                                        NetSpeedListener,
                                                        BarCodeRuntimeExceptionCallback    
{
    private static final String LCAT = "TiEseeCloudModule";
    
    /**
     * Set only by onAppCreate, so getExternalFilesDir, startSmartLink and checkDevState depend on
     * that call having happened first.
     */
    private static TiApplication m_app;
    private Activity activity;
    /**
     * Volatile because endSmartLink clears it on the caller's thread while the smart-link loop
     * reads it on a pool thread.
     */
    private volatile boolean isSmartLink;
    private WifiManager wifi;
    private NativeSdk connector;
    /**
     * Written by the search runnable and read by the device-found callback, so per-device events
     * carry false until SearchDevice has returned 0.
     */
    private boolean searchEnding = false;
    
    /**
     * Holds the latest value from onNetSpeed and stays 0 until the first callback arrives.
     */
    private int netSpeed;
    //connect
    String devId;
    String devIp;
    int port = 0;
    String user ;
    String pwd ;
    String verify ;
    
    public TiEseeCloudModule()
    {
        connector = NativeSdk.instance(activity);
        connector.setNetSpeedListener(this);
    }

    public static void onAppCreate(TiApplication app)
    {    	
        m_app = app;
        Log.d(LCAT, "inside onAppCreate");
    }
        
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }
    
/******   ****************以下为二维码***********************************************************************/    
	public void CreateBarcode(Object[] args){
    	// The text is encoded into a QR bitmap, which EncodingUtil writes out; the event reports
    	// the resulting file name with the fixed format "QRCode".
    	String text = (String) args[0];
    	Bitmap bitmap = EncodingUtil.createQRCodeImage(text);
    	String fileName = EncodingUtil.createQRCodeFile(bitmap);
    	if(this.hasListeners("CreateBarcode"))
    	{
    		HashMap<String, Object> event = new HashMap<String, Object>();
    		event.put("file", fileName);
    		event.put("format", "QRCode");
            fireEvent("CreateBarcode", event);
    	}
    }
    
    //ScanBarcode
	public void  ScanBarcode(HashMap rec)
      {
	     // barSize must arrive as an Integer; it is unboxed and widened to float for the bundle.
	     String barHint = (String) rec.get("barHint");
		 float barSize = (Integer) rec.get("barSize");
		 // This module is registered as both the result listener and the runtime on the shared
		 // handler, so the scan result reaches result() and failures reach
		 // RuntimeExceptionCallback.
		 BarCodeResultHandler h = BarCodeResultHandler.getInstance();
		 h.setListener(this);
		 h.runtime=this;
		 Activity activity=TiApplication.getAppCurrentActivity();
		 Intent intent = new Intent(activity, BarCodeActivity.class);
		 Bundle bundle = new Bundle();
		 bundle.putString("barHint", barHint);
		 bundle.putFloat("barSize", barSize);
		 intent.putExtras(bundle);
		 activity.startActivity(intent);
    }
    
    public int checkPermission(HashMap rec) {
  		    String check=null;
  		    // Returns -1 when no permission key is given; otherwise it returns Android's check
  		    // result, 0 for granted or -1 for denied.
  		    int result = -1;
  		    if(rec.containsKey("permission"))
  		    check=(String)rec.get("permission");
  		    if(check!=null)
  		      result = this.getActivity().checkCallingOrSelfPermission(check);
           return result;
       }
    
	/*
	 * ScanBarcode callback function, it can get the result text 
	 */
	@Override
	public void result(String result) {
		Log.d("ScanBarcode", "ScanBarcode: "+ result);
		// Delivers the text decoded by BarCodeActivity to JavaScript as the ScanBarcode event.
		if(this.hasListeners("ScanBarcode"))
		{
			HashMap<String, Object> event = new HashMap<String, Object>();
			event.put("text", result);
			Log.d("scanResult", "find js callback: "+result);
			fireEvent("ScanBarcode", event);
		}
	}
	
    public String GetSSID(Object[] args){
        String ssid;
        WifiManager wifi = (WifiManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);  
        if (wifi.isWifiEnabled()) {
            WifiInfo info = wifi.getConnectionInfo();  
            ssid = info.getSSID();
            // Android reports a named network wrapped in quotes. For example, "\"Lab\"" becomes
            // Lab, and a value without both quotes is returned as is.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1,ssid.length()-1);
            }
        }else  ssid = "NOT FOUND";
        return ssid;
    }
	
    public void SendMessage(Object[] args){
    	// args[0] is an array: message at index 0, address string at 1 and port as a decimal
    	// string at 2, so "8000" becomes port 8000.
    	Object[] list = (Object[]) args[0];
    	// The wifi field is set before the thread starts because MulticastThread creates its
    	// multicast locks from it.
    	wifi = (WifiManager) TiApplication.getAppRootOrCurrentActivity().getSystemService(Context.WIFI_SERVICE);        
        Log.d("组播","启动组播线程");
        MulticastThread run = new MulticastThread((String) list[0],(String)list[1],Integer.parseInt((String)list[2]));
        Thread thread = new Thread(run);
        thread.start();
    }
    
    public String getExternalFilesDir(){
    	// Returns the app-specific external files directory, creating it first if it is missing.
    	File f = m_app.getExternalFilesDir(null);
        if(!f.exists()){
        	f.mkdirs();
        }
    	return f.getAbsolutePath();
    }
        
    public void lanSearchAllDev(){
    	//局域网搜索
    	connector = NativeSdk.instance(getActivity());
    	connector.setLanSearchDeviceListener(this);
    	searchEnding = false;
    	ThreadPoolService.instance().sumbit(new Runnable(){

			@Override
			public void run() {
				int ret = connector.SearchDevice();
				// Only a return of 0 sends the final event with searchEnding true; any other
				// return sends no closing event.
				if (ret == 0){
					searchEnding = true;
					if(hasListeners("lanSearchAllDev")){
				    	HashMap event = new HashMap();
						event.put("searchEnding", searchEnding);
				    	fireEvent("lanSearchAllDev", event);
				    } 
				}
				
			}
    		
    	});	
    }

    @Override
    public void onLanSearchDeviceListener(String eseeId, String ip, int port, int maxCh, String devModel) {
        // A put that fails is only logged, so the event can carry a partial JSON object.
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("id", eseeId);
            deviceInfo.put("ip", ip);
            deviceInfo.put("maxChlCount", maxCh);
            deviceInfo.put("devType", devModel);
            deviceInfo.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(hasListeners("lanSearchAllDev")){
        	HashMap event = new HashMap();
			event.put("searchEnding", searchEnding);
            event.put("deviceInfo", deviceInfo.toString());
        	fireEvent("lanSearchAllDev", event);
        }
    }
        
    public void setErrorTextDict(HashMap rec){
    }
    
    public void startSmartLink(HashMap rec){
    	//startSmartLink
    	final String message = (String) rec.get("smartLinkMsg");
    	// Values must arrive as Integer or the cast throws before the loop starts.
    	int smartTime = (Integer) rec.get("smartLinkTime");
    	connector = NativeSdk.instance(m_app);
    	ThreadPoolService.instance().sumbit(new Runnable(){

			@Override
			public void run() {
				isSmartLink = true;
				
				// Calls smartLink repeatedly with no delay until endSmartLink clears the flag.
				// Each nonzero return fires smartLinkCallBack with that code.
				while(isSmartLink){
					int sendRet = connector.smartLink(message);
					if( sendRet != 0) {
						if(hasListeners("smartLinkCallBack")){
					    	HashMap event = new HashMap();
							event.put("smartLinkCallBack", sendRet);
					    	fireEvent("smartLinkCallBack", event);
					    }
					}
				}
			}
    		
    	});	
    }
    
    public void endSmartLink(){
        isSmartLink = false;
    }
    
    public void smartLinkack(){
    	connector.smartLinkack();
    }
    
    public void checkDevState(HashMap rec){
        //userName userPwd verify check设备
    	
    	if(rec.containsKey("devId"))
    	{
    		devId =(String)rec.get("devId");
    		devIp =(String)rec.get("devIp");
    		port =(Integer)rec.get("port");
    		user =(String)rec.get("user");
    		pwd =(String)rec.get("pwd");
    		verify =(String)rec.get("verify");
    	}
    	ThreadPoolService.instance().sumbit(new Runnable(){
    		
			@Override
			public void run() {
				String devid;
				// The event id uses devIp when it is non-empty and falls back to devId otherwise.
				if(devIp == null || devIp.length() == 0)
				   devid = devId;
				else
					devid = devIp;
   
				connector = NativeSdk.instance(m_app);
				int p2pHandle = connector.Connect(devId, devIp, port, user, pwd, verify);
		        if(hasListeners("checkDevStatecallback")){
		        	HashMap event = new HashMap();
		        	// Handles from -3 to 2 are passed through as the state. Any other handle
		        	// reports state 0. For example, handle 57 gives state 0 and p2phandler 57,
		        	// while -2 gives state -2.
		        	if(p2pHandle <= 2 && p2pHandle >= -3){ 
		        		event.put("state", p2pHandle);
		        		event.put("p2phandler", p2pHandle);
			        	event.put("id", devid);
		        	}else{
		        		event.put("state", 0);
		        		event.put("p2phandler", p2pHandle);
			        	event.put("id", devid);
			        }
		        	fireEvent("checkDevStatecallback", event);
		        }
			}
    		
    	});	
    }
    
    //createReqchl
    public int createReqchl(HashMap rec){
    	// A missing key leaves the handle at 0, which skips VconCreate and returns 0.
    	int p2pHandle = 0;
    	if(rec.containsKey("p2phandler"))
    	{
        	p2pHandle = (Integer)rec.get("p2phandler");
    	}
    	int i;
    	if(p2pHandle == 0){
    		Log.d("p2pHandle","this p2pHandle is inav");
    		i = 0;
    	}else{
    	// Registering the listener first routes replies on the new channel to onVconRecvListener
    	// as reqInfoCallback events.
    	connector.setVconListener(this);
        i = connector.VconCreate(p2pHandle);
        }
        return i;
    }
    //sendReqInfo
    public void sendReqInfo(HashMap rec){
		String reqjson = null;
		int vconHandle = 0;
    	if(rec.containsKey("reqjson"))
    	{
    		reqjson = (String)rec.get("reqjson");
    		// vconhandle is read only when reqjson is present; otherwise nothing is sent.
    		vconHandle = (Integer)rec.get("vconhandle");
    	}    
    	if(reqjson == null){
    		Log.d("reqjson","this reqjson is null");
    	}else{
    		// Bytes use the platform default charset, so the length passed matches the encoded
    		// bytes rather than the character count.
    		connector.VconSend(vconHandle, reqjson.getBytes().length, reqjson.getBytes());
    	}   	
    }
    //cancelReqChl
    public void cancelReqchl(HashMap rec){
    	int vconHandle = 0;
    	if(rec.containsKey("vconhandle"))
    	{
    		vconHandle = (Integer)rec.get("vconhandle");
    	}
    	// 0 means no handle was given, so the native destroy is skipped.
    	if(vconHandle == 0){
    		Log.d("vconHandle","this vconhandle is 0");
    	}else{
    		connector.VconDestory(vconHandle);
    	}  	
    }
    //closeDevState
    public void closeDevState(HashMap rec){
		int p2phandler = 0;
    	if(rec.containsKey("p2phandler"))
    	{
    		p2phandler = (Integer)rec.get("p2phandler");
    	}
    	// A zero or missing handler skips CloseConnect.
    	if(p2phandler != 0){
    		connector.CloseConnect(p2phandler);
    	}
    }
    
  //sendMessage
    class MulticastThread implements Runnable {
        
        private String  sendmsg;
        private String  intadd;
        private int  port;
        MulticastThread(String sendmsg,String intadd,int port){
        	this.sendmsg = sendmsg;
        	this.intadd = intadd;
        	this.port = port;
        }
        @Override
        public void run() {
        	// The broadcast and multicast phases run one after the other on this thread, and each
        	// listens for replies for about one second.
        	Broadcast();
            Multicast();        
        }
        public void Multicast(){	
        	// 数据
	        byte[] data =sendmsg.getBytes();// 组播的封包发送的入口点，无论是客户机还是服务器，都必须有家组播组的操作。
	        // The lock lets Wi-Fi deliver multicast packets to this app while the socket is open;
	        // it is released after the socket closes.
	        WifiManager.MulticastLock multicastLock= wifi.createMulticastLock("EseeNetCordovaPlugin");	        
	        multicastLock.acquire();
	        MulticastSocket socket = null;
	        try {
	            socket = new MulticastSocket(port); // 关闭本地回环
	            socket.setLoopbackMode(true);
	
	            // The group address comes from the eseecloud.multicast system property and
	            // defaults to 224.2.3.4. The port is the one passed to SendMessage.
	            InetAddress address = InetAddress.getByName(System.getProperty("eseecloud.multicast", "224.2.3.4"));// 这里的ip地址224.2.3.4必须设置为多播地址
	            socket.joinGroup(address); // 组播组，组播组是D类ip，范围在224.0.0.0到239.255.255.255
	
	            DatagramPacket packet= new DatagramPacket(data, data.length, address, port);
	            socket.send(packet);
	            Log.d("组播","组播包已经发了");
	            
	            // Each receive waits at most 1000 ms. When no reply arrives,
	            // SocketTimeoutException, an IOException, leaves the loop through the catch.
	            socket.setSoTimeout(1000);
	            long time = System.currentTimeMillis();
	            long waiting;
	            do {
		            byte buffer[] = new byte[2048];
		            DatagramPacket recPacket= new DatagramPacket(buffer, buffer.length);
		            Log.d("组播","正在接受组播包等待一秒");
		            socket.receive(recPacket);	            
		            Log.d("组播","接受完组播包");
	         
                    String reply = new String(buffer, 0, recPacket.getLength(), "UTF-8");
                    Log.d("组播",  "回调到js:" +reply);
            		
			        if (hasListeners("SendMessage")) {
			        	HashMap<String, Object> event = new HashMap<String, Object>();
			        	event.put("data", reply);
			        	Log.d("jsListener", "ok i get this js listener");
			        	fireEvent("SendMessage", event);
			        }
			        // Replies keep being read until one second has passed since the send, and each
			        // one fires a SendMessage event.
			        waiting = System.currentTimeMillis() - time;
	            }while(waiting < 1000);

	        } catch (IOException e) {
	            e.printStackTrace();

	        } finally {
	            if (socket != null) socket.close();
	        }
	        multicastLock.release();
        }
        
public void Broadcast(){
    // 数据
    byte[] data =sendmsg.getBytes();
    WifiManager.MulticastLock multicastLock= wifi.createMulticastLock("EseeNetCordovaPlugin");    
    multicastLock.acquire();
    DatagramSocket udpSocket = null;
        try {
            udpSocket = new DatagramSocket();
            udpSocket.setBroadcast(true);
                // The target comes from the eseecloud.broadcast system property and defaults to
                // the limited broadcast address.
                InetAddress address = InetAddress.getByName(System.getProperty("eseecloud.broadcast", "255.255.255.255"));
                DatagramPacket packet= new DatagramPacket(data, data.length, address, port);
                udpSocket.send(packet);
                Log.d("广播","广播包已经发了");
                udpSocket.setBroadcast(true);

                // The same one-second receive window as the multicast phase applies, ending either
                // by elapsed time or by a receive timeout.
                udpSocket.setSoTimeout(1000);
                long time = System.currentTimeMillis();
                long waiting;
                do {
                    byte buffer[] = new byte[2048];
                    DatagramPacket recPacket= new DatagramPacket(buffer, buffer.length);

                    //接收
                    Log.d("广播","正在接受广播包等待一秒");
                    udpSocket.receive(recPacket);
                    Log.d("广播","接收到一个设备回复的广播包");

                    //读数据
                    String reply = new String(buffer, 0, recPacket.getLength(), "UTF-8");
                    Log.d("广播",  "回调到js:" +reply);

                    //传递数据
                    if (hasListeners("SendMessage")) {
                        HashMap<String, Object> event = new HashMap<String, Object>();
                        event.put("data", reply);
                        Log.d("jsListener", "ok i get this js listener");
                        fireEvent("SendMessage", event);
                    }
                    waiting = System.currentTimeMillis() - time;
                }while(waiting < 1000);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (udpSocket != null) udpSocket.close();
        }
        multicastLock.release();
}
    }

	@Override
	public void onVconRecvListener(int p2pHandle, byte[] buffer) {
		String json = null;
		try {
			// If decoding fails, json stays null and the event is still fired with a null info
			// value.
			json = new String(buffer, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        if(this.hasListeners("reqInfoCallback"))
            {
            	HashMap<String, Object> event = new HashMap<String, Object>();
        		event.put("info", json);
                fireEvent("reqInfoCallback", event);
            }
	}
    
	@Override
	public void onNetSpeed(int len) {
		Log.d("Model","the network len1:"+len);
		// Cached so GetNetSpeed can return the last value without waiting for a callback.
		netSpeed = len;
		if(this.hasListeners("netSpeed")){
			Log.d("Model","the network len2:"+len);
    		HashMap event = new HashMap();	
    		event.put("netSpeed", len);
    		fireEvent("netSpeed", event);
    	}
	}
	
	public int GetNetSpeed(){
		return netSpeed;
	}

	@Override
	public void RuntimeExceptionCallback() {
		if(this.hasListeners("runTimeException"))
		{
			// Sent with an empty string as the event data.
			fireEvent("runTimeException", "");
		}
	}
	
	
	public String getSDCarePath(){
		String sdpath = Environment.getExternalStorageDirectory().toString();
		return sdpath;
	}
	
	public boolean mkdir(HashMap rec){
		String dir = (String) rec.get("dir");
		File file = new File(dir);
		if (!file.exists()) {
			// Creates only the last path element. The result is false when the directory already
			// exists or a parent is missing.
			if(file.mkdir()){
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
	
	public boolean createNewFile(HashMap rec){
		String fileName = (String) rec.get("fileName");
		File file = new File(fileName);
		// Returns false when the file already exists or creation throws; a missing parent
		// directory makes createNewFile throw.
		if (!file.exists()) {
			try {
				file.createNewFile();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
				return false;
		}else {
			return false;
		}
	}
	
	public boolean scanFile(HashMap rec){
		String scanFile = (String) rec.get("fileScan");
		File file = new File(scanFile);
		return file.exists();
	}
	
	public boolean moveFile(HashMap rec){
		String fileName = (String) rec.get("fileName");
		String moveName = (String) rec.get("moveName");
		File file = new File(fileName);
		File move = new File(moveName);
		if(file.exists()){
			// Relies on File.renameTo, which returns false rather than throwing when the move
			// fails, such as across filesystems.
			if(file.renameTo(move)){
				return true;
			}			
		}
		return false;
	}
}
