/*
 * Receives ClientApi results; requestindex identifies which request finished.
 */
package com.dormevel.youzhuanjz.business;

public interface HttpEventListener {

	public void onComplete(String response, int requestindex);

	public void onError(Exception e, int requestindex);

	public void onCancel();
}
