/*
 * Stand-in for the camera vendor's P2P SDK (no registry serves it): only the members that the
 * module calls. The device link is a plain in-memory table of stand-in devices that a run or a
 * test fills; the renderer's stand-in reads the same table.
 */
package com.juan.video;

import android.content.Context;

import com.juan.listener.LanSearchDeviceListener;
import com.juan.listener.NetSpeedListener;
import com.juan.listener.VconRecvListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeSdk {
	/** Answered by Connect when no device has the id, or the ip and port. */
	public static final int ERROR_NO_DEVICE = -1;
	/** Answered by Connect when the device refuses the login. */
	public static final int ERROR_LOGIN = -2;

	/** A stand-in device. */
	public static class Device {
		public final String id, ip, model, user, password, verify;
		public final int port, channels;
		/** Recordings, each {fromTime, toTime} in UTC seconds. */
		public final List<int[]> records = new CopyOnWriteArrayList<int[]>();

		public Device(String id, String ip, int port, int channels, String model, String user, String password,
					  String verify) {
			this.id = id;
			this.ip = ip;
			this.port = port;
			this.channels = channels;
			this.model = model;
			this.user = user;
			this.password = password;
			this.verify = verify;
		}

		public Device addRecord(int fromTime, int toTime) {
			records.add(new int[]{fromTime, toTime});
			return this;
		}

		/** A non-empty verify string must match; otherwise user and password must. */
		public boolean accepts(String user, String pwd, String verify) {
			if (verify != null && verify.length() > 0) {
				return verify.equals(this.verify);
			}
			return this.user.equals(user) && this.password.equals(pwd);
		}
	}

	private static final List<Device> devices = new CopyOnWriteArrayList<Device>();
	private static NativeSdk instance;

	public static void addDevice(Device device) {
		devices.add(device);
	}

	public static void clearDevices() {
		devices.clear();
	}

	/** By id when it is not empty, else by ip and port; null when none matches. */
	public static Device findDevice(String id, String ip, int port) {
		for (Device device : devices) {
			if (id != null && id.length() > 0 ? id.equals(device.id) : device.ip.equals(ip) && device.port == port) {
				return device;
			}
		}
		return null;
	}

	private LanSearchDeviceListener lanSearchDeviceListener;
	private NetSpeedListener netSpeedListener;
	private VconRecvListener vconListener;
	private final AtomicInteger nextHandle = new AtomicInteger(3);
	private final Map<Integer, Device> connections = new ConcurrentHashMap<Integer, Device>();
	private final Map<Integer, Integer> vcons = new ConcurrentHashMap<Integer, Integer>();
	private volatile boolean smartLinkAnswered;

	public static synchronized NativeSdk instance(Context context) {
		if (instance == null) {
			instance = new NativeSdk();
		}
		return instance;
	}

	public void setLanSearchDeviceListener(LanSearchDeviceListener listener) {
		lanSearchDeviceListener = listener;
	}

	public void setNetSpeedListener(NetSpeedListener listener) {
		netSpeedListener = listener;
	}

	public void setVconListener(VconRecvListener listener) {
		vconListener = listener;
	}

	/** Reports every device to the search listener; 0 when the search has ended. */
	public int SearchDevice() {
		for (Device device : new ArrayList<Device>(devices)) {
			if (lanSearchDeviceListener != null) {
				lanSearchDeviceListener.onLanSearchDeviceListener(device.id, device.ip, device.port,
						device.channels, device.model);
			}
		}
		return 0;
	}

	/** A handle above 2, or ERROR_NO_DEVICE or ERROR_LOGIN. */
	public int Connect(String devId, String devIp, int port, String user, String pwd, String verify) {
		Device device = findDevice(devId, devIp, port);
		if (device == null) {
			return ERROR_NO_DEVICE;
		}
		if (!device.accepts(user, pwd, verify)) {
			return ERROR_LOGIN;
		}
		int handle = nextHandle.getAndIncrement();
		connections.put(handle, device);
		return handle;
	}

	public void CloseConnect(int p2pHandle) {
		connections.remove(p2pHandle);
		vcons.values().removeAll(Collections.singleton(p2pHandle));
	}

	/** A request channel on an open connection, or -1. */
	public int VconCreate(int p2pHandle) {
		if (!connections.containsKey(p2pHandle)) {
			return -1;
		}
		int handle = nextHandle.getAndIncrement();
		vcons.put(handle, p2pHandle);
		return handle;
	}

	/** The device answers what it is sent; the bytes sent go to the net-speed listener. */
	public int VconSend(int vconHandle, int len, byte[] data) {
		Integer p2pHandle = vcons.get(vconHandle);
		if (p2pHandle == null) {
			return -1;
		}
		if (netSpeedListener != null) {
			netSpeedListener.onNetSpeed(len);
		}
		if (vconListener != null) {
			vconListener.onVconRecvListener(p2pHandle, Arrays.copyOf(data, len));
		}
		return len;
	}

	public void VconDestory(int vconHandle) {
		vcons.remove(vconHandle);
	}

	/** One send round of the Wi-Fi settings; non-zero once a device has answered. */
	public int smartLink(String message) {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return smartLinkAnswered ? 1 : 0;
	}

	/** Stands for a device's answer to the smart link. */
	public void smartLinkack() {
		smartLinkAnswered = true;
	}
}
