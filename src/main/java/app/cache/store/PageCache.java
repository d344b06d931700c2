/*
 * Collects string pairs in a map that the writer callback fills, storing each url under its src
 * key; destroy drops the map.
 */
package app.cache.store;

import java.util.HashMap;

import app.threads.UnknownNumbers;

public class PageCache implements Destroyable {

	public HashMap<String,String> pages = new HashMap<String,String>();

	public UnknownNumbers.Callback writer = new UnknownNumbers.Callback() {
		@Override
		public void accept(String src, String url) {
			pages.put(src, url);
		}
	};

	@Override
	public void destroy() {
		pages = null;
	}
}
