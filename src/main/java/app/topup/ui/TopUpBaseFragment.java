/*
 * Base for the top-up steps; each step supplies the HTTP action it sends, or null.
 */
package app.topup.ui;

import app.base.TrackedFragment;

import unique.packagename.http.IHttpAction;

public abstract class TopUpBaseFragment extends TrackedFragment
{
	public abstract IHttpAction getHttpAction();
}
