/*
 * Server operations shared by the service, its binder and ServerManager.
 */
package com.player.HttpServer;

public interface IHttpServer 
{	
	
	public int Port();
	public int GetState();
    public void ReStart();
    public void Stop();
    public long DownloadByte();
    public long GetHeatBytes();
}
