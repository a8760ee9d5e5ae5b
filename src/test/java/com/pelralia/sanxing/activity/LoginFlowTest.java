/*
 * Checks that an account stored as the last login logs itself in and reaches the home screen.
 */
package com.pelralia.sanxing.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppStart.Runner.class)
public class LoginFlowTest {
	@Test
	public void storedAccountLogsInToHome() throws Exception {
		assertTrue(TestAccount.loginFromStart(TestAccount.newPhone(), "secret1") instanceof MainActivity);
	}
}
