/*
 * Binds to the HttpServer service on construction and then forwards calls through the binder it
 * receives. Until the connection arrives, or after it drops, queries return 0 and commands do
 * nothing.
 */
package com.player.HttpServer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServerManager 
{
	private IHttpServer httpService;
	private Context m_Context = null;
	private ServiceConnection serviceConnection = new ServiceConnection()//连接服务
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service){
	        try {
	        	// Keeps only the first binder; a failed cast is swallowed and leaves httpService
	        	// null.
	        	if (httpService == null)
	        		httpService=(IHttpServer)service;
			}catch (Exception e){}
		}
		@Override
		public void onServiceDisconnected(ComponentName name){
			httpService=null;
		}
	};
	public ServerManager(Context pContext)
	{
		m_Context = pContext;  				
  		// BIND_AUTO_CREATE creates the service if needed, and setPackage limits the intent to this
  		// app's package; the connection arrives later, asynchronously.
  		m_Context.bindService(new Intent("com.player.HttpServer.HttpServer").setPackage(m_Context.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
	}
	public int GetState()
	{
		return (httpService!=null)?httpService.GetState() : 0;
	}
	public int Port()
	{
		return (httpService!=null)?httpService.Port() : 0;
	}
	public void ReStart()
	{
		if (httpService!=null)
			httpService.ReStart();
	}
	public void Stop()
	{
		if (httpService!=null)
			httpService.Stop();
	}
	public long DownloadByte()
	{
		return (httpService!=null) ? httpService.DownloadByte() : 0;
	}
	public long HeadByte()
	{
		return (httpService!=null) ? httpService.GetHeatBytes() : 0;
	}
}
