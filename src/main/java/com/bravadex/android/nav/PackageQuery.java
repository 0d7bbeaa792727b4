/*
 * Wraps two PackageManager lookups for an Intent with flags: listing matching activities and
 * resolving one.
 */
package com.bravadex.android.nav;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public interface PackageQuery {
	List<ResolveInfo> queryActivities(PackageManager pm, Intent intent, int flags);

	ResolveInfo resolveActivity(PackageManager pm, Intent intent, int flags);
}
