/*
 * Holds one CheckBackInterface reference behind a getter and setter; it stays null until set.
 */
package com.telink.ble.mesh.biz;

public class InterfaceUtil {

	private  CheckBackInterface checkBackInterface;
	
	public CheckBackInterface getCheckBackInterface() {
		return checkBackInterface;
	}
	public void setCheckBackInterface(CheckBackInterface mCheckBackInterface) {
		this.checkBackInterface = mCheckBackInterface;
	}
}
