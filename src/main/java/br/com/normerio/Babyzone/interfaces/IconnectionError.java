/*
 * Callback with a single method invoked on a refresh click.
 */
package br.com.normerio.Babyzone.interfaces;

public interface IconnectionError {

	void onClickRefresh();
	
}
