/*
 * Combines a progress listener with the teardown hook that Destroyable declares.
 */
package app.cache.store;

import unique.packagename.attachement.Progress;

public interface ProgressCallback extends Destroyable {
	void onProgress(Progress progress);
}
