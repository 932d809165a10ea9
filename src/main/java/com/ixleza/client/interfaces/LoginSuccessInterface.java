/*
 * Callback for a successful login, carrying the host, the password and whether the password should
 * be saved.
 */
package com.ixleza.client.interfaces;

import com.ixleza.client.models.Host;

public interface LoginSuccessInterface
{
	void loginSucces( Host host, String pass, boolean savePass );
}
