/*
 * Callback that receives a request code, result code and result Intent.
 */
package com.lorlenor.quick.interfaces;

import android.content.Intent;

public interface PaypalResultInterface {
	public void onSuccess(int requestCode, int resultCode, Intent data);
}
