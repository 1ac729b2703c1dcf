/*
 * Turns raw meter replies into local broadcasts. Each delivered intent carries a command byte and
 * a payload. onHandleIntent picks the builder for that byte, and each builder checks the payload
 * length, copies fixed-offset fields into a new Intent with its own action and returns it for
 * sending through LocalBroadcastManager. Before sending, it wakes any thread waiting on the
 * "RPT_LOCK" monitor when CommandFilter.checkAndClear returns true for the command. The static
 * fields are shared with BtMessageFactory: configRequested decides whether a 'c' reply is
 * broadcast, and printerColumns keeps the column count from the latest config reply.
 */
package ca.galsaren.meter;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ca.galsaren.meter.util.Utils;

public class BtEventHandler extends IntentService {
	public static final String TAG = "ca.galsaren.meter.BtEventHandler";
	/**
	 * Set by BtMessageFactory.printLargeBlock together with printText; nothing in this class reads
	 * either of them.
	 */
	protected static int printChunkSize;
	/**
	 * Written by BtMessageFactory on every command it sends: true for ordinary commands and false
	 * for a large print block. A config reply that arrives after a print request still updates
	 * printerColumns but is not broadcast.
	 */
	protected static boolean configRequested = true;
	/**
	 * Printer width in characters. It starts at 24 and is overwritten by each 'c' reply of at
	 * least 20 bytes, whether or not that reply is broadcast.
	 */
	protected static int printerColumns = 24;
	protected static String printText = "";
	
	public BtEventHandler() {
		super("BtEventHandler service");
	}

