/*
 * Looks up a string resource of this app by its name rather than by its generated id.
 */
package com.evverex.she.uwp;

import android.app.Activity;

public class StringResources
{

	public static String getString(Activity act, String tag)
	{
		String packName = act.getPackageName();
		// getIdentifier returns 0 when no string resource has this name.
		int id = act.getResources().getIdentifier(packName + ":string/" + tag, null, null);
		// An id of 0 throws Resources.NotFoundException.
		return act.getString(id);
	}
	
}
