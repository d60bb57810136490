/*
 * Shadows the context so that its check on service intents does nothing. The app's implicit push
 * REGISTER start then goes through and can be read back from the started-service queue.
 */
package com.evverex.she.uwp;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's push service (C2DM) takes its REGISTER intent, which Android before 5.0 started
 * implicitly; Robolectric rejects every implicit service intent.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DevicePushService extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