	// Receives delivered intent with the incoming data.
	// Determine data type using the CMD byte, then build an Intent broadcast to return the information
	@Override
	protected void onHandleIntent(Intent intent) {

		// 0xFF is the default when no CMD extra is present, so a real 0xFF command byte is dropped
		// just like a missing one.
		byte cmd = intent.getByteExtra("CMD", (byte) 0xFF);
		byte[] data = intent.getByteArrayExtra("DATA");
		Intent broadcast = null;

		if((cmd==(byte) 0xFF)||(data==null)){
			Log.w(TAG, "null data in onHandleIntent");
			return;
		}

		// The case labels are chars compared with the byte, so each command is one ASCII letter,
		// and upper and lower case are separate commands ('c' is config, 'C' is card data). Most
		// builders return null when the payload is too short, and then nothing is broadcast.
		switch(cmd){
			/* Each command that the meter can return is handled with a helper function to parse
			 * the incoming byte array into an Intent.
			 * Generated Intents are broadcasted to the application from here */
			case 'h':
				broadcast = buildRunningFareIntent(data);
				break;
			case 'R':
				// 'R' and 'O' share one parser and layout, so the TYPE extra (0 or 1) is the only
				// thing receivers can use to tell them apart.
				broadcast = buildMeterStatisticsIntent(data,0);
				break;
			case 'O':
				broadcast = buildMeterStatisticsIntent(data,1);
				break;
			case 'K':
				broadcast = buildTripInfoIntent(data);
				break;
			case 'B':
				broadcast = buildFailureStateIntent(data);
				break;
			case 'C':
				broadcast = buildCreditCardIntent(data);
				break;
			case 'c':
				broadcast = buildMeterConfigIntent(data);
				break;
			case 'J':
				broadcast = buildMeterStatusIntent(data);
				break;
			case 'A':
				broadcast = buildMeterStateIntent(data);
				break;
			case 'b':
				broadcast = buildCurrentRateIntent(data);
				break;
			case 'e':
				broadcast = buildMeterInfoIntent(data);
				break;
			case 'p':
				broadcast = buildPingIntent(data);
				break;
			case 'F':
				broadcast = buildPrinterStatusIntent(data);
				break;
			default:
				Log.w(TAG, "Unknown Message!"+String.format("%02x",cmd)+" : "+Utils.convertToString(data));
		}

		// check and clear the delivery filter
		if(CommandFilter.checkAndClear(cmd)){
			// String literals are interned, so this monitor is the same object as any "RPT_LOCK"
			// literal elsewhere in the app. A thread waiting on it is woken here even for unknown
			// commands, and before the broadcast below is sent.
			synchronized ("RPT_LOCK"){
				"RPT_LOCK".notifyAll();
			}
		}

		if (broadcast!=null)
			LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/*
	 * 	All of the sub-functions here take in a byte array, parse it, and output an Intent
	 */

	private Intent buildCreditCardIntent(byte[] data){
		byte[] account, data_fields, f_fare, f_distance;
		// The layout is 19 bytes of account number from offset 0, 33 bytes of extra fields from 19
		// and an 8-byte fare from 52, ending at 60. An optional 10-byte distance at 60 needs 70
		// bytes, and receivers get 0 when it is absent.
		if(data.length>=60){
			account = Utils.copyRange(data, 0, 19);
			data_fields = Utils.copyRange(data, 19, 33);
			f_fare = Utils.copyRange(data, 52, 8);

			Intent intent = new Intent("galsaren.receivedCreditCardData");

			intent.putExtra("ACCOUNT_NUMBER",new String(account));
			intent.putExtra("ADDITIONAL_DATA_FIELDS", new String(data_fields));
			intent.putExtra("TOTAL_FARE", Utils.byteArrayToInt(f_fare));

			if(data.length>=70){
				f_distance = Utils.copyRange(data, 60, 10);
				intent.putExtra("TOTAL_DISTANCE", Utils.byteArrayToInt(f_distance));
			}else{
				intent.putExtra("TOTAL_DISTANCE", 0);
			}

			return intent;
		}else{
			return null;
		}
	}

	private Intent buildCurrentRateIntent(byte [] data){
		if(data.length>=1){
			// A one-digit rate, so byte '3' gives 3. Payloads of 4 or more bytes replace it with
			// the two bytes at offsets 2 and 3, and byte 1 is never read.
			int rate = data[0]-'0';
			if(data.length>=4)
				rate = Utils.byteArrayToInt(Utils.copyRange(data, 2, 2));
			Intent intent = new Intent("galsaren.receivedCurrentRate");
			intent.putExtra("RATE", rate);
			return intent;
		}else{
			return null;
		}
	}

	private Intent buildFailureStateIntent(byte [] data){
		Intent intent = new Intent("galsaren.receivedFailureState");
		// The first byte is an ASCII digit, so '2' becomes 2.
		intent.putExtra("FAILURE_STATE", data[0]-'0');
		return intent;
	}

	private Intent buildMeterConfigIntent(byte [] data){
		byte[] f_serial, f_checksum, f_version;
		Intent intent;
		if(data.length>=20){
			// Byte 19 is a column flag: '1' means 24 columns and anything else means 32. The value
			// is kept even when the reply is not broadcast.
			printerColumns = ((data[19]=='1')?24:32);
			if(configRequested){
				// The checksum is bytes 1–4 and the version is bytes 5–13, both passed on as text.
				// Byte 0 and bytes 14–18 are not read.
				f_checksum = Utils.copyRange(data, 1,4);
				f_version = Utils.copyRange(data, 5,9);

				intent = new Intent("galsaren.receivedMeterConfig");
				intent.putExtra("FIRMWARE_CHECKSUM", new String(f_checksum));
				intent.putExtra("FIRMWARE_VERSION", new String(f_version));
				intent.putExtra("PRINTER_COLUMNS", printerColumns);
				// The five-byte serial at offsets 20–24 is optional, and shorter replies report
				// serial 0.
				if(data.length>=25){
					f_serial = Utils.copyRange(data, 20,5);
					intent.putExtra("SERIAL_NUMBER", Utils.byteArrayToInt(f_serial));
				}else{
					intent.putExtra("SERIAL_NUMBER", 0);
				}

				return intent;
			}
		}
		return null;
	}

	private Intent buildMeterInfoIntent(byte [] data){
		// The payload needs 27 bytes because the last fields read are bytes 25 and 26. The serial
		// is bytes 0–4, the customer id 5–14 and the run number 15–18. Bytes 19 and 20 are
		// compared with the number 1, not with a digit character, and bytes 21, 23 and 24 are not
		// read.
		if(data.length>=27){
			byte [] f_serial, f_customer_id, f_run_number;
			Intent intent;

			f_serial = Utils.copyRange(data, 0, 5);
			f_customer_id = Utils.copyRange(data, 5, 10);
			f_run_number = Utils.copyRange(data, 15, 4);

			intent = new Intent("galsaren.receivedMeterInfo");
			intent.putExtra("EE_SIZE", data[20]==1?64:256);
			// FRAM_SIZE is always 2 whatever the payload holds.
			intent.putExtra("FRAM_SIZE", 2);
			intent.putExtra("HARDWARE_REVISION", data[22]);
			intent.putExtra("MICRO_SIZE", data[19]==1?128:256);
			intent.putExtra("RUN_NUMBER", Utils.byteArrayToInt(f_run_number));
			intent.putExtra("SERIAL_NUMBER", Utils.byteArrayToInt(f_serial));
			intent.putExtra("CUSTOMER_ID", new String(f_customer_id));
			// Bytes 25 and 26 are formatted as signed numbers, so bytes 1 and 4 give "1.4".
			intent.putExtra("SPM_VERSION", String.format("%d.%d",data[25],data[26]));

			return intent;
		}else{
			return null;
		}
	}

	private Intent buildMeterStateIntent(byte [] data){
		Intent intent;
		byte[] f_fare, f_mta, f_extra;

		intent = new Intent("galsaren.receivedMeterState");

		// ACTIVE_STATE is sent for any payload. The rate, fare, extras and MTA fields are added
		// only when at least 15 bytes are present.
		intent.putExtra("ACTIVE_STATE", (int)data[0]-'0');
		if(data.length>=15){
			// The rate starts as the digit at byte 1, and with 17 or more bytes the two bytes at
			// 15–16 replace it, as in buildCurrentRateIntent. The fare is bytes 2–6, extras 7–10
			// and MTA 11–14.
			int rate=data[1]-'0';
			f_fare = Utils.copyRange(data, 2, 5);
			f_extra = Utils.copyRange(data, 7, 4);
			f_mta = Utils.copyRange(data, 11, 4);

			if(data.length>=17){
				rate = Utils.byteArrayToInt(Utils.copyRange(data, 15, 2));
			}

			intent.putExtra("RATE", rate);
			intent.putExtra("TOTAL_FARE", Utils.byteArrayToInt(f_fare));
			intent.putExtra("EXTRAS", Utils.byteArrayToInt(f_extra));
			intent.putExtra("MTA_TAX", Utils.byteArrayToInt(f_mta));
		}

		return intent;
	}

	private Intent buildMeterStatisticsIntent(byte[] data, int cmd_code){
		byte[] f_fares, f_extras, f_mta_taxes, f_paid_distance, f_total_distance, f_total_trips,f_total_mta;
		Intent intent;
		// Byte 0 is the distance-unit digit, followed by six 10-byte totals at offsets 1, 11, 21,
		// 31, 41 and 51 that end at 61. A seventh 10-byte total at 61 needs 71 bytes and defaults
		// to 0.
		if(data.length>=61){
			f_fares = Utils.copyRange(data, 1, 10);
			f_extras = Utils.copyRange(data, 11, 10);
			f_mta_taxes = Utils.copyRange(data, 21, 10);
			f_total_distance = Utils.copyRange(data, 31, 10);
			f_paid_distance = Utils.copyRange(data, 41, 10);
			f_total_trips = Utils.copyRange(data, 51, 10);

			intent = new Intent("galsaren.receivedMeterStatistics");
			intent.putExtra("TYPE", cmd_code);
			intent.putExtra("DISTANCE_UNIT", (int)data[0]-'0');
			intent.putExtra("TOTAL_FARE", Utils.byteArrayToInt(f_fares));
			intent.putExtra("TOTAL_EXTRAS", Utils.byteArrayToInt(f_extras));
			intent.putExtra("TOTAL_TAX", Utils.byteArrayToInt(f_mta_taxes));
			intent.putExtra("TOTAL_DISTANCE", Utils.byteArrayToInt(f_total_distance));
			intent.putExtra("TOTAL_PAID_DISTANCE", Utils.byteArrayToInt(f_paid_distance));
			intent.putExtra("TOTAL_TRIPS", Utils.byteArrayToInt(f_total_trips));
			if(data.length >=71){
				f_total_mta = Utils.copyRange(data, 61, 10);
				intent.putExtra("TOTAL_MTA_TAX", Utils.byteArrayToInt(f_total_mta));
			}else{
				intent.putExtra("TOTAL_MTA_TAX", 0);
			}

			return intent;
		}else{
			return null;
		}
	}

	private Intent buildMeterStatusIntent(byte[] data){
		// Three single-digit states in the order active, failure, working, so "102" gives 1, 0 and
		// 2.
		if(data.length>=3){
			Intent intent = new Intent("galsaren.receivedMeterStatus");

			intent.putExtra("ACTIVE_STATE", data[0]-'0');
			intent.putExtra("FAILURE_STATE", data[1]-'0');
			intent.putExtra("WORKING_STATE", data[2]-'0');

			return intent;
		}else{
			return null;
		}
	}

	private Intent buildPingIntent(byte [] data){
		Intent intent = new Intent("galsaren.receivedPing");
		// An empty payload still produces a ping, with ACTIVE_STATE 0.
		if (data.length>=1)
			intent.putExtra("ACTIVE_STATE", data[0]-'0');
		else
			intent.putExtra("ACTIVE_STATE", 0);
		return intent;
	}


	private Intent buildPrinterStatusIntent(byte [] data){
		Intent intent = new Intent("galsaren.receivedPrinterStatus");
		intent.putExtra("PRINTER_STATUS", data[0]-'0');
		return intent;
	}

	private Intent buildRunningFareIntent(byte [] data){
		byte[] f_running_fare, f_extras, f_mta;
		Intent intent;

		// The fare and extras are 8 bytes each at offsets 0 and 8. A 4-byte MTA tax at 16 needs 20
		// bytes and is reported as 0 when absent, so receivers always find the extra.
		if(data.length>=16){
			f_running_fare = Utils.copyRange(data, 0, 8);
			f_extras = Utils.copyRange(data, 8, 8);

			intent = new Intent("galsaren.receivedRunningFare");
			intent.putExtra("TOTAL_FARE", Utils.byteArrayToInt(f_running_fare));
			intent.putExtra("EXTRAS", Utils.byteArrayToInt(f_extras));

			if(data.length>=20){
				f_mta = Utils.copyRange(data, 16, 4);
				intent.putExtra("MTA_TAX", Utils.byteArrayToInt(f_mta));
			}else{
				intent.putExtra("MTA_TAX", 0);
			}
			return intent;
		}else{
			return null;
		}
	}

	private Intent buildTripInfoIntent(byte [] data){
		byte[] f_fare, f_tax, f_extras, f_total, f_distance, f_mta, f_delay;
		Intent intent;
		// Five fields fill bytes 0–35: fare 8, tax 8, extras 4, net total 8 and paid distance 8.
		// MTA tax (36–39) and time delay (40–45) are optional, and each missing one is sent as 0.
		// For example, a 40-byte payload gives a real MTA tax and TIME_DELAY 0.
		if(data.length>=36){

			f_fare = Utils.copyRange(data, 0, 8);
			f_tax = Utils.copyRange(data, 8, 8);
			f_extras = Utils.copyRange(data, 16, 4);
			f_total = Utils.copyRange(data, 20, 8);
			f_distance = Utils.copyRange(data, 28, 8);

			intent = new Intent("galsaren.receivedTripInfo");
			intent.putExtra("TOTAL_FARE", Utils.byteArrayToInt(f_fare));
			intent.putExtra("TOTAL_TAX", Utils.byteArrayToInt(f_tax));
			intent.putExtra("EXTRAS", Utils.byteArrayToInt(f_extras));
			intent.putExtra("NET_TOTAL", Utils.byteArrayToInt(f_total));
			intent.putExtra("PAID_DISTANCE", Utils.byteArrayToInt(f_distance));

			if(data.length>=40){

				f_mta = Utils.copyRange(data, 36, 4);
				intent.putExtra("MTA_TAX", Utils.byteArrayToInt(f_mta));

				if(data.length>=46){

					f_delay = Utils.copyRange(data, 40, 6);
					intent.putExtra("TIME_DELAY", Utils.byteArrayToInt(f_delay));
				}else{
					intent.putExtra("TIME_DELAY", 0);
				}
			}else{
				intent.putExtra("MTA_TAX", 0);
				intent.putExtra("TIME_DELAY", 0);
			}

			return intent;
		}else{
			return null;
		}
	}

}
