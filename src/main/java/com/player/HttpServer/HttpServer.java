/*
 * Runs a native HTTP server inside an Android Service, starting it on a background thread at
 * creation and releasing it at destruction. Bound clients receive a ServiceBinder that forwards
 * port, state, restart, stop and byte-counter queries to the same native methods.
 */
package com.player.HttpServer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class HttpServer extends Service implements IHttpServer
{
	/**
	 * Loads the native library when the class loads, before any native method below can be called.
	 */
	static
	{
		System.loadLibrary("3dvPlayer");
	}
	public native long StartServer();
	public native void release();
	public native long IsRun();
	public native int GetPort();
	public native long GetDownByte();
	public native long GetHeatByte();
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// StartServer runs off the main thread so onCreate returns at once; its return value is
		// ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StartServer();
			}
		}).start();	
	}
	@Override
	public IBinder onBind(Intent arg0) 
	{
		return serviceBinder;
	} 
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		release();
	}
	private ServiceBinder serviceBinder=new ServiceBinder(); 
	private boolean threadDisable; 
	private int count; 
	 /**
     *  @ClassName      ServiceBinder
     *  @Description    服务绑定
     */
	public class ServiceBinder extends Binder implements IHttpServer 
	{ 
		/**
		 * Binder methods call the outer service's natives, so clients see the same server state.
		 */
		@Override
		public int Port() {
			return GetPort();
		}
		public int GetState()
		{
			return (int)IsRun();
		}
        public void ReStart()
        {
        	StartServer();
        }
        public void Stop()
        {
        	release();
        }
        public long DownloadByte()
        {
        	return GetDownByte();
        }
        public long GetHeatBytes()
        {
        	return GetHeatByte();
        }
	} 	
	public int Port()
	{
		return GetPort();
	}
	@Override
	public int GetState() {
		return (int)IsRun();
	}
	@Override
	public void ReStart() {
		StartServer();
	}
	@Override
	public void Stop() {
		release();
	}
	@Override
	public long DownloadByte() {
		return GetDownByte();
	}
	@Override
	public long GetHeatBytes() {
		return GetHeatByte();
	}
}
