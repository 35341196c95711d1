/*
 * Scans for Bluetooth LE beacons, lists those whose advertisement matches the iBeacon layout, and
 * lets the user register at one of them. doHandler checks for BLE support, builds the adapter and
 * starts a scan; onResume restarts and onPause stops it. Each scan runs until it is stopped or
 * SCAN_PERIOD passes. Matching adverts are keyed by device address in maps, and blueToothDevices
 * (the list the adapter shows) is rebuilt from that map. Pressing a row's button posts the beacon
 * UUID and the phone's IMEI to mobileLeave/bluetoothRegister. On success the response and the
 * flipped registerType are returned to the calling activity, which is then closed.
 */
package com.selsalin.iEmployee.sign.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvoto.common.fragment.BFragment;
import com.talvoto.common.manager.inter.MvcCallback;
import com.talvoto.common.util.ObjectUtil;
import com.talvoto.common.widget.RefreshListView;
import com.selsalin.bas.help.HttpHelper;
import com.selsalin.iEmployee.sign.R;
import com.renvitix.ad.base.adapter.TBaseAdapter;
import com.renvitix.ad.base.adapter.ViewHolder;
import com.renvitix.ad.base.helper.DeviceHelper;
import com.renvitix.ad.base.helper.TbarViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class BlueToothFragment extends BFragment{

	Logger log = Logger.getLogger(this.getClass().getName());
	
	RefreshListView mRefreshListView;
	BlueToothAdapter mBlueToothAdapter;
	private List<BlueToothDevice> blueToothDevices = new ArrayList<BlueToothFragment.BlueToothDevice>();
	/**
	 * Read from the fragment arguments; 2 selects the sign texts and any other value the sign-out
	 * texts.
	 */
	private int registerType = 0;
	TextView tvEmpty;
    /**
     * Stops scanning after 10 seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * True while startLeScan is active, so a repeated enable stops the running scan before
     * starting another.
     */
    private boolean mScanning = false;
    private Handler mHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sign_bluetooth, container, false);
	}
	
	TbarViewHelper tbarViewHelper;
	
	
	@Override
	protected void doView() {
		super.doView();
		mRefreshListView = (RefreshListView) findViewById(R.id.sign_bluetooth);
		tbarViewHelper = TbarViewHelper.newInstance(getActivity(), findViewById(R.id.custom_actionbar_container));
		tvEmpty = (TextView) findViewById(R.id.listview_empty);
	}
	

    @SuppressLint("NewApi")
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// The scan callback is not on the main thread, so the list, adapter and title are only
			// touched inside this runnable.
			getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
        			//此处判断是否是ibeacon数据包，如果是则加入blueToothDevices
        			int startByte = 2;
        	    	boolean patternFound = false;
        	    	// Looks for the bytes 0x02 0x15 two bytes after a start offset from 2 to 5.
        	    	// When found, startByte is the offset from which the UUID (startByte+4),
        	    	// major, minor and tx power are read; otherwise the loop ends at 6 with
        	    	// patternFound false.
        	    	while (startByte <= 5) {
        	    		if (((int) scanRecord[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
        	    				((int) scanRecord[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
        	    			patternFound = true;
        	    			break;
        	    		}
        	    		startByte++;
        	    	}
        	    	//判断是否找到ibeacon数据包
        	    	if (patternFound)
        			{
        	    		BlueToothDevice blueToothDevice = null;
        	    		if (device != null)
        	    			blueToothDevice = new BlueToothDevice(device, rssi, scanRecord, startByte);
    					addBlueToothDevice(blueToothDevice);
    					// The first beacon found replaces the "searching" title with the sign or
    					// sign-out title; the check avoids resetting an unchanged title.
    					String title = getResources().getString(registerType == 2 ? R.string.sign_bluetooth : R.string.signout_bluetooth);
    					if (!title.equals(tbarViewHelper.getTitle()))
    						tbarViewHelper.setTitle(title);
    					mRefreshListView.hideHeaderView();
        			}
    				// Runs for every advert received, matching or not.
    				mBlueToothAdapter.notifyDataSetChanged();
                }
            });
		}
	};
	
	@Override
	protected void doListener() {
		super.doListener();
		mRefreshListView.setOnDownPullRefresh(new RefreshListView.OnDownPullRefresh() {
			
			@Override
			public void doLoad() {
				if (mBluetoothAdapter != null)
				{
					scanLeDevice(true);
				}
			}
		});
		
		tbarViewHelper.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}
	
	BluetoothAdapter mBluetoothAdapter;
    
    @SuppressLint("NewApi")
    @Override
	protected void doHandler() {
		super.doHandler();
		mBlueToothAdapter = new BlueToothAdapter($context, blueToothDevices);
		mRefreshListView.setAdapter(mBlueToothAdapter);
		mRefreshListView.setEmptyView(tvEmpty);
		
		// Bundle.getInt gives 0 when the key is absent, which selects the sign-out texts.
		registerType = $bundle.getInt("registerType");
		
		// Without BLE support the host activity is closed and no scan starts.
		if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
	        final BluetoothManager bluetoothManager =
	                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
	        mBluetoothAdapter = bluetoothManager.getAdapter();

	        // Asks the user to enable Bluetooth if it is unavailable or turned off.
	        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
	            Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	            // The request uses code 1; scanLeDevice is still called below and returns at once
	            // while mBluetoothAdapter is null.
	            startActivityForResult(enableBluetooth, 1);
	        }
	        
	        scanLeDevice(true);
		} else {
            getActivity().finish();
        }
	}

    @Override
    public void onResume() {
        super.onResume();
        scanLeDevice(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        scanLeDevice(false);
    }
    
    /**
     * Does nothing while there is no adapter. An earlier pending stop is dropped. When enabling, a
     * stop is scheduled SCAN_PERIOD (10 s) later, and a scan already running is stopped before it
     * is restarted.
     */
    @SuppressLint("NewApi")
	private void scanLeDevice(final boolean enable) {
		if (mBluetoothAdapter == null)
			return;
		// Clears every message on mHandler, which here means only the pending timed stop, so
		// re-enabling restarts the full SCAN_PERIOD.
		mHandler.removeCallbacksAndMessages(null);
		if (enable) {
			// This searching title stays until a beacon is found or the timed stop sets the sign
			// or sign-out title.
			tbarViewHelper.setTitle("设备搜索中...");
		    // Stops scanning after a pre-defined scan period, found beacon or not.
		    mHandler.postDelayed(new Runnable() {
		        @Override
		        public void run() {
		            mScanning = false;
		            mBluetoothAdapter.stopLeScan(mLeScanCallback);
		            tbarViewHelper.setTitle(getResources().getString(registerType == 2 ? R.string.sign_bluetooth : R.string.signout_bluetooth));
		            mRefreshListView.hideHeaderView();
		        }
		    }, SCAN_PERIOD);
		    if (mScanning) {
		    	mBluetoothAdapter.stopLeScan(mLeScanCallback);
	        }
		    mScanning = true;
		    mBluetoothAdapter.startLeScan(mLeScanCallback);
		}
		else
		{
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mRefreshListView.hideHeaderView();
			// Stopping also empties the map and the shown list, so a later scan rebuilds the list
			// from scratch.
			maps.clear();
			blueToothDevices.clear();
			mBlueToothAdapter.notifyDataSetChanged();
		}
	}
	
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Writes each byte as two uppercase hex digits, high nibble first; masking with 0xFF turns a
	 * negative byte such as -1 into 255, giving "FF", and 0x3A gives "3A".
	 */
	private static String bytesToHex(byte[] bytes) {
    	char[] hexChars = new char[bytes.length * 2];
    	for ( int j = 0; j < bytes.length; j++ ) {
    		int v = bytes[j] & 0xFF;
    		hexChars[j * 2] = hexArray[v >>> 4];
    		hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    	}
    	return new String(hexChars);
	}
	
	/**
	 * Estimates distance from the ratio of received strength to the beacon's reference power. Both
	 * are normally negative, so the ratio is positive. Example: txPower -59 and rssi -59 give
	 * ratio 1.0 and 0.89976*1 + 0.111 = 1.01076; rssi -30 gives ratio about 0.508, and 0.508^10 is
	 * about 0.0011. An rssi of 0 returns -1.
	 */
	protected static double calculateAccuracy(int txPower, double rssi) {
	    if (rssi == 0) {
	      return -1.0; // if we cannot determine accuracy, return -1.
	    }

	    double ratio = rssi*1.0/txPower;
	    if (ratio < 1.0) {
	      return Math.pow(ratio,10);
	    }
	    else {
	      return (0.89976)*Math.pow(ratio,7.7095) + 0.111;    
	    }
	} 
	
	Map<String, BlueToothDevice> maps = new HashMap<String, BlueToothFragment.BlueToothDevice>();
	
	/**
	 * The map keeps one reading per device address, so a newer advert replaces the older one. The
	 * list is cleared and refilled rather than reassigned because the adapter holds this same list
	 * instance. Its order follows HashMap iteration, so rows may change position between adverts.
	 */
	private void addBlueToothDevice(BlueToothDevice blueToothDevice)
	{
		if (blueToothDevice != null)
		{
			maps.put(blueToothDevice.getAddress(), blueToothDevice);
			blueToothDevices.clear();
			Collection<BlueToothDevice> c = maps.values();
			Iterator<BlueToothDevice> it = c.iterator();
			while (it.hasNext()) {
				blueToothDevices.add(it.next());
			}
		}
	}
	
	/**
	 * Holds one advert and derives beacon fields from scanRecord at offsets counted from
	 * startByte. Each getter recomputes its value and stores it in its field when called.
	 */
	public static class BlueToothDevice {
		private String name = "未知设备";
		BluetoothDevice device;
		private int rssi;
		byte[] scanRecord;
		private int major; 
		private int minor; 
		private double distance; 
		int startByte;
		private String address;
		private String uuid;
		
		public BlueToothDevice(BluetoothDevice device, int rssi,
				byte[] scanRecord, int startByte) {
			super();
			this.device = device;
			this.rssi = rssi;
			this.scanRecord = scanRecord;
			this.startByte = startByte;
		}
		
		public int getRssi() {
			return rssi;
		}
		
		public String getName() {
			// Uses the device's advertised name when it is not empty; otherwise keeps the current
			// name, which starts as "未知设备".
			this.name = ObjectUtil.isEmpty(device.getName()) ? this.name : device.getName();
			return this.name;
		}
		public int getMajor() {
			// Major is a big-endian 16-bit value, so the bytes 0x01 0x02 give 1*256 + 2 = 258;
			// minor below is read the same way from the next two bytes.
			this.major = (scanRecord[startByte + 20] & 0xff) * 0x100 + (scanRecord[startByte + 21] & 0xff);
			return major;
		}
		public int getMinor() {
			this.minor = (scanRecord[startByte + 22] & 0xff) * 0x100 + (scanRecord[startByte + 23] & 0xff);
			return minor;
		}
		public double getDistance() {
			// The tx power byte is passed signed, so a stored 0xC5 reaches calculateAccuracy as
			// -59.
			distance = calculateAccuracy(scanRecord[startByte + 24], rssi);
			return distance;
		}
		public String getAddress() {
			this.address = device.getAddress();
			return address;
		}
		public String getUuid() {
			try {
				byte[] uuidBytes = new byte[16];
		    	// Copies the 16 UUID bytes. A record too short for this makes arraycopy throw, and
		    	// the catch then sets uuid to null.
		    	System.arraycopy(scanRecord, startByte + 4, uuidBytes, 0, 16);
		    	String hexString = bytesToHex(uuidBytes);
		    	// Splits the 32 hex digits into groups of 8-4-4-4-12 with dashes in between.
		    	uuid = hexString.substring(0,8) + "-" +
		    			hexString.substring(8,12) + "-" +
		    			hexString.substring(12,16) + "-" +
		    			hexString.substring(16,20) + "-" +
		    			hexString.substring(20,32);
			} catch (Exception e) {
				uuid = null;
			}
	    	
			Log.i(BlueToothFragment.class.getName(), uuid);
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setDistance(float distance) {
			this.distance = distance;
		}
		public void setMajor(int major) {
			this.major = major;
		}
		public void setMinor(int minor) {
			this.minor = minor;
		}
		public void setRssi(int rssi) {
			this.rssi = rssi;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		
	}
	
	public class BlueToothAdapter extends TBaseAdapter<BlueToothFragment.BlueToothDevice> {

		public BlueToothAdapter(Context context,
				List<BlueToothFragment.BlueToothDevice> listData) {
			super(context, R.layout.item_sign_bluetooth, listData);
		}

		@Override
		public void doHandler(ViewHolder holder, int position,
				View convertView, ViewGroup parent) {
			// Reads from blueToothDevices, the same list passed to the base adapter, so positions
			// match the displayed rows.
			final BlueToothDevice btd = blueToothDevices.get(position);
			TextView tvName = holder.getView(R.id.bluetooth_name);
			TextView tvDistance = holder.getView(R.id.bluetooth_distance);
			TextView tvMajor = holder.getView(R.id.bluetooth_major);
			TextView tvMinor = holder.getView(R.id.bluetooth_minor);
			Button bSure = holder.getView(R.id.bluetooth_sure);
			bSure.setOnClickListener(new ButtonSureClick(btd));
			bSure.setText(getResources().getString(registerType == 2 ? R.string.sign : R.string.sign_out));
			tvName.setText(btd.getName());
			// Shows the estimate with two decimals; a reading with rssi 0 shows -1.00.
			tvDistance.setText(String.format("距离您 %.2f 米", btd.getDistance()));
			tvMajor.setText("编号 : " + btd.getMajor());
			tvMinor.setText("标号 : " + btd.getMinor());

		}
		
		public class ButtonSureClick implements View.OnClickListener
		{
			BlueToothDevice btd;
			
			public ButtonSureClick(BlueToothDevice btd) {
				this.btd = btd;
			}

			@Override
			public void onClick(View v) {
				JSONObject params = new JSONObject();
				params.put("ibeaconUuid", btd.getUuid());
				params.put("mobDeviceNum", DeviceHelper.getIMEI($context));
				HttpHelper.postMvc("mobileLeave/bluetoothRegister", params, new MvcCallback() {
					
					@Override
					public void onSuccess(Object object, JSONObject result) {
						JSONObject o = (JSONObject) object;
						// Flips the type: 2 becomes 1, and any other value, including the default
						// 0, becomes 2. The new value goes back with the response data.
						registerType =  registerType == 2 ? 1 : 2;
						Intent intent = new Intent();
						intent.putExtra("data", o.toJSONString());
						intent.putExtra("registerType", registerType);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
					@Override
					public void onNoNetworkAccess() {
						
					}
					
					@Override
					public void onFailure(String msg, int status) {
						
					}
				}, getActivity(), null);
			}
		}
		
	}
}
