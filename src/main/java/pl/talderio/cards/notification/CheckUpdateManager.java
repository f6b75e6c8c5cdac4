/*
 * Creates a Retrofit client for CheckUpdateRepository from the inherited mRestAdapter and makes a
 * blocking check, so callers must run it off the main thread.
 */
package pl.talderio.cards.notification;

import pl.talderio.cards.core.managers.BaseApiManager;

public class CheckUpdateManager extends BaseApiManager {

	public ChechUpdateResponse checkUpdate(String lng, int appId, String id_device) {
		CheckUpdateRepository repo = mRestAdapter.create(CheckUpdateRepository.class);

		return repo.checkUpdate(lng, appId, id_device);
	}
}
