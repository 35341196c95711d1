/*
 * Checks that BlueToothFragment.BlueToothDevice reads the UUID, major and minor out of an iBeacon
 * advert built by SignActivityTest.advert, and that calculateAccuracy turns measured power and
 * RSSI into a distance.
 */
package com.selsalin.iEmployee.sign.fragment;

import android.bluetooth.BluetoothAdapter;

import com.selsalin.iEmployee.sign.activity.SignActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BlueToothFragmentTest {

	@Test
	public void iBeaconAdvertAndDistance() {
		byte[] advert = SignActivityTest.advert("fda50693-a4e2-4fb1-afcf-c6eb07647825", 0xFFFF, 0x0102, -59);
		BlueToothFragment.BlueToothDevice beacon = new BlueToothFragment.BlueToothDevice(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -59, advert, 5);
		assertEquals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", beacon.getUuid());
		// Major 0xFFFF comes back as 65535, so the two bytes are read unsigned, and minor 0x0102
		// gives 1*256+2 = 258, high byte first.
		assertEquals(65535, beacon.getMajor());
		assertEquals(258, beacon.getMinor());
		// measured power is a signed byte: -59 at -59 dBm is about a metre
		assertEquals(1.01076, beacon.getDistance(), 1e-9);
		// nearer than the measured power: ratio^10; farther: 0.89976 * ratio^7.7095 + 0.111; no rssi: -1
		assertEquals(Math.pow(0.5, 10), BlueToothFragment.calculateAccuracy(-60, -30), 1e-12);
		// The ratio is RSSI over measured power: -60/-30 = 2 takes the farther formula, and
		// -30/-60 = 0.5 the nearer one. The ratio 1 behind 1.01076 above also takes the farther
		// one, giving 0.89976 + 0.111.
		assertEquals(0.89976 * Math.pow(2, 7.7095) + 0.111, BlueToothFragment.calculateAccuracy(-30, -60), 1e-9);
		assertEquals(-1.0, BlueToothFragment.calculateAccuracy(-59, 0), 0);
	}
}
