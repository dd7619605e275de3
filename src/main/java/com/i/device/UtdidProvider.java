/*
 * Passes the context to UTDevice.getUtdid and returns its string unchanged.
 */
package com.i.device;

import android.content.Context;

import com.ta.utdid2.device.UTDevice;

public class UtdidProvider {
	public static String getUtdid(Context context){
		return UTDevice.getUtdid(context);
	}
}
