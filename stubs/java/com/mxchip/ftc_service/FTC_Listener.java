/*
 * Stand-in for the MXCHIP Wi-Fi provisioning library's FTC_Listener: only the members this app calls.
 */
package com.mxchip.ftc_service;

import java.net.Socket;

public interface FTC_Listener {

	/** A configured device connected back; data is the JSON body it sent, s stays open for the reply. */
	void onFTCfinished(Socket s, String data);

	void isSmallMTU(int mtu);
}
