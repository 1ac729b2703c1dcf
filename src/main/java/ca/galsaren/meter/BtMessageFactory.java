/*
 * Sends meter commands as "galsaren.sendCommand" local broadcasts, which BtMeterService writes to
 * the meter. init must be called first, and a command is dropped without being queued while the
 * context is unset or the application reports no meter connection. Each send also sets
 * BtEventHandler.configRequested, and printLargeBlock stores its text and a chunk size of 100
 * there before sending.
 */
package ca.galsaren.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BtMessageFactory {

	private static Context appContext;
	
	public static void init(Context context){
		BtMessageFactory.appContext = context;
	}
	
	private static void queueCommand(byte[] msg){
		queueCommandWithFlag(msg,true);
	}
	
	private static void queueCommandWithFlag(byte[] msg, boolean config_flag){
		BtEventHandler.configRequested = config_flag;
		Intent intent = new Intent("galsaren.sendCommand");
		intent.putExtra("MSG", msg);

		broadcastIfConnected(intent);
	}

	private static void broadcastIfConnected(Intent intent) {

		if (appContext == null) return;
		BtMeterApplication mApplication = BtMeterApplication.getAppInstance();
		if (!mApplication.isMeterConnected()){return;}

		LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
	}
	
	public static void disableMeter(){
		queueCommand(MeterCommands.buildDisableMeter());
	}
	
	public static void enableMeter(){
		queueCommand(MeterCommands.buildEnableMeter());
	}
	
	public static void getMeterStatus(){
		queueCommand(MeterCommands.buildGetMeterStatus());
	}

	public static void printLargeBlock(String str){
		BtEventHandler.printChunkSize = 100;
		BtEventHandler.printText = str;
		queueCommandWithFlag(MeterCommands.buildPrintLargeBlock(),false);
	}
}
